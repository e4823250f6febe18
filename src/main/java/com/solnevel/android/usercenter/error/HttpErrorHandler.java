/*
 * Reacts to a failed network call. When the throwable is a Retrofit HttpException with status 401
 * or 403, it clears the cached session, resets the app badge to zero and opens the login screen.
 * Any other throwable, including null, is ignored, and other statuses change nothing.
 */
package com.solnevel.android.usercenter.error;

import android.content.Context;

import com.solnevel.android.usercenter.login.activity.ActivityLoginStarter;
import com.solnevel.living.base.notification.BadgeHelper;
import com.solnevel.living.base.storage.SessionCache;

import retrofit2.adapter.rxjava.HttpException;

import app.log.Logger;

public class HttpErrorHandler {
    public static void handleError(Context context, Throwable e) {
        if (e != null && e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // The status check runs only when the exception carries a message; the other branch
            // just hands the message to the logger.
            if (httpException.getMessage() != null) {
                int errorCode;
                try {
                    // If reading the status code throws, the failure is logged and the handler
                    // returns with the session untouched.
                    errorCode = httpException.code();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.logError(ex, "Read error failed");
                    return;
                }
                // Both statuses are treated as a lost login, so the session, the badge and the
                // screen are all reset together.
                if (errorCode == 401 || errorCode == 403) {
                    SessionCache.getInstance(context).clear();
                    BadgeHelper.setBadgeCount(context, 0);
                    ActivityLoginStarter.start(context);
                }
            } else {
                Logger.log(httpException.getMessage());
            }
        }
    }
}
