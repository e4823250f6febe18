/*
 * Feeds a ViewPager with a caller-supplied list of fragments, and titles the first two pages from
 * two string resources.
 */
package com.solnevel.android.usercenter.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solnevel.android.usercenter.R;

import java.util.List;

public class FollowingPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<Fragment> fragments;

    public FollowingPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * The context is kept only for getPageTitle, so it must be set before titles are requested.
     * The list is used as given.
     */
    public void setFragments(List<Fragment> fragments, Context context) {
        this.fragments = fragments;
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // The position is bounded by getCount, so it stays within the list once setFragments has
        // run.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = context.getResources().getString(R.string.nuc_following_writers);
                break;
            case 1:
                title = context.getResources().getString(R.string.nuc_following_group);
                break;
            // Pages after the second get a null title.
            default:
                break;
        }
        return title;
    }
}
