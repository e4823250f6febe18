/*
 * Keeps neighbouring pages stacked in place while each shrinks and fades around its centre, giving
 * a zoom-out crossfade. Out-of-range pages keep whatever values they last received.
 */
package com.solnevel.android.uikit.banner.transformer;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ZoomFadeTransformer extends PageTransformer
{

	@Override
	public void onTransformOutOfRange(View view, float position)
	{
	}

	@Override
	public void onTransformNegative(View view, float position)
	{
		// Offsetting by the scroll distance holds the page at the centre instead of sliding away.
		ViewCompat.setTranslationX(view, -view.getWidth() * position);
		ViewCompat.setPivotX(view, view.getWidth() * 0.5f);
		ViewCompat.setPivotY(view, view.getHeight() * 0.5f);
		// Scale and alpha both equal 1 - |position|; at -0.25 the page is at 75% size and 75%
		// opacity.
		ViewCompat.setScaleX(view, 1.0f + position);
		ViewCompat.setScaleY(view, 1.0f + position);
		ViewCompat.setAlpha(view, 1.0f + position);
	}

	@Override
	public void onTransformPositive(View view, float position)
	{
		ViewCompat.setTranslationX(view, -view.getWidth() * position);
		ViewCompat.setPivotX(view, view.getWidth() * 0.5f);
		ViewCompat.setPivotY(view, view.getHeight() * 0.5f);
		ViewCompat.setScaleX(view, 1.0f - position);
		ViewCompat.setScaleY(view, 1.0f - position);
		ViewCompat.setAlpha(view, 1.0f - position);
	}
}
