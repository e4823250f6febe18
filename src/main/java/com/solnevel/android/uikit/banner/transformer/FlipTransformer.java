/*
 * Flips pages like a card. The translation cancels the pager's normal scroll so both pages stay in
 * place, while each rotates up to 180 degrees about its vertical axis.
 */
package com.solnevel.android.uikit.banner.transformer;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class FlipTransformer extends PageTransformer
{

	@Override
	public void onTransformOutOfRange(View view, float position)
	{
	}

	@Override
	public void onTransformNegative(View view, float position)
	{
		ViewCompat.setTranslationX(view, -view.getWidth() * position);
		ViewCompat.setRotationY(view, 180.0f * position);
		// Beyond half a turn the page would show its back, so it is hidden; at -0.5 it is edge-on
		// at -90 degrees.
		if(position > -0.5)
		{
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			view.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onTransformPositive(View view, float position)
	{
		ViewCompat.setTranslationX(view, -view.getWidth() * position);
		ViewCompat.setRotationY(view, 180.0f * position);
		if(position < 0.5)
		{
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			view.setVisibility(View.INVISIBLE);
		}
	}
	
}
