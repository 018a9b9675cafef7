/*
 * Lets the user step through a review of test questions in a ViewPager, using Previous and Next
 * buttons. The questions come from the shared static Constant.MEDIA_RUNNING_TEST_ARRAYLIST, and
 * the question count comes from the "assign_questions" extra. That list must be filled before this
 * screen opens. The count must be read before init, because init passes it to the pager adapter.
 * Each button moves one page and then shows or hides the two buttons based on the page it landed
 * on.
 */
package com.valvavo.flextutor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.adapter.MyMediaReviewPagerAdapter;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Log;

public class MediaReviewTestActivity extends AppCompatActivity {

    private static final String TAG = MediaReviewTestActivity.class.getSimpleName();

    private Activity mActivity;
    private Button previousButton, nextButton;

    private MyMediaReviewPagerAdapter reviewPagerAdapter;
    private ViewPager questionViewPager;
    private int assign_questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_review_test);
        mActivity = this;
        setupToolbar();

        // The extra arrives as a string. parseInt throws if it is missing or not a number.
        assign_questions = Integer.parseInt(getIntent().getExtras().getString("assign_questions"));

        Log.e(TAG, "runningTestArrayList : " + Constant.MEDIA_RUNNING_TEST_ARRAYLIST.size());
        Log.e(TAG, "assign_questions : " + assign_questions);

        init();
        // Moves forward one page with a smooth scroll. Previous is shown once the page index is 1
        // or more.
        nextButton.setOnClickListener(v -> {
            if (questionViewPager.getCurrentItem() >= 0)
                questionViewPager.setCurrentItem(questionViewPager.getCurrentItem() + 1, true);

            if (questionViewPager.getCurrentItem() >= 1)
                previousButton.setVisibility(View.VISIBLE);

            // On the last index, assign_questions - 1, Next is hidden. For example, with 5
            // questions, tapping Next on index 3 reaches 4 and hides Next.
            if (questionViewPager.getCurrentItem() == (assign_questions - 1)) {
                nextButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.VISIBLE);
            }
        });

        // Steps back only when not on the first page. Next is shown again whenever the index is
        // within the count, and at index 0 Previous is hidden.
        previousButton.setOnClickListener(v -> {
            if (questionViewPager.getCurrentItem() >= 1)
                questionViewPager.setCurrentItem(questionViewPager.getCurrentItem() - 1, true);

            if (questionViewPager.getCurrentItem() <= assign_questions - 1)
                nextButton.setVisibility(View.VISIBLE);

            if (questionViewPager.getCurrentItem() == 0) {
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

    }



    private void init() {
        previousButton = findViewById(R.id.btn_previous);
        // The pager starts on page 0, so only Next is visible at first.
        previousButton.setVisibility(View.GONE);

        nextButton = findViewById(R.id.btn_next);
        nextButton.setVisibility(View.VISIBLE);

        questionViewPager = findViewById(R.id.vp_question);
        reviewPagerAdapter = new MyMediaReviewPagerAdapter(getSupportFragmentManager(), mActivity, Constant.MEDIA_RUNNING_TEST_ARRAYLIST,assign_questions);

        questionViewPager.setAdapter(reviewPagerAdapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Review Test");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
}
