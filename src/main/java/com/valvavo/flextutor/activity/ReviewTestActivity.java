/*
 * Lets the user step through the questions of the current test, one page each, in a ViewPager. The
 * pages come from the shared Constant.RUNNING_TEST_ARRAYLIST, so that list must be filled before
 * this screen opens. The page count comes from the "assign_questions" extra. The next and previous
 * buttons move one page at a time and show or hide each other so that previous is hidden on the
 * first page and next on the last.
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
import com.valvavo.flextutor.adapter.MyReviewPagerAdapter;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Log;

public class ReviewTestActivity extends AppCompatActivity
{
    private Activity mActivity;
    private static final String TAG = ReviewTestActivity.class.getSimpleName();

    private ViewPager questionViewPager;
    private Button nextButton, previousButton;

    /**
     * Number of pages, so the last page index is assign_questions - 1.
     */
    private int assign_questions;
    private MyReviewPagerAdapter reviewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_test);

        mActivity = ReviewTestActivity.this;

        setupToolbar();

        // The extra must be a decimal string. A non-numeric value makes parseInt throw
        // NumberFormatException, and missing extras cause a NullPointerException.
        assign_questions = Integer.parseInt(getIntent().getExtras().getString("assign_questions"));

        Log.e(TAG, "runningTestArrayList : " + Constant.RUNNING_TEST_ARRAYLIST.size());
        Log.e(TAG, "assign_questions : " + assign_questions);

        init();

        // Checks use the page index after the move. With assign_questions = 3 and the pager on
        // page 0, the first tap goes to page 1 and shows previous, and the second goes to page 2,
        // equal to 3 - 1, which hides next.
        nextButton.setOnClickListener(v ->
        {
            if (questionViewPager.getCurrentItem() >= 0)
                questionViewPager.setCurrentItem(questionViewPager.getCurrentItem() + 1, true);

            if (questionViewPager.getCurrentItem() >= 1)
                previousButton.setVisibility(View.VISIBLE);

            if (questionViewPager.getCurrentItem() == assign_questions - 1)
            {
                nextButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.VISIBLE);
            }
        });

        // Moves back only from page 1 or later. Any valid index satisfies the second check, so
        // next reappears, and reaching page 0 hides previous.
        previousButton.setOnClickListener(v ->
        {
            if (questionViewPager.getCurrentItem() >= 1)
                questionViewPager.setCurrentItem(questionViewPager.getCurrentItem() - 1, true);

            if (questionViewPager.getCurrentItem() <= assign_questions - 1)
                nextButton.setVisibility(View.VISIBLE);

            if (questionViewPager.getCurrentItem() == 0)
            {
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void init()
    {
        previousButton = findViewById(R.id.btn_previous);
        // The pager opens on page 0, so previous starts hidden and next starts visible.
        previousButton.setVisibility(View.GONE);

        nextButton = findViewById(R.id.btn_next);
        nextButton.setVisibility(View.VISIBLE);

        questionViewPager = findViewById(R.id.vp_question);

        // The adapter gets the shared test list and the page count read in onCreate, so init has
        // to run after assign_questions is parsed.
        reviewPagerAdapter = new MyReviewPagerAdapter(getSupportFragmentManager(), mActivity, Constant.RUNNING_TEST_ARRAYLIST, assign_questions);
        questionViewPager.setAdapter(reviewPagerAdapter);
    }

    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Review Test");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
}
