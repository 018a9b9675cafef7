/*
 * Supplies ViewPager pages for a running test, one ViewPagerFragment for each RunningTest, with a
 * 1-based page number, so position 0 becomes page 1. The page count comes from totalPage rather
 * than from the list, so the list must hold at least that many entries, or getItem throws on a
 * missing index.
 */
package com.valvavo.flextutor.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valvavo.flextutor.fragment.ViewPagerFragment;
import com.valvavo.flextutor.pojo.RunningTest;

import java.util.ArrayList;

public class MyPagerAdapter extends FragmentPagerAdapter {

    private final int TOTAL_PAGE;
    private Activity mActivity;
    private ArrayList<RunningTest> arrayList;

    public MyPagerAdapter(FragmentManager fm, Activity activity, ArrayList<RunningTest> arrayList, int totalPage) {
        super(fm);
        mActivity = activity;
        this.arrayList = arrayList;
        TOTAL_PAGE = totalPage;
    }

    @Override
    public Fragment getItem(int position) {
        return new ViewPagerFragment(arrayList.get(position) , mActivity, position+1);
    }

    @Override
    public int getCount() {
        return TOTAL_PAGE;
    }

    public interface OnItemClickListener {
        void onItemClick(RunningTest item);
    }
}
