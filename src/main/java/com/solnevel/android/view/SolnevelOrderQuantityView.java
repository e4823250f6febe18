/*
 * A quantity stepper with reduce and increase buttons around a number that starts at 1. Each click
 * changes count by one, shows it, and calls updateButtons with the stored maximum. updateButtons
 * clamps count and sets each button's look and clickability. The listener is told last, so it
 * receives the clamped value. setMaxQuantity only stores the maximum, so updateButtons must be
 * called afterwards for a new maximum to reach the buttons and the count.
 */
package com.solnevel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevel.living.base.R;

public class SolnevelOrderQuantityView extends RelativeLayout {
    ImageView reduceButton;
    TextView quantityText;
    ImageView increaseButton;
    /**
     * Each ++ or -- unboxes and reboxes this Integer. Every constructor sets it to 1 through
     * initView before any click can use it.
     */
    private Integer count;
    /**
     * Stays 0 until setMaxQuantity is called.
     */
    private int maxQuantity;
    private QuantityChangeListener quantityChangeListener;

    public SolnevelOrderQuantityView(Context context) {
        super(context);
        initView(context);
    }

    public SolnevelOrderQuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SolnevelOrderQuantityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nb_layout_order_num_control, this, true);
        reduceButton = (ImageView) findViewById(R.id.iv_reduce);
        quantityText = (TextView) findViewById(R.id.tv_quantity);
        increaseButton = (ImageView) findViewById(R.id.iv_increase);
        count = 1;
        increaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                quantityText.setText(count.toString());
                // Clamping comes after the text is set. If the new count exceeds the maximum,
                // updateButtons rewrites the text with the clamped value.
                updateButtons(maxQuantity);

                if (quantityChangeListener != null) {
                    quantityChangeListener.onQuantityChanged(true, getCount());
                }
            }
        });

        reduceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                count--;
                quantityText.setText(count.toString());
                updateButtons(maxQuantity);

                if (quantityChangeListener != null) {
                    quantityChangeListener.onQuantityChanged(false, getCount());
                }
            }
        });

        quantityText.setText(count.toString());
        // maxQuantity is still 0 here, so this call keeps count at 1, greys out reduce and leaves
        // increase clickable.
        updateButtons(maxQuantity);
    }

    // Enables or greys out the buttons depending on the current count and the given maximum.
    public void updateButtons(int quantity) {
        // A count above the maximum is brought down to it, or to 1 while the maximum is 0.
        count = Math.min(count, Math.max(quantity, 1));
        // A maximum of exactly 1 disables both buttons. With a maximum of 0 the next branch
        // applies instead, so increase stays enabled, yet each press is clamped straight back to 1
        // and the listener gets (true, 1).
        if (quantity == 1) {
            reduceButton.setBackgroundResource(R.drawable.nb_bg_order_number_reduce_left_light);
            reduceButton.setImageResource(R.drawable.nb_ic_order_num_reduce_light);
            reduceButton.setClickable(false);

            increaseButton.setBackgroundResource(R.drawable.nb_bg_order_number_increase_right_light);
            increaseButton.setImageResource(R.drawable.nb_ic_order_num_increase_light);
            increaseButton.setClickable(false);

            quantityText.setText("1");
        } else if (count <= 1) {
            reduceButton.setBackgroundResource(R.drawable.nb_bg_order_number_reduce_left_light);
            reduceButton.setImageResource(R.drawable.nb_ic_order_num_reduce_light);
            reduceButton.setClickable(false);

            increaseButton.setBackgroundResource(R.drawable.nb_bg_order_number_increase_right);
            increaseButton.setImageResource(R.drawable.nb_ic_order_num_increase_dark);
            increaseButton.setClickable(true);

            quantityText.setText("1");
        } else {
            reduceButton.setBackgroundResource(R.drawable.nb_bg_order_number_reduce_left);
            reduceButton.setImageResource(R.drawable.nb_ic_order_num_reduce_dark);
            reduceButton.setClickable(true);

            // Because count was clamped to at most the maximum, this holds only when the two are
            // equal, for example with a maximum of 3 after two increases from 1. The text is then
            // rewritten from the maximum.
            if (count >= quantity) {
                increaseButton.setBackgroundResource(R.drawable.nb_bg_order_number_increase_right_light);
                increaseButton.setImageResource(R.drawable.nb_ic_order_num_increase_light);
                increaseButton.setClickable(false);

                quantityText.setText(quantity + "");
            } else {
                // Below the maximum, the text stays as the click handler set it.
                increaseButton.setBackgroundResource(R.drawable.nb_bg_order_number_increase_right);
                increaseButton.setImageResource(R.drawable.nb_ic_order_num_increase_dark);
                increaseButton.setClickable(true);
            }
        }
    }

    public int getCount() {
        return count;
    }

    public void setQuantityChangeListener(QuantityChangeListener quantityChangeListener) {
        this.quantityChangeListener = quantityChangeListener;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public interface QuantityChangeListener {
        void onQuantityChanged(boolean isIncrease, int quantity);
    }
}
