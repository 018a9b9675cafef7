/*
 * Shows one answered question for review from a RunningTest: onCreateView fills the question label
 * as "Q n.", the four option texts and an optional comment, and init checks the boxes the user had
 * selected. The row of the correct option, named by a number string in correct_answer, gets the
 * light primary colour and the others go transparent. No listeners are attached, so nothing tapped
 * here is written back into the RunningTest. init reads display and the test, so onCreateView sets
 * both before calling it.
 */
package com.valvavo.flextutor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.pojo.RunningTest;

public class ReviewPagerFragment extends Fragment {

    private static final String TAG = ReviewPagerFragment.class.getSimpleName();

    private Activity mActivity;
    private RunningTest runningTest;
    /**
     * Question number shown in the label; it is displayed as passed, with no offset added.
     */
    private int position;
    private View mView;

    private Display display;

    private TextView questionTextView;

    private CheckBox option1CheckBox;
    private CheckBox option2CheckBox;
    private CheckBox option3CheckBox;
    private CheckBox option4CheckBox;

    private ImageView questionImageView;

    /**
     * Each option has a text label and an enclosing row; the row's background is what marks the
     * correct answer.
     */
    private TextView option1TextView;
    private RelativeLayout option1Layout;

    private TextView option2TextView;
    private RelativeLayout option2Layout;

    private TextView option3TextView;
    private RelativeLayout option3Layout;

    private TextView option4TextView;
    private RelativeLayout option4Layout;

    private TextView commentTextView;

    /**
     * Used when the framework recreates the fragment; fields stay null until onCreateView reads
     * the arguments.
     */
    public ReviewPagerFragment() {

    }

    /**
     * As in the media page, the question and page number are also kept in the arguments, which a
     * fragment rebuilt through the empty constructor reads back.
     */
    public ReviewPagerFragment(RunningTest test, Activity activity, int pos) {
        runningTest = test;
        mActivity = activity;
        position = pos;
        Bundle arguments = new Bundle();
        arguments.putSerializable("test", test);
        arguments.putInt("position", pos);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, as on the media page, so the XML root's layout_ attributes
        // are not applied here.
        mView = inflater.inflate(R.layout.row_review_pager, null);
        // Rebuilt through the empty constructor (after a rotation, say): the question and page
        // number come from the arguments and the activity is the fragment's host.
        if (runningTest == null) {
            runningTest = (RunningTest) getArguments().getSerializable("test");
            position = getArguments().getInt("position");
            mActivity = getActivity();
        }

        display = mActivity.getWindowManager().getDefaultDisplay();

        init();

        // Unlike the media page, the label is never hidden here, even for an empty question; HTML
        // in the question and options is rendered.
        questionTextView.setText(Html.fromHtml("Q " + position + ". " + runningTest.getQuestion()));

        option1TextView.setText(Html.fromHtml(runningTest.getOption1()));
        option2TextView.setText(Html.fromHtml(runningTest.getOption2()));
        option3TextView.setText(Html.fromHtml(runningTest.getOption3()));
        option4TextView.setText(Html.fromHtml(runningTest.getOption4()));

        // The comment row appears only when there is comment text, shown after a "Comment: "
        // prefix.
        if (runningTest.getComment().equalsIgnoreCase("")) {
            commentTextView.setVisibility(View.GONE);
        } else {
            commentTextView.setVisibility(View.VISIBLE);
            commentTextView.setText(Html.fromHtml("Comment: " + runningTest.getComment()));
        }

        // correct_answer is compared as text: "3" colours the third row and clears the other
        // three. Any value outside "1" to "4", such as "" or "B", changes no row, so the
        // backgrounds stay as the layout defines them.
        String correctAnswer = runningTest.getCorrect_answer();

        if (correctAnswer.equalsIgnoreCase("1")) {
            option1Layout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
            option2Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            option3Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            option4Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else if (correctAnswer.equalsIgnoreCase("2")) {
            option1Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            option2Layout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
            option3Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            option4Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else if (correctAnswer.equalsIgnoreCase("3")) {
            option1Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            option2Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            option3Layout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
            option4Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else if (correctAnswer.equalsIgnoreCase("4")) {
            option1Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            option2Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            option3Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            option4Layout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
        }

        return mView;
    }

    /**
     * Finds the views and copies the user's saved selections into the four boxes; unlike the media
     * page, a failing getter here is not caught.
     */
    private void init() {
        questionTextView = mView.findViewById(R.id.tv_question);

        option1TextView = mView.findViewById(R.id.tv_option1);
        option2TextView = mView.findViewById(R.id.tv_option2);
        option3TextView = mView.findViewById(R.id.tv_option3);
        option4TextView = mView.findViewById(R.id.tv_option4);

        commentTextView = mView.findViewById(R.id.tv_comment);

        option1CheckBox = mView.findViewById(R.id.cb_option1);
        option1CheckBox.setChecked(runningTest.isOption1Select());

        option2CheckBox = mView.findViewById(R.id.cb_option2);
        option2CheckBox.setChecked(runningTest.isOption2Select());

        option3CheckBox = mView.findViewById(R.id.cb_option3);
        option3CheckBox.setChecked(runningTest.isOption3Select());

        option4CheckBox = mView.findViewById(R.id.cb_option4);
        option4CheckBox.setChecked(runningTest.isOption4Select());

        // The image view keeps its placeholder, is sized to a quarter of the display height (for
        // example 1920 / 4 = 480 pixels) and is hidden; nothing else on this page shows it again.
        questionImageView = mView.findViewById(R.id.iv_question_image);
        questionImageView.setImageResource(R.drawable.margaret_mitchell);
        int imageHeight = display.getHeight() / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
        questionImageView.setLayoutParams(params);
        questionImageView.setVisibility(View.GONE);

        // Only the correct-answer highlighting in onCreateView uses these rows, after init
        // returns.
        option1Layout = mView.findViewById(R.id.rl_option1);
        option2Layout = mView.findViewById(R.id.rl_option2);
        option3Layout = mView.findViewById(R.id.rl_option3);
        option4Layout = mView.findViewById(R.id.rl_option4);
    }
}
