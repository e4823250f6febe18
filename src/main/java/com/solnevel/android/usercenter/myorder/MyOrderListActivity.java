/*
 * Hosts a three-tab pager of OrderListFragment instances (all orders, phone top-up and coupon) and
 * logs an analytics screen name for each tab. The tabs start hidden and the touch frame starts
 * disabled. They are switched only by LoadDataEvent messages from the all-orders fragment on the
 * EventBus, so the other tabs stay locked until that fragment reports a status other than 1.
 */
package com.solnevel.android.usercenter.myorder;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solnevel.android.uikit.TouchEventFrameLayout;
import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyOrderListActivity extends BaseActivity {

  private TabLayout tabLayout;
  private ViewPager viewPager;

  private TouchEventFrameLayout touchEventFrame;

  private OrderPagerAdapter pagerAdapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.nuc_activity_my_order_list);

    tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    viewPager = (ViewPager) findViewById(R.id.view_pager);

    touchEventFrame = (TouchEventFrameLayout) findViewById(R.id.touch_event_frame_layout);

    // The tab listener is added after the first tab is already selected, so the initial "All"
    // screen is logged here rather than by the listener.
    AnalyticsTracker.trackScreen("MyOrders-List");
    AnalyticsTracker.trackScreen("MyOrders-List-All");

    EventBus.getDefault().register(this);

    initViews();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoadDataEvent(OrderListFragment.LoadDataEvent event) {
    // Events from the other fragment types are ignored. Status 1 locks the pager and hides the
    // tabs, and any other status unlocks it and shows them.
    if (event.getType() == OrderListFragment.TYPE_ALL) {

      if (event.getStatus() == 1) {
        touchEventFrame.setTouchEventEnabled(false);
        tabLayout.setVisibility(View.GONE);
      } else {
        touchEventFrame.setTouchEventEnabled(true);
        tabLayout.setVisibility(View.VISIBLE);
      }
    }

  }

  private void initViews() {
    // Starts in the same locked state that a status-1 event produces, until the all-orders
    // fragment reports otherwise.
    touchEventFrame.setTouchEventEnabled(false);
    tabLayout.setVisibility(View.GONE);

    pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());

    tabLayout.setupWithViewPager(viewPager);
    viewPager.setAdapter(pagerAdapter);
    // With three pages, a limit of 3 keeps every page attached, so switching tabs does not rebuild
    // the lists.
    viewPager.setOffscreenPageLimit(3);

    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override public void onTabSelected(TabLayout.Tab tab) {
        // Positions follow the fragment order in OrderPagerAdapter, so reordering the fragments
        // also changes which screen name each tab logs.
        switch (tab.getPosition()) {
          case 0:
            AnalyticsTracker.trackScreen("MyOrders-List-All");
            break;
          case 1:
            AnalyticsTracker.trackScreen("MyOrders-List-Completed");
            break;
          case 2:
            AnalyticsTracker.trackScreen("MyOrders-List-Pending");
            break;
        }
      }

      @Override public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override public void onTabReselected(TabLayout.Tab tab) {
      }
    });
  }

  /**
   * The three fragments are created once in the constructor, and getItem returns those same
   * instances rather than new ones.
   */
  class OrderPagerAdapter extends FragmentStatePagerAdapter {

    private List<OrderListFragment> fragments;

    public OrderPagerAdapter(FragmentManager fm) {
      super(fm);
      fragments = new ArrayList<>();
      fragments.add(OrderListFragment.newInstance(OrderListFragment.TYPE_ALL));
      fragments.add(OrderListFragment.newInstance(OrderListFragment.TYPE_PHONE_TOP_UP));
      fragments.add(OrderListFragment.newInstance(OrderListFragment.TYPE_COUPON));
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return (fragments == null) ? 0 : fragments.size();
    }

    /**
     * Titles follow the same position order as the fragment list. Any position beyond 2 gets no
     * title.
     */
    @Override public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return getString(R.string.nuc_label_order_all);
        case 1:
          return getString(R.string.nuc_label_order_completed);
        case 2:
          return getString(R.string.nuc_label_order_payment);
        default:
          return null;
      }
    }
  }
}
