/*
 * Runs the points centre screen: it shows the user's point balance, the daily check-in button, how
 * many points each task earns, rotating notices, a rules popup and a paged two-column grid of
 * products that can be exchanged for points. onCreate binds the views, hides the content behind a
 * loading state and starts the check-in status, help, rules and first product page requests;
 * onResume refreshes notices and balance and starts the wave animation, and onPause stops the
 * animation and notice scrolling. Network results arrive on the main thread and update views
 * directly. The fields productOffset and loadingMore are shared by the scroll listener and
 * loadProducts to page through products. The same activity state is shared by checkIn,
 * loadShowUpStatus and updateCheckInButton, which together decide whether the check-in button is
 * clickable.
 */
package com.solnevel.android.usercenter.point.ui;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.usercenter.point.api.PointCenterApi;
import com.solnevel.android.restfulapi.usercenter.point.model.Account;
import com.solnevel.android.restfulapi.usercenter.point.model.PointHelpSection;
import com.solnevel.android.restfulapi.usercenter.point.model.Product;
import com.solnevel.android.restfulapi.usercenter.point.model.Record;
import com.solnevel.android.restfulapi.usercenter.point.model.UserPointRule;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.point.util.ItemSpacingDecoration;
import com.solnevel.android.usercenter.point.util.PriceFormatter;
import com.solnevel.android.usercenter.point.view.GiftExchangeNewsView;
import com.solnevel.android.usercenter.point.view.WaveAnimationController;
import com.solnevel.android.usercenter.point.view.WaveView;
import com.solnevel.android.util.LocaleUtils;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

import app.log.Logger;

/**
 * Every request it starts subscribes on the io scheduler, is observed on the main thread, and has
 * its Subscription handed to the inherited unSubscribeOnStop.
 */
public class ActivityPointCentre extends BaseActivity {

    TextView pointsText;
    TextView pointsRecordText;
    TextView exchangeRecordText;
    TextView showUpText;
    WaveView waveView;
    View pointGotView;

    TextView rulesText;

    TextView reviewPointText;
    TextView showPointText;
    TextView invitePointText;

    ImageView newsIcon;

    Toast toast;
    RecyclerView productList;
    NestedScrollView scrollView;
    /**
     * Wraps waveView; started in onResume and stopped in onPause so the animation only runs while
     * the screen is in the foreground.
     */
    WaveAnimationController waveController;
    GiftExchangeNewsView newsView;
    LinearLayout inviteLayout;

    View toastView;
    PopupWindow rulesPopup;

    PointCenterApi pointCenterApi;

    ProductAdapter adapter;
    SafeGridLayoutManager layoutManager;

    /**
     * Written inside the check-in flatMap with the record returned by showup(), then read when
     * building the "+amount" toast.
     */
    Record showUpRecord;
    /**
     * Starts as an empty list and is replaced only by a non-null result from loadHelp, so the
     * rules click always passes a non-null list to showRules.
     */
    List<PointHelpSection> helpSections = new ArrayList<>();

    /**
     * Count of products loaded so far, sent as the offset of the next page request; 0 means the
     * next result replaces the list instead of appending.
     */
    int productOffset;
    /**
     * True while a product page request is running; the scroll listener checks it so reaching the
     * bottom twice does not start overlapping requests.
     */
    boolean loadingMore;

    private boolean reviewFlag = false;

    /**
     * The flag is read back in onCreate under EXTRA_POST_REVIEW; true makes the screen run a
     * check-in as soon as it opens.
     */
    public static void startWithReview(Context context, boolean needReview) {
        Intent intent = new Intent(context, ActivityPointCentre.class);
        intent.putExtra(EXTRA_POST_REVIEW, needReview);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of this screen in
     * the task instead of stacking another one.
     */
    public static void startClearTop(Context context, boolean needClearTop) {
        Intent intent = new Intent(context, ActivityPointCentre.class);
        if (needClearTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_pc_activity_point_centre);

        pointsText = (TextView) findViewById(R.id.tv_points);
        pointsRecordText = (TextView) findViewById(R.id.tv_points_record);
        exchangeRecordText = (TextView) findViewById(R.id.tv_exchange_record);
        showUpText = (TextView) findViewById(R.id.tv_show_up);
        productList = (RecyclerView) findViewById(R.id.recyclerView);
        waveView = (WaveView) findViewById(R.id.waveView);
        pointGotView = findViewById(R.id.view_point_got);

        rulesText = (TextView) findViewById(R.id.tv_rules);

        newsView = (GiftExchangeNewsView) findViewById(R.id.genv);
        showPointText = (TextView) findViewById(R.id.tv_get_show_point);

        reviewPointText = (TextView) findViewById(R.id.tv_get_review_point);
        invitePointText = (TextView) findViewById(R.id.tv_get_invite_point);
        inviteLayout = (LinearLayout) findViewById(R.id.ll_invite_user);

        scrollView = (NestedScrollView) findViewById(R.id.nsv);
        newsIcon = (ImageView) findViewById(R.id.iv_news_notification);

        AnalyticsTracker.trackScreen(this, "PointsCentreHome");
        // The API must exist before any load method below runs, since each one calls it.
        pointCenterApi = ApiClient.create(PointCenterApi.class);
        waveController = new WaveAnimationController(waveView);


        // Sets the check-in button text and clickability from the server's record of whether a
        // check-in already exists.
        loadShowUpStatus();

        // With the review extra, checkIn runs right away; it queries the same check-in status
        // again before posting, so a user who already checked in gets no second request.
        boolean needReview = getIntent().getBooleanExtra(EXTRA_POST_REVIEW, false);
        if (needReview) {
            checkIn();
        }

        showUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick(ActivityPointCentre.this, "PointsCentreHome-Checkin");
                checkIn();
            }
        });

        pointsRecordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick(ActivityPointCentre.this, "PointsCentreHome-PointsCollected");
                ActivityPointCentrePointsCollected.start(ActivityPointCentre.this);
            }
        });

        exchangeRecordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick(ActivityPointCentre.this, "PointsCentreHome-redemptionHistory");
                ActivityPointCentreExchangeHistory.start(ActivityPointCentre.this);
            }
        });

        rulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick(ActivityPointCentre.this, "PointsCentreHome-Rules");
                ActivityPointCentre.this.showRules(helpSections);
            }
        });

        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick(ActivityPointCentre.this, "PointsCentreHome-Invite");
                ActivityInviteFriend.start(ActivityPointCentre.this);
            }
        });

        // Two columns: product cells take one span each, and the footer row takes both so it spans
        // the full width.
        layoutManager = new SafeGridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Uses the adapter's type for each position; the footer is always the last row, so
                // a grid with five products shows them in three rows and the footer in a fourth.
                switch (adapter.getItemViewType(position)) {
                    case ProductAdapter.TYPE_ITEM:
                        return 1;
                    case ProductAdapter.TYPE_FOOTER:
                        return 2;
                }
                // getItemViewType returns only TYPE_ITEM or TYPE_FOOTER, so this fallback is not
                // reached.
                return 0;
            }

        });

        adapter = new ProductAdapter(this);

        productList.setLayoutManager(layoutManager);
        productList.setAdapter(adapter);
        // With nested scrolling off, the outer NestedScrollView does the scrolling, which is why
        // paging is driven by its listener below rather than by the RecyclerView.
        productList.setNestedScrollingEnabled(false);
        // The 2 matches the grid's span count; the 8dp gap is converted to pixels for the current
        // screen density.
        productList.addItemDecoration(new ItemSpacingDecoration(2, DisplayUtil.dpToPx(this, 8.0F), false, 0, 1));

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A page request is already running; without this guard, each scroll event at the
                // bottom would send another request with the same offset.
                if (loadingMore) {
                    return;
                }
                // load the next page once scrolled to the very bottom
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // Example: content 3000px tall in a 1800px viewport reaches the bottom at
                    // scrollY 1200, which requests the page at the current productOffset.
                    loadProducts();
                }
            }
        });

        newsView.clearAnimation();

        // Content stays hidden until handleProducts shows it with the first page; showLoading is
        // undone by hideLoading once the products request completes or fails.
        scrollView.setVisibility(View.INVISIBLE);
        rulesText.setVisibility(View.INVISIBLE);
        showLoading();

        // The three requests are independent: help fills the rules popup, rules fill the task
        // point labels, and products fill the grid.
        loadHelp();
        loadRules();
        resetProducts();

    }

    /**
     * Refreshes the balance each time the activity resumes; the value is shown and also cached in
     * SessionCache under USER_POINT_BALANCE.
     */
    private void loadAccount() {
        unSubscribeOnStop(pointCenterApi.getAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Account>() {
                    @Override
                    public void call(Account account) {
                        handleAccount(account);
                    }

                    void handleAccount(Account account) {
                        // A null or disabled account leaves the shown balance and the cached value
                        // untouched.
                        if (account != null && account.isEnabled()) {
                            // A missing balance is treated as 0 points.
                            int point = account.getBalance() == null ? 0 : account.getBalance();
                            pointsText.setText(String.valueOf(point));
                            SessionCache.getInstance(ActivityPointCentre.this).put(USER_POINT_BALANCE, point);
                        } else {
                            // Raised from inside the success action; the displayed balance is not
                            // updated for this account.
                            throw new RuntimeException();
                        }
                    }

                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    void handleError(Throwable throwable) {
                        Logger.error(throwable.getMessage());
                    }

                }));
    }

    private void loadRules() {
        // Names of the rules requested from the server; each returned rule is matched back by name
        // in handleRules.
        List<String> rules = new ArrayList<>();
        rules.add("INVITE_DOWNLOAD");
        rules.add("SHOW_UP");
        rules.add("POST_REVIEW");
        rules.add("OPEN_REDPACKET");
        unSubscribeOnStop(pointCenterApi.getRules(rules)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<UserPointRule>>() {
                    @Override
                    public void call(List<UserPointRule> rules) {
                        handleRules(rules);
                    }

                    void handleRules(List<UserPointRule> rules) {
                        // Rules are matched by name, so their order in the response does not
                        // matter; a name that matches no branch changes no label.
                        for (UserPointRule rule : rules) {
                            if (rule.getName().equals("POST_REVIEW")) {
                                // The review label uses a different string resource from the other
                                // two labels; each label takes the rule's value as its format
                                // argument.
                                reviewPointText.setText(getString(R.string.nuc_pc_get_up_to_points, rule.getValue()));
                            }

                            if (rule.getName().equals("SHOW_UP")) {
                                showPointText.setText(getString(R.string.nuc_pc_get_points, rule.getValue()));
                            }

                            if (rule.getName().equals("INVITE_DOWNLOAD")) {
                                invitePointText.setText(getString(R.string.nuc_pc_get_points, rule.getValue()));
                            }
                        }
                    }

                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    void handleError(Throwable throwable) {
                        Logger.error(throwable.getMessage());
                    }

                }));
    }

    private void loadNotices() {
        // Hidden first so a refresh returning no notices clears the icon shown by an earlier
        // resume.
        newsIcon.setVisibility(View.GONE);
        unSubscribeOnStop(pointCenterApi.getNotices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> notices) {
                        handleNotices(notices);
                    }

                    void handleNotices(List<String> notices) {
                        // The news view and the icon are only made visible and scrolled when there
                        // is at least one notice; an empty or null list leaves the icon hidden.
                        if (notices != null && notices.size() > 0) {
                            newsIcon.setVisibility(View.VISIBLE);
                            newsView.setVisibility(View.VISIBLE);
                            newsView.setData(notices);
                            newsView.startAutoScroll();
                        }
                    }

                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    void handleError(Throwable throwable) {
                        Logger.error(throwable.getMessage());
                    }

                }));
    }

    /**
     * Scrolls back to the first row and resets the offset so the next page replaces the adapter's
     * list instead of appending to it.
     */
    private void resetProducts() {
        productList.scrollToPosition(0);
        productOffset = 0;
        loadProducts();
    }

    private void loadProducts() {
        // Set before the request so the scroll listener ignores further bottom events until
        // completion or error clears it.
        loadingMore = true;
        // A page shorter than this means the server has no more products.
        int pageSize = 20;
        unSubscribeOnStop(pointCenterApi.getProducts(pageSize, productOffset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideLoading();
                        loadingMore = false;
                    }
                })
                .subscribe(new Action1<List<Product>>() {
                    @Override
                    public void call(List<Product> products) {
                        handleProducts(products);
                    }

                    void handleProducts(List<Product> products) {
                        scrollView.setVisibility(View.VISIBLE);
                        rulesText.setVisibility(View.VISIBLE);
                        // Offset 0 only holds for the first page after resetProducts, so it
                        // replaces the list; later pages are appended.
                        if (productOffset == 0) {
                            adapter.setProducts(products);
                        } else {
                            adapter.appendProducts(products);
                        }
                        // Example: pages of 20, 20 and 7 products move the offset from 0 to 20, 40
                        // and then 47.
                        productOffset += products.size();
                        // A short page, such as 7 of 20, sets hasMore to true, which makes the
                        // footer show the no-more-results label.
                        if (pageSize > products.size()) {
                            adapter.setLoadingMore(true);
                        } else {
                            // The offset equals the page size only after the first full page (20
                            // == 20), which sets the footer to the loading label; later full pages
                            // (offset 40) leave the footer as it was.
                            if (productOffset == products.size()) {
                                adapter.setLoadingMore(false);
                            }
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    void handleError(Throwable throwable) {
                        // The error path repeats the completion cleanup so the loading view goes
                        // away and scrolling may retry the same offset.
                        Logger.error(throwable.getMessage());
                        hideLoading();
                        loadingMore = false;
                    }

                }, new Action0() {
                    @Override
                    public void call() {
                        hideLoading();
                        loadingMore = false;
                    }
                }));

    }

    private void checkIn() {
        // Blocks repeat taps while the status and check-in requests run. Only updateCheckInButton
        // makes the button clickable again, also when the status query or the check-in fails.
        showUpText.setClickable(false);
        unSubscribeOnStop(pointCenterApi.getShowUp()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Record>() {
                    @Override
                    public void call(Record showUp) {
                        handleShowUp(showUp);
                    }

                    void handleShowUp(Record showUp) {
                        // An existing record means the user has already checked in, so the button
                        // is set to the points-got state and no check-in is posted.
                        if (showUp != null && showUp.getRecords().size() > 0) {
                            updateCheckInButton(false);
                        } else {
                            // Posts the check-in, then chains an account request so the new
                            // balance comes back in the same flow; both requests run on the io
                            // scheduler.
                            Subscription sub = pointCenterApi.showup().flatMap(new Func1<Record, Observable<Account>>() {
                                @Override
                                public Observable<Account> call(Record z) {
                                    // Kept in a field because the next step of the chain only
                                    // receives the Account.
                                    showUpRecord = z;
                                    return pointCenterApi.getAccount();
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Account>() {
                                        @Override
                                        public void call(Account account) {
                                            handleAccount(account);
                                        }

                                        void handleAccount(Account account) {
                                            // A new toast view and Toast are built for each
                                            // success; the fields are overwritten on every
                                            // check-in.
                                            toastView = LayoutInflater.from(ActivityPointCentre.this).inflate(R.layout.nuc_pc_layout_get_points_toast, null);

                                            TextView getPointToast = (TextView) toastView.findViewById(R.id.tv_get_points);
                                            if (showUpRecord != null && showUpRecord.getRecords() != null && showUpRecord.getRecords().size() > 0) {
                                                // The amount comes from the first returned record;
                                                // with no records, the toast shows the layout's own
                                                // text.
                                                getPointToast.setText("+" + showUpRecord.getRecords().get(0).getAmount());
                                            }

                                            toast = new Toast(ActivityPointCentre.this);
                                            toast.setView(toastView);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.setDuration(Toast.LENGTH_SHORT);
                                            toast.show();

                                            // After a successful check-in the button stays
                                            // disabled and shows the points-got text.
                                            updateCheckInButton(false);
                                            // Balance handling matches loadAccount: null counts as
                                            // 0, and the value is shown and cached under
                                            // USER_POINT_BALANCE.
                                            int point = account.getBalance() == null ? 0 : account.getBalance();
                                            pointsText.setText(String.valueOf(point));
                                            SessionCache.getInstance(ActivityPointCentre.this).put(USER_POINT_BALANCE, point);
                                        }
                                    }, new Action1<Throwable>() {

                                        @Override
                                        public void call(Throwable throwable) {
                                            handleError(throwable);
                                        }

                                        void handleError(Throwable throwable) {
                                            // Errors that are not HTTP errors are logged, and the
                                            // button is made clickable again.
                                            if (throwable instanceof HttpException) {
                                                Response<?> response = ((HttpException) throwable).response();
                                                try {
                                                    // The HTTP error body is read as JSON carrying an
                                                    // integer "status". Status 1 gets the error toast.
                                                    // Any status that parses re-enables the button. A
                                                    // parse or read failure is logged, and the button is
                                                    // re-enabled below.
                                                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                                    int status = jsonObject.getInt("status");
                                                    if (1 == status) {
                                                        toastView = LayoutInflater.from(ActivityPointCentre.this).inflate(R.layout.nuc_pc_layout_get_points_error_toast, null);
                                                        toast = new Toast(ActivityPointCentre.this);
                                                        toast.setView(toastView);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.setDuration(Toast.LENGTH_SHORT);
                                                        toast.show();
                                                    }
                                                    updateCheckInButton(true);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Reached for every error, so the button is clickable
                                            // again even when the JSON body could not be read.
                                            updateCheckInButton(true);
                                            Logger.error(throwable.getMessage());
                                        }
                                    });
                            unSubscribeOnStop(sub);
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    void handleError(Throwable throwable) {
                        // The status query failed, so the button is re-enabled to let the user try
                        // again.
                        updateCheckInButton(true);
                        Logger.error(throwable.getMessage());
                    }

                }));

    }

    /**
     * Sets only the button state; unlike checkIn, it never posts a check-in.
     */
    private void loadShowUpStatus() {
        unSubscribeOnStop(pointCenterApi.getShowUp()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Record>() {
                    @Override
                    public void call(Record showUp) {
                        handleShowUp(showUp);
                    }

                    void handleShowUp(Record showUp) {
                        // Records present means the check-in already exists, so the button shows
                        // points-got and is disabled; no records leaves it clickable.
                        if (showUp != null && showUp.getRecords().size() > 0) {
                            updateCheckInButton(false);
                        } else {
                            updateCheckInButton(true);
                        }
                    }

                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    // On failure the button keeps whatever state it had from the layout or an
                    // earlier update.
                    void handleError(Throwable throwable) {
                        Logger.error(throwable.getMessage());
                    }

                }));
    }

    /**
     * Intent extra key written by startWithReview and read in onCreate.
     */
    public static final String EXTRA_POST_REVIEW = "com.solnevel.android.usercenter.point.ui.ActivityPointCentre.POST_REVIEW";

    /**
     * SessionCache key under which loadAccount and a successful check-in store the latest balance.
     */
    public static final String USER_POINT_BALANCE = "com.solnevel.android.usercenter.point.ui.ActivityPointCentre.USER_POINT_BALANCE";

    @Override
    protected void onResume() {
        super.onResume();
        // Notices and balance are reloaded on every resume, not only on creation, so they reflect
        // changes made on other screens.
        loadNotices();
        loadAccount();
        waveController.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the animation and notice scrolling that onResume and loadNotices started.
        waveController.stop();
        newsView.stopAutoScroll();
    }

    /**
     * Builds the rules popup from help sections: type 1 entries become titles and type 2 entries
     * become paragraphs, in list order.
     */
    private void showRules(List<PointHelpSection> sections) {
        // A fresh view is inflated on each call, so sections from an earlier opening are not added
        // twice.
        View rulesView = LayoutInflater.from(this).inflate(R.layout.nuc_pc_layout_point_centre_rules, null);

        // rulesPopup is nulled only by dismissRules, so a popup closed any other way, such as with
        // back since it is focusable, is reused here.
        if (rulesPopup == null) {
            rulesPopup = new PopupWindow(rulesView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            rulesPopup.setAnimationStyle(R.style.nuc_pc_tip_popwindow_anim_style);
        }
        // Needed for a reused popup, which would otherwise still hold the previous view.
        rulesPopup.setContentView(rulesView);

        LinearLayout container = (LinearLayout) rulesView.findViewById(R.id.ll_text);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissRules();
            }
        });

        rulesView.findViewById(R.id.close_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissRules();
            }
        });
        rulesView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissRules();
            }
        });

        // With null sections the popup is not shown; an empty list still shows it with no text.
        if (sections == null) {
            return;
        }
        for (int index = 0; index < sections.size(); index++) {
            PointHelpSection section = sections.get(index);
            // Entries missing a type or text are skipped rather than shown blank.
            if (section.getType() == null || section.getText() == null) {
                continue;
            }

            // type 1 is a section title, type 2 a paragraph
            switch (section.getType()) {
                case 1:
                    String title = section.getText();

                    TextView tvRuleTitle = new TextView(this);
                    tvRuleTitle.setText(title);
                    tvRuleTitle.setTextSize(16);
                    // Padding values are raw pixels, not dp.
                    tvRuleTitle.setPadding(0, 24, 0, 10);
                    Typeface typeface = TypefaceProvider.getRegularTypeface(this);
                    tvRuleTitle.setTypeface(typeface);

                    container.addView(tvRuleTitle);
                    break;
                case 2:
                    String paragraph = section.getText();
                    TextView tv = new TextView(this);
                    tv.setText(paragraph);
                    tv.setTextSize(14);
                    // Adds 5 pixels between lines while keeping the normal line-height multiplier
                    // of 1.
                    tv.setLineSpacing(5, 1);
                    tv.setPadding(0, 0, 0, 5);
                    Typeface lightTypeface = TypefaceProvider.getLightTypeface(this);
                    tv.setTypeface(lightTypeface);
                    container.addView(tv);
                    break;
                // Types other than 1 and 2 are ignored.
                default:
                    break;
            }
        }

        View rootView = LayoutInflater.from(this).inflate(R.layout.nuc_pc_activity_point_centre_points_collected, null);
        // Shown centred with no offset, filling the screen as sized when the popup was created.
        rulesPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }


    /**
     * Does nothing if the popup is absent or already closed.
     */
    private void dismissRules() {
        if (rulesPopup != null && rulesPopup.isShowing()) {
            rulesPopup.dismiss();
            // Nulling forces the next showRules to create a new PopupWindow.
            rulesPopup = null;
        }
    }

    private void loadHelp() {
        // Help text is requested in Chinese for a Chinese locale and in English for every other
        // locale.
        String language = LocaleUtils.isChineseLanguage(this) ? "zh" : "en";

        unSubscribeOnStop(pointCenterApi.getHelp(language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PointHelpSection>>() {
                    @Override
                    public void call(List<PointHelpSection> sections) {
                        handleHelp(sections);
                    }

                    void handleHelp(List<PointHelpSection> sections) {
                        // A null result keeps the previous sections, so the rules popup still has
                        // a list to iterate.
                        if (sections != null) {
                            helpSections = sections;
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    void handleError(Throwable throwable) {
                        Logger.error(throwable.getMessage());
                    }

                }));
    }

    /**
     * true: check-in text, clickable, points-got marker hidden; false: points-got text, not
     * clickable, marker shown.
     */
    private void updateCheckInButton(boolean canCheck) {
        showUpText.setText(getString(canCheck ? R.string.nuc_pc_show_up : R.string.nuc_pc_points_got));
        showUpText.setClickable(canCheck);

        pointGotView.setVisibility(canCheck ? View.GONE : View.VISIBLE);
    }

    // Swallows the IndexOutOfBoundsException RecyclerView may throw while laying out children
    class SafeGridLayoutManager extends GridLayoutManager {
        public SafeGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // A failed layout pass is logged and dropped instead of crashing the activity.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // Logged under the tag "probe"; the exception's stack trace is not included.
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }
    }

    /**
     * Holds the product list plus one footer row at the end; the footer's text reflects hasMore.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int TYPE_ITEM = 1;
        public static final int TYPE_FOOTER = 2;

        List<Product> products;
        Context context;
        /**
         * Set through setLoadingMore; true makes the footer show the no-more-results label, false
         * the loading label.
         */
        boolean hasMore;

        /**
         * The list object is stored as given, so appendProducts later adds into that same list; a
         * null argument keeps the current list but still refreshes.
         */
        public void setProducts(List<Product> products) {
            if (products != null) {
                this.products = products;
            }
            notifyDataSetChanged();
        }

        /**
         * A null backing list is created first; a null argument adds nothing, so the notified
         * range is empty.
         */
        public void appendProducts(List<Product> products) {
            int oldSize = getItemCount();

            if (this.products == null) {
                this.products = new ArrayList<>();
            }
            if (products != null) {
                this.products.addAll(products);
            }
            // oldSize is taken before the add and includes the footer row, as getItemCount does.
            notifyItemRangeInserted(oldSize, getItemCount() - oldSize);
        }

        /**
         * Rebinds only the last row, which is the footer, so the label updates without rebinding
         * the products.
         */
        public void setLoadingMore(boolean hasMore) {
            this.hasMore = hasMore;
            // With no products there is no footer row to refresh.
            if (getItemCount() > 0) {
                notifyItemChanged(getItemCount() - 1);
            }
        }

        public ProductAdapter(Context context) {
            this.context = context;
            // The footer starts with the loading label until loadProducts reports a short page.
            hasMore = false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // The item type gets a product cell and the footer type gets the tail label layout.
            switch (viewType) {
                case TYPE_ITEM:
                    View view = LayoutInflater.from(context).inflate(R.layout.nuc_pc_layout_point_product_item, parent, false);
                    holder = new ProductViewHolder(view);
                    break;
                case TYPE_FOOTER:
                    View footer = LayoutInflater.from(context).inflate(R.layout.nuc_pc_layout_point_footer_tail, parent, false);
                    holder = new FooterViewHolder(footer);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Product positions index the list directly, because the footer comes after the last
            // product.
            if (holder instanceof ProductViewHolder) {
                ((ProductViewHolder) holder).bind(products.get(position));
            } else if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).bindLoadingState(hasMore);
            }
        }

        @Override
        public int getItemCount() {
            // one extra row for the footer
            return products == null || products.size() == 0 ? 0 : (products.size() + 1);
        }

        @Override
        public int getItemViewType(int position) {
            // Example: five products give a count of six, so position 5 is the footer and 0 to 4
            // are products.
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }


        class FooterViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            public FooterViewHolder(View itemView) {
                super(itemView);
                // The footer layout's root view is itself the TextView.
                label = (TextView) itemView;
            }

            /**
             * Labels follow the hasMore flag: true shows no-more-results and false shows loading.
             */
            void bindLoadingState(boolean hasMore) {
                if (hasMore) {
                    label.setText(R.string.nuc_pc_label_no_more_result);
                } else {
                    label.setText(R.string.nuc_pc_label_loading);
                }
            }
        }

        class ProductViewHolder extends RecyclerView.ViewHolder {
            ImageView productImage;
            TextView titleText;
            TextView pointsText;
            TextView priceText;

            /**
             * Set by bind so the click listener, created once per holder, always opens the product
             * currently shown.
             */
            Product product;

            public ProductViewHolder(View itemView) {
                super(itemView);

                productImage = (ImageView) itemView.findViewById(R.id.iv);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
                pointsText = (TextView) itemView.findViewById(R.id.tv_points);
                priceText = (TextView) itemView.findViewById(R.id.tv_price);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event carries the row's current adapter position as text.
                        AnalyticsTracker.trackEvent(context, "PointsCentreHome-GiftPosition", "" + getAdapterPosition());
                        ActivityPointCentreProductDetails.start(context, product.getId());
                    }
                });
            }

            /**
             * Only the first variant is used for points, price and image.
             */
            void bind(Product product) {
                this.product = product;
                // When the first variant is null, the row's views are left as they were.
                if (product.getVariants().get(0) == null) {
                    return;
                }
                titleText.setText(product.getTitle());
                // The cost is turned into text by concatenating it with an empty string.
                pointsText.setText(product.getVariants().get(0).getCost() + "");
                priceText.setText(PriceFormatter.formatPrice(product.getVariants().get(0)));

                // Without images, no image request is made for this row.
                if (product.getVariants().get(0).getImgs() == null || product.getVariants().get(0).getImgs().isEmpty()) {
                    return;
                }

                // Loads the first image's URL, using the same square drawable as both placeholder
                // and error image.
                ImageRequest.with(ActivityPointCentre.ProductAdapter.this.context)
                        .url(product.getVariants().get(0).getImgs().get(0).getUrl())
                        .transform(new Transformation[]{new PlaceholderTransformation()})
                        .transition(new DefaultRequestListener())
                        .error(R.drawable.nb_placeholder_square_720p)
                        .placeholder(R.drawable.nb_placeholder_square_720p)
                        .into(productImage);
            }
        }
    }
}
