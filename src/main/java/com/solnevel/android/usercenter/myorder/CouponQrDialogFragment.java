/*
 * Shows a swipeable, full-screen pager of coupon QR codes over the current screen, opening at a
 * chosen coupon. newInstance stores the coupon list and the start index in the arguments.
 * onViewCreated reads them back, copies the coupons into the fragment's own list and hands that
 * list to a CouponQrPagerAdapter, which builds one CouponQrFragment per coupon. Tapping outside
 * the pager dismisses the dialog, and an "n/total" label follows the visible page.
 */
package com.solnevel.android.usercenter.myorder;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnevel.android.restfulapi.promotion.model.order.Groupon;
import com.solnevel.android.usercenter.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CouponQrDialogFragment extends DialogFragment {
    /**
     * Filled in onViewCreated and shared by reference with the pager adapter.
     */
    private List<Groupon> coupons = new ArrayList<>();
    private int position;

    /**
     * The list is passed as Serializable so it can be stored in the Bundle. The position is
     * 0-based.
     */
    public static CouponQrDialogFragment newInstance(Serializable coupons, int position) {
        CouponQrDialogFragment dialog = new CouponQrDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_COUPON_LIST", coupons);
        args.putInt("ARG_POSITION", position);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog's content is set, so this runs here
        // rather than after the view is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // FLAG_DIM_BEHIND with a dimAmount of 0 leaves the screen behind unshaded. Together with
        // the MATCH_PARENT size and the transparent background, only the inflated layout is
        // visible.
        layoutParams.dimAmount = 0;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nuc_layout_coupon_qrcode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<Groupon> coupons = (List<Groupon>) getArguments().getSerializable("ARG_COUPON_LIST");
        position = getArguments().getInt("ARG_POSITION");
        if (coupons != null) {
            this.coupons.addAll(coupons);
        }

        // The root view fills the whole window, so any tap that reaches it (that is, outside the
        // pager container) closes the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Swallow clicks on the pager so they don't dismiss the dialog
        view.findViewById(R.id.view_pager_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        final TextView indexView = (TextView) view.findViewById(R.id.tv_index);

        // Keeps up to two pages on each side of the current one alive, so nearby QR pages are not
        // rebuilt while swiping back and forth.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(getActivity().getResources().getDimensionPixelSize(R.dimen.nuc_coupon_qr_code_fragment_margin));
        // Uses the child fragment manager because the page fragments live inside this fragment.
        final CouponQrPagerAdapter adapter = new CouponQrPagerAdapter(getChildFragmentManager(), this.coupons);
        viewPager.setAdapter(adapter);
        // Set here because the page listener is added only after setCurrentItem. With 5 coupons
        // and position 2, the label reads "3/5".
        indexView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, adapter.getCount()));

        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the 0-based page index into the 1-based label.
                indexView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, adapter.getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
