/*
 * Shows a tip screen about calculating rental yield, opened through start, with a close icon that
 * finishes the activity and a title padded in proportion to the screen height.
 */
package com.solnevel.property.pro.analysis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnevel.living.base.utils.ScreenInfo;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.property.pro.R;

public class CalculateRentalYieldTipActivity extends BaseActivity {
    public CalculateRentalYieldTipActivity() {
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CalculateRentalYieldTipActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_calculate_rental_yield_tip);

        this.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTextView = (TextView) findViewById(R.id.tv_title);

        float screenHeight = ScreenInfo.getScreenHeight();
        // Padding scales with the screen: at a height of 2000 the title gets 240 above and 120
        // below, and the int casts drop any fraction.
        int paddingTop = (int) (0.12f * screenHeight);
        int paddingBottom = (int) (0.06f * screenHeight);

        titleTextView.setPadding(0, paddingTop, 0, paddingBottom);
    }
}
