/*
 * A PIN entry field drawn as a bordered row of cells with one filled dot per digit instead of
 * text. Digits arrive through appendDigit and deleteLastDigit, because focus and with it the
 * system keyboard are off by default. Each text change recounts the digits in onTextChanged, fires
 * OnCompleteListener when the count reaches maxCount, and invalidates so onDraw repaints.
 * onSizeChanged derives the cell geometry from the width divided by maxCount, so drawing depends
 * on it having run.
 */
package com.solnevel.android.uikit;

import com.solnevel.imagegallery.util.DisplayUtil;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

/**
 * A widget for PIN code input.
 * The system keyboard is disabled by default; digits are fed in through {@link #appendDigit(String)}.
 *
 * PasswordInputView:
 * > nukMaxCount          (integer)   - digit count, 6 by default
 * > nukCircleColor       (color)     - circle color, text_primary by default
 * > nukCircleWidth       (dimension) - circle width, 12dp by default
 * > nukStrokeColor       (color)     - border color, divider_dark by default
 * > nukStrokeWidth       (dimension) - border width, 1dp by default
 * > nukDividerColor      (color)     - divider color, divider_dark by default
 * > nukDividerWidth      (dimension) - divider width, 0.5dp by default
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class PasswordInputView extends AppCompatEditText {

    // Cell count and the length cap given to the LengthFilter; it must be positive because
    // onSizeChanged divides by it.
    private int maxCount;

    private int circleWidth;
    private int circleColor;

    private int strokeWidth;
    private int strokeColor;
    private int dividerColor;
    private int dividerWidth;

    // Integer width of one cell; pixels left over from w / maxCount sit after the last divider.
    private int cellWidth;

    private int viewHeight;
    // Half a cell width, which is the x of the first dot's center; each later dot is twice this
    // further right.
    private float cellCenterOffset;
    private float centerY;
    private RectF boundsRect;

    private Paint paint;

    private OnCompleteListener completeListener;

    // Digits currently entered, copied from the text length in onTextChanged and read by drawDots.
    private int filledCount;

    public PasswordInputView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public PasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        maxCount = 6;

        boundsRect = new RectF();

        // Defaults are set first so that any attribute missing from XML keeps them.
        strokeColor = dividerColor = ContextCompat.getColor(context, R.color.nr_divider_dark);
        circleColor = ContextCompat.getColor(context, R.color.nr_text_primary);
        strokeWidth = DisplayUtil.dpToPx(context, 1);
        dividerWidth = DisplayUtil.dpToPx(context, 0.5f);
        circleWidth = DisplayUtil.dpToPx(context, 12);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NUKPasswordInputView);

            maxCount = a.getInt(R.styleable.NUKPasswordInputView_nukMaxCount, maxCount);

            circleColor = a.getColor(R.styleable.NUKPasswordInputView_nukCircleColor, circleColor);

            circleWidth = a.getDimensionPixelSize(R.styleable.NUKPasswordInputView_nukCircleWidth, circleWidth);

            strokeWidth = a.getDimensionPixelSize(R.styleable.NUKPasswordInputView_nukStrokeWidth, strokeWidth);
            strokeColor = a.getColor(R.styleable.NUKPasswordInputView_nukStrokeColor, strokeColor);

            dividerWidth = a.getDimensionPixelSize(R.styleable.NUKPasswordInputView_nukDividerWidth, dividerWidth);
            dividerColor = a.getColor(R.styleable.NUKPasswordInputView_nukDividerColor, dividerColor);

            a.recycle();
        }

        setBackground(null);//We do not need to display the underline of EditText.
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        setCursorVisible(false);
        setLongClickable(false);
        // The filter also truncates text passed to setText, so at most maxCount dots can be drawn.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});

        // Leaves the view unfocusable, so the system keyboard does not open; call
        // setSystemKeyboardEnable(true) to allow typing.
        setSystemKeyboardEnable(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewHeight = h;

        // Example: w = 600 and maxCount = 6 give cellWidth 100 and cellCenterOffset 50; the
        // halving is integer division done before the float assignment.
        cellWidth = w / maxCount;
        cellCenterOffset = (w / maxCount) / 2;

        centerY = h / 2;

        // Inset by half the stroke, because a stroke is centered on the rectangle's edge; without
        // this, half of the border would be clipped at the view bounds.
        boundsRect.set(strokeWidth / 2, strokeWidth / 2, w - strokeWidth / 2, viewHeight - strokeWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBorder(canvas);
        drawDots(canvas);

        //Do not draw background or text.
    }

    private void drawBorder(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        canvas.drawRect(boundsRect, paint); //Draw a rectangle border

        //Draw dividers
        paint.setStrokeWidth(dividerWidth);
        paint.setColor(dividerColor);
        // Draws maxCount - 1 dividers at multiples of cellWidth (x = 100 to 500 for six 100px
        // cells), running from strokeWidth to viewHeight - strokeWidth vertically.
        for (int i = 0; i < maxCount - 1; i++) {
            float xPos = cellWidth * (i + 1);
            canvas.drawLine(xPos, strokeWidth, xPos, viewHeight - strokeWidth, paint);
        }
    }

    private void drawDots(Canvas canvas) {
        paint.setStrokeWidth(circleWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);
        for (int i=0; i<filledCount; i++) {
            // Dot i is centered at cellCenterOffset * (2i + 1), i.e. 50, 150, 250 in the 100px
            // example; the radius is circleWidth / 2 with integer division.
            canvas.drawCircle(cellCenterOffset + (cellCenterOffset) * 2 * i,
                    centerY, circleWidth / 2, paint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lenBefore, int lenAfter) {
        super.onTextChanged(text, start, lenBefore, lenAfter);

        // count the entered digits
        filledCount = text.toString().length();

        // trigger callback if complete
        if (filledCount == maxCount && completeListener != null) {
            // Fires on every change that lands exactly at maxCount, so deleting and re-entering
            // the last digit reports the value again.
            completeListener.onComplete(getPassword());
        }

        // redraw
        invalidate();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // shift cursor position to the end when trying to select digits
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

    // Enables or disables focusing, and with it the system keyboard.
    public void setSystemKeyboardEnable(boolean isEnable) {
        setFocusable(isEnable);
        setFocusableInTouchMode(isEnable);
    }

    @SuppressLint("SetTextI18n")
    public void appendDigit(String number) {
        // Empty text takes the argument as the whole text; otherwise it is appended only while the
        // length is below maxCount, so taps after completion are ignored.
        if (TextUtils.isEmpty(getText())) {
            setText(number);
        } else if (getText().length() < maxCount) {
            setText(getText() + number);
        }
    }

    public void deleteLastDigit() {
        if (!TextUtils.isEmpty(getText())) {
            // Removing the last character goes through onTextChanged, which lowers filledCount and
            // redraws with one dot fewer.
            setText(getText().delete(getText().length() - 1, getText().length()));
        }
    }

    public String getPassword() {
        return getText().toString().trim();
    }

    public void clearPassword() {
        // Goes through onTextChanged, which resets filledCount to 0 and clears all dots.
        setText("");
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    public interface OnCompleteListener {
        void onComplete(String content);
    }
}
