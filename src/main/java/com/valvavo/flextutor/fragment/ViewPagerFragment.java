/*
 * Shows one four-option question on a pager page and writes the user's choice back into the
 * RunningTest it displays. The constructor keeps the question, the activity and the page number,
 * and also stores the question and number in the arguments. onCreateView inflates the page and,
 * when runningTest is null, restores all three from the arguments and the host. It then calls init
 * to find the views and tick the boxes from the stored flags, fills in the texts and attaches
 * eight click listeners. Each listener ticks one box, clears the other three, and sets the
 * matching flag in runningTest, so after any click exactly one flag is true.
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
import android.widget.TextView;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.pojo.RunningTest;

public class ViewPagerFragment extends Fragment {

    private static final String TAG = ViewPagerFragment.class.getSimpleName();
    private View mView;
    private Activity mActivity;
    private Display display;
    /**
     * The question on screen and the place where selections are kept. It is null only in a
     * fragment made by the empty constructor, until onCreateView restores it.
     */
    private RunningTest runningTest;
    private TextView questionTextView, option1TextView, option2TextView, option3TextView, option4TextView;
    private CheckBox option1CheckBox, option2CheckBox, option3CheckBox, option4CheckBox;
    /**
     * Page number shown before the question text: for example, 3 produces "Q 3. ".
     */
    private int position;

    /**
     * Leaves runningTest null, which is what tells onCreateView to read everything back from the
     * arguments.
     */
    public ViewPagerFragment() {
    }

    /**
     * The question and page number are also kept in the arguments, which a fragment rebuilt
     * through the empty constructor reads back.
     */
    public ViewPagerFragment(RunningTest runningTest, Activity mActivity, int position) {
        this.runningTest = runningTest;
        this.mActivity = mActivity;
        this.position = position;
        // The keys "test" and "position" must match the ones onCreateView reads back, or the
        // restored fragment gets null and 0.
        Bundle arguments = new Bundle();
        arguments.putSerializable("test", runningTest);
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root.
        // The view is returned at the end and attached by the fragment system.
        mView = inflater.inflate(R.layout.row_test_view_pager, null);
        // Rebuilt through the empty constructor (after a rotation, say): the question and page
        // number come from the arguments and the activity is the fragment's host.
        if (runningTest == null) {
            runningTest = (RunningTest) getArguments().getSerializable("test");
            position = getArguments().getInt("position");
            mActivity = getActivity();
        }
        // Needs mActivity, so it must come after the restore block, which fills mActivity in on
        // the rebuilt path.
        display = mActivity.getWindowManager().getDefaultDisplay();
        // Must run before the setText calls and listeners below, because it assigns every view
        // field they use. It also needs runningTest to preset the boxes.
        init();
        // The prefix and the question are parsed as HTML together. For example, position 2 and
        // "<b>Sum?</b>" show "Q 2. " followed by a bold "Sum?".
        questionTextView.setText(Html.fromHtml("Q " + position + ". " + runningTest.getQuestion()));
        option1TextView.setText(Html.fromHtml(runningTest.getOption1()));
        option2TextView.setText(Html.fromHtml(runningTest.getOption2()));
        option3TextView.setText(Html.fromHtml(runningTest.getOption3()));
        option4TextView.setText(Html.fromHtml(runningTest.getOption4()));


        // Tapping an option's text acts like tapping its box. Boxes and model flags are changed
        // together so that init, on a rebuilt page, ticks the same box again.
        option1TextView.setOnClickListener(v -> {
            option1CheckBox.setChecked(true);
            option2CheckBox.setChecked(false);
            option3CheckBox.setChecked(false);
            option4CheckBox.setChecked(false);

            runningTest.setOption1Select(true);
            runningTest.setOption2Select(false);
            runningTest.setOption3Select(false);
            runningTest.setOption4Select(false);
        });

        option2TextView.setOnClickListener(v -> {
            option1CheckBox.setChecked(false);
            option2CheckBox.setChecked(true);
            option3CheckBox.setChecked(false);
            option4CheckBox.setChecked(false);

            runningTest.setOption1Select(false);
            runningTest.setOption2Select(true);
            runningTest.setOption3Select(false);
            runningTest.setOption4Select(false);
        });

        option3TextView.setOnClickListener(v -> {
            option1CheckBox.setChecked(false);
            option2CheckBox.setChecked(false);
            option3CheckBox.setChecked(true);
            option4CheckBox.setChecked(false);

            runningTest.setOption1Select(false);
            runningTest.setOption2Select(false);
            runningTest.setOption3Select(true);
            runningTest.setOption4Select(false);
        });

        option4TextView.setOnClickListener(v -> {
            option1CheckBox.setChecked(false);
            option2CheckBox.setChecked(false);
            option3CheckBox.setChecked(false);
            option4CheckBox.setChecked(true);

            runningTest.setOption1Select(false);
            runningTest.setOption2Select(false);
            runningTest.setOption3Select(false);
            runningTest.setOption4Select(true);
        });


        // A CheckBox toggles itself before its click listener runs, so tapping the box that is
        // already ticked first unticks it. Setting it true again here keeps the choice, so a
        // second tap cannot leave no option selected.
        option1CheckBox.setOnClickListener(v -> {
            option1CheckBox.setChecked(true);
            option2CheckBox.setChecked(false);
            option3CheckBox.setChecked(false);
            option4CheckBox.setChecked(false);

            runningTest.setOption1Select(true);
            runningTest.setOption2Select(false);
            runningTest.setOption3Select(false);
            runningTest.setOption4Select(false);
        });

        option2CheckBox.setOnClickListener(v -> {
            option1CheckBox.setChecked(false);
            option2CheckBox.setChecked(true);
            option3CheckBox.setChecked(false);
            option4CheckBox.setChecked(false);

            runningTest.setOption1Select(false);
            runningTest.setOption2Select(true);
            runningTest.setOption3Select(false);
            runningTest.setOption4Select(false);
        });

        option3CheckBox.setOnClickListener(v -> {
            option1CheckBox.setChecked(false);
            option2CheckBox.setChecked(false);
            option3CheckBox.setChecked(true);
            option4CheckBox.setChecked(false);

            runningTest.setOption1Select(false);
            runningTest.setOption2Select(false);
            runningTest.setOption3Select(true);
            runningTest.setOption4Select(false);
        });

        option4CheckBox.setOnClickListener(v -> {
            option1CheckBox.setChecked(false);
            option2CheckBox.setChecked(false);
            option3CheckBox.setChecked(false);
            option4CheckBox.setChecked(true);

            runningTest.setOption1Select(false);
            runningTest.setOption2Select(false);
            runningTest.setOption3Select(false);
            runningTest.setOption4Select(true);
        });

        return mView;
    }

    /**
     * Looks the views up in mView, so mView must already be inflated and runningTest set.
     * Presetting the boxes from the flags is what makes an earlier answer visible when the page is
     * created again.
     */
    private void init() {

        questionTextView = mView.findViewById(R.id.tv_question);
        option1TextView = mView.findViewById(R.id.tv_option1);
        option2TextView = mView.findViewById(R.id.tv_option2);
        option3TextView = mView.findViewById(R.id.tv_option3);
        option4TextView = mView.findViewById(R.id.tv_option4);

        option1CheckBox = mView.findViewById(R.id.cb_option1);
        option1CheckBox.setChecked(runningTest.isOption1Select());

        option2CheckBox = mView.findViewById(R.id.cb_option2);
        option2CheckBox.setChecked(runningTest.isOption2Select());

        option3CheckBox = mView.findViewById(R.id.cb_option3);
        option3CheckBox.setChecked(runningTest.isOption3Select());

        option4CheckBox = mView.findViewById(R.id.cb_option4);
        option4CheckBox.setChecked(runningTest.isOption4Select());
    }
}
