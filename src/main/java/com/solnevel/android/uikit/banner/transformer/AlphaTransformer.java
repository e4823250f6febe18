/*
 * Fades pages by distance from centre; a page one width away drops to minAlpha, and farther pages
 * are fully hidden.
 */
package com.solnevel.android.uikit.banner.transformer;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class AlphaTransformer extends PageTransformer
{
	private float minAlpha = 0.4f;

	@Override
	public void onTransformOutOfRange(View view, float position)
	{
		ViewCompat.setAlpha(view, 0f);
	}

	@Override
	public void onTransformNegative(View view, float position)
	{
		// Linear blend from 0.4 to 1; at -0.5 alpha is 0.4 + 0.6 * 0.5 = 0.7.
		ViewCompat.setAlpha(view, minAlpha + (1.0f - minAlpha) * (1 + position));
	}

	@Override
	public void onTransformPositive(View view, float position)
	{
		ViewCompat.setAlpha(view, minAlpha + (1.0f - minAlpha) * (1 - position));
	}
}
