/*
 * Supplies ViewPager review pages for a media test, one MediaReviewPagerFragment for each
 * MediaTest, with a 1-based page number, so position 2 becomes page 3. The page count is
 * assign_questions rather than the list size, so the list must hold at least that many entries, or
 * getItem throws when the pager reaches a missing index.
 */
package com.valvavo.flextutor.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valvavo.flextutor.fragment.MediaReviewPagerFragment;
import com.valvavo.flextutor.pojo.MediaTest;
import com.valvavo.flextutor.pojo.RunningTest;

import java.util.ArrayList;

public class MyMediaReviewPagerAdapter extends FragmentPagerAdapter {

    private Activity mActivity;
    private ArrayList<MediaTest> arrayList;
    private int assign_questions;

    public MyMediaReviewPagerAdapter(FragmentManager fm, Activity activity, ArrayList<MediaTest> arrayList, int assign_questions) {
        super(fm);
        mActivity = activity;
        this.arrayList = arrayList;
        this.assign_questions = assign_questions;
    }

    @Override
    public Fragment getItem(int position) {
        return new MediaReviewPagerFragment(arrayList.get(position) , mActivity, position+1);
    }

    @Override
    public int getCount() {
        return assign_questions;
    }

    public interface OnItemClickListener {
        void onItemClick(RunningTest item);
    }
}
