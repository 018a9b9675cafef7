/*
 * Supplies ViewPager review pages for a running test, one ReviewPagerFragment for each
 * RunningTest, with a 1-based page number, so position 4 becomes page 5. The page count is
 * assign_questions rather than the list size, so the list must hold at least that many entries, or
 * getItem throws on a missing index.
 */
package com.valvavo.flextutor.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valvavo.flextutor.fragment.ReviewPagerFragment;
import com.valvavo.flextutor.pojo.RunningTest;

import java.util.ArrayList;

public class MyReviewPagerAdapter extends FragmentPagerAdapter {

    private Activity mActivity;
    private ArrayList<RunningTest> arrayList;
    private int assign_questions;

    public MyReviewPagerAdapter(FragmentManager fm, Activity activity, ArrayList<RunningTest> arrayList, int assign_questions) {
        super(fm);
        mActivity = activity;
        this.arrayList = arrayList;
        this.assign_questions = assign_questions;
    }

    @Override
    public Fragment getItem(int position) {
        return new ReviewPagerFragment(arrayList.get(position) , mActivity, position+1);
    }

    @Override
    public int getCount() {
        return assign_questions;
    }

    public interface OnItemClickListener {
        void onItemClick(RunningTest item);
    }
}
