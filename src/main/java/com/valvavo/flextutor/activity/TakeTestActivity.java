/*
 * Runs an offline test in three stages on one screen: a list of the tests stored in the local
 * database, a pager of questions, and a score dialog. Tapping a row only records selectedTest.
 * Start parses that test's saved JSON into MediaTest objects for a media test or RunningTest
 * objects otherwise, installs the matching pager adapter and swaps the list layout for the test
 * layout. Submit counts right answers from those objects' selection state, saves "right/total"
 * with the date, and hands the list to the review screen through a static field in Constant.
 */
package com.valvavo.flextutor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.adapter.MyMediaPagerAdapter;
import com.valvavo.flextutor.adapter.MyPagerAdapter;
import com.valvavo.flextutor.adapter.TestListAdapter;
import com.valvavo.flextutor.databse.MyDatabaseHelper;
import com.valvavo.flextutor.pojo.MediaTest;
import com.valvavo.flextutor.pojo.RunningTest;
import com.valvavo.flextutor.pojo.TestInfo;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Log;
import com.valvavo.flextutor.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the tests saved on the device; Start pages through the picked one, Submit scores it, saves
 * the score and offers a review of the answers.
 */
public class TakeTestActivity extends AppCompatActivity {

    private static final String TAG = TakeTestActivity.class.getSimpleName();
    private Activity mActivity;
    private View listLayout, testLayout;
    private ViewPager questionViewPager;
    private Button nextButton, previousButton;
    /**
     * Null until a row is tapped; Start refuses to run while it is null.
     */
    private TestInfo selectedTest;
    /**
     * Each start creates both lists but fills only one of them, so submit can loop over both and
     * the empty one adds nothing.
     */
    private ArrayList<RunningTest> runningTests;
    private ArrayList<MediaTest> mediaTests;
    /**
     * The question count of the started test, used both as the pager's size and as the score's
     * denominator.
     */
    private int assign_questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_test);
        mActivity = this;
        setupToolbar();
        init();

        findViewById(R.id.btn_start).setOnClickListener(v -> {
            if (selectedTest == null) {
                Utility.showToast(mActivity, "Select a test to start");
            } else {
                startTest();
            }
        });

        nextButton.setOnClickListener(v -> {
            questionViewPager.setCurrentItem(questionViewPager.getCurrentItem() + 1, true);
            // Buttons are refreshed after each move because the pager index decides which ones
            // show.
            showButtons();
        });

        previousButton.setOnClickListener(v -> {
            questionViewPager.setCurrentItem(questionViewPager.getCurrentItem() - 1, true);
            showButtons();
        });

        // Scores whatever has been answered so far.
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    private void init() {
        listLayout = findViewById(R.id.ll_test_list);
        testLayout = findViewById(R.id.ll_test);
        questionViewPager = findViewById(R.id.vp_question);
        nextButton = findViewById(R.id.btn_next);
        previousButton = findViewById(R.id.btn_previous);

        // Read once, in onCreate, so a test saved later in the exam library appears only when this
        // screen is opened again.
        ArrayList<TestInfo> tests = new MyDatabaseHelper(mActivity).getAllTest();
        if (tests.isEmpty()) {
            ((TextView) findViewById(R.id.tv_no_test)).setText("No test saved on this device. Download one from the exam library.");
        }
        RecyclerView mRecyclerView = findViewById(R.id.rv_test);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(new TestListAdapter(mActivity, tests, testInfo -> selectedTest = testInfo));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Take Test");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Builds fresh, unanswered questions from the saved test and shows the first page. */
    private void startTest() {
        try {
            // test_data holds the saved test as a JSON string, and each element of its "questions"
            // array becomes one question object.
            JSONArray questions = new JSONObject(selectedTest.getTest_data()).getJSONArray("questions");
            assign_questions = questions.length();
            runningTests = new ArrayList<>();
            mediaTests = new ArrayList<>();
            for (int i = 0; i < questions.length(); i++) {
                JSONObject q = questions.getJSONObject(i);
                // The type belongs to the test and not to the question, so every question of a run
                // goes into the same list.
                if (selectedTest.getTest_type().equalsIgnoreCase("media")) {
                    // A media question needs all fifteen of these fields; a missing one throws and
                    // abandons the start.
                    mediaTests.add(new MediaTest(q.getString("id"), q.getString("test_id"), q.getString("question_type"), q.getString("question"),
                            q.getString("image"), q.getString("option1"), q.getString("option2"), q.getString("option3"), q.getString("option4"),
                            q.getString("correct_feedback"), q.getString("incorrect_feedback"), q.getString("points"),
                            q.getString("correct_answer"), q.getString("comment"), q.getString("date_added")));
                } else {
                    runningTests.add(new RunningTest(q.getString("id"), q.getString("test_id"), q.getString("question"),
                            q.getString("option1"), q.getString("option2"), q.getString("option3"), q.getString("option4"),
                            q.getString("correct_answer"), q.getString("comment"), q.getString("date_added"), q.getString("question_type")));
                }
            }
        } catch (Exception e) {
            // After a failure the list layout stays visible and the test layout stays hidden, so
            // Submit cannot be reached for the half-built lists.
            Log.e(TAG, "Error in startTest : " + e);
            return;
        }
        // Pages a rotation rebuilt hold the questions of the earlier start: they are removed, so
        // the pager makes new ones bound to these questions.
        FragmentTransaction pages = getSupportFragmentManager().beginTransaction();
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            pages.remove(page);
        }
        // commitNow carries out the removals immediately, so they are finished before setAdapter
        // asks for new pages.
        pages.commitNow();
        if (selectedTest.getTest_type().equalsIgnoreCase("media")) {
            questionViewPager.setAdapter(new MyMediaPagerAdapter(getSupportFragmentManager(), mActivity, mediaTests, assign_questions));
        } else {
            questionViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), mActivity, runningTests, assign_questions));
        }
        // The title changes from "Take Test" to the name of the started test.
        setTitle(selectedTest.getTest_name());
        listLayout.setVisibility(View.GONE);
        testLayout.setVisibility(View.VISIBLE);
        showButtons();
    }

    private void showButtons() {
        // With 5 questions, Previous hides on page 0 and Next hides on page 4.
        previousButton.setVisibility(questionViewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(questionViewPager.getCurrentItem() == assign_questions - 1 ? View.GONE : View.VISIBLE);
    }

    /** Counts an answer right exactly where ReviewPagerFragment / MediaReviewPagerFragment mark it correct. */
    private void submit() {
        int right = 0;
        for (RunningTest q : runningTests) {
            String answer = q.getCorrect_answer();
            // Only the option named by correct_answer is checked: an answer of "3" scores only
            // when option 3 is selected, and any value other than "1" to "4" never scores.
            if ((answer.equals("1") && q.isOption1Select()) || (answer.equals("2") && q.isOption2Select())
                    || (answer.equals("3") && q.isOption3Select()) || (answer.equals("4") && q.isOption4Select())) {
                right++;
            }
        }
        for (MediaTest q : mediaTests) {
            String answer = q.getCorrectAnswer();
            // For "TF", an answer of "true" is checked against the first option and anything else
            // against the second. "MC" works as above, "FB" compares the typed text with the
            // answer ignoring case, and any other type never scores.
            if (q.getQuestion_type().equalsIgnoreCase("TF")) {
                if (answer.equalsIgnoreCase("true") ? q.isTfOption1Selected() : q.isTfOption2Selected()) right++;
            } else if (q.getQuestion_type().equalsIgnoreCase("MC")) {
                if ((answer.equals("1") && q.isOption1Selected()) || (answer.equals("2") && q.isOption2Selected())
                        || (answer.equals("3") && q.isOption3Selected()) || (answer.equals("4") && q.isOption4Selected())) {
                    right++;
                }
            } else if (q.getQuestion_type().equalsIgnoreCase("FB") && q.getFillText().equalsIgnoreCase(answer)) {
                right++;
            }
        }
        // For example, 7 right out of 10 questions gives "7/10".
        String marks = right + "/" + assign_questions;
        // The US locale keeps the date digits ASCII, whatever the device language is.
        new MyDatabaseHelper(mActivity).saveScoreCard(selectedTest.getTest_name(), marks,
                new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
        Log.e(TAG, "Score : " + marks);

        // One test per visit: the pager's fragments stay bound to these questions, so the screen
        // closes after the score (Review opens in its place).
        new AlertDialog.Builder(mActivity)
                .setTitle(selectedTest.getTest_name())
                .setMessage("Your score: " + marks)
                .setCancelable(false)
                .setPositiveButton("Review", (dialog, id) -> {
                    Intent intent;
                    if (selectedTest.getTest_type().equalsIgnoreCase("media")) {
                        // The review screen gets the answered questions through a static field
                        // rather than the Intent; only the count travels as an extra.
                        Constant.MEDIA_RUNNING_TEST_ARRAYLIST = mediaTests;
                        intent = new Intent(mActivity, MediaReviewTestActivity.class);
                    } else {
                        Constant.RUNNING_TEST_ARRAYLIST = runningTests;
                        intent = new Intent(mActivity, ReviewTestActivity.class);
                    }
                    // Sent as a String, for example "10", not as an int.
                    intent.putExtra("assign_questions", String.valueOf(assign_questions));
                    startActivity(intent);
                    // Finishing after the review starts means Back from the review skips past this
                    // screen.
                    finish();
                })
                .setNegativeButton("Close", (dialog, id) -> finish())
                .show();
    }
}
