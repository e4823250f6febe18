/*
 * Shows the user's point records as a paged list, plus a popup of points rules. Records arrive 20
 * at a time through PointCenterApi, keyed by how many are already loaded. onCreate fetches the
 * first page, and a scroll listener fetches later ones, with the loading and noMoreRecords flags
 * keeping requests from overlapping or running past the end. Help sections are fetched once into
 * helpSections and read only when the rules link is tapped, where each section becomes a styled
 * text row in a full-screen popup. An empty first page adds an inflated no-result view over the
 * list's container.
 */
package com.solnevel.android.usercenter.point.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.log.Logger;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.point.adapter.PointRecordAdapter;
import com.solnevel.android.restfulapi.usercenter.point.api.PointCenterApi;
import com.solnevel.android.restfulapi.usercenter.point.model.PointHelpSection;
import com.solnevel.android.restfulapi.usercenter.point.model.UserPointRecord;
import com.solnevel.android.util.LocaleUtils;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityPointCentrePointsCollected extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;

    FrameLayout container;

    PointCenterApi api;
    LinearLayoutManager layoutManager;
    PointRecordAdapter adapter;
    private View noResultView;
    private LayoutInflater inflater;

    /**
     * Offset sent with each page request. It grows by each page's size and is never reset, so it
     * also tells whether anything has been shown yet.
     */
    private int loadedCount;

    /**
     * Starts as an empty list so the rules popup can open before help arrives; loadHelp replaces
     * it only with a non-null result.
     */
    List<PointHelpSection> helpSections = new ArrayList<>();
    /**
     * Set once a page comes back null or shorter than 20; after that, scrolling requests nothing
     * more.
     */
    private boolean noMoreRecords = false;
    /**
     * Stops the scroll listener from issuing a second request while one is in flight. It is set
     * before a scroll-driven load and cleared by a non-null page or an error.
     */
    private boolean loading = false;

    /**
     * Launches the screen; it takes no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityPointCentrePointsCollected.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_pc_activity_point_centre_points_collected);

        this.recyclerView = (RecyclerView) findViewById(R.id.rv_points_collected);
        this.container = (FrameLayout) findViewById(R.id.fl);

        findViewById(R.id.tv_rules).setOnClickListener(this);
        AnalyticsTracker.trackScreen(this, "PointsCentrePointsCollected");

        this.api = ApiClient.create(PointCenterApi.class);

        adapter = new PointRecordAdapter(this);
        inflater = LayoutInflater.from(this);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A zero dy is skipped, so only actual vertical scrolling can trigger a page.
                if (dy != 0 && !noMoreRecords && !loading) {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int visibleCount = layoutManager.getChildCount();
                    int lastLoadThreshold = 5;
                    // Counts the items below the last visible one. For example, 40 items with the
                    // first visible at 30 and 8 on screen leaves 2, which is under 5 and starts
                    // the next page.
                    int remaining = adapter.getItemCount() - first - visibleCount;
                    // load the next page shortly before the end of the list is reached
                    if (remaining < lastLoadThreshold) {
                        loading = true;
                        loadRecords();
                    }
                }
            }
        });
        // The first page and the help text are requested together; neither waits for the other.
        loadRecords();
        loadHelp();
    }

    private void loadRecords() {
        showLoading();
        // Page size; the success handler compares each result against the same 20 to detect the
        // last page.
        int count = 20;
        unSubscribeOnStop(api.getRecords(count, loadedCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<UserPointRecord>>() {
                    @Override public void call(List<UserPointRecord> records) {
                        hideLoading();
                        // A short page, such as 13 records, or a null list marks the end. A final
                        // page of exactly 20 still allows one more request, which must come back
                        // short to end paging.
                        noMoreRecords = (records == null || records.size() < 20);
                        if (records != null) {
                            loadedCount += records.size();
                            loading = false;
                            adapter.addRecords(records, noMoreRecords);
                            // loadedCount is still 0 here only when the first page was empty, in
                            // which case the adapter is set again instead of just notified.
                            if (loadedCount == 0) {
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // The empty state shows only for an empty or null first page; an empty
                        // later page keeps the list and removes the placeholder.
                        if ((records == null || records.isEmpty()) && (noMoreRecords && loadedCount == 0)) {
                            showNoResult();
                        } else {
                            hideNoResult();
                        }
                    }
                }, new Action1<Throwable>() {
                    // On failure the shown records are kept and loading is released, so a later
                    // scroll may request again.
                    @Override public void call(Throwable throwable) {
                        hideLoading();
                        loading = false;
                        // With nothing loaded yet, the adapter is emptied and redrawn; rows from
                        // earlier pages are left in place.
                        if (loadedCount == 0) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                        Logger.log(throwable.getMessage());
                    }
                }));
    }

    private void showNoResult() {
        // Inflated at most once per showing; the null check stops a second copy being stacked into
        // the container.
        if (noResultView == null) {
            noResultView = inflater.inflate(R.layout.nuc_pc_layout_points_record_no_result, null);
            container.addView(noResultView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void hideNoResult() {
        if (noResultView != null) {
            // Removing the view and dropping the reference means the next showNoResult inflates a
            // fresh view.
            container.removeView(noResultView);
            noResultView = null;
        }
    }

    @Override public void onClick(View view) {
        if (view.getId() == R.id.tv_rules) {
            showRules();
        }
    }

    /**
     * Records the tap, then shows whatever help sections have arrived so far, which may still be
     * the initial empty list.
     */
    public void showRules() {
        AnalyticsTracker.trackClick(this, "PointsCentrePointsCollected-Rules");
        showRulesPopup(helpSections);
    }

    /**
     * Set to null when the close view dismisses it, so a later tap builds a new popup.
     */
    private PopupWindow rulesPopup;
    /**
     * Touch state shared across the close view's events: the y position at ACTION_DOWN and whether
     * the gesture has moved far enough to count as scrolling.
     */
    private float touchStartY;
    private boolean touchScrolling = false;

    /**
     * The popup is created only when none is showing, so the next call builds one around the newly
     * inflated view.
     */
    private void showRulesPopup(List<PointHelpSection> helpSections) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // A new rules view is inflated on every call, so rows are never appended twice to the same
        // layout.
        View rulesView = inflater.inflate(R.layout.nuc_pc_layout_point_centre_rules, null);

        if (rulesPopup == null || !rulesPopup.isShowing()) {
            rulesPopup = new PopupWindow(rulesView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            rulesPopup.setAnimationStyle(R.style.nuc_pc_tip_popwindow_anim_style);
            rulesPopup.setContentView(rulesView);
        }

        LinearLayout linearLayout = (LinearLayout) rulesView.findViewById(R.id.ll_text);
        View closeView = rulesView.findViewById(R.id.view_close);

        if (helpSections != null) {
            for (int i = 0; i < helpSections.size(); i++) {
                PointHelpSection section = helpSections.get(i);
                // Sections missing a type or text are skipped. Type 1 becomes a 16sp heading, type
                // 2 a 14sp body line, and any other type adds nothing.
                if (section.getType() != null && section.getText() != null) {
                    switch (section.getType()) {
                        case 1:
                            final String point_title = section.getText();
                            TextView title = new TextView(this);
                            title.setText(point_title);
                            title.setTextSize(16);
                            title.setPadding(0, 24, 0, 10);
                            title.setTypeface(TypefaceProvider.getRegularTypeface(this));
                            linearLayout.addView(title);
                            break;
                        case 2:
                            final String point_rule = section.getText();
                            TextView rule = new TextView(this);
                            rule.setText(point_rule);
                            rule.setTextSize(14);
                            rule.setLineSpacing(5f, 1f);
                            rule.setPadding(0, 0, 0, 5);
                            rule.setTypeface(TypefaceProvider.getLightTypeface(this));
                            linearLayout.addView(rule);
                            break;
                        default:
                            break;
                    }
                }
            }

            closeView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    // the cases fall through on purpose: down records the start, then runs the move and up checks
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchStartY = event.getY();
                        case MotionEvent.ACTION_MOVE:
                            int dy = (int) (event.getY() - touchStartY);
                            // Movement under 20 pixels counts as a tap, and returning true keeps
                            // the events coming. Beyond 20 it is treated as scrolling and passed
                            // on, so the later up event does not close the popup.
                            if (Math.abs(dy) < 20) {
                                touchScrolling = false;
                                return true;
                            } else if (Math.abs(dy) > 20) {
                                touchScrolling = true;
                                return false;
                            }
                        case MotionEvent.ACTION_UP:
                            // Dismissing also sets rulesPopup to null, so the next showRules
                            // constructs a new popup.
                            if (!touchScrolling && rulesPopup != null && rulesPopup.isShowing()) {
                                rulesPopup.dismiss();
                                rulesPopup = null;
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            // Anchored to the decor view so the popup centres over the whole window.
            View parent = getWindow().getDecorView();
            rulesPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    private void loadHelp() {
        // Any locale that is not Chinese gets the English help.
        final String language = (LocaleUtils.isChineseLanguage(this)) ? "zh" : "en";
        unSubscribeOnStop(api.getHelp(language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PointHelpSection>>() {
                    @Override public void call(List<PointHelpSection> helpSections) {
                        // A null result keeps the earlier sections, which on first load is the
                        // initial empty list; failures are only logged.
                        if (helpSections != null) {
                            ActivityPointCentrePointsCollected.this.helpSections = helpSections;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        Logger.log(throwable.getMessage());
                    }
                }));
    }
}
