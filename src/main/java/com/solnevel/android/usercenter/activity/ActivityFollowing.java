/*
 * Shows followed writers and joined groups as two ViewPager pages linked to a TabLayout.
 * startWithTab turns a tab name into a page index extra, and onCreate reads that index and
 * switches to the page after setup.
 */
package com.solnevel.android.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.adapter.FollowingPagerAdapter;
import com.solnevel.android.usercenter.fragment.FollowingWritersFragment;
import com.solnevel.android.usercenter.fragment.JoinedGroupsFragment;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *Activity of following writers and joined Groups
 */

public class ActivityFollowing extends BaseActivity {

    private FollowingPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    /**
     * Intent extra holding the page index to open.
     */
    private static final String EXTRA_SHOW_TAB = "com.solnevel.android.usercenter.activity.ActivityFollowing.EXTRA_SHOW_TAB";

    public static void start(Activity context) {
        context.startActivity(new Intent(context, ActivityFollowing.class));
    }

    /**
     * @param showTab show targeted tab by tab value
     */
    public static void startWithTab(Activity context, String showTab) {

        // "writers" maps to 0, "group" maps to 1, and any other non-empty value maps to -1. A null
        // or empty value adds no extra, so onCreate falls back to 0.
        Intent intent = new Intent(context, ActivityFollowing.class);

        if (!TextUtils.isEmpty(showTab)) {
            if (showTab.equals("writers")) {
                intent.putExtra(EXTRA_SHOW_TAB, 0);
            } else if (showTab.equals("group")) {
                intent.putExtra(EXTRA_SHOW_TAB, 1);
            } else {
                intent.putExtra(EXTRA_SHOW_TAB, -1);
            }
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_following);
        AnalyticsTracker.trackScreen("Usercenter-Following");

        tabLayout = (TabLayout) findViewById(R.id.following_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.following_view_pager);
        pagerAdapter = new FollowingPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new FollowingWritersFragment());
        fragmentList.add(new JoinedGroupsFragment());
        // The order of this list fixes the page indices: writers at 0 and groups at 1. These match
        // the values written by startWithTab.
        pagerAdapter.setFragments(fragmentList, this);

        // The value read here, including -1, is passed unchanged to setCurrentItem.
        final int showTab = getIntent().getIntExtra(EXTRA_SHOW_TAB, 0);
        // Posted to the pager, so the page switch runs after onCreate returns instead of during
        // setup.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(showTab);
            }
        });
    }
}
