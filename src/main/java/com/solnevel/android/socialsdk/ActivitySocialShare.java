/*
 * Shows a bottom sheet of share targets, or shares straight to one target, and reports each
 * outcome to a listener. launch and launchTo put the listener and the extra options in static
 * fields, then start the activity with the share object as an intent extra, plus a target enum in
 * direct mode. setupContent reads these extras on create and on each new intent. In grid mode it
 * builds ShareAdapter from the object's targets followed by the extra options. In direct mode it
 * calls share, which may first show a one-time login dialog, appends an invite code to the link
 * when reward sharing is on, and then dispatches by target. Facebook, Twitter and WeChat results
 * arrive through the callback manager, onActivityResult and a broadcast receiver, and each funnels
 * into notifyResult, which reports and finishes.
 */
package com.solnevel.android.socialsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.solnevel.android.restfulapi.common.model.SolnevelConfig;
import com.solnevel.android.socialsdk.SocialShareLauncher.ShareListener;
import com.solnevel.android.util.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import static com.solnevel.android.socialsdk.SocialShareEnum.FACEBOOK;
import static com.solnevel.android.socialsdk.SocialShareEnum.NESTIAGROUP;
import static com.solnevel.android.socialsdk.SocialShareEnum.TWITTER;
import static com.solnevel.android.socialsdk.SocialShareEnum.WECHAT;
import static com.solnevel.android.socialsdk.SocialShareEnum.WECHAT_MOMENT;

public class ActivitySocialShare extends BaseActivity {

    /**
     * Both the overlay and the content panel get the same click listener in onCreate, so a tap on
     * either background dismisses the sheet.
     */
    FrameLayout overlayLayout;
    ViewGroup contentLayout;
    RecyclerView recyclerView;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives WeChat result
     * broadcasts only while this instance is alive.
     */
    ShareResultReceiver wechatReceiver;
    /**
     * Fed from onActivityResult so the FacebookCallback passed in share can fire.
     */
    CallbackManager callbackManager;

    SocialShareObject shareObject;
    private SolnevelConfig config;

    /**
     * Static, so the listener is not carried in the intent. Every instance reads the value from
     * the most recent launch or launchTo call.
     */
    private static ShareListener shareCallback;
    private static SolnevelOptions solnevelOptions;
    /**
     * Snapshot of shareCallback taken in setupContent. onDestroy clears the static only if it
     * still equals this snapshot, so destroying an older instance does not drop the listener from
     * a newer launch.
     */
    private ShareListener launchCallback;

    /**
     * Grid mode: no enum extra is added. The slide-in animation runs only when the context is an
     * Activity, because overridePendingTransition exists only there.
     */
    static void launch(Context context, SolnevelOptions solnevelOptions, SocialShareObject shareObject, ShareListener callback) {
        shareCallback = callback;
        ActivitySocialShare.solnevelOptions = solnevelOptions;
        Intent intent = new Intent(context, ActivitySocialShare.class);
        intent.putExtra("INTENT_KEY_SHARE_OBJECT", shareObject);
        context.startActivity(intent);
        if(context instanceof Activity){
            ((Activity) context).overridePendingTransition(R.anim.nss_slide_in_from_bottom, 0);
        }
    }

    /**
     * Direct mode: the enum extra makes setupContent call share at once. No slide-in animation is
     * applied here.
     */
    static void launchTo(Context context, SolnevelOptions solnevelOptions, SocialShareEnum socialShareEnum, SocialShareObject shareObject, ShareListener callback) {
        shareCallback = callback;
        ActivitySocialShare.solnevelOptions = solnevelOptions;
        Intent intent = new Intent(context, ActivitySocialShare.class);
        intent.putExtra("INTENT_KEY_SHARE_ENUM", socialShareEnum);
        intent.putExtra("INTENT_KEY_SHARE_OBJECT", shareObject);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nss_layout_activity_social_share);
        // Loaded before setupContent because isRewardEnabled depends on it. A missing or
        // unreadable cache leaves config null, which turns every reward feature off.
        config = readCachedObject(this,"config","com.solnevel.android.restfulapi.common.model.CACHE_KEY_SOLNEVEL_CONFIG",SolnevelConfig.class);
        overlayLayout = (FrameLayout) findViewById(R.id.fl);
        contentLayout = (ViewGroup) findViewById(R.id.rl_content);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        overlayLayout.setOnClickListener(l);
        contentLayout.setOnClickListener(l);
        WeChatApiHolder.prepare(this);
        callbackManager = CallbackManager.Factory.create();
        wechatReceiver = new ShareResultReceiver(this);
        // Registered before setupContent because direct mode can start a WeChat share inside
        // setupContent, and its result broadcast needs a receiver.
        registerReceiver(wechatReceiver, new IntentFilter("com.solnevel.android.socialsdk.ActivitySocialShare.ACTION_WECHAT_RESULT"));
        setupContent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent inside setupContent would still return the first intent's
        // extras.
        setIntent(intent);
        setupContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wechatReceiver);
        // Clears the listener only when no newer launch has replaced it since this instance
        // captured it.
        if (shareCallback == launchCallback) {
            shareCallback = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out animation to every finish, including the ones triggered from
        // notifyResult and the adapter.
        overridePendingTransition(0, R.anim.nss_slide_out_to_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the Twitter check so the Facebook share callback can fire; it then
        // reaches notifyResult, which may already call finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // result of the Twitter share screen
        if (requestCode == 2185) {
            // Result codes other than OK and CANCELED for this request report nothing to the
            // listener.
            if (resultCode == RESULT_OK) {
                //Success
                notifyResult(TWITTER, 0, null);
            } else if (resultCode == RESULT_CANCELED) {
                //Cancel
                notifyResult(TWITTER, 1, null);
            }
        }
        // The sheet closes after any activity result, whatever its request code. isFinishing skips
        // the second finish when notifyResult has already called it.
        if (!isFinishing()) {
            finish();
        }
    }

    private void setupContent() {
        launchCallback = shareCallback;
        // May be null. The reward row is then hidden, and the grid holds only the extra options.
        shareObject = (SocialShareObject) getIntent().getSerializableExtra("INTENT_KEY_SHARE_OBJECT");

        if(shareObject != null && isRewardEnabled()){
            findViewById(R.id.ll_share_reward).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_share_reward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySocialShareRule.start(ActivitySocialShare.this);
                }
            });
        }else{
            findViewById(R.id.ll_share_reward).setVisibility(View.GONE);
        }

        // The presence of the enum extra alone selects direct sharing over showing the grid.
        if (getIntent().hasExtra("INTENT_KEY_SHARE_ENUM")) {
            share((SocialShareEnum) getIntent().getSerializableExtra("INTENT_KEY_SHARE_ENUM"), shareObject);
        } else {
            // Four columns match the quarter-screen-width cells set in the adapter.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            recyclerView.setAdapter(new ShareAdapter(solnevelOptions));
            // Reached only in grid mode; direct mode never changes the panel's visibility here.
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean isRewardEnabled(){
        // True only when config, its user and that user's reward flag are all present and set; any
        // null yields false.
        return config != null && config.getUser() != null && config.getUser().isRewardShare();
    }

    /**
     * items holds the SocialShareEnum targets first and then the SolnevelOption entries.
     * shareCount marks the boundary between the two, so option clicks can be reported by their
     * index within the options list.
     */
    class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

        class ShareViewHolder extends RecyclerView.ViewHolder {

            FrameLayout container;

            ShareViewHolder(View itemView) {
                super(itemView);
                container = (FrameLayout) itemView;
            }

            /**
             * The option's own listener takes precedence, and the options-wide listener fires only
             * when it is absent. The sheet finishes after every click, even when neither listener
             * exists.
             */
            void bindOption(final SolnevelOption option, final int position) {
                container.removeAllViews();
                ShareButtonView shareButtonView = new ShareButtonView(itemView.getContext(), option);
                // Each button is a quarter of the physical screen width, taken from the system
                // display metrics rather than the activity's.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels / 4, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                container.addView(shareButtonView, layoutParams);
                shareButtonView.setDrawableResizeRatio(0.45F);
                shareButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (option.getOnOptionClickListener() != null) {
                            option.getOnOptionClickListener().onClick(view);
                        } else if (options.getOnOptionsClickListener() != null) {
                            // position is relative to the options: with 3 share targets, grid item
                            // 4 passes 1.
                            options.getOnOptionsClickListener().onClick(view, position);
                        }
                        finish();
                    }
                });
            }

            void bindShareEnum(SocialShareEnum socialShareEnum) {
                container.removeAllViews();
                SocialShareView socialShareView = new SocialShareView(itemView.getContext(), socialShareEnum);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels / 4, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                container.addView(socialShareView, layoutParams);
                socialShareView.setSocialShareObject(shareObject);
                socialShareView.setDrawableResizeRatio(0.45F);
                // Captured at bind time, so a later launch does not redirect events from buttons
                // that are already bound.
                final ShareListener callback = shareCallback;
                socialShareView.setShareActionListener(new ShareListener() {
                    @Override
                    public void onShareStart(SocialShareEnum socialShareEnum) {
                        // Slides the panel down by its own height, moving it out of view once a
                        // share begins.
                        contentLayout.animate().translationY(contentLayout.getHeight()).start();
                        // Each forward is null-checked because launch accepts a null listener.
                        if (callback != null) {
                            callback.onShareStart(socialShareEnum);
                        }
                    }

                    @Override
                    public void onShareSuccess(SocialShareEnum socialShareEnum) {
                        if (callback != null) {
                            callback.onShareSuccess(socialShareEnum);
                        }
                    }

                    @Override
                    public void onShareCancel(SocialShareEnum socialShareEnum) {
                        if (callback != null) {
                            callback.onShareCancel(socialShareEnum);
                        }
                    }

                    @Override
                    public void onShareError(SocialShareEnum socialShareEnum, Exception exception) {
                        if (callback != null) {
                            callback.onShareError(socialShareEnum, exception);
                        }
                    }
                });
            }

        }

        SolnevelOptions options;

        int shareCount = 0;

        List items = new ArrayList();

        /**
         * Example: targets WECHAT, NESTIAGROUP and EMAIL with no business card, plus 2 options,
         * give items WECHAT, EMAIL, option0 and option1, with shareCount set to 2.
         */
        ShareAdapter(SolnevelOptions options) {
            items.clear();
            this.options = options;
            if (shareObject != null) {
                List<SocialShareEnum> existingShares = shareObject.getSocialShareOptions();
                // The group target is dropped when no business card is attached, since the
                // NESTIAGROUP branch of share sends that card.
                if(shareObject.businessCardForGroupShare == null){
                    existingShares.remove(NESTIAGROUP);
                }
                // Counted after the removal, so the position minus shareCount lines up with the
                // options.
                shareCount = existingShares.size();
                items.addAll(existingShares);
            }
            if (options != null) {
                items.addAll(options.getOptions());
            }
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            // Copies the parent's layout params, then replaces the width with a quarter of the
            // screen so each cell spans one column.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(parent.getLayoutParams());
            params.width = Resources.getSystem().getDisplayMetrics().widthPixels / 4;
            frameLayout.setPadding(0, getDimensionPixelSize(R.dimen.nss_dimen_20dp), 0, getDimensionPixelSize(R.dimen.nss_dimen_8dp));
            frameLayout.setLayoutParams(params);
            return new ShareViewHolder(frameLayout);
        }

        @Override
        public void onBindViewHolder(final ShareViewHolder holder, final int position) {
            // Dispatches on the runtime type, because items mixes enums and options in one raw
            // list.
            Object item = items.get(position);
            if (item instanceof SocialShareEnum) {
                holder.bindShareEnum((SocialShareEnum) item);
            } else if (item instanceof SolnevelOption) {
                holder.bindOption((SolnevelOption) item, position - shareCount);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Logged in means only that an access token string exists in the default preferences.
     */
    public boolean isLoggedIn(){
        return getAccessToken() != null;
    }

    public String getAccessToken(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String accessToken = pref.getString("cache_key_access_token", null);
        return accessToken;
    }

    private void notifyStart(SocialShareEnum shareEnum){
        if(shareCallback != null){
            shareCallback.onShareStart(shareEnum);
        }
    }

    // resultCode: 0 success, 1 cancel, 2 error
    private void notifyResult(SocialShareEnum shareEnum, int resultCode, Exception exception) {
        // An error code without an exception throws, so every error reported to the listener
        // carries a cause. Codes other than 0, 1 and 2 report nothing but still finish.
        if (resultCode == 2 && exception == null) {
            throw new RuntimeException("Share error should provide a detailed exception");
        }
        if(shareCallback != null){
            switch (resultCode){
                case 0:
                    shareCallback.onShareSuccess(shareEnum);
                    break;
                case 1:
                    shareCallback.onShareCancel(shareEnum);
                    break;
                case 2:
                    shareCallback.onShareError(shareEnum, exception);
                    break;
            }
        }
        // Finishing happens whether or not a listener is set.
        if (!isFinishing()) {
            finish();
        }
    }

    private void share(SocialShareEnum shareEnum, SocialShareObject shareObject) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The dialog appears at most once per install, when rewards are on and the user is logged
        // out. That share attempt is abandoned without notifyStart, and the sheet stays open.
        if(isRewardEnabled() && !isLoggedIn() && !pref.getBoolean("KEY_LOGIN_SHARE_DIALOG_SHOWN", false)){
            // show dialog
            new MaterialDialog.Builder(this).content(R.string.nss_share_reward)
                .negativeText(R.string.nss_cancel)
                .positiveText(R.string.nss_login)
                .onPositive(new MaterialDialog.SingleButtonCallback(){
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // login goes here
                        openLogin(ActivitySocialShare.this);
                    }
                }).build().show();
            // Set right after showing the dialog, so the next share attempt goes through.
            pref.edit().putBoolean("KEY_LOGIN_SHARE_DIALOG_SHOWN", true).apply();
            return;
        }

        // Goes to the static listener directly, unlike grid buttons, which forward through their
        // captured copy.
        notifyStart(shareEnum);
        String link = shareObject.link;
        // The code is appended only once, to a non-empty link. Example: link p becomes
        // p?invite_code=K, and p?b=1 becomes p?b=1&invite_code=K.
        if(isRewardEnabled() && !TextUtils.isEmpty(link) && !link.contains("invite_code")){
            // append invite code here
            String inviteCode = readCachedObject(this, "com.solnevel.android.restfulapi.usercenter.point.model.InviteCode", String.class);
            if(!TextUtils.isEmpty(inviteCode)){
                if(link.contains("?")){
                    shareObject.link = link + "&invite_code=" + inviteCode;
                }else{
                    shareObject.link = link + "?invite_code=" + inviteCode;
                }
            }
        }
        switch (shareEnum) {
            case WECHAT:
                // Recorded before launching so the receiver labels the broadcast as WECHAT or
                // WECHAT_MOMENT. The third argument is true only for moments.
                wechatReceiver.setPendingShare(WECHAT);
                SocialShareHelper.shareToWeChat(this, shareObject, false);
                break;
            case WECHAT_MOMENT:
                wechatReceiver.setPendingShare(WECHAT_MOMENT);
                SocialShareHelper.shareToWeChat(this, shareObject, true);
                break;
            // The Facebook outcome arrives once onActivityResult feeds callbackManager, and each
            // branch maps to a notifyResult code.
            case FACEBOOK:
                SocialShareHelper.shareToFacebook(this, shareObject, callbackManager, new FacebookCallback<Sharer.Result>(){

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        notifyResult(FACEBOOK, 0, null);
                    }

                    @Override
                    public void onCancel() {
                        notifyResult(FACEBOOK, 1, null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        notifyResult(FACEBOOK, 2, error);
                    }
                });
                break;
            // The only Twitter result path handled here is request code 2185 in onActivityResult.
            case TWITTER:
                SocialShareHelper.shareToTwitter(this, shareObject);
                break;
            // WhatsApp, SMS and email finish at once and never report success, cancel or error.
            case WHATSAPP:
                SocialShareHelper.shareToWhatsApp(this, shareObject);
                finish();
                break;
            case MESSAGE:
                SocialShareHelper.shareToSms(this, shareObject);
                finish();
                break;
            case EMAIL:
                SocialShareHelper.shareToEmail(this, shareObject);
                finish();
                break;
            case NESTIAGROUP:
                // The group share goes through the app's own deep link and carries the business
                // card as an extra. It reports no result and finishes either way.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra("com.solnevel.android.restfulapi.group.model.BusinessCard.INTENT_KEY", shareObject.businessCardForGroupShare);
                intent.setData(Uri.parse("solnevel://group/share"));
                // Checking for a resolving activity first avoids ActivityNotFoundException and
                // shows a toast instead.
                if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Need to add support for group share.", Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
        }
    }

    private int getDimensionPixelSize(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    // URL-decodes the string and reads a serialized object from its ISO-8859-1 bytes
    public static Object deserialize(String str) {
        // Returns null on any failure; errors are printed, not thrown. ISO-8859-1 maps each
        // character from 0 to 255 to one byte, turning the decoded text back into the serialized
        // bytes. Both streams are closed in finally.
        ByteArrayInputStream byteStream = null;
        ObjectInputStream objectStream = null;
        Object result = null;
        try {
            String decoded = URLDecoder.decode(str, "UTF-8");
            byteStream = new ByteArrayInputStream(decoded.getBytes("ISO-8859-1"));
            objectStream = new ObjectInputStream(byteStream);
            result = objectStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (byteStream != null) {
                try {
                    byteStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (objectStream != null) {
                try {
                    objectStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    // Reads a cached object; falls back to the value returned by its getObj() wrapper method
    public static <T> T readCachedObject(Context context, String prefName, String key, Class<T> type) {
        // A null or empty prefName selects the default preferences. A missing key returns null
        // without deserializing.
        String string = (!TextUtils.isEmpty(prefName) ? context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                : PreferenceManager.getDefaultSharedPreferences(context)).getString(key, null);
        if (string != null) {
            Object obj = deserialize(string);
            // Compares exact class names, so a subclass of type does not match.
            if (obj != null && obj.getClass().getName().equals(type.getName())) {
                return type.cast(obj);
            }
            if (obj != null) {
                try {
                    // Falls back to a public no-arg getObj on the stored object. Any reflection
                    // failure or type mismatch ends in null.
                    Object wrapped = obj.getClass().getMethod("getObj").invoke(obj);
                    if (wrapped != null && wrapped.getClass().getName().equals(type.getName())) {
                        return type.cast(wrapped);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Reads from the default shared preferences.
     */
    public static <T> T readCachedObject(Context context, String key, Class<T> type) {
        return readCachedObject(context, null, key, type);
    }

    /**
     * Builds the usercenter/login URI on the app's own scheme and opens it through openUri.
     */
    public static void openLogin(Context context) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("solnevel").authority("usercenter").appendPath("login");
        openUri(context, builder.build());
    }

    private static void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);
        // The intent starts only if some activity resolves it; otherwise a toast is shown.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Need to add support for that.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds a reference to its activity and forwards WeChat result broadcasts to notifyResult.
     */
    static class ShareResultReceiver extends BroadcastReceiver {

        ActivitySocialShare activity;
        SocialShareEnum pendingShare;

        ShareResultReceiver(ActivitySocialShare activitySocialShare) {
            activity = activitySocialShare;
        }

        /**
         * Set by share just before launching WeChat.
         */
        public void setPendingShare(SocialShareEnum shareEnum) {
            pendingShare = shareEnum;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a result code are ignored, leaving the sheet open.
            if (!intent.hasExtra("INTENT_KEY_SHARE_RESULT_CODE")) {
                return;
            }
            // Any pendingShare other than WECHAT_MOMENT, including null, is reported as WECHAT. A
            // missing exception extra gives null, so code 2 without it reaches the throw in
            // notifyResult.
            activity.notifyResult(pendingShare == WECHAT_MOMENT ? WECHAT_MOMENT : WECHAT,
                intent.getIntExtra("INTENT_KEY_SHARE_RESULT_CODE", 2),
                (Exception) intent.getSerializableExtra("INTENT_KEY_SHARE_RESULT_EXCEPTION"));
        }
    }

}
