/*
 * Rotates pages about their vertical axis like faces of a turning cube. The left page pivots on
 * its right edge and the right page on its left edge, turning 90 degrees per page width.
 */
package com.solnevel.android.uikit.banner.transformer;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class CubeTransformer extends PageTransformer
{
	private float rotationAngle = 90f;

	@Override
	public void onTransformOutOfRange(View view, float position)
	{
		ViewCompat.setPivotX(view, view.getMeasuredWidth());
		ViewCompat.setPivotY(view, view.getMeasuredHeight() * 0.5f);
		// Resets rotation so a page scrolled out of range does not keep a stale angle.
		ViewCompat.setRotationY(view, 0f);
	}

	@Override
	public void onTransformNegative(View view, float position)
	{
		ViewCompat.setPivotX(view, view.getMeasuredWidth());
		ViewCompat.setPivotY(view, view.getMeasuredHeight() * 0.5f);
		ViewCompat.setRotationY(view, rotationAngle * position);
	}

	@Override
	public void onTransformPositive(View view, float position)
	{
		// Pivoting on the shared edge keeps the two faces joined; at position 0.5 the page is
		// turned 45 degrees.
		ViewCompat.setPivotX(view, 0);
		ViewCompat.setPivotY(view, view.getMeasuredHeight() * 0.5f);
		ViewCompat.setRotationY(view, rotationAngle * position);
	}

}
