/*
 * Base class for the per-network ad providers. Callers set the AdSource, host and listener, then
 * call createAdView. It returns the ad view and layout params, which may be null. reload and the
 * lifecycle hooks follow, and the hooks do nothing unless overridden.
 */
package com.solnevel.android.ad.ads;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnevel.android.restfulapi.ad.model.AdSource;

public abstract class AdProvider {

  protected AdSource adSource;
  protected ProviderHost host;
  protected ProviderListener listener;

  public AdProvider() {
  }

  public void setAdSource(AdSource adSource) {
    this.adSource = adSource;
  }

  public void setHost(ProviderHost host) {
    this.host = host;
  }

  public void setListener(ProviderListener listener) {
    this.listener = listener;
  }

  public abstract Pair<View, FrameLayout.LayoutParams> createAdView(ViewGroup parent);

  public abstract void reload();

  public void onPause() {
  }

  public void onResume() {
  }

  public void onDestroy() {
  }

  public interface ProviderHost {
  }

  /**
   * Callbacks a provider raises on failure, load and click. The providers check for a null
   * listener before calling.
   */
  public interface ProviderListener {
    void onAdFailed();
    void onAdLoaded();
    void onAdClicked();
  }
}
