/*
 * Lazily builds one IWXAPI per process, reading the WeChat app id from the application's manifest
 * meta-data and registering it before returning.
 */
package com.solnevel.android.socialsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatApiHolder {
    /**
     * Cached after creation and stays null while the meta-data cannot be read, so each later call
     * retries.
     */
    private static IWXAPI wxApi;

    static void prepare(Context context) {

    }

    public static IWXAPI getWxApi(Context context) {
        return createWxApi(context);
    }

    static IWXAPI createWxApi(Context context) {
        if (wxApi != null) {
            return wxApi;
        }
        try {
            ApplicationInfo app = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String wechatAppId = bundle.getString("com.tencent.mm.ApplicationId");
            wxApi = WXAPIFactory.createWXAPI(context, wechatAppId);
            wxApi.registerApp(wechatAppId);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }
        return wxApi;
    }
}
