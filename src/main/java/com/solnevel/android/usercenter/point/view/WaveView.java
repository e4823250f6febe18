/*
 * Fills the lower part of the view with a translucent white sine wave, one full period across the
 * width, whose phase is set by setWaveShiftRatio. Both setters redraw, so animating the ratio
 * moves the wave.
 */
package com.solnevel.android.usercenter.point.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The points balance's background: a light wave across the lower part of the view, shifted
 * sideways by waveShiftRatio (0 to 1 of a wave length), which WaveAnimationController animates.
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean showWave;
    private float waveShiftRatio;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(60, 255, 255, 255));
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero width would divide by zero in the phase below.
        if (!showWave || getWidth() == 0) {
            return;
        }
        float width = getWidth();
        // The wave's centre sits 60% down and swings by 8% of the height: for height 200 the crest
        // is at 104 and the trough at 136.
        float level = getHeight() * 0.6f;
        float amplitude = getHeight() * 0.08f;
        path.reset();
        path.moveTo(0, getHeight());
        // Samples every 4px; the path then drops to the bottom-right corner and closes, so the
        // area under the wave is filled.
        for (int x = 0; x <= width; x += 4) {
            // A ratio of 0.25 moves the phase a quarter wave; 1 gives the same picture as 0.
            double angle = 2 * Math.PI * (x / width + waveShiftRatio);
            path.lineTo(x, level + (float) (amplitude * Math.sin(angle)));
        }
        path.lineTo(width, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
