/*
 * Lists the auto-repost schedules passed in through the launching intent, lets the user delete
 * them in edit mode, and asks the server whether a new one may be added before opening the create
 * screen. onCreate reads the list, builds the views and then picks the state: a non-empty list
 * shows content state 0, otherwise the empty state 2 with the edit button hidden. Both network
 * calls run on the io scheduler, deliver on the main thread and are handed to
 * unSubscribeOnDestroy. Results for request code 1, which the create launch uses, add an item to
 * the shared adapter, and results for request code 2 update one.
 */
package com.solnevel.property.pro.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.profile.adapter.RepostScheduleAdapter;
import com.solnevel.property.pro.profile.api.ProfileApi;
import com.solnevel.property.pro.profile.model.RepostPreviewResult;
import com.solnevel.property.pro.profile.model.RepostSchedule;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AutoRepostActivity extends BaseActivity implements View.OnClickListener, RepostScheduleAdapter.OnDeleteListener {

    private MultiStateView stateView;
    private RecyclerView recyclerView;
    private TextView editButton;
    private RepostScheduleAdapter adapter;
    /**
     * Stays null when the intent carries no list; updateViewState treats null the same as an empty
     * list.
     */
    private List<RepostSchedule> schedules;
    private TextView newButton;

    /**
     * The cast requires an ArrayList, and any other List type throws ClassCastException here. The
     * extra key must match the one loadSchedules reads.
     */
    public static void start(Context context, List<RepostSchedule> schedules) {
        Intent intent = new Intent(context, AutoRepostActivity.class);
        intent.putExtra("intent_key_repost_schedule_list", (ArrayList<RepostSchedule>) schedules);
        context.startActivity(intent);
    }

    /**
     * Order matters: the schedules must be loaded and the views found before updateViewState reads
     * both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_repost);
        loadSchedules(getIntent());
        initViews();
        updateViewState();
    }

    @SuppressWarnings("unchecked")
    private void loadSchedules(Intent intent) {
        if (intent != null) {
            this.schedules = (ArrayList<RepostSchedule>) intent.getSerializableExtra("intent_key_repost_schedule_list");
        }
    }

    private void initViews() {
        this.stateView = (MultiStateView) findViewById(R.id.multi_state_view);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_auto_repost);
        this.editButton = (TextView) findViewById(R.id.tv_edit);
        this.newButton = (TextView) findViewById(R.id.btn_new_auto_repost);
        EmptyView emptyView = new EmptyView(this);
        emptyView.setStatusText(R.string.hint_no_auto_repost);
        // state 2 shows the empty view, state 0 the content
        this.stateView.setViewForState(emptyView, 2);

        this.editButton.setOnClickListener(this);
        this.newButton.setOnClickListener(this);

        // Puts the divider_normal_8dp drawable between the rows of the vertical list.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider_normal_8dp);
        itemDecoration.setDrawable(divider);
        this.recyclerView.addItemDecoration(itemDecoration);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Three schedules select state 0, create the adapter on the first call (or pass the list to
     * the existing one) and show Edit. A null or empty list selects state 2 and hides Edit, so the
     * edit mode can't be entered.
     */
    private void updateViewState() {
        if (this.schedules != null && this.schedules.size() > 0) {
            this.stateView.setViewState(0);
            if (adapter == null) {
                setupAdapter();
            } else {
                this.adapter.setSchedules(this.schedules);
            }
            this.editButton.setVisibility(View.VISIBLE);
        } else {
            this.stateView.setViewState(2);
            this.editButton.setVisibility(View.GONE);
        }
    }

    private void setupAdapter() {
        this.adapter = new RepostScheduleAdapter(this, this.schedules);
        this.adapter.setOnDeleteListener(this);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * The edit click is tracked only when entering edit mode, while the button is not yet
     * selected; leaving edit mode is not tracked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                if (!this.editButton.isSelected()) {
                    AnalyticsTracker.trackClick("AutoRepostList-Edit");
                }
                toggleEditMode();
                break;

            case R.id.btn_new_auto_repost:
                checkRepostLimit();
                AnalyticsTracker.trackClick("AutoRepostList-Create");
                break;
        }
    }

    /**
     * Blocks with a loading indicator until the check returns. A missing status becomes -1. Status
     * 1 opens the create screen with request code 1, and status 5 shows a dialog with the active
     * limit, 20 when maxActive is missing. Any other status only hides the loading indicator. A
     * failed request hides it and shows a network error toast.
     */
    private void checkRepostLimit() {
        showLoading(false, null);
        Subscription subscribe = ApiClient.create(ProfileApi.class).checkAddRepost()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RepostPreviewResult>() {
                    @Override
                    public void call(RepostPreviewResult result) {
                        handleResult(result);
                    }

                    public void handleResult(RepostPreviewResult result) {
                        hideLoading(null);
                        if (result == null) {
                            throw new RuntimeException("The data is invalid !");
                        }
                        int status = result.getStatus() != null ?
                                result.getStatus() : -1;
                        if (status == 1) {
                            CreateScheduleActivity.startCreate(AutoRepostActivity.this, 1);
                        } else if (status == 5) {
                            int limit = result.getMaxActive() != null ?
                                    result.getMaxActive() : 20;
                            String msg = getString(R.string.msg_auto_repost_exceed_the_limit, limit);
                            DialogHelper.showConfirm(
                                    AutoRepostActivity.this,
                                    false,
                                    null,
                                    msg,
                                    getString(R.string.nr_label_ok),
                                    null,
                                    null,
                                    null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        hideLoading(null);
                        CommonUtils.showToast(AutoRepostActivity.this, getString(R.string.msg_network_error));
                    }
                });
        this.unSubscribeOnDestroy(subscribe);
    }

    /**
     * The edit button's selected flag is the edit-mode state. Each call flips it, swaps the label
     * between Done and Edit, and hides the new button while editing. With no adapter there are no
     * rows to edit, so the call does nothing.
     */
    private void toggleEditMode() {
        if (this.adapter == null) {
            return;
        }
        if (!editButton.isSelected()) {
            editButton.setText(R.string.label_done);
            this.adapter.setEditMode(true);
            editButton.setSelected(true);
            this.newButton.setVisibility(View.GONE);
        } else {
            editButton.setText(R.string.label_edit);
            this.adapter.setEditMode(false);
            editButton.setSelected(false);
            this.newButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The position is captured when the delete is requested and removed from the adapter only
     * after the server succeeds; on failure the row stays and a toast is shown. When the last row
     * goes, the screen switches to the empty state and calls toggleEditMode, which from edit mode
     * restores the Edit label and shows the new button again.
     */
    @Override
    public void onDelete(final int repostId, final int position) {
        showLoading(false, null);
        Subscription subscribe = ApiClient.create(ProfileApi.class).deleteRepost(repostId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        handleDeleteSuccess(aVoid);
                    }

                    public void handleDeleteSuccess(Void aVoid) {
                        hideLoading(null);
                        adapter.removeItem(position);
                        if (adapter.getItemCount() == 0) {
                            stateView.setViewState(2);
                            editButton.setVisibility(View.GONE);
                            toggleEditMode();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        hideLoading(null);
                        CommonUtils.showToast(AutoRepostActivity.this, getString(R.string.msg_network_error));
                    }
                });
        this.unSubscribeOnDestroy(subscribe);
    }

    /**
     * A create result may arrive when the screen started empty, so the adapter is built on demand
     * before the new schedule is added. The list then scrolls to position 0, and the empty state
     * switches to content with Edit visible. A request 2 result uses the adapter directly, so it
     * relies on the adapter already existing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                if (this.adapter == null) {
                    setupAdapter();
                }
                RepostSchedule schedule = (RepostSchedule) data.getSerializableExtra("intent_key_repost_schedule");
                this.adapter.addItem(schedule);
                this.recyclerView.smoothScrollToPosition(0);

                if (stateView.getViewState() == 2) {
                    this.editButton.setVisibility(View.VISIBLE);
                    this.stateView.setViewState(0);
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                RepostSchedule schedule = (RepostSchedule) data.getSerializableExtra("intent_key_repost_schedule");
                this.adapter.updateItem(schedule);
            }
        }
    }
}
