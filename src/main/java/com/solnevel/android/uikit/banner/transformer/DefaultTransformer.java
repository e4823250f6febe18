/*
 * Applies no change in any range, so pages scroll flat; the factory uses it as its fallback
 * effect.
 */
package com.solnevel.android.uikit.banner.transformer;

import android.view.View;

public class DefaultTransformer extends PageTransformer
{

	@Override
	public void onTransformOutOfRange(View view, float position)
	{
	}

	@Override
	public void onTransformNegative(View view, float position)
	{
	}

	@Override
	public void onTransformPositive(View view, float position)
	{
	}

}
