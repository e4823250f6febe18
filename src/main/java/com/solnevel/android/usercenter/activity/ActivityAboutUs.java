/*
 * Runs the about screen. onCreate binds six text views, records a screen view and calls initViews.
 * initViews writes the version label and makes each link row log a click event and open a fixed
 * web address. The logo area feeds onLogoClicked, which keeps the last five tap times in mHits.
 * When five taps fall within two seconds, it flips the debug-log flag, re-initialises the HTTP and
 * API clients and swaps the Timber tree to match.
 */
package com.solnevel.android.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.util.UserCenterUtils;
import com.solnevel.living.base.SolnevelApplication;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.log.ReleaseLogTree;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.network.HttpClientProvider;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;
import timber.log.Timber;

/**
 * 关于我们页面
 */
public class ActivityAboutUs extends BaseActivity {

    TextView versionView;
    TextView googlePlayView;
    TextView facebookView;
    TextView twitterView;
    TextView privacyPolicyView;
    TextView useTermsView;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityAboutUs.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_about_us);
        versionView = findViewById(R.id.tv_version);
        googlePlayView = findViewById(R.id.tv_google_play);
        facebookView = findViewById(R.id.tv_facebook);
        twitterView = findViewById(R.id.tv_twitter);
        privacyPolicyView = findViewById(R.id.tv_privacy_policy);
        useTermsView = findViewById(R.id.tv_use_terms);
        // track about us page
        AnalyticsTracker.trackScreen("AboutUs");

        initViews();
    }

    private void initViews() {
        // The version name is read twice. When it is null the version part is empty; otherwise it
        // reads "Version : " plus the name.
        String versionStr = CommonUtils.getAppVersionName(this) == null ? "" : "Version : " + CommonUtils.getAppVersionName(this);
        if (CommonUtils.getChannelName() != null) {
            // A non-null channel is always appended in parentheses, even after an empty version
            // part, which gives e.g. " (beta)".
            SpannableStringBuilder builder = new SpannableStringBuilder(versionStr + " (" + CommonUtils.getChannelName() + ")");
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            if (CommonUtils.getChannelName().equals("release")) {
                versionView.setText(builder);
            } else {
                // indexOf takes the first match in the whole label. For version "1.2.0" and
                // channel "beta", the label is "Version : 1.2.0 (beta)", so the red span covers 17
                // to 21.
                int indexStart = builder.toString().indexOf(CommonUtils.getChannelName());
                builder.setSpan(redSpan, indexStart, indexStart + CommonUtils.getChannelName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                versionView.setText(builder);
            }
        } else {
            versionView.setText(versionStr);
        }

        // Without Play services the rating row is hidden, but its click listener is still attached
        // below.
        if (!UserCenterUtils.isGooglePlayServicesAvailable(this)) {
            googlePlayView.setVisibility(View.GONE);
        }
        googlePlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("AboutUs-RateOnAppStore");
                DeepLinkNavigator.openUri(ActivityAboutUs.this, Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
            }
        });

        facebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("AboutUs-LikeOnFacebook");
                DeepLinkNavigator.openUri(ActivityAboutUs.this, Uri.parse("https://www.facebook.com/sampleco/"));
            }
        });

        twitterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("AboutUs-FollowOnTwitter");
                DeepLinkNavigator.openUri(ActivityAboutUs.this, Uri.parse("https://twitter.com/sampleco"));
            }
        });

        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("AboutUs-PrivacyPolicy");
                DeepLinkNavigator.openUri(ActivityAboutUs.this, Uri.parse("https://www.sampleco.example/privacy_policy"));
            }
        });

        useTermsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("AboutUs-TermsOfUse");
                DeepLinkNavigator.openUri(ActivityAboutUs.this, Uri.parse("https://www.sampleco.example/terms_of_use"));
            }
        });

        // Logo taps do nothing visible except when onLogoClicked detects the fifth quick tap.
        findViewById(R.id.rl_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogoClicked();
            }
        });
    }

    /**
     * Holds the uptime of the last five logo taps, oldest first. It is created lazily and set back
     * to null after each toggle.
     */
    private long[] mHits = null;

    /**
     * 两秒内连续点击五次，切换调试日志
     */
    public void onLogoClicked() {

        if (mHits == null) {
            mHits = new long[5];
        }
        // Shifts the window left by one and writes the newest tap at the end. Until five taps are
        // stored, slot 0 still holds 0.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Measures the span from the oldest of the five taps to now. For taps at 1000, 1300, 1700,
        // 2200 and 2900 ms, 2900 - 1000 = 1900 ≤ 2000, so the toggle fires.
        if (SystemClock.uptimeMillis() - mHits[0] <= 2000) {
            // Dropping the array means the next toggle needs five fresh taps rather than one more.
            mHits = null;
            // The new state, the inverse of the current one.
            boolean showLog = !CommonUtils.isLogShown();
            CommonUtils.setDebugEnabled(showLog);
            // Both clients are re-initialised after the flag is written, so they are rebuilt while
            // the new debug state is already in place.
            HttpClientProvider.init(SolnevelApplication.getInstance());
            ApiClient.init(SolnevelApplication.getInstance());
            // The tree planted follows the new state: true plants Timber.DebugTree, false plants
            // ReleaseLogTree.
            Timber.uprootAll();
            if (showLog) {
                Timber.plant(new Timber.DebugTree());
            } else {
                Timber.plant(new ReleaseLogTree());
            }
            // The flag is read back after setDebugEnabled, so the message reports the state just
            // applied.
            Log.e("-------", (CommonUtils.isLogShown() ? "打开" : "关闭") + "日志");
        }
    }
}
