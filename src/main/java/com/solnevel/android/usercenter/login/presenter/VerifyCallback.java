/*
 * Receives a verification outcome: the success body, or a parsed error that may be null.
 */
package com.solnevel.android.usercenter.login.presenter;

import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;

public interface VerifyCallback {

	public void onVerifySuccess(Object object);
	public void onVerifyError(VerifyError error);
}
