/*
 * Subclasses FileProvider without changing its behaviour, giving the SDK a provider class of its
 * own.
 */
package com.solnevel.android.socialsdk;

import android.support.v4.content.FileProvider;

public class SocialSdkFileProvider extends FileProvider {

    @Override
    public boolean onCreate() {
        return super.onCreate();
    }

}
