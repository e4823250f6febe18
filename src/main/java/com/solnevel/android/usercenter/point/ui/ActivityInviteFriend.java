/*
 * Runs the invite-a-friend page. On creation it shows a loading overlay and fires four independent
 * requests: help sections, the invite code, a summary with recommended products and the user's
 * invite stats, and the invite-download point rule. Each request runs on the IO scheduler and
 * delivers its result on the main thread. Each success sets its own loaded flag and calls
 * showContentIfReady, which reveals the content only once all four flags are true. A failure
 * replaces the overlay with a failure view whose retry button re-issues only the requests whose
 * flag is still false. The point-centre and invite actions start login with request code 10, and a
 * successful login reloads the user-dependent data.
 */
package com.solnevel.android.usercenter.point.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnevel.android.restfulapi.usercenter.point.api.PointCenterApi;
import com.solnevel.android.restfulapi.usercenter.point.model.InviteCode;
import com.solnevel.android.restfulapi.usercenter.point.model.InviteSummary;
import com.solnevel.android.restfulapi.usercenter.point.model.PointHelpSection;
import com.solnevel.android.restfulapi.usercenter.point.model.UserPointRule;
import com.solnevel.android.socialsdk.SocialShareEnum;
import com.solnevel.android.socialsdk.SocialShareLauncher;
import com.solnevel.android.socialsdk.SocialShareObject;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.activity.ActivityLoginStarter;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.living.account.UserSession;

import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class ActivityInviteFriend extends BaseActivity implements View.OnClickListener {
    /**
     * pointLayout and pointHintView are shown one at a time, depending on login state.
     */
    RelativeLayout pointLayout;
    TextView inviteValueView;
    Button inviteButton;
    TextView inviteNumView;
    TextView inviteScoreView;
    TextView pointHintView;
    FrameLayout inviteContentLayout;
    ScrollView inviteContentScroll;

    /**
     * Created in onCreate; every load method depends on it, so no load may run before that.
     */
    PointCenterApi pointCenterApi;

    /**
     * Login state cached by updateLoginView. It decides whether the summary handler fills the
     * invite stats, and whether the point-centre and invite actions start login instead.
     */
    private boolean loggedIn;
    /**
     * Stays null until the code request succeeds. A logged-in user with a null code gets no
     * reaction from the invite button.
     */
    private String inviteCode;
    /**
     * Taken from the summary's getShareImage and passed as the last argument of the share object.
     */
    private String shareLink;
    private int invitedCount;
    private int earnedScore;
    /**
     * One flag per request. showContentIfReady needs all four to be true, and the retry listener
     * re-runs only the requests whose flag is false.
     */
    private boolean summaryLoaded;
    private boolean codeLoaded;
    private boolean helpRulesLoaded;
    private boolean rulesLoaded;
    /**
     * Created lazily in showRules and set back to null when closed through its close view.
     */
    private PopupWindow rulesPopup;
    /**
     * Each of these views is non-null only while it is attached to inviteContentLayout, so the
     * show methods never add a second copy.
     */
    private View loadingView;
    private View loadFailedView;
    /**
     * Starts empty, so opening the rules before the help request returns shows a popup with no
     * sections.
     */
    List<PointHelpSection> helpSections = new ArrayList<>();

    private LayoutInflater inflater;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityInviteFriend.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_invite);


        pointLayout = (RelativeLayout) findViewById(R.id.point_layout);
        inviteValueView = (TextView) findViewById(R.id.invite_value);
        inviteButton = (Button) findViewById(R.id.invite_btn);
        inviteNumView = (TextView) findViewById(R.id.invite_num_tv);
        inviteScoreView = (TextView) findViewById(R.id.invite_score_tv);
        pointHintView = (TextView) findViewById(R.id.point_hint_tv);
        inviteContentLayout = (FrameLayout) findViewById(R.id.layout_invite_content);
        inviteContentScroll = (ScrollView) findViewById(R.id.invite_content_view);

        findViewById(R.id.center_point_tv).setOnClickListener(this);
        findViewById(R.id.see_rules_layout).setOnClickListener(this);
        findViewById(R.id.invite_btn).setOnClickListener(this);
        AnalyticsTracker.trackScreen(this, "InvitePage");
        inflater = LayoutInflater.from(this);
        pointCenterApi = ApiClient.create(PointCenterApi.class);
        // Must run after the views are bound, because it toggles them, and before the loads, so
        // the summary handler sees the right loggedIn value.
        updateLoginView();

        // The overlay stays until all four loads succeed or one of them fails.
        showLoadingView();

        // The four requests run in parallel and may finish in any order; completion is tracked
        // only through the loaded flags.
        loadHelpRules();
        loadInviteCode();
        loadSummary();
        loadRules();
    }

    private void updateLoginView() {
        // Reads the session on every call, so calling it after login updates both the flag and the
        // visible layout.
        loggedIn = UserSession.getInstance().isLoggedIn();


        if (loggedIn) {
            pointHintView.setVisibility(View.GONE);
            pointLayout.setVisibility(View.VISIBLE);

        } else {
            pointHintView.setVisibility(View.VISIBLE);
            pointLayout.setVisibility(View.GONE);
        }

    }

    private void loadSummary() {
        unSubscribeOnStop(pointCenterApi.getSummary()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InviteSummary>() {
                    @Override
                    public void call(InviteSummary summary) {
                        handleSummary(summary);
                    }

                    public void handleSummary(InviteSummary summary) {
                        // A missing summary or missing product list counts as a failure.
                        // summaryLoaded is left unchanged here, so retry re-requests the summary
                        // only if the flag was never set.
                        if ((summary == null || summary.getRecommendProducts() == null) ) {
                            {
                                removeLoadingView();
                                showLoadFailed();
                            }
                        } else {

                            List<InviteSummary.RecommendProductsBean> shopList = summary.getRecommendProducts();
                            showRecommendProducts(shopList);

                            shareLink = summary.getShareImage();

                            // Stats are filled only for a logged-in user whose summary has
                            // download data; otherwise the two count views keep their current
                            // text.
                            if (loggedIn && summary != null && summary.getDownloadSummary() != null) {
                                invitedCount = summary.getDownloadSummary().getCount();
                                earnedScore = summary.getDownloadSummary().getPoints();

                                // buildCountText colours only the number inside each sentence.
                                inviteNumView.setText(buildCountText(ActivityInviteFriend.this, getString(R.string.nuc_invited),
                                        invitedCount, getString(R.string.nuc_num_friend)));
                                inviteScoreView.setText(buildCountText(ActivityInviteFriend.this, getString(R.string.nuc_earn),
                                        earnedScore, getString(R.string.nuc_num_score)));
                            }
                            // Set for guests too, since the stats are optional for the page to
                            // appear.
                            summaryLoaded = true;
                            showContentIfReady();
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleError(e);
                    }

                    public void handleError(Throwable e) {
                        summaryLoaded = false;
                        removeLoadingView();
                        showLoadFailed();
                        Timber.e(e.getMessage());
                    }
                }));
    }

    private void showRecommendProducts(List<InviteSummary.RecommendProductsBean> shopList) {
        // Clears the list first, so a reload after login does not duplicate products.
        LinearLayout shopLayout = (LinearLayout) findViewById(R.id.ll_shop);
        shopLayout.removeAllViews();
        for (InviteSummary.RecommendProductsBean shopBean : shopList) {
            // Products without a usable first variant are skipped; only the first variant's title
            // and cost are shown.
            if (shopBean != null && shopBean.getVariants() != null && !shopBean.getVariants().isEmpty()
                    && shopBean.getVariants().get(0) != null) {
                String name = shopBean.getVariants().get(0).getTitle();
                String score = String.valueOf(shopBean.getVariants().get(0).getCost());

                View shopView = inflater.inflate(R.layout.nuc_item_shop,null);
                TextView shopName = (TextView) shopView.findViewById(R.id.shop_name);
                TextView shopScore = (TextView)shopView.findViewById(R.id.shop_score);
                shopView.findViewById(R.id.shop_bottom_line).setLayerType(View.LAYER_TYPE_SOFTWARE,null);

                shopName.setText(name);
                // The cost is turned into a string and formatted into the points text resource.
                shopScore.setText(getString(R.string.nuc_points_str, score));
                shopLayout.addView(shopView);
                //add view
            }
        }
    }

    private void loadInviteCode() {
        unSubscribeOnStop(pointCenterApi.getCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InviteCode>() {
                    @Override
                    public void call(InviteCode code) {
                        handleCode(code);
                    }

                    public void handleCode(InviteCode code) {
                        // A response without a code counts as a failure.
                        if (code != null && code.getCode() != null) {
                            inviteCode = code.getCode();
                            codeLoaded = true;
                            showContentIfReady();
                        } else {
                            codeLoaded = false;
                            removeLoadingView();
                            showLoadFailed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleError(e);
                    }

                    public void handleError(Throwable e) {
                        // A 401 means there is no signed-in user. The code is then treated as
                        // loaded so the page can still appear, leaving inviteCode null. The
                        // overlay is removed here even though the other requests may still be
                        // pending.
                        if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                            codeLoaded = true;
                            removeLoadingView();
                            showContentIfReady();
                        } else {
                            codeLoaded = false;
                            Timber.e(e.getMessage());
                            removeLoadingView();
                            showLoadFailed();
                        }
                    }
                }));
    }

    private void showRules(List<PointHelpSection> helpSections) {
        // A fresh content view is inflated on every call, but it becomes the popup's content only
        // when rulesPopup is null. The close listener resets rulesPopup so the next call builds a
        // new popup.
        View contentView = LayoutInflater.from(this).inflate(R.layout.nuc_pc_layout_invite_rules, null);

        if (rulesPopup == null) {
            // Full screen and focusable.
            rulesPopup = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
            rulesPopup.setAnimationStyle(R.style.nuc_pc_tip_popwindow_anim_style);
            rulesPopup.setContentView(contentView);
        }

        View popClose = contentView.findViewById(R.id.view_close);
        LinearLayout rulesLayout = (LinearLayout) contentView.findViewById(R.id.rule_context_layout);

        //add views to ruleLayout
        for (int i = 0; i < helpSections.size(); i++) {
            PointHelpSection helpSection = helpSections.get(i);

            // Sections missing a type or text add nothing.
            if (helpSection.getType() == null || helpSection.getText() == null) {
                continue;
            }

            // Type 1 becomes 16sp regular text with a smaller bottom padding. Type 2 becomes 14sp
            // light text with 5 px of extra line spacing. Any other type is ignored.
            switch (helpSection.getType()) {

                case 1: {
                    String text = helpSection.getText();
                    TextView textView = new TextView(this);
                    textView.setText(text);
                    textView.setTextSize(16);
                    textView.setPadding(0, 24, 0, 10);
                    textView.setTypeface(TypefaceProvider.getRegularTypeface(this));
                    rulesLayout.addView(textView);
                }
                break;


                case 2: {
                    String text = helpSection.getText();
                    TextView textView = new TextView(this);
                    textView.setText(text);
                    textView.setTextSize(14);
                    textView.setLineSpacing(5.0f, 1.0f);
                    textView.setPadding(0, 24, 0, 24);
                    textView.setTypeface(TypefaceProvider.getLightTypeface(this));
                    rulesLayout.addView(textView);
                }
                break;

                default:
                    break;
            }
        }

        popClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the reference makes the next openRules build a new popup from the
                // current sections.
                if (rulesPopup != null && rulesPopup.isShowing()) {
                    rulesPopup.dismiss();
                    rulesPopup = null;
                }
            }
        });

        // Centred over the page's root layout.
        rulesPopup.showAtLocation((View) findViewById(R.id.layout_invite_friend), Gravity.CENTER, 0, 0);
    }

    private void loadHelpRules() {
        // Fetches the help sections for the "invite_download" key; they are shown later by
        // openRules.
        unSubscribeOnStop(pointCenterApi.getHelpRule("invite_download")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PointHelpSection>>() {
                    @Override
                    public void call(List<PointHelpSection> helpSections) {
                        handleHelpRules(helpSections);
                    }

                    public void handleHelpRules(List<PointHelpSection> helpSections) {
                        // Only null is a failure; an empty list is accepted and yields an empty
                        // popup.
                        if (helpSections != null) {
                            ActivityInviteFriend.this.helpSections = helpSections;
                            helpRulesLoaded = true;
                            showContentIfReady();
                        } else {
                            helpRulesLoaded = false;
                            removeLoadingView();
                            showLoadFailed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleError(e);
                    }

                    public void handleError(Throwable e) {
                        helpRulesLoaded = false;
                        Timber.e(e.getMessage());
                        removeLoadingView();
                        showLoadFailed();
                    }
                }));
    }

    private void loadRules() {
        // Requests just the INVITE_DOWNLOAD rule. The matching rule's value fills the reward text
        // and the button label.
        List<String> rules = new ArrayList<>();
        rules.add("INVITE_DOWNLOAD");

        unSubscribeOnStop(pointCenterApi.getRules(rules)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<UserPointRule>>() {
                    @Override
                    public void call(List<UserPointRule> userPointRules) {
                        handleRules(userPointRules);
                    }

                    public void handleRules(List<UserPointRule> userPointRules) {
                        if (userPointRules != null && userPointRules.size() > 0) {
                            for (UserPointRule pr : userPointRules) {
                                // Each matching rule sets the flag and rewrites both texts, so if
                                // several match, the last one's value wins.
                                if (pr.getName().equals("INVITE_DOWNLOAD")) {
                                    rulesLoaded = true;
                                    showContentIfReady();
                                    inviteValueView.setText(getString(R.string.nuc_get_score, pr.getValue()));
                                    inviteButton.setText(getString(R.string.nuc_invite_get_score, pr.getValue()));
                                }
                            }
                            // A non-empty list without the rule still counts as a failure.
                            if (!rulesLoaded) {
                                removeLoadingView();
                                showLoadFailed();
                            }
                        } else {
                            rulesLoaded = false;
                            removeLoadingView();
                            showLoadFailed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleError(e);
                    }

                    public void handleError(Throwable e) {
                        Timber.e(e.getMessage());
                        rulesLoaded = false;
                        removeLoadingView();
                        showLoadFailed();
                    }
                }));
    }

    private void showLoadingView() {
        // Adds the overlay only when none is attached. The loading image is started only if its
        // drawable is animatable.
        if (loadingView == null) {
            loadingView = inflater.inflate(R.layout.nuc_empty_loading_view, inviteContentLayout, false);
            Drawable drawable = ((ImageView) loadingView.findViewById(R.id.iv_loading)).getDrawable();
            if (drawable instanceof Animatable)
                ((Animatable) drawable).start();
            inviteContentLayout.addView(loadingView);
            // The white background hides the content behind the overlay.
            inviteContentLayout.setBackgroundResource(R.color.white);
        }
    }

    /**
     * Clears the background and the reference so a later showLoadingView can add the overlay
     * again; a repeated call does nothing.
     */
    public void removeLoadingView() {
        if (loadingView != null) {
            inviteContentLayout.removeView(loadingView);
            inviteContentLayout.setBackground(null);
            loadingView = null;
        }

    }

    private void showLoadFailed() {
        // At most one failure view is attached, and several failing requests share it.
        if (loadFailedView == null) {
            loadFailedView = inflater.inflate(R.layout.nb_loading_failed_view, inviteContentLayout, false);
            loadFailedView.findViewById(R.id.btn_reload).setOnClickListener(retryClickListener);
            inviteContentLayout.addView(loadFailedView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            inviteContentLayout.setBackgroundResource(R.color.white);
        }
    }

    private void hideLoadFailed() {
        if (loadFailedView != null) {
            inviteContentLayout.removeView(loadFailedView);
            inviteContentLayout.setBackground(null);
            loadFailedView = null;
        }
    }

    /**
     * Hides the failure view, shows the overlay again and re-issues only the requests whose flag
     * is still false. For example, if only the summary failed, just loadSummary runs and the other
     * three flags stay true.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideLoadFailed();
            showLoadingView();
            if (!codeLoaded) {
                loadInviteCode();
            }

            if (!helpRulesLoaded) {
                loadHelpRules();
            }

            if (!rulesLoaded) {
                loadRules();
            }

            if (!summaryLoaded) {
                loadSummary();

            }

        }
    };

    private void showContentIfReady() {
        // removeLoadingView does nothing here if a failure or a 401 already removed the overlay.
        if (helpRulesLoaded && summaryLoaded && codeLoaded && rulesLoaded) {
            removeLoadingView();
            inviteContentScroll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // login
            case 10:
                // Request code 10 is the one both login launches use. After login the code and
                // summary are requested again so the user's invite code and stats get filled.
                // loggedIn is set before those async loads so the summary handler includes the
                // stats, and no loading overlay is shown for them.
                loggedIn = true;
                loadInviteCode();
                loadSummary();
                updateLoginView();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three listeners registered in onCreate by view id.
        if (v.getId() == R.id.center_point_tv) {
            openPointCenter();
        } else if (v.getId() == R.id.see_rules_layout) {
            openRules();
        } else if (v.getId() == R.id.invite_btn) {
            openInviteFriends();
        }
    }

    void openPointCenter() {
        AnalyticsTracker.trackClick(this, "invitepage-pointcenter");
        // Guests are sent to login with request code 10; logged-in users go to the point centre.
        if (!loggedIn) {
            ActivityLoginStarter.startForResult(this, 10);
        } else {
            ActivityPointCentre.startClearTop(this, true);
        }
    }

    void openRules() {
        AnalyticsTracker.trackClick(this, "invitepage-rules");
        // Shows whatever sections have loaded so far.
        showRules(helpSections);
    }

    void openInviteFriends() {
        AnalyticsTracker.trackClick(this, "invitepage-invitefriends");
        if (!loggedIn) {
            ActivityLoginStarter.startForResult(this, 10);
        } else if (inviteCode != null) {
            shareInvite();
        }
    }

    private void shareInvite() {
        // The link is the share URL resource with inviteCode and a trailing slash appended as an
        // already-encoded path, so a code ABC123 adds "ABC123/" to the path.
        SocialShareLauncher.launchShare(this,
                new SocialShareObject(getString(R.string.nuc_invite_share_title),
                        getString(R.string.nuc_invite_share_desc),
                        Uri.parse(getString(R.string.nuc_invite_share_url)).buildUpon().appendEncodedPath(inviteCode + "/").build().toString(),
                        shareLink),
                new SocialShareLauncher.ShareListener() {
                    @Override
                    public void onShareStart(SocialShareEnum shareChannel) {

                    }

                    @Override
                    public void onShareSuccess(SocialShareEnum shareChannel) {
                        // Only successful shares are tracked, with one event label per channel.
                        // Other channels, and the start, error and cancel callbacks, record
                        // nothing.
                        switch (shareChannel) {

                            case MESSAGE:
                                AnalyticsTracker.trackEvent("invitepage-share", "message");
                                break;
                            case EMAIL:
                                AnalyticsTracker.trackEvent("invitepage-share", "email");
                                break;
                            case FACEBOOK:
                                AnalyticsTracker.trackEvent("invitepage-share", "fackbook");
                                break;
                            case TWITTER:
                                AnalyticsTracker.trackEvent("invitepage-share", "twitter");
                                break;
                            case WECHAT:
                                AnalyticsTracker.trackEvent("invitepage-share", "wechat");
                                break;
                            case WECHAT_MOMENT:
                                AnalyticsTracker.trackEvent("invitepage-share", "wechat_moment");
                                break;
                            case WHATSAPP:
                                AnalyticsTracker.trackEvent("invitepage-share", "whatsapp");
                                break;

                            default:
                                break;
                        }
                    }

                    @Override
                    public void onShareError(SocialShareEnum shareChannel, Exception error) {

                    }

                    @Override
                    public void onShareCancel(SocialShareEnum shareChannel) {

                    }
                }

        );

    }

    /**
     * Appends the left text, then the count padded with one space on each side, then the right
     * text, colouring only the padded count. With a 7-character left text and count 12, colorStart
     * is 7 and colorEnd is 11, covering " 12 ".
     */
    private CharSequence buildCountText(Context context, String leftText, int count, String rightText) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(leftText);
        int colorStart = builder.length();
        builder.append(" ").append(String.valueOf(count)).append(" ");
        int colorEnd = builder.length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the right text, appended after the span is set,
        // uncoloured.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, com.solnevel.living.base.R.color.nb_secondary_red)), colorStart, colorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(rightText);
        return builder;
    }
}
