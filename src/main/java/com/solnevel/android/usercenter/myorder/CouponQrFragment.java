/*
 * Displays one coupon inside the QR pager: its formatted code as text, and its QR image loaded
 * from the coupon's URL. newInstance puts the Groupon into the arguments, onCreate reads it back,
 * and onCreateView fills the layout from it.
 */
package com.solnevel.android.usercenter.myorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.promotion.model.order.Groupon;
import com.solnevel.android.usercenter.R;

public class CouponQrFragment extends Fragment {
    private Groupon coupon;

    public static CouponQrFragment newInstance(Groupon coupon) {
        CouponQrFragment fragment = new CouponQrFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_COUPON", coupon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Fragment arguments are restored when the fragment is recreated, so the coupon comes
            // back without separate state saving.
            coupon = (Groupon) getArguments().getSerializable("ARG_COUPON");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nuc_fragment_coupon_qrcode, container, false);

        // Without a coupon, the layout is returned with its default contents.
        if (coupon != null) {
            ((TextView) view.findViewById(R.id.tv_code)).setText(CouponCodeFormatter.formatCouponCode(coupon.getCode()));

            ImageView qrCodeView = (ImageView) view.findViewById(R.id.iv_qr_code);
            // Loads the image from getQcode() as a URL, with a placeholder transformation and the
            // default request listener attached.
            ImageRequest
                    .with(getActivity())
                    .url(coupon.getQcode())
                    .transform(new Transformation[]{new PlaceholderTransformation()})
                    .transition(new DefaultRequestListener())
                    .into(qrCodeView);
        }

        return view;
    }
}
