/*
 * Looks up the ad settings for one module and area in a list of AdConfig entries, and checks
 * whether an ad source can be shown. findConfig finds the matching entry, and findFirstSource
 * takes the head of that entry's ad list. isSupported passes the source's type to the provider
 * class selected by its source number.
 */
package com.solnevel.android.ad;

import android.text.TextUtils;

import com.solnevel.android.ad.ads.AdMobProvider;
import com.solnevel.android.ad.ads.FacebookAdProvider;
import com.solnevel.android.ad.ads.InMobiAdapter;
import com.solnevel.android.ad.ads.MoPubAdapter;
import com.solnevel.android.ad.ads.NativeAdProvider;
import com.solnevel.android.restfulapi.ad.model.AdConfig;
import com.solnevel.android.restfulapi.ad.model.AdSource;

import java.util.List;

public class AdConfigHelper {

  /**
   * Returns the first entry whose module and area id both equal the arguments. Entries with an
   * empty module or area id are skipped, so a null or empty argument never matches. A null list
   * gives null.
   */
  public static AdConfig findConfig(List<AdConfig> list, String module, String areaId) {
    if (list == null) {
      return null;
    }
    for (AdConfig config : list) {
      if (!TextUtils.isEmpty(config.getModule()) && !TextUtils.isEmpty(config.getAreaId())) {
        if (config.getModule().equals(module) && config.getAreaId().equals(areaId)) {
          return config;
        }
      }
    }
    return null;
  }

  /**
   * No sorting happens here: the result is whatever sits at index 0. It is null when nothing
   * matches or the matched ad list is null or empty.
   */
  public static AdSource findFirstSource(List<AdConfig> list, String module, String areaId) {
    AdConfig config = findConfig(list, module, areaId);
    if (config != null) {
      if (config.getAdList() != null && config.getAdList().size() > 0) {
        return config.getAdList().get(0);
      }
    }
    return null;
  }

  public static boolean isSupported(AdSource adSource) {
    // A missing source or type, or a source number outside 1 to 5, counts as unsupported.
    if (adSource == null || adSource.getSource() == null || adSource.getType() == null) {
      return false;
    }
    int adType = adSource.getType();
    if (adSource.getSource() == 1) {
      return AdMobProvider.isSupported(adType);
    } else if (adSource.getSource() == 2) {
      return FacebookAdProvider.isSupported(adType);
    } else if (adSource.getSource() == 3) {
      return NativeAdProvider.isNativeType(adType);
    } else if (adSource.getSource() == 4) {
      return InMobiAdapter.isSupportedType(adType);
    } else if (adSource.getSource() == 5) {
      return MoPubAdapter.isSupportedType(adType);
    }
    return false;
  }
}
