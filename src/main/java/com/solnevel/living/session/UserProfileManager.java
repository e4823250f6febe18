/*
 * Singleton that saves and loads the current user's profile in SessionCache under one key, through
 * the application given to setApplication. setApplication must be called before saveProfile or
 * getProfile, and SolnevelApplication does this in onCreate. Clearing sends a broadcast instead of
 * touching the cache.
 */
package com.solnevel.living.session;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.living.base.storage.SessionCache;

/**
 * 用户个人信息管理
 */
public final class UserProfileManager {


    /**
     * Static, so the application set once is shared by every caller.
     */
    private static Application application;

    private static UserProfileManager instance;

    public void setApplication(Application app) {
        application = app;
    }

    private UserProfileManager() {
    }

    public static UserProfileManager getInstance() {
        if (instance == null) {
            instance = new UserProfileManager();
        }
        return instance;
    }

    String MY_PROFILE_KEY = "nb_cache_key_my_profile";


    public void saveProfile(User myProfile) {
        SessionCache.getInstance(application).put(MY_PROFILE_KEY, myProfile, true);
    }

    public User getProfile() {
        return SessionCache.getInstance(application).get(MY_PROFILE_KEY, User.class);
    }

    public void clearProfile( Context context) {
        Intent intent = new Intent();
        // Only sends the broadcast; the receiver of that action does any clearing, so the cache
        // entry is untouched here.
        intent.setAction("com.solnevel.intent.action.ClearProfileReceiver");
        context.sendBroadcast(intent);
    }
}
