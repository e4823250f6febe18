/*
 * Receives WeChat SDK callbacks. On creation and on each new intent, the intent is handed to the
 * shared API object, which then calls back onReq or onResp on this activity. A successful login
 * response is posted as a WXlogin event on the default EventBus. A share response is turned into a
 * broadcast that carries a numeric result code. The activity finishes after any response.
 */
package com.solnevel.living.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solnevel.android.restfulapi.usercenter.model.login.WXlogin;
import com.solnevel.android.socialsdk.WeChatApiHolder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatApiHolder.getWxApi(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later getIntent() returns this intent rather than the
        // one that created the activity.
        setIntent(intent);
        WeChatApiHolder.getWxApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {

            // A failed or cancelled login posts no event, but the activity still finishes below.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast relies on the COMMAND_SENDAUTH type check above.
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                WXlogin wxlogin = new WXlogin(resp.errCode, resp.code);
                EventBus.getDefault().post(wxlogin);
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            Intent intent = new Intent("com.solnevel.android.socialsdk.ActivitySocialShare.ACTION_WECHAT_RESULT");
            // The result code is 0 for success and 1 for a user cancel. Any other error gives 2
            // and also carries an Exception built from errStr.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    intent.putExtra("INTENT_KEY_SHARE_RESULT_CODE", 0);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    intent.putExtra("INTENT_KEY_SHARE_RESULT_CODE", 1);
                    break;
                default:
                    intent.putExtra("INTENT_KEY_SHARE_RESULT_CODE", 2);
                    intent.putExtra("INTENT_KEY_SHARE_RESULT_EXCEPTION", new Exception(baseResp.errStr));
                    break;
            }
            sendBroadcast(intent);
        }
        // Runs for every response type, including types that neither branch handles.
        finish();
    }
}
