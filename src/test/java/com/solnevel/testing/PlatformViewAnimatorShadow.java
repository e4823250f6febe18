package com.solnevel.testing;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Robolectric's ViewAnimator shadow keeps any index given to setDisplayedChild; the platform
 * wraps one past the end to the first child and one before it to the last, as ViewAnimator's
 * addView relies on. A ViewSwitcher filled at index 0 would otherwise start on its second page.
 */
@Implements(ViewAnimator.class)
public class PlatformViewAnimatorShadow extends ShadowViewAnimator {

    @RealObject
    private ViewAnimator animator;

    @Implementation
    @Override
    protected void setDisplayedChild(int whichChild) {
        int count = animator.getChildCount();
        super.setDisplayedChild(whichChild >= count ? 0 : whichChild < 0 ? count - 1 : whichChild);
    }
}
