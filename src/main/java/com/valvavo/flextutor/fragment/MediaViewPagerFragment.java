/*
 * Builds one page of a question pager from a MediaTest: onCreateView inflates the page, fills the
 * fields in init, then shows the question text, an optional image read from the app's files
 * directory, and one of three answer panels picked by question type. Click listeners make each
 * group of checkboxes act as a single choice, and a text watcher copies typed text. All of them
 * write straight back into the same MediaTest, so whoever holds that object sees the answers. init
 * must run after the view is inflated and display is set, and before the listeners are attached.
 */
package com.valvavo.flextutor.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.pojo.MediaTest;
import com.valvavo.flextutor.utility.Log;

import java.io.File;

public class MediaViewPagerFragment extends Fragment {

    private static final String TAG = MediaViewPagerFragment.class.getSimpleName();

    private Activity mActivity;
    private MediaTest mediaTest;
    private int position;
    private View mView;

    private Display display;

    private TextView questionTextView;

    private LinearLayout tfLinearLayout;
    private LinearLayout mcLinearLayout;
    private LinearLayout fbLinearLayout;

    private EditText ansEditText;

    private CheckBox option1CheckBox;
    private CheckBox option2CheckBox;
    private CheckBox option3CheckBox;
    private CheckBox option4CheckBox;

    private CheckBox tfOption1CheckBox;
    private CheckBox tfOption2CheckBox;

    private ImageView questionImageView;

    /**
     * Used when the framework recreates the fragment; every field stays null until onCreateView
     * reads the question and page number back from the arguments.
     */
    public MediaViewPagerFragment() {

    }

    /**
     * The test and page number are also kept in the arguments, which a fragment rebuilt through
     * the empty constructor reads back.
     */
    public MediaViewPagerFragment(MediaTest test, Activity activity, int pos) {
        mediaTest = test;
        mActivity = activity;
        position = pos;
        Bundle arguments = new Bundle();
        arguments.putSerializable("test", test);
        arguments.putInt("position", pos);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout_ attributes on the XML root are not turned into
        // layout params here.
        mView = inflater.inflate(R.layout.row_media_test_view_pager, null);
        // Rebuilt through the empty constructor (after a rotation, say): the question and page
        // number come from the arguments and the activity is the fragment's host.
        if (mediaTest == null) {
            mediaTest = (MediaTest) getArguments().getSerializable("test");
            position = getArguments().getInt("position");
            mActivity = getActivity();
        }

        // Keeps the soft keyboard hidden when a page is created; this sets the mode on the host
        // activity's whole window, not only on this page.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        display = mActivity.getWindowManager().getDefaultDisplay();

        init();

        // A question with no text hides the label instead of showing a bare "Q n. " prefix.
        if (mediaTest.getQuestion().equalsIgnoreCase("")) {
            questionTextView.setText("");
            questionTextView.setVisibility(View.GONE);
        } else {
            questionTextView.setVisibility(View.VISIBLE);
            // position is shown as passed in; for position 3 and question "<b>Why?</b>" the label
            // reads "Q 3. Why?" with the question in bold.
            questionTextView.setText(Html.fromHtml("Q " + position + ". " + mediaTest.getQuestion()));
        }

        if (mediaTest.getImage().equalsIgnoreCase("")) {
            questionImageView.setVisibility(View.GONE);
        } else {
            questionImageView.setVisibility(View.VISIBLE);

            // Keeps only the part after the last '/': "media/q7/pic.png" gives "pic.png"; with no
            // '/' lastIndexOf returns -1, so the whole string is used.
            String fileName = mediaTest.getImage().substring(mediaTest.getImage().lastIndexOf('/') + 1);
            Log.e(TAG, "Image URL : " + mediaTest.getImage());
            Log.e(TAG, "Image Name : " + fileName);

            // The image is looked for in the images folder under the app's internal files
            // directory, so it must already be stored there under that file name; the path in the
            // test is never fetched here.
            String root = mActivity.getFilesDir().toString();
            File myDir = new File(root + "/images");
            File file = new File(myDir, fileName);

            // If the file is missing or cannot be decoded, createFromPath returns null and the
            // view shows nothing in place of the placeholder.
            questionImageView.setImageDrawable(Drawable.createFromPath(file.toString()));
        }

        // Type codes match without regard to case; a code other than TF, MC or FB hides all three
        // panels, leaving only the question and image.
        if (mediaTest.getQuestion_type().equalsIgnoreCase("TF")) {
            tfLinearLayout.setVisibility(View.VISIBLE);
            mcLinearLayout.setVisibility(View.GONE);
            fbLinearLayout.setVisibility(View.GONE);
        } else if (mediaTest.getQuestion_type().equalsIgnoreCase("MC")) {
            tfLinearLayout.setVisibility(View.GONE);
            mcLinearLayout.setVisibility(View.VISIBLE);
            fbLinearLayout.setVisibility(View.GONE);

            // Option labels are filled only for multiple choice, and HTML markup in them is
            // rendered.
            option1CheckBox.setText(Html.fromHtml(mediaTest.getOption1()));
            option2CheckBox.setText(Html.fromHtml(mediaTest.getOption2()));
            option3CheckBox.setText(Html.fromHtml(mediaTest.getOption3()));
            option4CheckBox.setText(Html.fromHtml(mediaTest.getOption4()));
        } else if (mediaTest.getQuestion_type().equalsIgnoreCase("FB")) {
            tfLinearLayout.setVisibility(View.GONE);
            mcLinearLayout.setVisibility(View.GONE);
            fbLinearLayout.setVisibility(View.VISIBLE);
        } else {
            tfLinearLayout.setVisibility(View.GONE);
            mcLinearLayout.setVisibility(View.GONE);
            fbLinearLayout.setVisibility(View.GONE);
        }

        // A click has already toggled the box before this listener runs, so it is set checked
        // again: clicking the selected answer keeps it selected, while the other box and both
        // model flags are set to match.
        tfOption1CheckBox.setOnClickListener(view -> {
            tfOption1CheckBox.setChecked(true);
            tfOption2CheckBox.setChecked(false);
            mediaTest.setTfOption1Selected(true);
            mediaTest.setTfOption2Selected(false);
        });

        tfOption2CheckBox.setOnClickListener(view -> {
            tfOption1CheckBox.setChecked(false);
            tfOption2CheckBox.setChecked(true);
            mediaTest.setTfOption1Selected(false);
            mediaTest.setTfOption2Selected(true);
        });

        // The four option listeners follow the same rule: after any click exactly one option box
        // and its matching flag are set, and the other three of each are cleared.
        option1CheckBox.setOnClickListener(view -> {
            option1CheckBox.setChecked(true);
            option2CheckBox.setChecked(false);
            option3CheckBox.setChecked(false);
            option4CheckBox.setChecked(false);
            mediaTest.setOption1Selected(true);
            mediaTest.setOption2Selected(false);
            mediaTest.setOption3Selected(false);
            mediaTest.setOption4Selected(false);
        });

        option2CheckBox.setOnClickListener(v -> {
            option1CheckBox.setChecked(false);
            option2CheckBox.setChecked(true);
            option3CheckBox.setChecked(false);
            option4CheckBox.setChecked(false);
            mediaTest.setOption1Selected(false);
            mediaTest.setOption2Selected(true);
            mediaTest.setOption3Selected(false);
            mediaTest.setOption4Selected(false);
        });

        option3CheckBox.setOnClickListener(v -> {
            option1CheckBox.setChecked(false);
            option2CheckBox.setChecked(false);
            option3CheckBox.setChecked(true);
            option4CheckBox.setChecked(false);
            mediaTest.setOption1Selected(false);
            mediaTest.setOption2Selected(false);
            mediaTest.setOption3Selected(true);
            mediaTest.setOption4Selected(false);
        });

        option4CheckBox.setOnClickListener(v -> {
            option1CheckBox.setChecked(false);
            option2CheckBox.setChecked(false);
            option3CheckBox.setChecked(false);
            option4CheckBox.setChecked(true);
            mediaTest.setOption1Selected(false);
            mediaTest.setOption2Selected(false);
            mediaTest.setOption3Selected(false);
            mediaTest.setOption4Selected(true);
        });

        // Added after init restores the saved text, so restoring does not fire it; from then on
        // each edit stores the whole current text, and clearing the field stores an empty string.
        ansEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mediaTest.setFillText(s.toString());
            }
        });

        return mView;
    }

    /**
     * Looks up every view and restores earlier answers from mediaTest; it reads display, so
     * onCreateView must set that first.
     */
    private void init() {
        questionTextView = mView.findViewById(R.id.tv_question);

        tfLinearLayout = mView.findViewById(R.id.ll_type_tf);
        mcLinearLayout = mView.findViewById(R.id.ll_type_mc);
        fbLinearLayout = mView.findViewById(R.id.ll_type_fb);

        ansEditText = mView.findViewById(R.id.et_user_ans);

        // A fill-in answer is restored as the plain text typed; an error while restoring it is
        // swallowed and the field stays empty.
        try {
            ansEditText.setText(mediaTest.getFillText());
        } catch (Exception exc) {

        }

        option1CheckBox = mView.findViewById(R.id.cb_option1);
        option2CheckBox = mView.findViewById(R.id.cb_option2);
        option3CheckBox = mView.findViewById(R.id.cb_option3);
        option4CheckBox = mView.findViewById(R.id.cb_option4);

        // A failure here skips the remaining boxes in this block and leaves them unchecked, with
        // no message.
        try {
            option1CheckBox.setChecked(mediaTest.isOption1Selected());
            option2CheckBox.setChecked(mediaTest.isOption2Selected());
            option3CheckBox.setChecked(mediaTest.isOption3Selected());
            option4CheckBox.setChecked(mediaTest.isOption4Selected());
        } catch (Exception exc) {

        }

        tfOption1CheckBox = mView.findViewById(R.id.cb_tf_option1);
        tfOption2CheckBox = mView.findViewById(R.id.cb_tf_option2);

        try {
            tfOption1CheckBox.setChecked(mediaTest.isTfOption1Selected());
            tfOption2CheckBox.setChecked(mediaTest.isTfOption2Selected());
        } catch (Exception exc) {

        }

        questionImageView = mView.findViewById(R.id.iv_question_image);
        // Starts with a placeholder drawable and hidden; onCreateView swaps in the question's
        // image and shows the view only when an image is named.
        questionImageView.setImageResource(R.drawable.margaret_mitchell);
        // Height is a quarter of the display's height in pixels, e.g. 1920 / 4 = 480, with integer
        // division dropping any remainder (1918 / 4 = 479).
        int imageHeight = display.getHeight() / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
        questionImageView.setLayoutParams(params);
        questionImageView.setVisibility(View.GONE);
    }
}
