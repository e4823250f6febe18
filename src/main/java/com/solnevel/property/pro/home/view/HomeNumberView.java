/*
 * Shows a label with two numbers side by side, one for rentals and one for sales. The constructors
 * chain into the three-argument one, which inflates the layout, looks up the three text views and
 * paints a white background. When the view is created from XML, it also takes the label from a
 * styled attribute.
 */
package com.solnevel.property.pro.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.R;

public class HomeNumberView extends FrameLayout {

    TextView rentalNumText;
    TextView saleNumText;
    TextView labelText;

    public HomeNumberView(Context context) {
        // Chains through the two-argument constructor to the three-argument one, so initView runs
        // once on every creation path.
        this(context, null);
    }

    public HomeNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_home_number, this);
        rentalNumText = findViewById(R.id.tv_rental_num);
        saleNumText = findViewById(R.id.tv_sale_num);
        labelText = findViewById(R.id.tv_label);
        setBackgroundColor(Color.WHITE);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HomeNumberView);
            // Index 0 is the first attribute of the HomeNumberView styleable; if it is not set,
            // null comes back and the label shows empty text.
            String label = array.getString(0);
            labelText.setText(label);
            array.recycle();
        }
    }


    public void setLabelText(String labelText) {
        this.labelText.setText(labelText);
    }

    public void setNumbers(Integer rentalNum, Integer saleNum) {
        // Null becomes 0, so a missing count and a real zero look the same on screen.
        rentalNumText.setText(rentalNum != null ? String.valueOf(rentalNum) : String.valueOf(0));
        saleNumText.setText(saleNum != null ? String.valueOf(saleNum) : String.valueOf(0));
    }
}
