/*
 * Draws a filled circular bullet in the leading margin of the text it spans and reserves twice the
 * radius plus the gap as the indent.
 */
package com.solnevel.property.pro.analysis.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class BulletSpan implements LeadingMarginSpan {
    private final int gap;
    private final int radius;
    private final int color;
    private final boolean useColor;

    private Path circlePath;

    /**
     * Defaults are radius 4 and gap 2, which gives a 10 px margin from getLeadingMargin.
     */
    public BulletSpan() {
        this.gap = 2;
        this.radius = 4;
        this.useColor = false;
        this.color = 0;
    }

    public BulletSpan(int radius, int gap) {
        this.gap = gap;
        this.radius = radius;
        this.useColor = false;
        this.color = 0;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Returns the same width for every line, so wrapped lines stay aligned with the first one.
        return 2 * this.radius + this.gap;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // Only the line where the span begins gets a bullet; later lines covered by the same span
        // keep just the indent.
        if (((Spanned) text).getSpanStart(this) == start) {
            // The paint's style, and its color when useColor is set, are saved here and restored
            // at the end, because the same Paint goes on to draw the text.
            Paint.Style style = p.getStyle();
            int oldcolor = 0;
            if (this.useColor) {
                oldcolor = p.getColor();
                p.setColor(this.color);
            }

            p.setStyle(Paint.Style.FILL);
            if (c.isHardwareAccelerated()) {
                // Hardware-accelerated canvases draw the bullet from a cached, slightly enlarged path.
                if (circlePath == null) {
                    circlePath = new Path();
                    // The cached path stays valid for the life of the span, since radius is final.
                    // With radius 4 the drawn circle has radius 4.8 and is centred 5.8 px from x
                    // in direction dir, while the software branch draws radius 4 centred 5 px from
                    // x.
                    circlePath.addCircle(0.0F, 0.0F, radius * 1.2f, Path.Direction.CW);
                }

                c.save();
                c.translate(x + dir * (this.radius * 1.2f + 1), (top + bottom) / 2.0F);
                c.drawPath(circlePath, p);
                c.restore();
            } else {
                c.drawCircle((float) (x + dir * (this.radius + 1)), (top + bottom) / 2.0F, (float) this.radius, p);
            }

            if (this.useColor) {
                p.setColor(oldcolor);
            }

            p.setStyle(style);
        }
    }
}
