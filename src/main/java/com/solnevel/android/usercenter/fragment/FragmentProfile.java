/*
 * Builds the user center profile screen: it binds the views, draws the avatar, name, points, order
 * and promotion badges and menu hints, and sends each tap to a login prompt, a deep link or an
 * activity. Data arrives through Rx requests that run off the main thread and report back on it.
 * The results are stored in mUser, mUserActivityData or mAdFreePaymentStatus, and then the
 * matching init methods redraw from those fields and from isLogin. onResume and onHiddenChanged
 * refresh profile and activity data while the screen is shown. EventBus login, logout and ad-free
 * status events, registered in onCreateView and unregistered in onDestroy, update the same state.
 * The ad-free entry loads the payment status, then uses the billing helper to check purchases,
 * verifies the newest one with the server, and opens a status, product-list or registration
 * screen.
 */
package com.solnevel.android.usercenter.fragment;

import android.app.Activity;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.solnevel.android.ad.AdConfigHelper;
import com.solnevel.android.ad.AdSourceManager;
import com.solnevel.android.ad.SolnevelAdView;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.ad.api.AdApiRx;
import com.solnevel.android.restfulapi.common.model.LoginEvent;
import com.solnevel.android.restfulapi.common.model.LogoutEvent;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.restfulapi.usercenter.model.AdFreePaymentStatus;
import com.solnevel.android.restfulapi.usercenter.model.AdFreePurchase;
import com.solnevel.android.restfulapi.usercenter.model.UserActivityData;
import com.solnevel.android.restfulapi.usercenter.point.api.PointCenterApi;
import com.solnevel.android.restfulapi.usercenter.point.model.UserPointRule;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.activity.ActivityFeedback;
import com.solnevel.android.usercenter.activity.ActivityFollowing;
import com.solnevel.android.usercenter.activity.ActivityPersonalHomePage;
import com.solnevel.android.usercenter.activity.ActivitySettings;
import com.solnevel.android.usercenter.adfree.ActivityAdFreeRegister;
import com.solnevel.android.usercenter.adfree.ActivityAdFreeSkuList;
import com.solnevel.android.usercenter.adfree.ActivityAdFreeStatus;
import com.solnevel.android.usercenter.adfree.AdFreeBillingHelper;
import com.solnevel.android.usercenter.adfree.AdFreeSubscriptionManager;
import com.solnevel.android.usercenter.adfree.AutoRenewUtils;
import com.solnevel.android.usercenter.error.HttpErrorHandler;
import com.solnevel.android.usercenter.login.activity.ActivityLoginStarter;
import com.solnevel.android.usercenter.point.ui.ActivityInviteFriend;
import com.solnevel.android.usercenter.view.FoundationItemView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.solnevel.living.base.SolnevelApplication;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DateFormatter;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.base.view.BaseFragment;
import com.solnevel.living.session.UserProfileManager;
import com.solnevel.living.account.UserSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class FragmentProfile extends BaseFragment {
    private static final String TAG = "FragmentProfile";

    /**
     * SessionCache key holding the millisecond time the lucky draw row was last tapped;
     * initLuckyDraw compares it with today to decide whether the right icon shows.
     */
    private static final String SP_LUCKY_DRAW_TIMESTAMP = "SHARED_PREFERENCE_KEY_SP_LUCKY_DRAW_TIMESTAMP";
    /**
     * Same role as the lucky draw key, but read and written only by initGameCenter.
     */
    private static final String SP_GAME_CENTER_TIMESTAMP = "SHARED_PREFERENCE_KEY_SP_GAME_CENTER_TIMESTAMP";
    /**
     * Type passed to userActivityRead when My Posts is opened; on success the activity data is
     * reloaded.
     */
    private static final int USER_ACTIVITY_TYPE = 3;
    /**
     * Rule name requested from the point center in setInviteNewUserRule and then matched against
     * each returned rule's name.
     */
    public static final String INVITE_DOWNLOAD = "INVITE_DOWNLOAD";

    /**
     * Badge height in dp; setCountTextView converts it to px for badges of 10 or more, while
     * single digits use a fixed 18dp circle instead.
     */
    private final static float COUNT_TIP_VIEW_HEIGHT = 18;
    // dp
    private static final float COUNT_TIP_VIEW_PADDING = 4;
    // dp
    private static final float COUNT_IMAGE_VIEW_SIZE = 54;

    /**
     * Bound in onCreateView from the inflated layout; every init and listener method below assumes
     * these are set, so none of them may run before onCreateView.
     */
    CircleImageView mAvatarImageView;
    TextView mNameTextView;
    RelativeLayout mProfileRootView;
    TextView mUserPointsCountTextView;
    TextView mMyOrdersCountTextView;
    LinearLayout mMyOrdersLayout;
    FrameLayout mMyOrdersIconLayout;
    TextView mMyPromotionsCountTextView;
    LinearLayout mMyPromotionsLayout;
    FrameLayout mMyPromotionsIconLayout;
    View mMyPostsRedPointView;
    LinearLayout mMyPostsLayout;
    FoundationItemView mLuckyDraw;
    FoundationItemView mGameCenter;
    FoundationItemView mMyBankCardsLayout;
    FoundationItemView mMyPointsCentreLayout;
    FoundationItemView mFavorite;
    FoundationItemView mSettingsTextView;
    FoundationItemView mAdFreeView;
    FoundationItemView mFeedbackTextView;
    FoundationItemView mInviteUserLayout;
    FoundationItemView mFollowing;
    /**
     * Ad slot filled by requestAd; adDivider is made visible only from the ad-loaded callback.
     */
    SolnevelAdView nav;
    View adDivider;
    LinearLayout mProfileTextLayout;

    /**
     * Last ad-free payment status received, from either request path, the EventBus or server
     * verification; null until one arrives and reset to null when a query fails. A non-null value
     * lets the ad-free click skip straight to billing.
     */
    private AdFreePaymentStatus mAdFreePaymentStatus;
    /**
     * Created on the first registerAdFree call and kept afterwards; later calls only reconnect it.
     */
    private AdFreeBillingHelper mBillingManager;

    /**
     * Both the avatar and the header root use this listener; logged-out users go through
     * DeepLinkNavigator.openLogin rather than startLogin, so no request code 10 result comes back
     * from this path.
     */
    private View.OnClickListener mMyAvatarClickListener = v -> {
        AnalyticsTracker.trackClick("Usercenter-Profile");

        if (UserSession.getInstance().isLoggedIn()) {
            ActivityPersonalHomePage.start(getContext());
        } else {
            DeepLinkNavigator.openLogin(getContext());
        }
    };

    private View.OnClickListener mSettingClickListener = v -> {
        AnalyticsTracker.trackClick("Usercenter-Settings");

        ActivitySettings.start(getActivity());
    };

    /**
     * Orders, promotions, posts and following are gated on login; logged-out taps go to
     * startLogin, whose result re-queries the ad-free status in onActivityResult.
     */
    private View.OnClickListener mMyOrdersClickListener = view -> {
        if (!isLogin()) {
            startLogin();
        } else {
            AnalyticsTracker.trackClick("Usercenter-MyOrders");

            DeepLinkNavigator.openMyOrders(view.getContext());
        }
    };

    private View.OnClickListener mMyPromotionsClickListener = view -> {
        if (!isLogin()) {
            startLogin();
        } else {
            AnalyticsTracker.trackClick("Usercenter-MyPromotions");

            DeepLinkNavigator.openMyPromotions(view.getContext());
        }
    };

    private View.OnClickListener mMyPostsClickListener = view -> {
        if (!isLogin()) {
            startLogin();
        } else {
            AnalyticsTracker.trackClick("Usercenter-MyPosts");

            DeepLinkNavigator.openMyPosts(view.getContext());
            // Tells the server the posts activity was seen; its success callback reloads activity
            // data so the red point follows the server's new state.
            setUserActivityRead();
        }
    };

    private View.OnClickListener mPointsCentreClickListener = v -> {
        AnalyticsTracker.trackClick("Usercenter-PointsCenter");

        DeepLinkNavigator.openMyPointCenter(getContext());
    };

    private View.OnClickListener mFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsTracker.trackClick("Usercenter-Favourites");

            DeepLinkNavigator.openMyFavorites(view.getContext());
        }
    };

    /**
     * Handle for the current ad-free status request, shared by this listener and
     * queryAdFreePaymentStatus; each path unsubscribes the previous request before starting its
     * own, so only the latest response can write mAdFreePaymentStatus.
     */
    private Subscription mSubscriptionAdFree;
    private View.OnClickListener mAdFreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsTracker.trackClick("Usercenter-ADFree");

            if (isLogin()) {
                BaseActivity activity = (BaseActivity) getActivity();
                // The overlay is dismissed by onAdFreeStatusError or by one of the billing
                // callbacks in registerAdFree; the success path here leaves it showing while
                // billing starts.
                activity.showTransparentLoading();

                // Without a cached status the status is fetched first and registerAdFree runs from
                // onAdFreeStatusLoaded; with one, billing starts at once.
                if (mAdFreePaymentStatus == null) {
                    if (mSubscriptionAdFree != null) {
                        mSubscriptionAdFree.unsubscribe();
                    }
                    mSubscriptionAdFree = ApiClient
                            .create(UserCenterApiRx.class)
                            .getAdFreePaymentStatus()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onAdFreeStatusLoaded, error ->
                                onAdFreeStatusError(activity, error)
                            );

                    // Handed to BaseFragment so the request is released with the fragment.
                    unSubscribeOnDestroy(mSubscriptionAdFree);
                } else {
                    registerAdFree();
                }
            } else {
                startLogin();
            }
        }

        // The status is stored before registerAdFree runs because the billing callbacks read
        // mAdFreePaymentStatus to choose between the status screen and the product list.
        private void onAdFreeStatusLoaded(AdFreePaymentStatus status) {
            updateAdFreeView(status);
            mAdFreePaymentStatus = status;
            // As in queryAdFreePaymentStatus, an active period gets its product id from the type.
            if (status.getExpireTime() > 0) {
                status.setProductId(AutoRenewUtils.resolveProductId(status.getProductType()));
            }
            registerAdFree();
        }

        // A failed query clears the cached status and the expiry hint, removes the overlay and
        // shows a network error; billing is not started.
        private void onAdFreeStatusError(BaseActivity activity, Throwable error) {
            Timber.e("Failed to query the AdFree payment status.");
            activity.dismissLoadings();
            updateAdFreeView(null);
            mAdFreePaymentStatus = null;
            DialogHelper.showNetworkError(getActivity());
        }
    };

    private View.OnClickListener mFeedbackClickListener = v -> {
        AnalyticsTracker.trackClick("Usercenter-Feedback");

        // Opens feedback with the feedback tag string resource as its second argument.
        ActivityFeedback.start(getActivity(), getString(R.string.nuc_feedback_tag));
    };

    private View.OnClickListener mInviteUserClickLinstener = view -> {
        AnalyticsTracker.trackClick("Usercenter-Invite");
        ActivityInviteFriend.start(view.getContext());
    };

    private View.OnClickListener mFollowingClickListener = view -> {
        if (!isLogin()) {
            startLogin();
        } else {
            ActivityFollowing.start(getActivity());
        }
    };

    private User mUser;
    private UserActivityData mUserActivityData;

    /**
     * Takes no arguments, so no Bundle is set on the fragment.
     */
    public static FragmentProfile newInstance() {
        FragmentProfile fragment = new FragmentProfile();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout parameters.
        View view = inflater.inflate(R.layout.nuc_fragment_profile, container, false);
        mAvatarImageView = (CircleImageView) view.findViewById(R.id.nuc_iv_avatar);
        mNameTextView = (TextView) view.findViewById(R.id.nuc_tv_name);
        mProfileRootView = (RelativeLayout) view.findViewById(R.id.profile_root_view);
        mUserPointsCountTextView = (TextView) view.findViewById(R.id.nuc_tv_user_points_count);
        mMyOrdersCountTextView = (TextView) view.findViewById(R.id.nuc_tv_my_orders_count);
        mMyOrdersLayout = (LinearLayout) view.findViewById(R.id.nuc_ll_my_orders);
        mMyOrdersIconLayout = (FrameLayout) view.findViewById(R.id.nuc_fl_my_orders);
        mMyPromotionsCountTextView = (TextView) view.findViewById(R.id.nuc_tv_my_promotions_count);
        mMyPromotionsLayout = (LinearLayout) view.findViewById(R.id.nuc_ll_my_promotions);
        mMyPromotionsIconLayout = (FrameLayout) view.findViewById(R.id.nuc_fl_my_promotions);
        mMyPostsRedPointView = view.findViewById(R.id.nuc_my_posts_red_point);
        mMyPostsLayout = (LinearLayout) view.findViewById(R.id.nuc_ll_my_posts);
        mLuckyDraw = (FoundationItemView) view.findViewById(R.id.nuc_lucky_draw_layout);
        mGameCenter = (FoundationItemView) view.findViewById(R.id.nuc_game_center_layout);
        mMyBankCardsLayout = (FoundationItemView) view.findViewById(R.id.nuc_my_bank_cards_layout);
        mMyPointsCentreLayout = (FoundationItemView) view.findViewById(R.id.nuc_points_centre_layout);
        mFavorite = (FoundationItemView) view.findViewById(R.id.nuc_tv_favorite);
        mSettingsTextView = (FoundationItemView) view.findViewById(R.id.nuc_tv_settings);
        mAdFreeView = (FoundationItemView) view.findViewById(R.id.nuc_tv_ad_free);
        mFeedbackTextView = (FoundationItemView) view.findViewById(R.id.nuc_tv_feedback);
        mInviteUserLayout = (FoundationItemView) view.findViewById(R.id.nuc_ll_invite);
        mFollowing = (FoundationItemView) view.findViewById(R.id.nuc_tv_following);
        nav = (SolnevelAdView) view.findViewById(R.id.nav);
        adDivider = view.findViewById(R.id.ad_divider);
        mProfileTextLayout = (LinearLayout) view.findViewById(R.id.profile_text_layout);

        ImageView arrowImageView = (ImageView) view.findViewById(R.id.iv_arrow);
        // Wrapped and mutated so the tint changes only this drawable instance; -1 is the ARGB int
        // with every bit set, which is opaque white.
        Drawable arrowDrawable = DrawableCompat.wrap(arrowImageView.getDrawable()).mutate();
        DrawableCompat.setTint(arrowDrawable, -1);
        arrowImageView.setImageDrawable(arrowDrawable);

        AnalyticsTracker.trackScreen("Usercenter");

        // getUserInfo must run before initView so the cached profile is in mUser when the avatar
        // and name are drawn. setupListener needs the views bound above, and the network refresh
        // of profile and activity is left to onResume.
        getUserInfo();
        initView();
        setupListener();
        requestAd();
        queryAdFreePaymentStatus();
        // onCreateView can run again for the same fragment instance while unregister happens only
        // in onDestroy, so registration is skipped when already present.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Background version of the click flow: the same request, but with no loading overlay, no
     * error dialog and no billing step. When logged out nothing is sent and the existing status is
     * kept.
     */
    private void queryAdFreePaymentStatus() {
        if (isLogin()) {
            if (mSubscriptionAdFree != null) {
                mSubscriptionAdFree.unsubscribe();
            }
            mSubscriptionAdFree = ApiClient
                    .create(UserCenterApiRx.class)
                    .getAdFreePaymentStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(status -> {
                        updateAdFreeView(status);
                        mAdFreePaymentStatus = status;
                        // An expire time above zero counts as an active period, and only then is
                        // the product id resolved from the product type, matching
                        // onAdFreeStatusLoaded.
                        if (mAdFreePaymentStatus.getExpireTime() > 0) {
                            mAdFreePaymentStatus.setProductId(AutoRenewUtils.resolveProductId(mAdFreePaymentStatus.getProductType()));
                        }
                    }, error -> {
                        Timber.e("Failed to query the AdFree payment status.");
                        updateAdFreeView(null);
                        mAdFreePaymentStatus = null;
                    });

            unSubscribeOnDestroy(mSubscriptionAdFree);
        }
    }

    /**
     * Shows the expiry hint only for a status with a positive expire time, formatted as
     * MM/dd/yyyy; a null status or an expireTime of 0 hides it. getActivity must be non-null when
     * the hint is shown.
     */
    private void updateAdFreeView(AdFreePaymentStatus status) {
        if (status == null || status.getExpireTime() <= 0) {
            mAdFreeView.setSubKeyVisible(false);
        } else {
            String str = DateFormatter
                    .formatMillis(status.getExpireTime(), "MM/dd/yyyy");
            mAdFreeView.setSubKeyVisible(true);
            mAdFreeView.setSubKey(getActivity().getString(R.string.nuc_ad_free_button_expire_time_tip_format, str));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 10 is the request code startLogin passes, so a successful return from login reloads the
        // ad-free status; any non-OK result returns early.
        if (requestCode == 10) {
            queryAdFreePaymentStatus();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Becoming visible again after being hidden refreshes profile and activity data; hiding
        // does nothing.
        if (!hidden) {
            refreshUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden fragment skips the fetch on resume; when it is shown later, onHiddenChanged
        // does the refresh instead.
        if (!isHidden()) {
            refreshUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Login only switches the bank card row here; avatar, name and counts are redrawn when
        // refreshUserInfo runs on the next resume or unhide.
        initBankCardsView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        // mUser and mUserActivityData are not cleared, but every init method checks isLogin first,
        // so initView draws the logged-out state. The settings value and the ad-free hint are
        // reset separately because initView does not touch them.
        initView();
        mSettingsTextView.setValue("");
        updateAdFreeView(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdFreePaymentStatusEvent(AdFreePaymentStatus status) {
        mAdFreePaymentStatus = status;
        updateAdFreeView(status);
    }

    //region UI Init
    private void initView() {
        // Each step reads only isLogin and the cached fields, so initView can be rerun at any time
        // to redraw the whole screen from current state.
        initAvatarView();
        initNameView();
        initBankCardsView();
        initPointsView();
        initCountTipView();
        initLuckyDraw();
        initGameCenter();
    }

    private void initAvatarView() {
        // Needs both a login and a loaded profile; a logged-in user whose profile is not cached
        // yet keeps the default avatar until getMyProfile returns.
        if (isLogin() && mUser != null) {
            ImageRequest.with(this)
                    .url(mUser.getAvatar())
                    .thumbnail()
                    .size(240, 240)
                    .transform(new Transformation[]{new PlaceholderTransformation()})
                    .error(R.drawable.nuc_avatar_default)
                    .placeholder(R.drawable.nuc_avatar_default)
                    .into(mAvatarImageView);
        } else {
            mAvatarImageView.setImageResource(R.drawable.nuc_avatar_default);
        }
    }

    private void initNameView() {
        if (isLogin() && mUser != null) {
            mNameTextView.setText(mUser.getName());
            mProfileTextLayout.setVisibility(View.VISIBLE);
        } else {
            mNameTextView.setText(R.string.nuc_create_an_account);
            mProfileTextLayout.setVisibility(View.GONE);
        }
        // The padding depends on measured widths, so it is posted until after layout; the activity
        // check skips it when the activity has gone or is finishing.
        mNameTextView.post(() -> {
            if (getActivity() != null && !getActivity().isFinishing()) {
                updateNameViewPadding();
            }
        });
    }

    private void initBankCardsView() {
        if (isLogin()) {
            mMyBankCardsLayout.setVisibility(View.VISIBLE);
            // The listener is set on every call that sees a login, replacing the previous one.
            mMyBankCardsLayout.setOnClickListener(view ->
                DeepLinkNavigator.openBankCards(view.getContext())
            );
        } else {
            mMyBankCardsLayout.setVisibility(View.GONE);
        }
    }

    private void initPointsView() {
        if (isLogin() && mUserActivityData != null) {
            // A null point total is shown as 0 points.
            Integer userPointsCount = mUserActivityData.getUserPoint();
            if (userPointsCount == null) {
                userPointsCount = 0;
            }
            mUserPointsCountTextView.setVisibility(View.VISIBLE);
            mUserPointsCountTextView.setText(getString(R.string.nuc_points_count, userPointsCount));

            Integer count = mUserActivityData.getPointCenterCount();
            // A null or zero redeemed count hides the point center hint; any other value is shown
            // through the tip format.
            if (count == null || count == 0) {
                mMyPointsCentreLayout.setSubKeyVisible(false);
            } else {
                mMyPointsCentreLayout.setSubKeyVisible(true);
                mMyPointsCentreLayout.setSubKey(getString(R.string.nuc_points_redeemed_tip, count));
            }

            mMyPointsCentreLayout.setRightIcon(null);

            // The points text visibility changed, so the name padding is recomputed after the next
            // layout.
            mUserPointsCountTextView.post(new Runnable() {
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        updateNameViewPadding();
                    }
                }
            });

        } else {
            mUserPointsCountTextView.setVisibility(View.GONE);
            mMyPointsCentreLayout.setSubKeyVisible(false);
        }
    }

    /**
     * When logged in with the points text gone, the right padding fills the space the text layout
     * leaves, minus 20dp. For example, a root 1080px wide, a text layout 600px wide and 20dp at 3x
     * density (60px) give a right padding of 420px. In every other case only 3dp goes on the top
     * and bottom.
     */
    private void updateNameViewPadding() {
        if (isLogin()) {
            if (mUserPointsCountTextView.getVisibility() == View.VISIBLE) {
                mNameTextView.setPadding(0, DisplayUtil.dpToPx(getContext(), 3), 0, DisplayUtil.dpToPx(getContext(), 3));
            } else if (mUserPointsCountTextView.getVisibility() == View.GONE) {
                mNameTextView.setPadding(0, DisplayUtil.dpToPx(getContext(), 3),
                    mProfileRootView.getWidth() - mProfileTextLayout.getWidth() - DisplayUtil.dpToPx(getContext(), 20),
                    DisplayUtil.dpToPx(getContext(), 3)
                );
            }
        }
        else {
            mNameTextView.setPadding(0, DisplayUtil.dpToPx(getContext(), 3), 0, DisplayUtil.dpToPx(getContext(), 3));
        }
    }

    /**
     * Badges and the posts red point need both a login and activity data; otherwise all three are
     * hidden.
     */
    private void initCountTipView() {
        if (isLogin() && mUserActivityData != null) {
            setCountTextView(mMyOrdersIconLayout, mMyOrdersCountTextView, mUserActivityData.getMyOrderCount());
            setCountTextView(mMyPromotionsIconLayout, mMyPromotionsCountTextView, mUserActivityData.getMyPromoCount());
            mMyPostsRedPointView.setVisibility(mUserActivityData.isMyPostRemind() ? View.VISIBLE : View.GONE);
        } else {
            mMyOrdersCountTextView.setVisibility(View.GONE);
            mMyPromotionsCountTextView.setVisibility(View.GONE);
            mMyPostsRedPointView.setVisibility(View.GONE);
        }
        // Runs on every call, logged in or not, so each initView and each activity reload sends a
        // new rule request.
        setInviteNewUserRule();
    }

    /**
     * A missing timestamp becomes 0, which falls in 1970, so the icon shows until the first tap.
     * The icon is hidden only when the last tap fell on the same calendar year and day in the
     * device time zone; a tap at 23:50 yesterday shows it again today. Tapping stores the current
     * time and hides the icon before opening the lucky draw.
     */
    private void initLuckyDraw() {
        Long timestamp = SessionCache.getInstance(SolnevelApplication.getInstance())
                .get(SP_LUCKY_DRAW_TIMESTAMP, Long.class);
        if (timestamp == null) {
            timestamp = 0L;
        }
        Calendar currentDay = Calendar.getInstance();
        Calendar theDay = Calendar.getInstance();
        theDay.setTimeInMillis(timestamp);
        boolean isShownNewLogo = !(currentDay.get(Calendar.YEAR) == theDay.get(Calendar.YEAR)
                && currentDay.get(Calendar.DAY_OF_YEAR) == theDay.get(Calendar.DAY_OF_YEAR));
        mLuckyDraw.setRightIconVisible(isShownNewLogo);

        mLuckyDraw.setOnClickListener(view -> {
            SessionCache.getInstance(SolnevelApplication.getInstance())
                    .put(SP_LUCKY_DRAW_TIMESTAMP, System.currentTimeMillis(), true);
            mLuckyDraw.setRightIconVisible(false);

            DeepLinkNavigator.openLuckyDraw(getContext());
        });
    }

    /**
     * Same day-based check as initLuckyDraw, using its own key, so the two icons are tracked
     * independently.
     */
    private void initGameCenter() {
        Long timestamp = SessionCache.getInstance(SolnevelApplication.getInstance())
                .get(SP_GAME_CENTER_TIMESTAMP, Long.class);
        if (timestamp == null) {
            timestamp = 0L;
        }
        Calendar currentDay = Calendar.getInstance();
        Calendar theDay = Calendar.getInstance();
        theDay.setTimeInMillis(timestamp);
        boolean isShownNewLogo = !(currentDay.get(Calendar.YEAR) == theDay.get(Calendar.YEAR)
                && currentDay.get(Calendar.DAY_OF_YEAR) == theDay.get(Calendar.DAY_OF_YEAR));
        mGameCenter.setRightIconVisible(isShownNewLogo);

        mGameCenter.setOnClickListener(view -> {
            SessionCache.getInstance(SolnevelApplication.getInstance())
                    .put(SP_GAME_CENTER_TIMESTAMP, System.currentTimeMillis(), true);
            mGameCenter.setRightIconVisible(false);

            DeepLinkNavigator.openGameCenter(getContext());
        });
    }

    /**
     * Lucky draw, game center and bank cards get their listeners in their own init methods
     * instead.
     */
    private void setupListener() {
        mAvatarImageView.setOnClickListener(mMyAvatarClickListener);
        mProfileRootView.setOnClickListener(mMyAvatarClickListener);
        mSettingsTextView.setOnClickListener(mSettingClickListener);
        mMyOrdersLayout.setOnClickListener(mMyOrdersClickListener);
        mMyPromotionsLayout.setOnClickListener(mMyPromotionsClickListener);
        mMyPostsLayout.setOnClickListener(mMyPostsClickListener);
        mMyPointsCentreLayout.setOnClickListener(mPointsCentreClickListener);
        mFavorite.setOnClickListener(mFavoriteClickListener);
        mAdFreeView.setOnClickListener(mAdFreeClickListener);
        mFeedbackTextView.setOnClickListener(mFeedbackClickListener);
        mInviteUserLayout.setOnClickListener(mInviteUserClickLinstener);
        mFollowing.setOnClickListener(mFollowingClickListener);
    }

    /**
     * A null or non-positive count hides the badge. 1 to 9 gets an 18dp circle with no padding, 10
     * to 99 gets a corner background with wrap width and 4dp side padding, and 100 or more shows
     * "99+" in that same corner style. For example, 7 gives a circle "7", 42 gives "42" and 150
     * gives "99+".
     */
    private void setCountTextView(FrameLayout iconLayout, TextView textView, Integer count) {
        if (count == null || count <= 0) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // height, dp -> px
        layoutParams.height = DisplayUtil.dpToPx(getContext(), COUNT_TIP_VIEW_HEIGHT);
        // padding, dp -> px
        textView.setPadding(DisplayUtil.dpToPx(getContext(), COUNT_TIP_VIEW_PADDING), 0,
                DisplayUtil.dpToPx(getContext(), COUNT_TIP_VIEW_PADDING), 0);
        String text = count + "";
        if (count >= 100) {
            text = "99+";
            textView.setBackgroundResource(R.drawable.nuc_count_tip_corner_bg);
        } else if (count >= 10) {
            textView.setBackgroundResource(R.drawable.nuc_count_tip_corner_bg);
        } else {
            textView.setBackgroundResource(R.drawable.nuc_count_tip_circle_bg);
            // dp -> px
            layoutParams.width = DisplayUtil.dpToPx(getContext(), 18);
            // dp -> px
            layoutParams.height = DisplayUtil.dpToPx(getContext(), 18);
            // px
            textView.setPadding(0, 0, 0, 0);
        }
        textView.setLayoutParams(layoutParams);
        textView.setText(text);

        // The badge width is known only after layout, so the icon frame is widened afterwards to
        // 54dp plus that width, leaving room for the badge beside the icon.
        textView.post(() -> {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ViewGroup.LayoutParams paramsLayout = iconLayout.getLayoutParams();
                paramsLayout.width = DisplayUtil.dpToPx(getContext(), COUNT_IMAGE_VIEW_SIZE)
                        + textView.getWidth();
                // px
                iconLayout.setLayoutParams(paramsLayout);
            }
        });
    }

    /**
     * Starts login for a result with request code 10, which onActivityResult matches to re-query
     * the ad-free status.
     */
    private void startLogin() {
        AnalyticsTracker.trackClick("Usercenter-LoginOrSignup");
        ActivityLoginStarter.startForResult(this,
            10
        );
    }
    //endregion

    //region Information Fetch
    private void refreshUserInfo() {
        // The two requests run independently and can finish in either order, because each one
        // redraws only the views tied to its own data.
        getMyProfile();
        getUserActivity();
    }

    private boolean isLogin() {
        return UserSession.getInstance().isLoggedIn();
    }

    /**
     * Requests ad configs for module "usercenter", slot "1", and loads the first matching source
     * into nav. Errors are ignored, so on failure the divider is never made visible.
     */
    private void requestAd() {
        unSubscribeOnDestroy(ApiClient.create(AdApiRx.class)
                .getModuleAdConfigs("usercenter", "1", AdSourceManager.getEnabledAdTypes(getContext()), null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ads -> {
                    nav.setOnAdLoadedListener(view -> {
                        adDivider.setVisibility(View.VISIBLE);
                    });
                    nav.loadAd(AdConfigHelper.findFirstSource(ads, "usercenter", "1"));
                }, error -> {
                }));
    }

    /**
     * get user data from local
     */
    public void getUserInfo() {
        // Reads the cached profile; when logged out, mUser keeps whatever value it already had.
        if (UserSession.getInstance().isLoggedIn()) {
            mUser = UserProfileManager.getInstance().getProfile();
        }
    }

    /**
     * get User detail info from network
     */
    private void getMyProfile() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        // Tied to stop rather than destroy because the refresh starts again on every resume.
        unSubscribeOnStop(ApiClient.create(UserCenterApiRx.class)
                .getMyProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    mUser = user;
                    AnalyticsTracker.trackUserLogin(getContext(), user);
                    // Saving the profile lets the next getUserInfo start from this fresh copy.
                    UserProfileManager.getInstance().saveProfile(user);
                    initAvatarView();
                    initNameView();
                    initSettingsValue();
                }, error -> {
                    // The handler runs inside the Rx error callback, so any exception it throws is
                    // caught and only logged.
                    try {
                        Timber.e(error, "refresh my profile failed");
                        HttpErrorHandler.handleError(getContext(), error);
                    } catch (Exception exception) {
                        Timber.e(exception, "Exception happened in RxJava Error Handler");
                    }
                }));
    }

    /**
     * get user activity
     */
    private void getUserActivity() {
        // Sent whether or not the user is logged in; the results show only when logged in, because
        // initPointsView and initCountTipView check isLogin.
        unSubscribeOnStop(ApiClient.create(UserCenterApiRx.class)
                .getUserActivity()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    mUserActivityData = data;
                    initPointsView();
                    initCountTipView();
                }, error -> {
                    Timber.e(error, "get user activity failed");
                }));
    }

    private void setUserActivityRead() {
        // Not tied to the fragment lifecycle; its success reloads activity data through
        // getUserActivity.
        ApiClient.create(UserCenterApiRx.class).userActivityRead(USER_ACTIVITY_TYPE)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> getUserActivity(), error ->
                        Timber.e(error, "set user activity read failed")
                );
    }

    /**
     * Requests the INVITE_DOWNLOAD rule. An empty list hides the hint, and a rule with that name
     * shows the tip with its value. A non-empty list with no matching name leaves the hint as it
     * was.
     */
    private void setInviteNewUserRule() {
        List<String> typeNames = new ArrayList<>();
        typeNames.add(INVITE_DOWNLOAD);
        unSubscribeOnDestroy(ApiClient.create(PointCenterApi.class).getRules(typeNames)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rules -> {
                    if (rules.isEmpty()) {
                        mInviteUserLayout.setSubKeyVisible(false);
                    } else {
                        for (UserPointRule pointRule : rules) {
                            if (pointRule.getName().equals(INVITE_DOWNLOAD)) {
                                mInviteUserLayout.setSubKeyVisible(true);
                                mInviteUserLayout.setSubKey(getContext()
                                        .getString(R.string.nuc_invite_user_tip, pointRule.getValue()));
                            }
                        }
                    }
                }, new Action1() {
                    // Uses the raw Action1 type, so the error arrives as Object and is cast to
                    // Throwable before logging.
                    @Override
                    public void call(Object o) {
                        onInviteRuleError((Throwable) o);
                    }

                    public void onInviteRuleError(Throwable error) {
                        Timber.e(error, "set user invite new user failed");
                    }
                }));
    }

    /**
     * Logged out clears the value, and a missing profile or contact list leaves it untouched.
     * Fewer than two contacts shows the incomplete text in blue; otherwise any contact with status
     * 2 shows the same text, and the value is cleared only when none has it.
     */
    private void initSettingsValue() {
        if (!isLogin()) {
            mSettingsTextView.setValue("");
            return;
        }

        if (mUser == null || mUser.getVerifyContacts() == null) {
            return;
        }

        List<User.VerifyContact> verifyContacts = mUser.getVerifyContacts();
        if (verifyContacts.size() < 2) {
            mSettingsTextView.setValue(getResources().getString(R.string.nuc_settings_incomplete));
            mSettingsTextView.setValueColor(ContextCompat.getColor(getActivity(),
                    R.color.nr_blue_primary));
            return;
        }
        boolean allVerified = true;
        for (User.VerifyContact verifyContact : verifyContacts) {
            if (verifyContact.getStatus() == 2) {
                mSettingsTextView.setValue(getResources().getString(R.string.nuc_settings_incomplete));
                mSettingsTextView.setValueColor(ContextCompat.getColor(getActivity(),
                        R.color.nr_blue_primary));
                allVerified = false;
                break;
            }
        }
        if (allVerified) {
            mSettingsTextView.setValue("");
        }
    }
    //endregion

    /**
     * AdFree Subscription Register
     */
    private void registerAdFree() {
        // The cast assumes the host activity is a BaseActivity; the callbacks capture it to
        // dismiss the loading overlay.
        final BaseActivity activity = (BaseActivity) getActivity();

        // The first call builds the helper with this callback; later calls reuse the same helper
        // and only call connect.
        if (mBillingManager == null) {
            mBillingManager = new AdFreeBillingHelper(getActivity(), new AdFreeBillingHelper.BillingCallback() {
                @Override
                public void onSetupFinished() {
                    // A non-zero connection state after setup dismisses the overlay here;
                    // otherwise it stays until a purchase update arrives.
                    if (mBillingManager.getConnectionState() != 0) {
                        activity.dismissLoadings();
                    }
                }

                @Override
                public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                    // A response code of 0 inspects the purchases; any other code dismisses the
                    // overlay and shows the general billing error dialog.
                    if (responseCode == 0) {
                        // With no purchases, an active cached status opens the status screen and
                        // anything else opens the product list.
                        if (purchases.isEmpty()) {
                            activity.dismissLoadings();

                            if (mAdFreePaymentStatus != null && mAdFreePaymentStatus.getExpireTime() > 0) {
                                ActivityAdFreeStatus.start(getActivity(), mAdFreePaymentStatus);
                            } else {
                                ActivityAdFreeSkuList.start(getActivity());
                            }

                            return;
                        }

                        // Sorted newest first so that only the most recent purchase is checked and
                        // verified.
                        Collections.sort(purchases, (purchase1, purchase2) -> comparePurchaseTime(purchase1, purchase2));
                        Purchase purchase = purchases.get(0);
                        // A purchase the subscription manager already holds gets the same screen
                        // choice as the empty case, with no server call.
                        if (AdFreeSubscriptionManager.getInstance().hasPurchase(purchase)) {
                            activity.dismissLoadings();

                            if (mAdFreePaymentStatus != null && mAdFreePaymentStatus.getExpireTime() > 0) {
                                ActivityAdFreeStatus.start(getActivity(), mAdFreePaymentStatus);
                            } else {
                                ActivityAdFreeSkuList.start(getActivity());
                            }

                            return;
                        }

                        // Built from the token, SKU and package name of the newest purchase; the
                        // same object goes to the register screen if verification fails.
                        final AdFreePurchase purchaseBean = new AdFreePurchase(
                            purchase.getPurchaseToken(), purchase.getSku(), purchase.getPackageName()
                        );
                        // Not tied to the fragment lifecycle, so the callbacks can run after the
                        // fragment is gone.
                        ApiClient.create(UserCenterApiRx.class)
                                .verifyAdFreePayment(purchaseBean)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(status -> {
                                    onPaymentVerified(activity, purchase, status);
                                }, error -> {
                                    onPaymentVerifyError(activity, purchaseBean, error);
                                });
                    } else {
                        activity.dismissLoadings();
                        DialogHelper.showTitledMessage(getActivity(), getString(R.string.nuc_ad_free_general_iab_error));
                    }
                }

                // newest purchase first
                private int comparePurchaseTime(Purchase obj1, Purchase obj2) {
                    if (obj1.getPurchaseTime() - obj2.getPurchaseTime() > 0) {
                        return -1;
                    } else if (obj1.getPurchaseTime() - obj2.getPurchaseTime() < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                // An auto-renew SKU is recorded in the subscription manager, so a later
                // hasPurchase check skips verification; any other SKU is consumed. Posting the
                // status updates every EventBus subscriber, including this fragment. An expire
                // time of 0 opens the product list, and any other value opens the status screen.
                private void onPaymentVerified(BaseActivity activity, Purchase purchase, AdFreePaymentStatus status) {
                    activity.dismissLoadings();
                    mAdFreePaymentStatus = status;
                    if (AutoRenewUtils.isAutoRenew(purchase.getSku())) {
                        AdFreeSubscriptionManager.getInstance().addPurchase(purchase);
                    } else {
                        mBillingManager.consumePurchase(purchase.getPurchaseToken());
                    }
                    EventBus.getDefault().post(status);

                    if (status.getExpireTime() == 0) {
                        ActivityAdFreeSkuList.start(getActivity());
                    } else {
                        ActivityAdFreeStatus.start(getActivity(), status);
                    }
                }

                // When verification fails, the purchase is passed to the register screen.
                private void onPaymentVerifyError(BaseActivity activity, AdFreePurchase purchase, Throwable error) {
                    activity.dismissLoadings();
                    ActivityAdFreeRegister.start(getActivity(), purchase);
                }

                // These three callbacks are left empty, so the result of consumePurchase and any
                // purchase or query errors are not acted on here.
                @Override
                public void onPurchaseError(int responseCode) {
                }

                @Override
                public void onQueryPurchases(int responseCode, List<Purchase> purchasesList) {
                }

                @Override
                public void onConsumed(String token, int responseCode) {
                }
            });
        }
        else {
            // The helper already exists, so only the connection is requested again.
            mBillingManager.connect();
        }
    }
}
