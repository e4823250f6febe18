/*
 * Draws a vertical index bar of 28 slots: a blank slot at each end around A to Z, spaced evenly
 * down the view. A touch's y position is mapped to a slot. While a finger is down, the bar gets a
 * tinted background, and each change of slot is reported to the listener; letter slots are also
 * shown in the optional hint TextView. Lifting or cancelling clears the selection, the tint and
 * the hint. selectedIndex lets the touch handling skip repeat reports for the same slot.
 */
package com.solnevel.android.usercenter.view.profile;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solnevel.living.base.utils.CommonUtils;

public class CountryLetterView extends View {

    /**
     * Drawing and hit-testing share this table, so its length sets both the row height and the
     * touch-to-slot arithmetic.
     */
    public static String[] letters = {"", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", ""};

    /**
     * -1 means no slot is held. It is reset on up or cancel, so a new touch reports even the slot
     * it last reported.
     */
    private int selectedIndex = -1;

    private Paint paint = new Paint();

    private OnLetterTouchListener listener;

    private TextView hintView;

    public CountryLetterView(Context context) {
        super(context);
    }

    public CountryLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountryLetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView textView) {
        hintView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        // This is integer division, so leftover pixels at the bottom go unused; for example, a
        // height of 560 gives rows of 20.
        int singleHeight = height / letters.length;

        for (int index = 0; index < letters.length; index++) {
            paint.setColor(Color.parseColor("#419BF9"));
            paint.setTextSize(DisplayUtil.dpToPx(getContext(), 10));
            // Centres each string horizontally; the blank end slots measure zero and draw nothing.
            float xPos = width / 2 - paint.measureText(letters[index]) / 2;
            // The baseline sits 7 px above the bottom of its row; with rows of 20, "A" at index 1
            // draws at y = 20 + 20 - 7 = 33.
            float yPos = singleHeight * index + singleHeight - 7;
            canvas.drawText(letters[index], xPos, yPos, paint);
            // reset clears the colour and text size, which is why both are set again on each pass.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击的y坐标
        final int oldPosition = selectedIndex;// 原来选择的position
        // Adds the same 7 px and scales by the slot count. For example, height 560 and y 100 give
        // 107 / 560 * 28 = 5.35, which is slot 5, "E". Truncation toward zero maps a slightly
        // negative y to slot 0, and a y past the bottom gives an index beyond the table.
        final int newPosition = (int) ((y + 7) / getHeight() * letters.length);// 新选择的position
        final OnLetterTouchListener listener = this.listener;

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                selectedIndex = -1;
                invalidate();
                if (hintView != null) {
                    hintView.setVisibility(INVISIBLE);
                }
                break;
            default:
                setBackgroundColor(Color.parseColor("#33000000"));//设置你字母选中时所展示的背景色的

                // Reports only when the slot changes and lies within the table, so moving inside
                // one row fires once.
                if (oldPosition != newPosition
                        && newPosition >= 0
                        && newPosition < letters.length) {
                    if (listener != null) {
                        listener.onLetterChanged(letters[newPosition]);
                    }

                    if (hintView != null) {
                        // Blank end slots still reach the listener but leave the hint text and
                        // visibility as they were.
                        if (!TextUtils.isEmpty(letters[newPosition])) {
                            hintView.setText(letters[newPosition]);
                            hintView.setVisibility(VISIBLE);
                        }
                    }

                    selectedIndex = newPosition;
                    invalidate();
                }
                break;
        }
        // Consumes every event, so the whole gesture, including moves and the final up or cancel,
        // comes here.
        return true;
    }

    /**
     * 向外公开的方法
     */
    public void setOnTouchLetterChangedListener(
            OnLetterTouchListener listener) {
        this.listener = listener;
    }

    public interface OnLetterTouchListener {
        void onLetterChanged(String letter);
    }

}
