/*
 * Splits the pager's per-page callback into three hooks by scroll position, so each effect only
 * writes math for the left page, the right page, and pages beyond one width. A factory maps each
 * effect value to its transformer.
 */
package com.solnevel.android.uikit.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class PageTransformer implements ViewPager.PageTransformer
{

	@Override
	public void transformPage(View v, float pos)
	{
		// Position is in page widths from centre: 0 is the shown page, -1 one page left; both
		// sides beyond one width share a hook.
		if (pos < -1)
		{
			onTransformOutOfRange(v, pos);
		}
		else if (pos <= 0)
		{
			// Covers [-1, 0], so a page exactly centred goes to the negative hook.
			onTransformNegative(v, pos);

		}
		else if (pos <= 1)
		{
			onTransformPositive(v, pos);
		}
		else
		{
			onTransformOutOfRange(v, pos);
		}
	}

	public abstract void onTransformOutOfRange(View view, float position);

	public abstract void onTransformNegative(View view, float position);

	public abstract void onTransformPositive(View view, float position);

	public static PageTransformer create(TransitionEffect effect)
	{
		switch (effect)
		{
		case Default:
			return new DefaultTransformer();
		case Alpha:
			return new AlphaTransformer();
		case Rotate:
			return new RotateTransformer();
		case Cube:
			return new CubeTransformer();
		case Flip:
			return new FlipTransformer();
		case Accordion:
			return new AccordionTransformer();
		case ZoomFade:
			return new ZoomFadeTransformer();
		}

		// Reached only when no case matches, giving no effect.
		return new DefaultTransformer();
	}
}
