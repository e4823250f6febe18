/*
 * A frame container that records one impression for its NativeAd once the view overlaps the screen
 * and has been marked ready. While it is attached, global-layout and scroll callbacks call
 * tryShowAd. After the impression those callbacks are removed and never added again, so
 * trackImpression fires at most once per view.
 */
package com.solnevel.android.ad.ads;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.solnevel.android.ad.ads.nativead.NativeAd;
import com.solnevel.living.base.utils.CommonUtils;

public class SolnevelNativeAdView extends FrameLayout {
  private boolean impressionLogged;
  private boolean adReady;
  private NativeAd nativeAd;
  private Rect visibleRect = new Rect();
  /**
   * Screen bounds, taken once at construction from DisplayUtil.getScreenSize and not updated
   * later.
   */
  private Rect screenRect = new Rect();

  public SolnevelNativeAdView(Context context) {
    this(context, null);
  }

  public SolnevelNativeAdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SolnevelNativeAdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    Point size = DisplayUtil.getScreenSize(getContext());
    screenRect.left = 0;
    screenRect.top = 0;
    screenRect.right = size.x;
    screenRect.bottom = size.y;
  }

  /**
   * Package code can call this right after setAdReady(true) rather than waiting for the next
   * layout or scroll. nativeAd must be set before adReady becomes true, because it is used here
   * without a null check.
   */
  void tryShowAd() {
    if (!impressionLogged && isOnScreen() && adReady) {
      impressionLogged = true;
      nativeAd.trackImpression();
      unregisterListeners();
    }
  }

  NativeAd getNativeAd() {
    return nativeAd;
  }

  void setNativeAd(NativeAd nativeAd) {
    this.nativeAd = nativeAd;
  }

  void setAdReady(boolean adReady) {
    this.adReady = adReady;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Skipped once the impression is logged, so a view that is attached again adds no listeners.
    if (!impressionLogged) {
      getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
      getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (!impressionLogged) {
      unregisterListeners();
    }
  }

  private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
      new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          tryShowAd();
        }
      };

  private ViewTreeObserver.OnScrollChangedListener scrollChangedListener =
      new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
          tryShowAd();
        }
      };

  private void unregisterListeners() {
    getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
  }

  /**
   * Any positive overlap with the screen counts, even a one-pixel sliver. Rect.intersects needs
   * the rectangles to actually overlap, so a view whose top equals the screen height, touching
   * only the edge, counts as off screen.
   */
  private boolean isOnScreen() {
    int location[] = new int[2];
    getLocationOnScreen(location);
    visibleRect.left = location[0];
    visibleRect.top = location[1];
    visibleRect.right = location[0] + getWidth();
    visibleRect.bottom = location[1] + getHeight();
    return  Rect.intersects(screenRect, visibleRect);
  }
}
