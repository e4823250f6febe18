/*
 * onMeasure and onLayout walk the visible children with the same wrapping rule: a child starts a
 * new line when it is the first child or would push the line past the width inside the padding.
 * onMeasure counts every line into linesCount but sums only the heights of lines up to maxLines.
 * onLayout places the children of those lines and gives the rest a zero-size frame. The
 * layout-params overrides make every child carry MarginLayoutParams, which both passes cast to.
 */
package com.solnevel.android.uikit.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line when the next one does not fit. Only
 * the first maxLines lines are shown; getLinesCount() tells how many all of them need.
 */
public class FlowLayout extends ViewGroup {

    /**
     * The default, Integer.MAX_VALUE, means no line is hidden.
     */
    private int maxLines = Integer.MAX_VALUE;
    /**
     * Written in onMeasure, so it holds the count from the last measure pass.
     */
    private int linesCount;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLinesCount() {
        return linesCount;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the spec as given, so the layout takes its full allowed width even
        // under wrap_content.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int lines = 0, lineWidth = 0, lineHeight = 0, shownHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured with the layout's own specs and nothing marked as used, so a
            // child may be as wide as the whole layout.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || lineWidth + childWidth > available) {
                // A line that has just closed adds its height only if it lies within maxLines.
                if (lines > 0 && lines <= maxLines) {
                    shownHeight += lineHeight;
                }
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last line has no later child to close it, so it is counted here.
        if (lines > 0 && lines <= maxLines) {
            shownHeight += lineHeight;
        }
        linesCount = lines;
        int height = shownHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps this height within an exact or at-most height spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int lines = 0, x = 0, y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            if (lines == 0 || x + childWidth > available) {
                // y moves down by the line just finished; on the first line, lineHeight is still
                // 0, so y stays at the top padding.
                y += lineHeight;
                lines++;
                x = 0;
                lineHeight = 0;
            }
            if (lines > maxLines) {
                // Children of hidden lines get an empty frame, so they take no space and draw
                // nothing, yet they remain children.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            // The line height includes the vertical margins, matching onMeasure, so the two passes
            // agree on where each line starts.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false for other params makes ViewGroup convert them through
        // generateLayoutParams(LayoutParams), which keeps the casts in both passes valid.
        return p instanceof MarginLayoutParams;
    }
}
