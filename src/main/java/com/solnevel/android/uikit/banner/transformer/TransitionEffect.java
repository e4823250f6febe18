/*
 * Names the page transitions the transformer factory can build.
 */
package com.solnevel.android.uikit.banner.transformer;

public enum TransitionEffect {
	Default, Alpha, Rotate, Cube, Flip, Accordion, ZoomFade
}
