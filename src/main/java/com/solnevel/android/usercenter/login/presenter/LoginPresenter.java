/*
 * Drives the contact-verification request and the local and server steps of login and logout.
 * verifyContact sends the request and sorts the HTTP result into success or error calls on a
 * VerifyCallback. onLoginSuccess resets cached user state, stores the new token and profile,
 * registers the push token and fetches the invite code before announcing the login on the
 * EventBus. The two logout methods start the server logout and clear local caches and cookies,
 * then report the server outcome to a LogoutCallback when it arrives.
 */
package com.solnevel.android.usercenter.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.solnevel.android.restfulapi.common.model.LoginEvent;
import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.api.LoginApiRx;
import com.solnevel.android.restfulapi.usercenter.model.login.CheckContact;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.restfulapi.usercenter.point.api.PointCenterApi;
import com.solnevel.android.restfulapi.usercenter.point.model.InviteCode;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.firebase.SolnevelFcmService;
import com.solnevel.living.base.notification.BadgeHelper;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.living.session.UserProfileManager;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginPresenter {

	/**
	 * Kept so that cancelVerify can stop a verification in flight; it is also cancelled once an
	 * invite code fetch completes.
	 */
	public Subscription verifySubscription = null;
	
	/**
	 * Results are delivered on the main thread, so the callback's methods run there.
	 */
	public void verifyContact(Verify verify, VerifyCallback callback) {
		// Each call replaces the stored subscription without cancelling a previous one.
		verifySubscription = ApiClient.create(LoginApiRx.class)
				.verifyCheckContact(verify.getContactType(),verify.getCountryCodeId(), verify.getPhone(), verify.getEmail())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(response -> handleVerifyResponse(response, callback),
						throwable -> handleVerifyError(throwable, callback));
	}
	
	public void handleVerifyResponse(Response<?> response, VerifyCallback callback) {
		// A 400 carries a VerifyError body that is parsed and handed to the callback. If the body
		// cannot be read, the callback gets onVerifyError(null) instead.
		if (response.code() == 400) {
            try {
                VerifyError verifyError = JsonUtils.fromJson(response.errorBody().string(), VerifyError.class);
                if (callback != null) {
                    callback.onVerifyError(verifyError);
                }
                return;
            } catch (IOException e) {
                handleVerifyError(e, callback);
                return;
            }
        }

        // Example: 404 or 500 calls onVerifyError(null), and 200 calls onVerifySuccess with the
        // parsed body. A 3xx code also reaches onVerifySuccess, with a body that Retrofit leaves
        // null.
        if (response.code() > 400) {
			handleVerifyError(null, callback);
        } else {
            if (callback != null) {
                callback.onVerifySuccess(response.body());
            }
        }
	}
	
	/**
	 * The throwable is null when this is called from handleVerifyResponse for a code above 400. The callback always
	 * receives null, meaning no error details.
	 */
	public void handleVerifyError(Throwable throwable, VerifyCallback callback) {
        // Covers both network failures from verifyContact and the cases routed here from
        // handleVerifyResponse.
        if (throwable != null) {
            throwable.printStackTrace();
        }
		if (callback != null) {
			callback.onVerifyError(null);
		}
	}
	
	public void cancelVerify() {
		// Once this is unsubscribed, neither handleVerifyResponse nor handleVerifyError runs for
		// that request.
		if(null != verifySubscription && !verifySubscription.isUnsubscribed()) {
			verifySubscription.unsubscribe();
		}
	}

	
	/**
	 * Clearing comes first, so the flags and invite code written afterwards are not wiped. The
	 * LoginEvent is posted before the FCM registration and the invite code fetch complete, so
	 * subscribers cannot rely on either.
	 */
	public void onLoginSuccess(Context c, Token result, boolean isSocialLogin) {
		// Clear the session cache first.
		SessionCache.getInstance(c).clear();
		BadgeHelper.setBadgeCount(c, 0);
		UserProfileManager.getInstance().clearProfile(c);

		// Prepare UserSession, saving token etc.
		UserSession.getInstance().saveToken(result);

		// Cache the login type, social or general login
		SessionCache.getInstance(c).put(
				"cache_key_is_social_login",
				isSocialLogin,
				true);

		// Register the FCM token.
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result1 -> {
            // Runs whenever Firebase returns the instance id, which may be after this method has
            // returned.
            registerFcmTokenOnLogin(result1);
        });

		// Flag the favourites for updating.
		SessionCache.getInstance(c).put(
				"cache_key_flag_update_favourite",
				true);

		// Save the user info to cache.
		UserProfileManager.getInstance().saveProfile(result.getUser());

		// Fetch the user's invite code
		fetchInviteCode(c);

        // Promote login success
        EventBus.getDefault().post(new LoginEvent(LoginHelper.getFlowType()));
	}

	/**
	 * Passes the new token with the same true flag that the logout paths use.
	 */
	private  static void registerFcmTokenOnLogin(InstanceIdResult instanceIdResult) {
		SolnevelFcmService.handleToken(instanceIdResult.getToken(), true);
	}

	private void fetchInviteCode(final Context c) {
		ApiClient.create(PointCenterApi.class)
				.getCode()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<InviteCode>() {
					@Override
					public void call(InviteCode inviteCode) {
						onInviteCodeReceived(inviteCode);
					}

					public void onInviteCodeReceived(InviteCode inviteCode) {
						// A missing code leaves the cache untouched; either outcome then cancels
						// any verification still in flight.
						if (inviteCode != null && inviteCode.getCode() != null) {
							SessionCache.getInstance(c)
									.put("com.solnevel.android.restfulapi.usercenter.point.model.InviteCode", inviteCode.getCode(), true);
						}
						cancelVerify();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						onInviteCodeError(throwable);
					}

					public void onInviteCodeError(Throwable throwable) {
						cancelVerify();
					}
				});
	}


	public interface LogoutCallback {
		void onLogoutResult(boolean isSuccess);
	}

    public void logoutWithFragment(FragmentActivity fragment, LogoutCallback callback) {

        // The token argument is read right here, before any of the clearing below.
        logoutServer(callback);

		// Save some login info for further use.
		LoginHelper.saveAccountFromUser(fragment);

        // Clear the cached items.
		SessionCache.getInstance(fragment).clear();
		BadgeHelper.setBadgeCount(fragment, 0);
		UserProfileManager.getInstance().clearProfile(fragment);

		// Prepare logout.
		// Reset some values for the incoming login.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> {
            refreshFcmTokenOnLogout(result);
        });
        // Facebook and Google sessions are signed out only in this variant; the Google step reuses
        // the client already built for this activity.
        LoginManager.getInstance().logOut(); // FB logout
        GooglePresenter.getInstance().signOut(fragment);
        // On Lollipop and later, removeAllCookies runs asynchronously with no callback and flush
        // persists the change; older versions go through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          CookieManager.getInstance().removeAllCookies(null);
          CookieManager.getInstance().flush();
        } else { 
          // All cookies and session cookies are removed between startSync and sync, so the removal
          // is written out.
          CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(fragment);
          cookieSyncMngr.startSync();
          CookieManager cookieManager=CookieManager.getInstance();
          cookieManager.removeAllCookie();
          cookieManager.removeSessionCookie();
          cookieSyncMngr.stopSync();
          cookieSyncMngr.sync();
        } 
    }
    /**
     * Makes the same call as on login.
     */
    private static void refreshFcmTokenOnLogout(InstanceIdResult result) {
		SolnevelFcmService.handleToken(result.getToken(), true);
	}


    /**
     * Differs from logoutWithFragment: no account is saved through LoginHelper, and there is no
     * Facebook or Google sign-out.
     */
    public void logoutWithActivity(Activity activity, LogoutCallback callback) {

		logoutServer(callback);

        // Clear the cached items
		SessionCache.getInstance(activity).clear();
		BadgeHelper.setBadgeCount(activity, 0);
		UserProfileManager.getInstance().clearProfile(activity);

		// Prepare logout.
		// Reset some values for the incoming login.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> {
            refreshFcmTokenOnActivityLogout(result);
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          CookieManager.getInstance().removeAllCookies(null);
          CookieManager.getInstance().flush();
        } else { 
          CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(activity);
          cookieSyncMngr.startSync();
          CookieManager cookieManager=CookieManager.getInstance();
          cookieManager.removeAllCookie();
          cookieManager.removeSessionCookie();
          cookieSyncMngr.stopSync();
          cookieSyncMngr.sync();
        }
    }
    private static void refreshFcmTokenOnActivityLogout(InstanceIdResult result) {
        SolnevelFcmService.handleToken(result.getToken(), true);
    }

	/**
	 * The callback fires only when the server answers, after the caller has already cleared local
	 * state: true on success, false on any error.
	 */
	private void logoutServer(LogoutCallback callback) {
		// Logout server first.
		ApiClient.create(LoginApiRx.class)
				.logout(UserSession.getInstance().getSavedToken())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Void>() {
					@Override
					public void call(Void aVoid) {
						onLogoutSuccess(aVoid);
					}

					public void onLogoutSuccess(Void aVoid) {
						if (callback != null) {
							callback.onLogoutResult(true);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						onLogoutError(throwable);
					}

					public void onLogoutError(Throwable throwable) {
						throwable.printStackTrace();

						if (callback != null) {
							callback.onLogoutResult(false);
						}
					}
				});
	}
}
