/*
 * Builds comma-joined strings of ad source type numbers that may be requested, leaving out type 2
 * when a Facebook request is not allowed. A Facebook request is allowed only when the Facebook app
 * is installed, no error with code 1002 came in the last 30 minutes, and fewer than 20 requests
 * were recorded in the last 30 minutes. Request times are kept in a static list that is loaded
 * lazily from ObjectStorage. After each change, a snapshot of the list is saved on a single
 * background thread.
 */
package com.solnevel.android.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.facebook.ads.AdError;
import com.solnevel.android.ad.ads.ObjectStorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdSourceManager {
    private static final int MAX_FACEBOOK_AD_REQUESTS = 20;
    /**
     * 30 × 60 × 1000 ms.
     */
    private static final int MILLIS_OF_30_MINUTES = 1800000;

    private static class FacebookAdRequest implements Serializable {
        private static final long serialVersionUID = 8440822902201305071L;

        private long requestAt;

        public FacebookAdRequest(long requestAt) {
            super();
            this.requestAt = requestAt;
        }

        public long getRequestAt() {
            return this.requestAt;
        }
    }

    /**
     * Loaded on first use; entries are appended, so they stay in request-time order, oldest first.
     */
    private static ArrayList<FacebookAdRequest> facebookAdRequests;
    /**
     * Stays 0 until an error with code 1002 arrives, which allows requests.
     */
    private static long lastNoFillTime;
    /**
     * One thread, so saves run in the order they were submitted and the latest snapshot is written
     * last.
     */
    private static final ExecutorService saveExecutor = Executors.newSingleThreadExecutor();

    /**
     * 取得允許請求的廣告種類
     */
    public static String getEnabledAdTypes(Context appContext) {
        // A HashSet, so the joined order follows set iteration, not insertion order.
        Set<Integer> result = new HashSet<>();
        result.add(1);
        result.add(3);
        result.add(4);
        result.add(5);
        result.add(6);

        // 2: Facebook
        if (canRequestFacebookAd(appContext)) {
            result.add(2);
        }

        // The result contains 1, 3, 4, 5 and 6, plus 2 when Facebook is allowed.
        return TextUtils.join(",", result);
    }

    /**
     * 取得指定的廣告種類，排除不能播放的廣告種類
     *
     * @param adTypes       欲取得的廣告種類
     * @param appContext    App Context
     * @return 該廣告種類的API字串
     */
    public static String getAdTypes(Context appContext, int... adTypes) {
        // A single blocked type 2 gives null, while the multi-type path gives an empty string when
        // nothing is left; no arguments also take that path and give "". Duplicate types collapse
        // in the set.
        if (adTypes.length == 1) {
            if (adTypes[0] == 2) {
                if (canRequestFacebookAd(appContext)) {
                    return Integer.toString(adTypes[0]);
                } else {
                    return null;
                }
            }
            return Integer.toString(adTypes[0]);
        } else {
            Set<Integer> result = new HashSet<>();

            for (int adType : adTypes) {
                if (adType == 2) {
                    if (canRequestFacebookAd(appContext)) {
                        result.add(adType);
                    }
                } else {
                    result.add(adType);
                }
            }

            return TextUtils.join(",", result);
        }
    }

    // 取得是否可以請求FaceBook廣告
    private static boolean canRequestFacebookAd(Context appContext) {
        if (!isFacebookInstalled(appContext))
            return false;

        long now = System.currentTimeMillis();

        // E.g. a 1002 error at time t blocks Facebook until t + 30 min; a check at t + 10 min
        // returns false.
        if (now - lastNoFillTime < MILLIS_OF_30_MINUTES) {
            return false;
        } else if (getFacebookAdRequests(appContext).size() >= MAX_FACEBOOK_AD_REQUESTS) {
            return false;
        } else {
            return true;
        }
    }

    // 檢查Facebook App是否已安裝
    private static boolean isFacebookInstalled(Context appContext) {
        final PackageManager packageManager = appContext.getPackageManager();
        // Package name of the Facebook app.
        String packageName = "com.facebook.katana";

        try {
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    public static void onFacebookAdError(AdError adError) {
        // Only code 1002 starts the 30-minute block; other errors leave it unchanged.
        if (adError.getErrorCode() == 1002)
            lastNoFillTime = System.currentTimeMillis();
    }

    public static void recordFacebookAdRequest(Context appContext) {
        // Same lazy load as getFacebookAdRequests, so recording works before any check.
        if (facebookAdRequests == null) {
            facebookAdRequests = ObjectStorage.loadObject(appContext, new ArrayList<FacebookAdRequest>().getClass(),
                    "com.solnevel.android.ad" + ".FILE_NAME_FACEBOOK_AD_REQUESTS");
        }

        // A missing or unloadable file gives an empty list.
        if (facebookAdRequests == null) {
            facebookAdRequests = new ArrayList<FacebookAdRequest>();
        }

        facebookAdRequests.add(new FacebookAdRequest(System.currentTimeMillis()));
        saveFacebookAdRequests(appContext);
    }

    private static ArrayList<FacebookAdRequest> getFacebookAdRequests(Context appContext) {
        if (facebookAdRequests == null) {
            facebookAdRequests = ObjectStorage.loadObject(appContext, new ArrayList<FacebookAdRequest>().getClass(),
                    "com.solnevel.android.ad" + ".FILE_NAME_FACEBOOK_AD_REQUESTS");
        }

        if (facebookAdRequests == null) {
            facebookAdRequests = new ArrayList<FacebookAdRequest>();
        }

        // Pruning goes from the front and stops at the first recent entry, which depends on time
        // order: with entries at now-40, now-35 and now-5 minutes, the first two are removed.
        Iterator<FacebookAdRequest> i = facebookAdRequests.iterator();
        long now = System.currentTimeMillis();
        while (i.hasNext()) {
            FacebookAdRequest element = i.next();
            if (now - element.getRequestAt() > MILLIS_OF_30_MINUTES) {
                i.remove();
            } else {
                break;
            }
        }

        // Saves even when nothing was removed.
        saveFacebookAdRequests(appContext);

        return facebookAdRequests;
    }

    private static void saveFacebookAdRequests(final Context appContext) {
        // The copy is taken on the caller's thread, so the background write does not see later
        // changes to the list.
        final ArrayList<FacebookAdRequest> requestList = new ArrayList<FacebookAdRequest>(facebookAdRequests);
        saveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ObjectStorage.saveObject(appContext, requestList, "com.solnevel.android.ad" + ".FILE_NAME_FACEBOOK_AD_REQUESTS");
            }
        });

    }
}
