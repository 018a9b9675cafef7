/*
 * Supplies ViewPager pages for a media test, one MediaViewPagerFragment for each MediaTest, with a
 * 1-based page number, so position 0 becomes page 1. The page count comes from totalPage rather
 * than from the list, so the list must hold at least that many entries, or getItem throws when the
 * pager reaches a missing index.
 */
package com.valvavo.flextutor.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valvavo.flextutor.fragment.MediaViewPagerFragment;
import com.valvavo.flextutor.pojo.MediaTest;
import com.valvavo.flextutor.pojo.RunningTest;

import java.util.ArrayList;

public class MyMediaPagerAdapter extends FragmentPagerAdapter {

    private final int TOTAL_PAGE;
    private Activity mActivity;
    private ArrayList<MediaTest> arrayList;

    public MyMediaPagerAdapter(FragmentManager fm, Activity activity, ArrayList<MediaTest> arrayList, int totalPage) {
        super(fm);
        mActivity = activity;
        this.arrayList = arrayList;
        TOTAL_PAGE = totalPage;
    }

    @Override
    public Fragment getItem(int position) {
        return new MediaViewPagerFragment(arrayList.get(position) , mActivity, position+1);
    }

    @Override
    public int getCount() {
        return TOTAL_PAGE;
    }

    public interface OnItemClickListener {
        void onItemClick(RunningTest item);
    }
}
