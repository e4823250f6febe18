/*
 * Receives WeChat SDK callbacks and turns a share response into a broadcast. The incoming intent
 * is passed to the SDK in both onCreate and onNewIntent, and the SDK then calls onResp. onResp
 * maps the error code to result 0, 1 or 2, broadcasts it and closes the activity. Requests from
 * WeChat are ignored.
 */
package com.solnevel.property.pro.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solnevel.android.socialsdk.WeChatApiHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatApiHolder.getWxApi(this).handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in line with the intent being handled.
		setIntent(intent);
        WeChatApiHolder.getWxApi(this).handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("com.solnevel.android.socialsdk.ActivitySocialShare.ACTION_WECHAT_RESULT");
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			//# Share successful
			intent.putExtra("INTENT_KEY_SHARE_RESULT_CODE", 0);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			//# Share cancelled
			intent.putExtra("INTENT_KEY_SHARE_RESULT_CODE", 1);
			break;
		default:
			//# Share denied or baned
			//# Handled by ErrCode.ERR_AUTH_DENIED, ErrCode.ERR_UNSUPPORT, ErrCode.ERR_COMM, ErrCode.ERR_SENT_FAILED, ErrCode.ERR_BAN or else 
			intent.putExtra("INTENT_KEY_SHARE_RESULT_CODE", 2);
			// Only the failure result carries an exception, built from the response's error
			// string.
			intent.putExtra("INTENT_KEY_SHARE_RESULT_EXCEPTION", new Exception(resp.errStr));
			break;
		}
		sendBroadcast(intent);
        finish();
	}
}
