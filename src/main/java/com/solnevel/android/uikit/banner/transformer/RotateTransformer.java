/*
 * Tilts pages around their bottom centre by 15 degrees per page width, like cards fanned from
 * below; pages beyond one width are reset upright.
 */
package com.solnevel.android.uikit.banner.transformer;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class RotateTransformer extends PageTransformer
{
	private float maxAngle = 15f;

	@Override
	public void onTransformOutOfRange(View view, float position)
	{
		ViewCompat.setPivotX(view, view.getMeasuredWidth() * 0.5f);
		ViewCompat.setPivotY(view, view.getMeasuredHeight());
		ViewCompat.setRotation(view, 0f);
	}

	@Override
	public void onTransformNegative(View view, float position)
	{
		float rotateAngle = maxAngle * position;
		ViewCompat.setPivotX(view, view.getMeasuredWidth() * 0.5f);
		ViewCompat.setPivotY(view, view.getMeasuredHeight());
		ViewCompat.setRotation(view, rotateAngle);
	}

	@Override
	public void onTransformPositive(View view, float position)
	{
		// One formula serves both sides because the angle's sign follows position: 0.5 gives 7.5
		// degrees, -0.5 gives -7.5.
		onTransformNegative(view, position);
	}

}
