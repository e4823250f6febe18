/*
 * Hands WebView geolocation prompts from origins that end in ".webapp.example" to a runtime
 * request for fine location, made through RxPermissions, and passes the user's answer back to the
 * WebView callback. The request needs an Activity context. For any other origin or context, this
 * code does nothing beyond the superclass call.
 */
package com.solnevel.android.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class LocationChromeClient extends WebChromeClient {

    private Context context;

    public LocationChromeClient(Context context){
        this.context = context;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback){
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        String strippedOrigin = origin.replace("/", "");
        if(strippedOrigin.endsWith(".webapp.example") && (context instanceof Activity)){
            new RxPermissions((Activity)context)
                    .request(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            onPermissionResult(aBoolean);
                        }

                        public void onPermissionResult(Boolean permission){
                            if(permission){
                                // The third argument makes the WebView keep the answer for this
                                // origin, so later prompts from it are settled without asking
                                // again.
                                callback.invoke(origin, true, true);
                            } else {
                                callback.invoke(origin, false, false);
                            }

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onPermissionError(throwable);
                        }

                        // On a permission error the WebView callback is never invoked.
                        public void onPermissionError(Throwable e){
                        }
                    });
        }
    }

}
