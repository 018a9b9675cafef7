/*
 * Renders one already-answered test question as a read-only review page. The question comes from
 * the constructor or, after the fragment is rebuilt, from its arguments. onCreateView fills in the
 * question numbered by position, plus an optional comment and an optional image read from the
 * app's private images folder. It then shows only the answer block matching the question type,
 * restores the stored answers, highlights the correct choice and picks the correct or incorrect
 * feedback. Both feedback helpers write to the same feedback text view, so only one message is
 * ever shown.
 */
package com.valvavo.flextutor.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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

import java.io.File;

public class MediaReviewPagerFragment extends Fragment
{
    private static final String TAG = MediaReviewPagerFragment.class.getSimpleName();
    /**
     * Host activity, used for window settings, the display and the files directory; it is refilled
     * from getActivity when the fragment is rebuilt.
     */
    private Activity mActivity;
    private View mView;
    private TextView questionTextView;
    private TextView commentTextView;
    private TextView feedbackTextView;
    private TextView fbCorrectAnswerTextView;
    private ImageView questionImageView;
    private CheckBox option1CheckBox, option2CheckBox, option3CheckBox, option4CheckBox, tfOption1CheckBox, tfOption2CheckBox;
    private EditText ansEditText;
    private MediaTest mediaTest;
    /**
     * Page number printed as the "Q n." prefix of the question.
     */
    private int position;
    private LinearLayout tfLinearLayout, mcLinearLayout, fbLinearLayout;
    /**
     * Must be set before init runs, because init reads its height to size the image.
     */
    private Display display;

    public MediaReviewPagerFragment()
    {
        // Required empty public constructor
    }

    /**
     * The test and page number are also kept in the arguments, which a fragment recreated by the
     * system through the empty constructor reads back.
     */
    public MediaReviewPagerFragment(MediaTest mediaTest, Activity mActivity, int position)
    {
        this.mediaTest = mediaTest;
        this.mActivity = mActivity;
        this.position = position;
        Bundle arguments = new Bundle();
        arguments.putSerializable("test", mediaTest);
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.row_media_review_pager, null);
        // Rebuilt through the empty constructor (after a rotation, say): the question and page
        // number come from the arguments and the activity is the fragment's host.
        if (mediaTest == null)
        {
            mediaTest = (MediaTest) getArguments().getSerializable("test");
            position = getArguments().getInt("position");
            mActivity = getActivity();
        }
        // Keeps the soft keyboard hidden, so the fill-in answer field does not bring it up on this
        // review page.
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        display = mActivity.getWindowManager().getDefaultDisplay();
        init();

        // Empty question text hides the view. Otherwise the text is parsed as HTML behind the
        // prefix: position 3 with "<b>Capital?</b>" shows "Q 3. Capital?" in bold.
        if (mediaTest.getQuestion().equalsIgnoreCase(""))
        {
            questionTextView.setText("");
            questionTextView.setVisibility(View.GONE);
        }
        else
        {
            questionTextView.setVisibility(View.VISIBLE);
            questionTextView.setText(Html.fromHtml("Q "+position+". " + mediaTest.getQuestion()));

        }

        // An empty comment collapses its view; a non-empty one is shown as HTML.
        if (mediaTest.getComment().equalsIgnoreCase(""))
        {
            commentTextView.setVisibility(View.GONE);
            commentTextView.setText("");
        }
        else
        {
            commentTextView.setVisibility(View.VISIBLE);
            commentTextView.setText(Html.fromHtml(mediaTest.getComment()));
        }

        // An empty image name keeps the view hidden, as init left it.
        if (mediaTest.getImage().equalsIgnoreCase(""))
        {
            questionImageView.setVisibility(View.GONE);
        }
        else
        {
            questionImageView.setVisibility(View.VISIBLE);

            // Keeps only the part after the last '/', so "media/img/q5.png" becomes "q5.png". A
            // name without '/' gives lastIndexOf -1, so the substring starts at 0 and the whole
            // name is used.
            String imageName = mediaTest.getImage().substring(mediaTest.getImage().lastIndexOf('/') + 1);
            String filesDirPath = mActivity.getFilesDir().toString();

            // Resolves to an images folder inside the app's private files directory, where the
            // question images are looked up by file name.
            File folder = new File(filesDirPath,"/images");
            File file = new File(folder, imageName);

            // createFromPath returns null for a missing or undecodable file, which clears the view
            // and leaves an empty image area.
            Drawable d = Drawable.createFromPath(file.toString());
            questionImageView.setImageDrawable(d);
        }

        // The type is matched ignoring case; a type other than TF, MC or FB falls to the last
        // branch and shows no answer block.
        if (mediaTest.getQuestion_type().equalsIgnoreCase("TF"))
        {
            tfLinearLayout.setVisibility(View.VISIBLE);
            mcLinearLayout.setVisibility(View.GONE);
            fbLinearLayout.setVisibility(View.GONE);

            // The checkboxes mirror the selections saved on the test rather than any new input.
            tfOption1CheckBox.setChecked(mediaTest.isTfOption1Selected());
            tfOption2CheckBox.setChecked(mediaTest.isTfOption2Selected());

            // A correct answer of "true" (any case) makes option 1 the right choice; any other
            // value makes option 2 right. The right box gets colorPrimaryLight and the other is
            // cleared.
            if (mediaTest.getCorrectAnswer().equalsIgnoreCase("true"))
            {
                tfOption1CheckBox.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
                tfOption2CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                // Only whether the right box was ticked decides the feedback, and the state of the
                // other box is not checked.
                if (mediaTest.isTfOption1Selected())
                {
                    setCorrectFeedback(mediaTest.getCorrect_feedback());
                }
                else
                {
                    setInCorrectFeedback(mediaTest.getIncorrect_feedback());
                }
            }
            else
            {
                tfOption1CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                tfOption2CheckBox.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
                if (mediaTest.isTfOption2Selected())
                {
                    setCorrectFeedback(mediaTest.getCorrect_feedback());
                }
                else
                {
                    setInCorrectFeedback(mediaTest.getIncorrect_feedback());
                }
            }
        }
        else if (mediaTest.getQuestion_type().equalsIgnoreCase("MC"))
        {
            tfLinearLayout.setVisibility(View.GONE);
            mcLinearLayout.setVisibility(View.VISIBLE);
            fbLinearLayout.setVisibility(View.GONE);

            // Option texts may hold HTML markup, so they are parsed before display.
            option1CheckBox.setText(Html.fromHtml(mediaTest.getOption1()));
            option2CheckBox.setText(Html.fromHtml(mediaTest.getOption2()));
            option3CheckBox.setText(Html.fromHtml(mediaTest.getOption3()));
            option4CheckBox.setText(Html.fromHtml(mediaTest.getOption4()));

            option1CheckBox.setChecked(mediaTest.isOption1Selected());
            option2CheckBox.setChecked(mediaTest.isOption2Selected());
            option3CheckBox.setChecked(mediaTest.isOption3Selected());
            option4CheckBox.setChecked(mediaTest.isOption4Selected());

            // Holds the number of the right option as a string. For example, "3" highlights option
            // 3 and gives correct feedback only if option 3 was selected. A value outside "1" to
            // "4" leaves the backgrounds as they are and sets no feedback.
            String correctAnswer = mediaTest.getCorrectAnswer();
            if (correctAnswer.equalsIgnoreCase("1"))
            {
                option1CheckBox.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
                option2CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                option3CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                option4CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                if (mediaTest.isOption1Selected())
                {
                    setCorrectFeedback(mediaTest.getCorrect_feedback());
                }
                else
                {
                    setInCorrectFeedback(mediaTest.getIncorrect_feedback());
                }
            }
            else if (correctAnswer.equalsIgnoreCase("2"))
            {
                option1CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                option2CheckBox.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
                option3CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                option4CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                if (mediaTest.isOption2Selected())
                {
                    setCorrectFeedback(mediaTest.getCorrect_feedback());
                }
                else
                {
                    setInCorrectFeedback(mediaTest.getIncorrect_feedback());
                }
            }
            else if (correctAnswer.equalsIgnoreCase("3"))
            {
                option1CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                option2CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                option3CheckBox.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
                option4CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                if (mediaTest.isOption3Selected())
                {
                    setCorrectFeedback(mediaTest.getCorrect_feedback());
                }
                else
                {
                    setInCorrectFeedback(mediaTest.getIncorrect_feedback());
                }
            }
            else if (correctAnswer.equalsIgnoreCase("4"))
            {
                option1CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                option2CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                option3CheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                option4CheckBox.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
                if (mediaTest.isOption4Selected())
                {
                    setCorrectFeedback(mediaTest.getCorrect_feedback());
                }
                else
                {
                    setInCorrectFeedback(mediaTest.getIncorrect_feedback());
                }
            }
        }
        else if (mediaTest.getQuestion_type().equalsIgnoreCase("FB"))
        {
            tfLinearLayout.setVisibility(View.GONE);
            mcLinearLayout.setVisibility(View.GONE);
            fbLinearLayout.setVisibility(View.VISIBLE);

            // Shows the learner's stored answer in the field, with the expected answer below it as
            // "Answer : x".
            ansEditText.setText(Html.fromHtml(mediaTest.getFillText()));
            fbCorrectAnswerTextView.setText(Html.fromHtml("Answer : " + mediaTest.getCorrectAnswer()));
            // The match ignores case but keeps spaces, so "Paris" matches "paris" while "Paris "
            // does not.
            if (mediaTest.getFillText().toLowerCase().equalsIgnoreCase(mediaTest.getCorrectAnswer().toLowerCase()))
            {
                setCorrectFeedback(mediaTest.getCorrect_feedback());
            }
            else
            {
                setInCorrectFeedback(mediaTest.getIncorrect_feedback());
            }
        }
        else
        {
            // An unknown type hides every answer block and sets no feedback.
            tfLinearLayout.setVisibility(View.GONE);
            mcLinearLayout.setVisibility(View.GONE);
            fbLinearLayout.setVisibility(View.GONE);
        }

        // The view returned here is fully filled in, since every branch above runs before the
        // fragment is shown.
        return mView;
    }

    private void init()
    {
        questionTextView = mView.findViewById(R.id.tv_question);
        commentTextView = mView.findViewById(R.id.tv_comment);
        feedbackTextView = mView.findViewById(R.id.tv_feedback);
        fbCorrectAnswerTextView = mView.findViewById(R.id.tv_fb_correct_ans);
        tfLinearLayout = mView.findViewById(R.id.ll_type_tf);
        mcLinearLayout = mView.findViewById(R.id.ll_type_mc);
        fbLinearLayout = mView.findViewById(R.id.ll_type_fb);
        ansEditText = mView.findViewById(R.id.et_user_ans);
        option1CheckBox = mView.findViewById(R.id.cb_option1);
        option2CheckBox = mView.findViewById(R.id.cb_option2);
        option3CheckBox = mView.findViewById(R.id.cb_option3);
        option4CheckBox = mView.findViewById(R.id.cb_option4);
        tfOption1CheckBox = mView.findViewById(R.id.cb_tf_option1);
        tfOption2CheckBox = mView.findViewById(R.id.cb_tf_option2);
        questionImageView = mView.findViewById(R.id.iv_question_image);
        // Placeholder image, hidden at once; onCreateView makes the view visible and replaces the
        // image only when the test names one.
        questionImageView.setImageResource(R.drawable.margaret_mitchell);

        // The image height is a quarter of the display height in pixels: on a 1920 px display it
        // is 480 px, at full parent width.
        int deviceHeight = display.getHeight();
        int imageHeight = deviceHeight / 4;

        LinearLayout.LayoutParams paramsIV = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);

        questionImageView.setLayoutParams(paramsIV);
        questionImageView.setVisibility(View.GONE);
    }

    /**
     * Empty text clears and collapses the shared feedback view; any other text is shown as parsed
     * HTML.
     */
    private void setCorrectFeedback(String text)
    {
        if (text.equalsIgnoreCase(""))
        {
            feedbackTextView.setText("");
            feedbackTextView.setVisibility(View.GONE);
        }
        else
        {
            feedbackTextView.setVisibility(View.VISIBLE);
            feedbackTextView.setText(Html.fromHtml(text));
        }
    }

    /**
     * Same behaviour as setCorrectFeedback, for the incorrect feedback.
     */
    private void setInCorrectFeedback(String text)
    {
        if (text.equalsIgnoreCase(""))
        {
            feedbackTextView.setText("");
            feedbackTextView.setVisibility(View.GONE);
        }
        else
        {
            feedbackTextView.setVisibility(View.VISIBLE);
            feedbackTextView.setText(Html.fromHtml(text));
        }
    }
}
