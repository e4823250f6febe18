/*
 * Checks that a failed share reported back by the WeChat SDK reaches the share screen as a
 * broadcast. The test builds a SendMessageToWX response marked ERR_SENT_FAILED and packs it into a
 * bundle in the SDK's format. MMessageActV2.send then starts this package's WXEntryActivity. That
 * activity is built from the started intent, must finish, and must broadcast a result whose code
 * and exception carry the failure.
 */
package com.solnevel.property.pro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solnevel.property.pro.wxapi.WXEntryActivity;
import com.solnevel.testing.AppTest;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class WeChatResultTest extends AppTest {

    @Test
    public void aFailedWeChatShareIsBroadcastToTheShareScreen() {
        Context app = RuntimeEnvironment.getApplication();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        resp.errStr = "network unavailable";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=wx0000000000000000";
        args.bundle = bundle;
        // send starts an activity in the target package instead of calling it directly, so the
        // entry screen is taken from the started-activity queue below.
        MMessageActV2.send(app, args);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertTrue(entry.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, so earlier broadcasts do not matter. A failed send
        // must arrive as result code 2, and the response's error string becomes the message of the
        // serialized exception.
        Intent result = sent.get(sent.size() - 1);
        assertEquals("com.solnevel.android.socialsdk.ActivitySocialShare.ACTION_WECHAT_RESULT", result.getAction());
        assertEquals(2, result.getIntExtra("INTENT_KEY_SHARE_RESULT_CODE", -1));
        assertEquals("network unavailable", ((Exception) result.getSerializableExtra("INTENT_KEY_SHARE_RESULT_EXCEPTION")).getMessage());
    }
}
