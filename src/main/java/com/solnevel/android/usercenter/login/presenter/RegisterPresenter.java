package com.solnevel.android.usercenter.login.presenter;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.api.LoginApiRx;
import com.solnevel.android.restfulapi.usercenter.model.login.CheckContact;
import com.solnevel.android.restfulapi.usercenter.model.login.RegisterRequest;
import com.solnevel.android.restfulapi.usercenter.model.login.RegisterVerifyResult;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.living.base.network.ApiClient;

import retrofit2.l;

import rx.b.b_2;
import rx.j;

/**
 * Presenter of the registration requests.
 */
public class RegisterPresenter extends LoginPresenter {
	/**
	 * Each field keeps the latest subscription of one request for cancelVerify. Calling the same
	 * method twice leaves only the newer one reachable.
	 */
	private j registerSubscription;
	private j sendCodeSubscription;
	private j verifySubscription3;
	private j checkContactSubscription;

	public void register(RegisterRequest registerRequest, VerifyCallback callback) {
		registerSubscription =
				ApiClient.create(LoginApiRx.class).registerAndLogin(registerRequest).b(rx.e.a_2.e()).a(rx.a.b.a_2.a()).a(
						new b_2<l<Token>>() {
							@Override public void call(l<Token> response) {
								handleVerifyResponse(response, callback);
							}
						}, new b_2<Throwable>() {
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
				ApiClient.create(LoginApiRx.class).registerSendVerifyCode(verify).b(rx.e.a_2.e()).a(rx.a.b.a_2.a()).a(
						new b_2<l<Void>>() {
							@Override public void call(l<Void> response) {
								handleVerifyResponse(response, callback);
							}
						}, new b_2<Throwable>() {
							@Override public void call(Throwable throwable) {
								handleVerifyError(throwable, callback);
							}
						});
	}

	/**
	 * The RegisterVerifyResult body also goes through handleVerifyResponse, so a 400 or 403
	 * reaches onVerifyError instead of onVerifySuccess.
	 */
	public void verifyRegistration(Verify verify, VerifyCallback callback) {
		verifySubscription3 =
				ApiClient.create(LoginApiRx.class).registerVerify(verify).b(rx.e.a_2.e()).a(rx.a.b.a_2.a()).a(
						new b_2<l<RegisterVerifyResult>>() {
							@Override public void call(l<RegisterVerifyResult> response) {
								handleVerifyResponse(response, callback);
							}
						}, new b_2<Throwable>() {
							@Override public void call(Throwable throwable) {
								handleVerifyError(throwable, callback);
							}
						});
	}

	/**
	 * Check Contact
	 */
	public void checkContact(Verify verify, VerifyCallback callback) {
		// The getters on verify run before the request is built, so verify must not be null. Its
		// contact fields are sent as separate arguments, not as one object.
		checkContactSubscription =
				ApiClient.create(LoginApiRx.class)
						.registerCheckContact(verify.getContactType(), verify.getCountryCodeId(), verify.getPhone(),
								verify.getEmail())
						.b(rx.e.a_2.e())
						.a(rx.a.b.a_2.a())
						.a(new b_2<l<CheckContact>>() {
							@Override public void call(l<CheckContact> response) {
								handleVerifyResponse(response, callback);
							}
						}, new b_2<Throwable>() {
							@Override public void call(Throwable throwable) {
								handleVerifyError(throwable, callback);
							}
						});
	}

	@Override
	public void cancelVerify() {
		// Each field is null until its request method has run once. Every check touches only its
		// own field, so the order does not matter.
		if (registerSubscription != null && registerSubscription.b()) {
			registerSubscription.l_();
		}
		if (sendCodeSubscription != null && sendCodeSubscription.b()) {
			sendCodeSubscription.l_();
		}
		if (verifySubscription3 != null && verifySubscription3.b()) {
			verifySubscription3.l_();
		}
		if (checkContactSubscription != null && checkContactSubscription.b()) {
			checkContactSubscription.l_();
		}
	}
}
