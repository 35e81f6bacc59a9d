/*
 * Serves a fixed list of fragments from the caller to a ViewPager. FragmentPagerAdapter calls
 * getItem only when no fragment exists yet for a position, and it keeps the fragments it creates
 * in the FragmentManager.
 */
package com.mp.phone.module.base.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class StudyFraagmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public StudyFraagmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
