/*
 * Supplies one CouponQrFragment per coupon to a ViewPager. FragmentPagerAdapter calls getItem only
 * when the fragment manager has no fragment for that position yet.
 */
package com.solnevel.android.usercenter.myorder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solnevel.android.restfulapi.promotion.model.order.Groupon;

import java.util.List;

public class CouponQrPagerAdapter extends FragmentPagerAdapter {
    private List<Groupon> coupons;

    public CouponQrPagerAdapter(FragmentManager fm, List<Groupon> coupons) {
        super(fm);

        this.coupons = coupons;
    }

    @Override
    public Fragment getItem(int position) {
        return CouponQrFragment.newInstance(coupons.get(position));
    }

    @Override
    public int getCount() {
        // A null list means zero pages.
        if (coupons != null) {
            return coupons.size();
        } else {
            return 0;
        }
    }
}
