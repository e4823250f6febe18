package com.solnevel.living.account;

import android.app.Application;
import android.text.TextUtils;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.living.base.storage.SessionCache;

/**
 * The signed-in session: the token the login or refresh call returned, persisted through
 * SessionCache, so SessionCache.clear on logout also ends the session.
 */
public final class UserSession {

    private static final String TOKEN_KEY = "nb_cache_key_token";

    private static UserSession instance;

    private Application application;

    private UserSession() {
    }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void saveToken(Token token) {
        SessionCache.getInstance(application).put(TOKEN_KEY, token, true);
    }

    /**
     * Null before init, and when nobody is signed in.
     */
    public Token getSavedToken() {
        return application == null ? null : SessionCache.getInstance(application).get(TOKEN_KEY, Token.class);
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        Token token = getSavedToken();
        return token == null ? null : token.getToken();
    }

    public String getRefreshToken() {
        Token token = getSavedToken();
        return token == null ? null : token.getRefreshToken();
    }
}
