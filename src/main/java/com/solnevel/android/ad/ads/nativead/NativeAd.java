/*
 * Wraps a served ad together with the source it came from, and records impressions and clicks.
 * setAdSource must run before either tracking call, because both read the source's API id; it also
 * builds optional third-party click and impression URLs from the source's track configs. Each
 * tracking call sends one request to the ad API with a fresh random id and, when the matching URL
 * was built, one request to that URL. Both requests run on an IO thread and their outcome is only
 * logged.
 */
package com.solnevel.android.ad.ads.nativead;

import android.net.Uri;

import com.solnevel.android.restfulapi.ad.api.AdApiRx;
import com.solnevel.android.restfulapi.ad.model.AdSource;
import com.solnevel.android.restfulapi.ad.model.AdditionalTrackConfig;
import com.solnevel.android.restfulapi.ad.model.AdditionalTrackConfigs;
import com.solnevel.android.restfulapi.ad.model.AdditionalTrackParam;
import com.solnevel.android.restfulapi.ad.model.Advertising;
import com.solnevel.android.restfulapi.common.api.CommonApi;
import com.solnevel.living.base.network.ApiClient;
import app.log.Logger;

import java.util.List;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NativeAd extends Advertising {

    /**
     * Null until setAdSource, and trackImpression and trackClick throw a NullPointerException
     * while it is.
     */
    private AdSource mAdSource;
    /**
     * Built once in setAdSource. It is null when no config or no params list was given, and then
     * no third-party request is sent.
     */
    private String mClickUrl;
    private String mImpressionUrl;

    public NativeAd(Advertising advertising) {
        super(advertising);
    }

    public void setAdSource(AdSource adSource) {
        mAdSource = adSource;
        // Without properties or track configs, both third-party URLs stay null.
        if (mAdSource.getProperties() != null && mAdSource.getProperties().getAdditionalTrackConfigs() != null) {
            applyTrackConfigs(mAdSource.getProperties().getAdditionalTrackConfigs());
        }
    }

    public void trackImpression() {
        // Nothing is returned or awaited; the caller continues while both requests run.
        ApiClient.create(AdApiRx.class).logImpression(getId(), mAdSource.getSourceApiId(), generateRandomId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> onImpressionLogged(v), e -> onImpressionFailed(e));

        if (mImpressionUrl != null) {
            ApiClient.create(CommonApi.class).requestUrl(mImpressionUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(v -> onThirdImpressionLogged(v),
                            e -> onThirdImpressionFailed(e));
        }
    }

    private static void onImpressionLogged(Void v) {
        Logger.debug("Log impression successfully.");
    }

    private static void onImpressionFailed(Throwable e) {
        Logger.error("Failed to log impression.");
    }

    private static void onThirdImpressionLogged(Void v) {
        Logger.debug("Log 3rd impression successfully.");
    }

    private static void onThirdImpressionFailed(Throwable e) {
        Logger.error("Failed to log 3rd impression.");
    }

    public void trackClick() {
        // Same pattern as trackImpression, using the click endpoint and the click URL.
        ApiClient.create(AdApiRx.class).logClick(getId(), mAdSource.getSourceApiId(), generateRandomId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> onClickLogged(v), e -> onClickFailed(e));

        if (mClickUrl != null) {
            ApiClient.create(CommonApi.class).requestUrl(mClickUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(v -> onThirdClickLogged(v),
                            e -> onThirdClickFailed(e));
        }
    }

    private static void onClickLogged(Void v) {
        Logger.debug("Log click successfully.");
    }

    private static void onClickFailed(Throwable e) {
        Logger.error("Failed to log click.");
    }

    private static void onThirdClickLogged(Void v) {
        Logger.debug("Log 3rd click successfully.");
    }

    private static void onThirdClickFailed(Throwable e) {
        Logger.error("Failed to log 3rd click.");
    }

    /**
     * Builds an 18-character id from 36 letters and digits. nextFloat lies in [0, 1), so the index
     * spans 0 to 35; for example 0.5 gives 18, the letter S. A new Random is created on each call.
     */
    private String generateRandomId() {
        String allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        while (builder.length() < 18) {
            int index = (int) (random.nextFloat() * allowedChars.length());
            builder.append(allowedChars.charAt(index));
        }
        return builder.toString();
    }

    private void applyTrackConfigs(AdditionalTrackConfigs configs) {
        mClickUrl = buildTrackUrl(configs.getClick());
        mImpressionUrl = buildTrackUrl(configs.getImpression());
    }

    /**
     * Returns the config's URL with its params appended as query parameters, or null when the
     * config, the parsed URI or the params list is missing. An empty params list returns the URL
     * unchanged.
     */
    private String buildTrackUrl(AdditionalTrackConfig config) {
        if (config != null) {
            Uri uri = Uri.parse(config.getUrl());
            if (uri != null) {
                List<AdditionalTrackParam> params = config.getParams();
                if (params != null) {
                    Uri.Builder builder = uri.buildUpon();
                    for (AdditionalTrackParam param : params) {
                        // 1: fixed value, 2: current timestamp
                        if (param.getGenerationType() == 1) {
                            // Params of any other generation type are skipped. Example: params (a,
                            // type 1, value x) then (t, type 2) append a=x and t set to the
                            // current milliseconds.
                            builder.appendQueryParameter(param.getKey(), param.getValue());
                        } else if (param.getGenerationType() == 2) {
                            // The timestamp is taken when the URL is built in setAdSource, not
                            // when the request is sent.
                            builder.appendQueryParameter(param.getKey(), Long.toString(System.currentTimeMillis()));
                        }
                    }
                    return builder.build().toString();
                }
            }
        }
        return null;
    }
}
