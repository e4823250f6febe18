/*
 * Tests the share flow that SocialShareLauncher starts in ActivitySocialShare: the sheet of
 * targets, and the intent or SDK call each target produces. A listener records every callback as a
 * string in heard, and each test compares that ordered list with what the target should report.
 * Intents that leave the app are read with ConsumerInboxTest.handedOn. Apps of other packages are
 * registered with its install helper where a target needs an installed app. WeChat, Facebook and
 * Twitter results come back through the SDK's own channel, a broadcast or an activity result.
 */
package com.solnevel.android.socialsdk;

import static com.solnevel.android.inbox.ConsumerInboxTest.handedOn;
import static com.solnevel.android.inbox.ConsumerInboxTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.android.restfulapi.common.model.SolnevelConfig;
import com.solnevel.property.pro.wxapi.WXEntryActivity;
import com.solnevel.testing.AppTest;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The share sheet as SocialShareLauncher opens it, and what each target hands to the system. */
public class SocialShareTest extends AppTest {

    /**
     * Callbacks in the order they arrive, for example start followed by shared for a successful
     * share.
     */
    private final List<String> heard = new ArrayList<>();

    private final SocialShareLauncher.ShareListener listener = new SocialShareLauncher.ShareListener() {
        @Override
        public void onShareStart(SocialShareEnum target) {
            heard.add("start " + target);
        }

        @Override
        public void onShareSuccess(SocialShareEnum target) {
            heard.add("shared " + target);
        }

        @Override
        public void onShareError(SocialShareEnum target, Exception error) {
            heard.add("failed " + target);
        }

        @Override
        public void onShareCancel(SocialShareEnum target) {
            heard.add("cancelled " + target);
        }
    };

    /**
     * The same listing for every test; only the thumbnail URL changes, and it is null where no
     * image is needed.
     */
    private static SocialShareObject listing(String thumbnailUrl) {
        return new SocialShareObject("3 bedroom condo at Tanjong Pagar", "Fully furnished, near the MRT",
                "https://listings.example/rentals/77", thumbnailUrl);
    }

    /**
     * Starts the sheet aimed straight at one target and returns it; the tests read the resulting
     * intent right after this returns.
     */
    private ActivitySocialShare shareTo(SocialShareEnum target, SocialShareObject object) {
        SocialShareLauncher.launchShareTo(host(), target, object, listener);
        return open(ActivitySocialShare.class);
    }

    @Test
    public void theSheetListsTheTargetsAndHandsAnSmsToTheSystem() {
        SocialShareLauncher.launchShare(host(), listing(null), listener);
        ActivitySocialShare sheet = open(ActivitySocialShare.class);
        RecyclerView targets = sheet.findViewById(R.id.rv);
        // Measures and lays out the list at a fixed 1080 by 2000 size, so that its children exist
        // and their labels can be read without a window.
        targets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        targets.layout(0, 0, 1080, 2000);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < targets.getChildCount(); i++) {
            labels.add(label(targets, i).getText().toString());
        }
        assertEquals(Arrays.asList("WhatsApp", "Facebook", "WeChat", "Twitter", "Moments", "Message", "Email"), labels);
        // No WhatsApp package is installed in this test, and the first label is expected to be
        // disabled.
        assertFalse(label(targets, 0).isEnabled());

        // Clicking Message starts another sheet for that target, which hands on a VIEW intent with
        // data sms: and the text in sms_body, then finishes; heard holds only the start callback.
        label(targets, 5).performClick();
        ActivitySocialShare sms = open(ActivitySocialShare.class);
        Intent handed = handedOn();
        assertEquals(Intent.ACTION_VIEW, handed.getAction());
        assertEquals("sms:", handed.getDataString());
        // Each target's URL gets a solnevelShareChannel query parameter naming the target, here
        // sms.
        assertEquals("3 bedroom condo at Tanjong Pagar https://listings.example/rentals/77?solnevelShareChannel=sms\n"
                + "Fully furnished, near the MRT", handed.getStringExtra("sms_body"));
        assertEquals(Arrays.asList("start MESSAGE"), heard);
        assertTrue(sms.isFinishing());
    }

    private static TextView label(RecyclerView targets, int position) {
        // A row's first child is taken to be its TextView label.
        return (TextView) ((ViewGroup) targets.getChildAt(position)).getChildAt(0);
    }

    @Test
    public void emailAndWhatsAppAreHandedToTheirApps() throws Exception {
        // Email goes out as a SENDTO mailto intent and WhatsApp as a SEND text/plain intent, so a
        // matching app is installed for each before sharing.
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        mail.addDataScheme("mailto");
        install("mail.example", mail);
        IntentFilter chat = new IntentFilter(Intent.ACTION_SEND);
        chat.addCategory(Intent.CATEGORY_DEFAULT);
        chat.addDataType("text/plain");
        install("com.whatsapp", chat);

        assertTrue(shareTo(SocialShareEnum.EMAIL, listing(null)).isFinishing());
        Intent email = handedOn();
        assertEquals("mailto:", email.getDataString());
        assertEquals("3 bedroom condo at Tanjong Pagar", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://listings.example/rentals/77?solnevelShareChannel=email\nFully furnished, near the MRT",
                email.getStringExtra(Intent.EXTRA_TEXT));

        shareTo(SocialShareEnum.WHATSAPP, listing(null));
        Intent whatsApp = handedOn();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // WhatsApp text puts title, description and tagged link on separate lines, unlike the SMS
        // and email layouts above.
        assertEquals("3 bedroom condo at Tanjong Pagar\nFully furnished, near the MRT\n"
                + "https://listings.example/rentals/77?solnevelShareChannel=whatsapp", whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList("start EMAIL", "start WHATSAPP"), heard);
    }

    @Test
    public void weChatsAnswerComesBackThroughItsEntryScreen() throws Exception {
        ActivitySocialShare sheet = shareTo(SocialShareEnum.WECHAT, listing(null));
        assertEquals(Arrays.asList("start WECHAT"), heard);

        // WeChat answers through the SDK's own channel, to <package>.wxapi.WXEntryActivity
        Application app = RuntimeEnvironment.getApplication();
        // Builds the response WeChat would send, with ERR_OK, and delivers it through the SDK's
        // MMessageActV2 channel to this package, with the app id read from resources.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + app.getString(com.solnevel.property.pro.R.string.wechat_app_id);
        args.bundle = answer;
        MMessageActV2.send(app, args);
        WXEntryActivity entry = open(WXEntryActivity.class);

        // The entry screen turns the response into the shared callback and finishes; the sheet
        // that started the share must be finishing too.
        waitFor(() -> heard.size() == 2);
        assertEquals("shared WECHAT", heard.get(1));
        assertTrue(entry.isFinishing());
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void aShareOpenedBeforeTheLastScreenClosedStillHearsItsAnswer() {
        // A first sheet without a listener is built and then destroyed after a second WeChat share
        // has started; the result broadcast with code 0 must still reach the second share's
        // listener.
        SocialShareLauncher.launchShare(host(), listing(null), null);
        ActivityController<ActivitySocialShare> sheet = Robolectric.buildActivity(ActivitySocialShare.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shareTo(SocialShareEnum.WECHAT, listing(null));
        sheet.pause().stop().destroy();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(
                "com.solnevel.android.socialsdk.ActivitySocialShare.ACTION_WECHAT_RESULT").putExtra("INTENT_KEY_SHARE_RESULT_CODE", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start WECHAT", "shared WECHAT"), heard);
    }

    @Test
    public void facebookGetsTheLinkAndItsDialogsAnswerReachesTheCaller() {
        // the platform grants INTERNET at install and starts the SDK's start-up provider with the
        // process; Robolectric does neither by itself
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.solnevel.property.pro.FacebookInitProvider");
        ActivitySocialShare sheet = shareTo(SocialShareEnum.FACEBOOK, listing("https://image.example/77.jpg"));
        // The Facebook SDK starts FacebookActivity for a result, and its protocol arguments carry
        // a feed action with the channel-tagged link.
        Intent dialog = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());
        Bundle feed = NativeProtocol.getMethodArgumentsFromIntent(dialog);
        assertEquals("feed", feed.getString("action"));
        assertEquals("https://listings.example/rentals/77?solnevelShareChannel=facebook", feed.getBundle("params").getString("link"));

        Bundle posted = new Bundle();
        posted.putString("post_id", "77_1");
        // A RESULT_OK result with a post id, built by NativeProtocol, is reported as shared and
        // the sheet finishes.
        shadowOf(sheet).receiveResult(dialog, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, posted, null));
        assertEquals(Arrays.asList("start FACEBOOK", "shared FACEBOOK"), heard);
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void twitterGetsTheThumbnailThroughTheFileProvider() throws Exception {
        // A few bytes served as the thumbnail; only their length is checked later.
        byte[] thumbnail = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // An HTTP server on an ephemeral local port serves the thumbnail for the sheet to
        // download; finally stops it.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/77.jpg", exchange -> {
            exchange.sendResponseHeaders(200, thumbnail.length);
            exchange.getResponseBody().write(thumbnail);
            exchange.close();
        });
        images.start();
        IntentFilter tweets = new IntentFilter(Intent.ACTION_SEND);
        tweets.addCategory(Intent.CATEGORY_DEFAULT);
        tweets.addDataType("image/jpeg");
        install("com.twitter.android", tweets);
        try {
            ActivitySocialShare sheet = shareTo(SocialShareEnum.TWITTER,
                    listing("http://127.0.0.1:" + images.getAddress().getPort() + "/77.jpg"));
            // The thumbnail is fetched over HTTP before the tweet intent is started, so the test
            // waits until an intent is pending.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent tweet = handedOn();
            assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
            assertEquals("3 bedroom condo at Tanjong Pagar https://listings.example/rentals/77?solnevelShareChannel=twitter",
                    tweet.getStringExtra(Intent.EXTRA_TEXT));
            Uri image = tweet.getParcelableExtra(Intent.EXTRA_STREAM);
            // The image is exposed through the app's file provider under a fixed file name, and
            // querying it returns that name and the downloaded byte count.
            assertEquals("content://com.solnevel.property.pro.socialsdk.provider/files/twitter_thumbnail.jpg", image.toString());
            try (Cursor served = sheet.getContentResolver().query(image, null, null, null, null)) {
                served.moveToFirst();
                assertEquals("twitter_thumbnail.jpg", served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                assertEquals(thumbnail.length, served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
            }

            // A RESULT_OK with no data counts as a successful share.
            shadowOf(sheet).receiveResult(tweet, Activity.RESULT_OK, null);
            assertEquals(Arrays.asList("start TWITTER", "shared TWITTER"), heard);
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void theRewardRowOpensTheRulesPage() throws Exception {
        // Builds a config with reward_share on, serializes it with Java serialization, and stores
        // it URL-encoded in the config preferences under the cache key; ISO-8859-1 maps each byte
        // to one char, so no bytes are lost.
        SolnevelConfig config = JsonUtils.getMapper().readValue("{\"user\": {\"reward_share\": true}}", SolnevelConfig.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(config);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString(
                "com.solnevel.android.restfulapi.common.model.CACHE_KEY_SOLNEVEL_CONFIG",
                URLEncoder.encode(new String(bytes.toByteArray(), "ISO-8859-1"), "UTF-8")).commit();

        SocialShareLauncher.launchShare(host(), listing(null), listener);
        ActivitySocialShare sheet = open(ActivitySocialShare.class);
        // With that config the reward row is visible; it opens the rules screen, whose back button
        // finishes it.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_share_reward).getVisibility());
        sheet.findViewById(R.id.ll_share_reward).performClick();
        ActivitySocialShareRule rules = open(ActivitySocialShareRule.class);
        rules.findViewById(R.id.tb_nav_back).performClick();
        assertTrue(rules.isFinishing());
    }
}
