/*
 * Issues the registration requests: checking a contact, sending and verifying a code, and
 * registering, which returns a Token. Each method builds a LoginApiRx client through ApiClient,
 * runs the call on an IO thread and observes the result on the Android main thread. The response
 * or error goes with the caller's callback to the inherited handleVerifyResponse and
 * handleVerifyError. Each of the four subscriptions has its own field, so cancelVerify can stop
 * any that are still running.
 */
package com.solnevel.android.usercenter.login.presenter;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.api.LoginApiRx;
import com.solnevel.android.restfulapi.usercenter.model.login.CheckContact;
import com.solnevel.android.restfulapi.usercenter.model.login.RegisterRequest;
import com.solnevel.android.restfulapi.usercenter.model.login.RegisterVerifyResult;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.living.base.network.ApiClient;

import retrofit2.Response;

import rx.functions.Action1;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter of the registration requests.
 */
public class RegisterPresenter extends LoginPresenter {
	private Subscription registerSubscription;
	private Subscription sendCodeSubscription;
	private Subscription verifyRegistrationSubscription;
	/**
	 * A repeat call of a method overwrites its field, so only the newest request of each kind can
	 * be cancelled.
	 */
	private Subscription checkContactSubscription;

	/**
	 * Unlike the other methods, it takes a RegisterRequest rather than a Verify.
	 */
	public void register(RegisterRequest registerRequest, VerifyCallback callback) {
		registerSubscription =
				ApiClient.create(LoginApiRx.class).registerAndLogin(registerRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
						new Action1<Response<Token>>() {
							@Override public void call(Response<Token> response) {
								handleVerifyResponse(response, callback);
							}
						}, new Action1<Throwable>() {
							@Override public void call(Throwable throwable) {
								handleVerifyError(throwable, callback);
							}
						});
	}

	/**
	 * Sends a verify code for registration.
	 */
	public void sendRegisterVerifyCode(Verify verify, VerifyCallback callback) {
		sendCodeSubscription =
				ApiClient.create(LoginApiRx.class).registerSendVerifyCode(verify).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
						new Action1<Response<Void>>() {
							@Override public void call(Response<Void> response) {
								handleVerifyResponse(response, callback);
							}
						}, new Action1<Throwable>() {
							@Override public void call(Throwable throwable) {
								handleVerifyError(throwable, callback);
							}
						});
	}

	/**
	 * The success value given to the callback depends on which method was called: Void,
	 * RegisterVerifyResult, CheckContact or Token.
	 */
	public void verifyRegistration(Verify verify, VerifyCallback callback) {
		verifyRegistrationSubscription =
				ApiClient.create(LoginApiRx.class).registerVerify(verify).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
						new Action1<Response<RegisterVerifyResult>>() {
							@Override public void call(Response<RegisterVerifyResult> response) {
								handleVerifyResponse(response, callback);
							}
						}, new Action1<Throwable>() {
							@Override public void call(Throwable throwable) {
								handleVerifyError(throwable, callback);
							}
						});
	}

	/**
	 * Check Contact
	 */
	public void checkContact(Verify verify, VerifyCallback callback) {
		// The Verify is unpacked into contact type, country code id, phone and email before the
		// request is built. A null verify therefore throws NullPointerException at once, and the
		// field keeps its previous value.
		checkContactSubscription =
				ApiClient.create(LoginApiRx.class)
						.registerCheckContact(verify.getContactType(), verify.getCountryCodeId(), verify.getPhone(),
								verify.getEmail())
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<Response<CheckContact>>() {
							@Override public void call(Response<CheckContact> response) {
								handleVerifyResponse(response, callback);
							}
						}, new Action1<Throwable>() {
							@Override public void call(Throwable throwable) {
								handleVerifyError(throwable, callback);
							}
						});
	}

	@Override
	public void cancelVerify() {
		// Each check is independent, so their order does not matter; fields that were never set,
		// or whose requests have ended, are skipped.
		if (registerSubscription != null && !registerSubscription.isUnsubscribed()) {
			registerSubscription.unsubscribe();
		}
		if (sendCodeSubscription != null && !sendCodeSubscription.isUnsubscribed()) {
			sendCodeSubscription.unsubscribe();
		}
		if (verifyRegistrationSubscription != null && !verifyRegistrationSubscription.isUnsubscribed()) {
			verifyRegistrationSubscription.unsubscribe();
		}
		if (checkContactSubscription != null && !checkContactSubscription.isUnsubscribed()) {
			checkContactSubscription.unsubscribe();
		}
	}
}
