/*
 * Hosts one of four property list child fragments, picked from a header drop-down, and runs a
 * listing sync with the server that it starts, polls and reports on. The creating code passes the
 * tab, property status and a sync flag as arguments. onCreateView reads them, builds the
 * drop-down, shows the matching child and then either starts a sync or asks the server for the
 * current sync state. A sync goes from preSyncListing, which checks the fetched AgentGuru, to
 * syncListing. After that, getSyncStatusRunnable polls getSyncStatus every 10 seconds through
 * handleSyncResult until syncFinished or syncFinishedWithoutToast ends it. The flags isSyncing,
 * isGettingSyncStatus, needSync and notShowSyncTipsWhenStart, together with mTaskId, are shared by
 * these paths and decide which UI and which request is used.
 */
package com.solnevel.property.pro.list.fragment;

import android.animation.ObjectAnimator;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.uikit.GuidePopupWindow;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.AppPreferences;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.api.ListApi;
import com.solnevel.property.pro.list.model.AgentGuru;
import com.solnevel.property.pro.list.model.AgentSyncResult;
import com.solnevel.property.pro.list.model.AgentSyncStatus;
import com.solnevel.property.pro.main.fragment.BaseFragment;
import com.solnevel.property.pro.main.helper.GuruDialogHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PropertiesFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Preference key that marks the auto repost dialog as shown; showAutoRepostDialog writes it
     * before showing the dialog.
     */
    private static final String CACHE_KEY_SHOW_AUTO_REPOST_DIALOG = "cache_key_show_auto_repost_dialog";

    /**
     * Packs the arguments that handleBundle reads back in onCreateView: the tab (1 to 4 as handled
     * by updateTabState), the property status passed on to the child list, and whether a sync
     * should start as soon as the view is created.
     */
    public static PropertiesFragment getInstance(int currentTab, int propertyStatus, boolean posted) {
        PropertiesFragment propertiesFragment = new PropertiesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("intent_key_listings_business_type", currentTab);
        bundle.putInt("intent_key_property_status", propertyStatus);
        bundle.putBoolean(EXTRA_LISTING_TO_SYNC, posted);
        propertiesFragment.setArguments(bundle);
        return propertiesFragment;
    }

    private ImageView icClose;
    private FrameLayout flHead;
    private ImageView btnSyncIdel;
    /**
     * After any updateSyncStatus call, exactly one of btnSyncIdel and btnSyncing is visible, and
     * only the idle one has a click listener, so a tap cannot start a second sync while one runs.
     */
    private ImageView btnSyncing;
    private LinearLayout llChoice;
    private TextView tvChoice;
    private ImageView ivChoiceArrow;
    private FrameLayout mFlShadow;

    /**
     * Selected tab: updateTabState and loadEachFragmentCountInfo map 1 to residential rental, 2 to
     * residential sale, 3 to commercial rental and 4 to commercial sale. These defaults hold only
     * when no arguments bundle is set.
     */
    private int mCurrentTab = 1;
    private int mPropertyStatus = 1;
    /**
     * Set from the arguments and cleared at the end of onCreateView. As a result, only the first
     * updateTabState forwards true to a child, and the idle guide popup is held back only during
     * creation.
     */
    private boolean needSync;
    /**
     * True from the moment a sync request is sent until a result or a poll ends it.
     * onHiddenChanged reads it so it does not reset the button or start a status query in the
     * middle of a sync.
     */
    private boolean isSyncing;
    /**
     * True while a getSyncStatus request is in flight; handleSyncResult and both error handlers
     * clear it.
     */
    private boolean isGettingSyncStatus;
    /**
     * When true, updateSyncStatus shows neither first-run guide popup. It is set only on the start
     * path without a sync, and is cleared by updateTabState, preSyncListing and the sync start
     * path.
     */
    private boolean notShowSyncTipsWhenStart;
    private ObjectAnimator syncAnimator;
    private GuidePopupWindow mGuidePopupWindow;
    /**
     * Main-thread handler used only to post and remove getSyncStatusRunnable. Both calls must use
     * the same runnable instance, or removeCallbacks will not find the pending poll.
     */
    private Handler mHandler = new Handler();
    private Toast mSnackbarToast;
    public static final String EXTRA_LISTING_TO_SYNC = "extra_listing_to_sync";
    /**
     * Task id of the current sync, or -1 when none is known. getSyncStatus uses the request
     * without an id for -1. syncFinished and syncFinishedWithoutToast reset it to -1.
     */
    private int mTaskId = -1;

    /**
     * One polling step: each run queries the status with error toasts on. handleSyncResult posts
     * it again after 10 seconds for as long as the status is not a final code.
     */
    private Runnable getSyncStatusRunnable = new Runnable() {
        @Override
        public void run() {
            getSyncStatus(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // Order matters here. The views must exist before the bundle is applied, and the drop-down
        // rows must exist before updateTabState runs, because its count listener writes into those
        // rows.
        initViews(view);
        handleBundle(getArguments());
        initChoicePopupWindow();
        initView();

        // 是否同步Listing
        if (needSync) {
            // updateTabState has just cleared this flag, so it is set here, after tab setup. On
            // this path updateSyncStatus(false) still sees needSync as true and therefore skips
            // the idle guide popup. The loading indicator stays until syncListing gets a response.
            notShowSyncTipsWhenStart = false;
            updateSyncStatus(false);
            showLoading(false, null);
            syncListing();
        } else {
            // Without a sync, both guide popups are suppressed for this start.
            // getSyncStatus(false) asks the server whether a sync is running and turns the button
            // to syncing for codes 0 and 1. Because that answer arrives later,
            // updateSyncStatus(false) sets the idle button right away.
            notShowSyncTipsWhenStart = true;
            getSyncStatus(false);
            updateSyncStatus(false);
        }

        // Cleared so that later tab switches and updateSyncStatus calls behave as if no sync had
        // been requested at start.
        needSync = false;
        return view;
    }

    private void initViews(View view) {
        icClose = (ImageView) view.findViewById(R.id.ic_close);
        flHead = (FrameLayout) view.findViewById(R.id.fl_head);
        btnSyncIdel = (ImageView) view.findViewById(R.id.ic_sync_idel);
        btnSyncing = (ImageView) view.findViewById(R.id.ic_syncing);
        llChoice = (LinearLayout) view.findViewById(R.id.ll_choice);
        tvChoice = (TextView) view.findViewById(R.id.tv_choice);
        ivChoiceArrow = (ImageView) view.findViewById(R.id.iv_choice_arrow);
        mFlShadow = (FrameLayout) view.findViewById(R.id.fl_shadow);

        view.findViewById(R.id.ic_sync_idel).setOnClickListener(this);
        llChoice.setOnClickListener(this);
        icClose.setOnClickListener(this);
    }

    private void handleBundle(Bundle bundle) {
        if (bundle != null) {
            // A missing key reads as 0 or false. A tab of 0 matches none of the branches in
            // updateTabState or loadEachFragmentCountInfo.
            mCurrentTab = bundle.getInt("intent_key_listings_business_type");
            mPropertyStatus = bundle.getInt("intent_key_property_status");
            needSync = bundle.getBoolean(EXTRA_LISTING_TO_SYNC);
        }
    }

    private void initView() {
        updateTabState(mCurrentTab, mPropertyStatus);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_sync_idel:
                AnalyticsTracker.trackClick("AgentAppListing-Sync");
                preSyncListing();
                break;
            case R.id.ic_close:
                finish();
                break;
            // Opens the drop-down under the header and shows the shadow overlay. The arrow turns
            // 180 degrees here, and dismissChoicePopupWindow turns it back.
            case R.id.ll_choice:
                mPopupWindow.showAsDropDown(llChoice);
                mFlShadow.setVisibility(View.VISIBLE);
                ivChoiceArrow.setRotation(180);
                break;
            // Each row closes the drop-down and switches tabs only when a different tab is picked,
            // and the property status is always reset to 1. Tapping the current tab just closes
            // the drop-down.
            case R.id.rl_residential_rental:
                dismissChoicePopupWindow();
                if (mCurrentTab != 1) {
                    updateTabState(1, 1);
                }
                break;
            case R.id.rl_residential_sale:
                dismissChoicePopupWindow();
                if (mCurrentTab != 2) {
                    updateTabState(2, 1);
                }
                break;
            case R.id.rl_commercial_rental:
                dismissChoicePopupWindow();
                if (mCurrentTab != 3) {
                    updateTabState(3, 1);
                }
                break;
            case R.id.rl_commercial_sale:
                dismissChoicePopupWindow();
                if (mCurrentTab != 4) {
                    updateTabState(4, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks only the child for the current tab to fetch its counts. The result comes back through
     * the OnCountsLoadedListener set in updateTabState and fills all four rows.
     */
    private void loadEachFragmentCountInfo() {
        switch (mCurrentTab) {
            case 1:
                mResidentialRentalsFragment.fetchCountInfo();
                break;
            case 2:
                mResidentialSalesFragment.fetchCountInfo();
                break;
            case 3:
                mCommercialRentalsFragment.fetchCountInfo();
                break;
            case 4:
                mCommercialSalesFragment.fetchCountInfo();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showAutoRepostDialog();
    }

    private PopupWindow mPopupWindow;
    private ImageView mIcResidentialRentalDot;
    private TextView mTvResidentialRentalCount;
    private ImageView mIcResidentialSaleDot;
    private TextView mTvResidentialSaleCount;
    private ImageView mIcCommercialRentalDot;
    private TextView mTvCommercialRentalCount;
    private ImageView mIcCommercialSaleDot;
    private TextView mTvCommercialSaleCount;

    /**
     * Built once and reused; the sizes -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
     * However the window closes, its dismiss listener resets the shadow and the arrow.
     */
    private void initChoicePopupWindow() {
        if (mPopupWindow == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_list_header_choice, null);
            view.findViewById(R.id.rl_residential_rental).setOnClickListener(this);
            view.findViewById(R.id.rl_residential_sale).setOnClickListener(this);
            view.findViewById(R.id.rl_commercial_rental).setOnClickListener(this);
            view.findViewById(R.id.rl_commercial_sale).setOnClickListener(this);
            mIcResidentialRentalDot = (ImageView) view.findViewById(R.id.iv_residential_rental_red_dot);
            mTvResidentialRentalCount = (TextView) view.findViewById(R.id.tv_residential_rental_count);
            mIcResidentialSaleDot = (ImageView) view.findViewById(R.id.iv_residential_sale_red_dot);
            mTvResidentialSaleCount = (TextView) view.findViewById(R.id.tv_residential_sale_count);
            mIcCommercialRentalDot = (ImageView) view.findViewById(R.id.iv_commercial_rental_red_dot);
            mTvCommercialRentalCount = (TextView) view.findViewById(R.id.tv_commercial_rental_count);
            mIcCommercialSaleDot = (ImageView) view.findViewById(R.id.iv_commercial_sale_red_dot);
            mTvCommercialSaleCount = (TextView) view.findViewById(R.id.tv_commercial_sale_count);
            mPopupWindow = new PopupWindow(view, -1, -2);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismissChoicePopupWindow();
                }
            });
        }
    }

    /**
     * The isShowing guard lets this run from the popup's own dismiss listener without dismissing
     * twice. The shadow and arrow are reset in every case.
     */
    private void dismissChoicePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mFlShadow.setVisibility(View.GONE);
        ivChoiceArrow.setRotation(0);
    }

    /**
     * The flag is written before the dialog appears, so the dialog shows at most once, even if it
     * is cancelled or the screen is left. OK opens main tab 4 through CommonUtils.openMainTab;
     * cancel does nothing.
     */
    private void showAutoRepostDialog() {
        if (AppPreferences.getBoolean(getContext(), CACHE_KEY_SHOW_AUTO_REPOST_DIALOG, false)) {
            return;
        }
        AppPreferences.put(getContext(), CACHE_KEY_SHOW_AUTO_REPOST_DIALOG, true);
        DialogHelper.showConfirm(getContext(),
                false,
                null,
                getString(R.string.msg_auto_repost_guide),
                getString(R.string.nr_label_ok),
                getString(R.string.label_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CommonUtils.openMainTab(getContext(), 4);
                    }
                },
                null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mResidentialRentalsFragment != null) {
                mResidentialRentalsFragment.dismissRepostHint();
            }
            if (mResidentialSalesFragment != null) {
                mResidentialSalesFragment.dismissRepostHint();
            }
            if (mCommercialRentalsFragment != null) {
                mCommercialRentalsFragment.dismissRepostHint();
            }
            if (mCommercialSalesFragment != null) {
                mCommercialSalesFragment.dismissRepostHint();
            }
            dismissPopupWindow();
            dismissChoicePopupWindow();
        } else {
            if (!isSyncing) {
                updateSyncStatus(false);
            }
            if (!isGettingSyncStatus && !isSyncing) {
                getSyncStatus(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeCallbacks(getSyncStatusRunnable);
        }
        cancelSnackbarToast();
        dismissPopupWindow();
        if (syncAnimator != null) {
            syncAnimator.cancel();
            syncAnimator = null;
        }
    }

    /**
     * Child list fragments are created the first time their tab is picked and kept for later
     * switches. Tabs never opened stay null, which is why onHiddenChanged checks each one.
     */
    private CommercialRentalListFragment mCommercialRentalsFragment;
    private CommercialSaleListFragment mCommercialSalesFragment;
    private RentalListFragment mResidentialRentalsFragment;
    private SaleListFragment mResidentialSalesFragment;

    /**
     * Creates the child for the tab, or calls selectTab with the status if the child already
     * exists. It then shows the child, sets the header label and requests counts. The listener is
     * set again on every call so the shown child reports its counts to updateCountInfo. A tab
     * outside 1 to 4 touches no child. Clearing notShowSyncTipsWhenStart lets later guide popups
     * show.
     */
    public void updateTabState(int currentTab, int propertyStatus) {
        mCurrentTab = currentTab;
        mPropertyStatus = propertyStatus;
        // The sync flag forwarded to the child is true only during onCreateView, before needSync
        // is cleared.
        boolean isNeedSync = needSync;
        notShowSyncTipsWhenStart = false;
        if (mCurrentTab == 1) {
            if (mResidentialRentalsFragment == null) {
                mResidentialRentalsFragment = RentalListFragment.newInstance(mPropertyStatus, isNeedSync);
            } else {
                mResidentialRentalsFragment.selectTab(mPropertyStatus, true, isNeedSync);
            }
            mResidentialRentalsFragment.setListener(new PropertyListFragment2.OnCountsLoadedListener() {
                @Override
                public void onCountsLoaded(HashMap<Integer, Pair<Integer, Integer>> counts) {
                    updateCountInfo(counts);
                }
            });
            CommonUtils.showFragment(getChildFragmentManager(), mResidentialRentalsFragment);
            tvChoice.setText(getString(R.string.label_residential_rental));
        } else if (mCurrentTab == 2) {
            if (mResidentialSalesFragment == null) {
                mResidentialSalesFragment = SaleListFragment.newInstance(mPropertyStatus, isNeedSync);
            } else {
                mResidentialSalesFragment.selectTab(mPropertyStatus, true, isNeedSync);
            }
            mResidentialSalesFragment.setListener(new PropertyListFragment2.OnCountsLoadedListener() {
                @Override
                public void onCountsLoaded(HashMap<Integer, Pair<Integer, Integer>> counts) {
                    updateCountInfo(counts);
                }
            });
            CommonUtils.showFragment(getChildFragmentManager(), mResidentialSalesFragment);
            tvChoice.setText(getString(R.string.label_residential_sale));
        } else if (mCurrentTab == 3) {
            if (mCommercialRentalsFragment == null) {
                mCommercialRentalsFragment = CommercialRentalListFragment.newInstance(mPropertyStatus, isNeedSync);
            } else {
                mCommercialRentalsFragment.selectTab(mPropertyStatus, true, isNeedSync);
            }
            mCommercialRentalsFragment.setListener(new PropertyListFragment2.OnCountsLoadedListener() {
                @Override
                public void onCountsLoaded(HashMap<Integer, Pair<Integer, Integer>> counts) {
                    updateCountInfo(counts);
                }
            });
            CommonUtils.showFragment(getChildFragmentManager(), mCommercialRentalsFragment);
            tvChoice.setText(getString(R.string.label_commercial_rental));
        } else if (mCurrentTab == 4) {
            if (mCommercialSalesFragment == null) {
                mCommercialSalesFragment = CommercialSaleListFragment.newInstance(mPropertyStatus, isNeedSync);
            } else {
                mCommercialSalesFragment.selectTab(mPropertyStatus, true, isNeedSync);
            }
            mCommercialSalesFragment.setListener(new PropertyListFragment2.OnCountsLoadedListener() {
                @Override
                public void onCountsLoaded(HashMap<Integer, Pair<Integer, Integer>> counts) {
                    updateCountInfo(counts);
                }
            });
            CommonUtils.showFragment(getChildFragmentManager(), mCommercialSalesFragment);
            tvChoice.setText(getString(R.string.label_commercial_sale));
        }
        // 更新Tab的Listing数量
        loadEachFragmentCountInfo();
    }

    /**
     * Checks the agent's AgentGuru before syncing. A null response just stops loading. A null
     * authorized flag, or a true one, syncs at once. A false flag hides loading and shows the guru
     * dialog, whose agree callback restarts loading and syncs. A network error hides loading and
     * shows a toast.
     */
    private void preSyncListing() {
        notShowSyncTipsWhenStart = false;
        showLoading(false, null);
        // The request runs on the io scheduler and both callbacks run on the main thread because
        // they update views. The subscription is handed to unSubscribeOnDestroy.
        unSubscribeOnDestroy(ApiClient.create(ListApi.class)
                .getAgentGuru()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AgentGuru>() {
                    @Override
                    public void call(AgentGuru agentGuru) {
                        if (agentGuru == null) {
                            hideLoading(null);
                            return;
                        }
                        if (agentGuru.getAuthorized() != null) {
                            if (agentGuru.getAuthorized()) {
                                syncListing();
                            } else {
                                hideLoading(null);
                                GuruDialogHelper.showGuruDialog(getContext(), agentGuru, new GuruDialogHelper.AgreementCallback() {
                                    @Override
                                    public void onAgree() {
                                        showLoading(false, null);
                                        syncListing();
                                    }
                                });
                            }
                        } else {
                            // 没有开启先知，直接发起同步
                            syncListing();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        hideLoading(null);
                        CommonUtils.showToast(getActivity(), getString(R.string.msg_network_error));
                    }
                }));
    }

    /**
     * Starts the server sync. isSyncing is set before the request so that onHiddenChanged neither
     * resets the UI nor queries the status while it is pending. A null result ends the attempt
     * silently. A non-null status means no sync started: codes 1 to 4 each show their own dialog,
     * and any other code shows nothing.
     */
    private void syncListing() {
        isSyncing = true;
        unSubscribeOnDestroy(ApiClient.create(ListApi.class)
                .agentSync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AgentSyncResult>() {
                    @Override
                    public void call(AgentSyncResult result) {
                        hideLoading(null);
                        if (result == null) {
                            isSyncing = false;
                            return;
                        }
                        // A task id, when present, is kept so that later polls use
                        // getSyncStatus(mTaskId) instead of the request without an id.
                        if (result.getTaskId() != null) {
                            mTaskId = result.getTaskId();
                        }
                        // A null status is the started case: the button turns to syncing and the
                        // first poll is posted 10 seconds later.
                        if (result.getStatus() == null) {
                            // 同步开始
                            updateSyncStatus(true);
                            // 同步中定期查询同步结果
                            mHandler.postDelayed(getSyncStatusRunnable, 10 * 1000);
                        } else {
                            isSyncing = false;
                            // 同步失败
                            switch (result.getStatus()) {
                                // Code 1 shows the msg_sync_in_progress dialog. Its OK button
                                // switches to the syncing UI and starts polling, so the app then
                                // follows that sync.
                                case 1:
                                    DialogHelper.showOk(
                                            getContext(),
                                            null,
                                            getContext().getResources().getString(R.string.msg_sync_in_progress),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    updateSyncStatus(true);
                                                    mHandler.postDelayed(getSyncStatusRunnable, 10 * 1000);
                                                }
                                            });
                                    break;
                                // Code 2 only shows a message. Codes 3 and 4 offer a call button
                                // that dials a fixed number through CommonUtils.callPhone; cancel
                                // does nothing.
                                case 2:
                                    DialogHelper.showTitledMessage(getContext(), getContext().getResources().getString(R.string.msg_sync_too_ofter));
                                    break;
                                case 3:
                                    DialogHelper.showConfirm(getContext(), false, null,
                                            getString(R.string.msg_sync_not_associated),
                                            getString(R.string.label_call),
                                            getString(R.string.label_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    CommonUtils.callPhone(getActivity(), "+65 60000000");
                                                }
                                            }, null);
                                    break;
                                case 4:
                                    DialogHelper.showConfirm(getContext(), false, null,
                                            getString(R.string.msg_sync_not_member),
                                            getString(R.string.label_call),
                                            getString(R.string.label_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    CommonUtils.callPhone(getActivity(), "+65 60000000");
                                                }
                                            }, null);
                                    break;
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a network error the button goes back to idle, and that call also
                        // clears isSyncing.
                        throwable.printStackTrace();
                        CommonUtils.showToast(getActivity(), getString(R.string.msg_network_error));
                        hideLoading(null);
                        updateSyncStatus(false);
                    }
                }));
    }

    /**
     * Switches the header between the idle and syncing icons and keeps isSyncing in step with
     * them. Each icon has its own first-run guide popup, recorded in preferences so it shows once.
     * Both popups are skipped while notShowSyncTipsWhenStart is set, and the idle one is also
     * skipped while needSync is set.
     */
    private void updateSyncStatus(boolean syncing) {
        if (syncing) {
            isSyncing = true;
            btnSyncIdel.setVisibility(View.GONE);
            btnSyncing.setVisibility(View.VISIBLE);
            // 首次进入同步提示
            boolean popupShown = AppPreferences.getBoolean(getContext(),
                    "key_agent_syncing_popup_shown",
                    false);
            if (!popupShown && !notShowSyncTipsWhenStart) {
                AppPreferences.put(getContext(), "key_agent_syncing_popup_shown", true);
                showPopupWindow(btnSyncing, true);
            }

            // The animator is built on first use: one full counter-clockwise turn (0 to -360
            // degrees) every 1000 ms at constant speed, repeating until cancelled. The isRunning
            // check stops a repeated call from restarting the spin.
            if (syncAnimator == null) {
                syncAnimator = ObjectAnimator.ofFloat(btnSyncing, "rotation", 0f, -360f);
                syncAnimator.setDuration(1000);
                syncAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                syncAnimator.setInterpolator(new LinearInterpolator());
                syncAnimator.setRepeatMode(ObjectAnimator.RESTART);
            }
            if (!syncAnimator.isRunning()) {
                syncAnimator.start();
            }
        } else {
            isSyncing = false;
            btnSyncIdel.setVisibility(View.VISIBLE);
            btnSyncing.setVisibility(View.GONE);
            // 首次进入同步提示
            boolean popupShown = AppPreferences.getBoolean(getContext(),
                    "key_agent_sync_idel_popup_shown",
                    false);
            if (!popupShown && !needSync && !notShowSyncTipsWhenStart) {
                AppPreferences.put(getContext(), "key_agent_sync_idel_popup_shown", true);
                showPopupWindow(btnSyncIdel, false);
            }

            // The animator is dropped after being cancelled, so the next syncing state builds a
            // new one.
            if (syncAnimator != null && syncAnimator.isRunning()) {
                syncAnimator.cancel();
                syncAnimator = null;
            }
        }
    }

    /**
     * 获取同步任务状态
     *
     * @param showErrorToast 同步失败后是否需要提示
     */
    private void getSyncStatus(final boolean showErrorToast) {
        // Raised before either request is sent so that onHiddenChanged does not send a second
        // query meanwhile.
        isGettingSyncStatus = true;
        // Without a task id, codes 0 and 1 turn the button to syncing before handleSyncResult
        // runs, and handleSyncResult then posts the next poll for those codes. In this branch
        // showErrorToast decides the toasts. With a task id, toasts are always on, whatever the
        // argument. For example, opening the screen while the server reports 1 shows the syncing
        // icon and polls every 10 seconds until a code 2, 3 or 4 arrives.
        unSubscribeOnDestroy((mTaskId == -1 ? ApiClient.create(ListApi.class)
                .getSyncStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AgentSyncStatus>() {
                    @Override
                    public void call(AgentSyncStatus status) {
                        if (status.getStatus() != null
                                && (status.getStatus() == 0
                                || status.getStatus() == 1)) {
                            updateSyncStatus(true);
                        }
                        handleSyncResult(status, showErrorToast);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        isGettingSyncStatus = false;
                        syncFinishedWithoutToast();
                        if (showErrorToast) {
                            CommonUtils.showToast(getActivity(), getString(R.string.msg_network_error));
                        }
                    }
                }) : ApiClient.create(ListApi.class)
                .getSyncStatus(mTaskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AgentSyncStatus>() {
                    @Override
                    public void call(AgentSyncStatus status) {
                        handleSyncResult(status, true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        isGettingSyncStatus = false;
                        syncFinishedWithoutToast();
                        CommonUtils.showToast(getActivity(), getString(R.string.msg_network_error));
                    }
                })));
    }

    /**
     * Codes 2 and 3 end as failure and code 4 as success. Any other code, 0 and 1 included, posts
     * the next poll after 10 seconds. A null status or a null code also ends as failure. showToast
     * chooses between syncFinished, which may show the result toast, and syncFinishedWithoutToast,
     * which only resets state.
     */
    private void handleSyncResult(AgentSyncStatus status, boolean showToast) {
        isGettingSyncStatus = false;
        if (status != null && status.getStatus() != null) {
            switch (status.getStatus()) {
                case 2:
                case 3:
                    // 同步失败
                    if (showToast) {
                        syncFinished(false);
                    } else {
                        syncFinishedWithoutToast();
                    }
                    break;
                case 4:
                    // 同步成功
                    if (showToast) {
                        syncFinished(true);
                    } else {
                        syncFinishedWithoutToast();
                    }
                    break;
                default:
                    mHandler.postDelayed(getSyncStatusRunnable, 10 * 1000);
                    break;
            }
        } else {
            // 状态异常
            if (showToast) {
                syncFinished(false);
            } else {
                syncFinishedWithoutToast();
            }
        }
    }

    /**
     * Stops polling, forgets the task and returns to idle before deciding on the toast. The state
     * is therefore reset even when the app is in the background and no toast is shown.
     */
    private void syncFinished(boolean synceSuccess) {
        mHandler.removeCallbacks(getSyncStatusRunnable);
        mTaskId = -1;

        updateSyncStatus(false);

        if (!CommonUtils.isAppInForeground(getContext())) {
            return;
        }

        // Success uses style 1 (green background) in showSnackbarToast, and failure uses style 2
        // (red background).
        if (synceSuccess) {
            // 提示用户同步成功
            showSnackbarToast(R.drawable.nb_success_toast,
                    getString(R.string.msg_sync_success),
                    1);
        } else {
            // 提示用户同步失败
            showSnackbarToast(R.drawable.nb_warning_toast,
                    getString(R.string.msg_sync_failed),
                    2);
        }
    }

    /**
     * Does the same reset as syncFinished, for cases where no result toast is wanted, such as a
     * failed poll or a quiet query at start-up.
     */
    private void syncFinishedWithoutToast() {
        mHandler.removeCallbacks(getSyncStatusRunnable);
        mTaskId = -1;

        updateSyncStatus(false);
    }

    /**
     * Replaces any existing guide popup with a right-aligned one for the given icon, showing
     * msg_popup_syncing or msg_popup_sync_idel.
     */
    private void showPopupWindow(final View anchor, boolean isSyncing) {
        dismissPopupWindow();
        mGuidePopupWindow = new GuidePopupWindow(getContext(),
                isSyncing ? R.string.msg_popup_syncing : R.string.msg_popup_sync_idel,
                2);
        mGuidePopupWindow.setGravity(Gravity.RIGHT);
        // Showing is posted to the anchor so it runs on a later pass of the main thread, after
        // pending layout work, rather than inside the current call. The content padding is then
        // set to 7 dp top and 6 dp right.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                mGuidePopupWindow.showAsDropDown(anchor, 0, 0);
                mGuidePopupWindow.setContentPadding(0,
                        DisplayUtil.dpToPx(getContext(), 7),
                        DisplayUtil.dpToPx(getContext(), 6),
                        0);
            }
        });

    }

    /**
     * Only a popup that is showing is dismissed and cleared. One that was created but is not yet
     * showing stays referenced until the next showPopupWindow replaces it.
     */
    private void dismissPopupWindow() {
        if (mGuidePopupWindow != null && mGuidePopupWindow.isShowing()) {
            mGuidePopupWindow.dismiss();
            mGuidePopupWindow = null;
        }
    }

    /**
     * One Toast object is reused across calls, but a new view is inflated every time. Style 1 sets
     * a green background, 2 red and 3 the primary text colour. Any other value keeps the layout's
     * own background.
     */
    private void showSnackbarToast(int iconId, String content, int style) {
        if (mSnackbarToast == null) {
            mSnackbarToast = new Toast(getContext());
        }
        View view = LayoutInflater
                .from(getContext()).inflate(R.layout.nb_layout_snackbar, null);
        ImageView ivSnackbar = (ImageView) view.findViewById(R.id.snackbar_image);
        ImageView ivCancel = (ImageView) view.findViewById(R.id.snackbar_cancel);
        TextView tvContent = (TextView) view.findViewById(R.id.snackbar_content);
        ivSnackbar.setBackgroundResource(iconId);
        switch (style) {
            case 1:
                view.setBackgroundResource(R.color.nr_green_secondary);
                break;
            case 2:
                view.setBackgroundResource(R.color.nr_red_secondary);
                break;
            case 3:
                view.setBackgroundResource(R.color.nr_text_primary);
                break;
        }
        tvContent.setText(content);
        // The close icon cancels the shared toast instead of waiting for it to time out.
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSnackbarToast.cancel();
            }
        });
        mSnackbarToast.setView(view);
        mSnackbarToast.setGravity(Gravity.BOTTOM, 0, 0);
        mSnackbarToast.setMargin(0, 0);
        // Reaches into the Toast's private mTN.mParams to set a custom window animation, full
        // width, a 60 dp height and touch input. If either field is not found, the exception is only printed
        // and the toast shows with the default layout.
        try {
            Field field = mSnackbarToast.getClass().getDeclaredField("mTN");
            field.setAccessible(true);
            Object mTN = field.get(mSnackbarToast);
            field = mTN.getClass().getDeclaredField("mParams");
            field.setAccessible(true);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) field.get(mTN);
            params.windowAnimations = R.style.CustomToastAnim;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = DisplayUtil.dpToPx(getContext(), 60);
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mSnackbarToast.show();
    }

    private void cancelSnackbarToast() {
        if (mSnackbarToast != null) {
            mSnackbarToast.cancel();
        }
    }

    /**
     * Fills all four drop-down rows from one map keyed 1 to 4, matching the tab numbers, and
     * expects all four keys to be present. In each pair, first is shown as the count and a second
     * above zero shows the dot. For example, (12, 3) shows 12 with the dot, and (5, 0) shows 5
     * without it.
     */
    private void updateCountInfo(HashMap<Integer, Pair<Integer, Integer>> counts) {
        Pair<Integer, Integer> residential_rental = counts.get(1);
        mTvResidentialRentalCount.setVisibility(View.VISIBLE);
        mTvResidentialRentalCount.setText(String.valueOf(residential_rental.first));
        if (residential_rental.second > 0) {
            mIcResidentialRentalDot.setVisibility(View.VISIBLE);
        } else {
            mIcResidentialRentalDot.setVisibility(View.GONE);
        }

        Pair<Integer, Integer> residential_sale = counts.get(2);
        mTvResidentialSaleCount.setVisibility(View.VISIBLE);
        mTvResidentialSaleCount.setText(String.valueOf(residential_sale.first));
        if (residential_sale.second > 0) {
            mIcResidentialSaleDot.setVisibility(View.VISIBLE);
        } else {
            mIcResidentialSaleDot.setVisibility(View.GONE);
        }

        Pair<Integer, Integer> commercial_rental = counts.get(3);
        mTvCommercialRentalCount.setVisibility(View.VISIBLE);
        mTvCommercialRentalCount.setText(String.valueOf(commercial_rental.first));
        if (commercial_rental.second > 0) {
            mIcCommercialRentalDot.setVisibility(View.VISIBLE);
        } else {
            mIcCommercialRentalDot.setVisibility(View.GONE);
        }

        Pair<Integer, Integer> commercial_sale = counts.get(4);
        mTvCommercialSaleCount.setVisibility(View.VISIBLE);
        mTvCommercialSaleCount.setText(String.valueOf(commercial_sale.first));
        if (commercial_sale.second > 0) {
            mIcCommercialSaleDot.setVisibility(View.VISIBLE);
        } else {
            mIcCommercialSaleDot.setVisibility(View.GONE);
        }
    }

}
