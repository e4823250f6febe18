/*
 * Squeezes each page horizontally toward the edge it shares with its neighbour, so pages fold like
 * an accordion while scrolling; pages beyond one width are left as they were.
 */
package com.solnevel.android.uikit.banner.transformer;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class AccordionTransformer extends PageTransformer
{

	@Override
	public void onTransformOutOfRange(View view, float position)
	{
	}

	@Override
	public void onTransformNegative(View view, float position)
	{
		ViewCompat.setPivotX(view, view.getWidth());
		// Scale equals the page's visible fraction: at position -0.25 the page keeps 75% of its
		// width.
		ViewCompat.setScaleX(view, position + 1);
	}

	@Override
	public void onTransformPositive(View view, float position)
	{
		ViewCompat.setPivotX(view, 0);
		ViewCompat.setScaleX(view, 1.0f - position);
		ViewCompat.setAlpha(view, 1.0f);
	}

}
