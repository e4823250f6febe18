/*
 * Shows one project's sale or rental transactions as a list that loads 10 rows per page, with
 * states for loading, empty, error and content. The project id and type come from the start
 * intent. loadData starts a new load from offset 0. fetchTransactions calls the matching API on an
 * IO thread and hands the result back on the main thread. The result goes to appendTransactions or
 * onFetchFailed, which update the state view, the adapter and the offset. The loading flag and the
 * generation counter stop requests from overlapping and drop results from earlier loads. The title
 * popup switches the type and reloads.
 */
package com.solnevel.property.pro.analysis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fondesa.recyclerviewdivider.RecyclerViewDivider;
import com.solnevel.android.restfulapi.property.model.RentalTransaction;
import com.solnevel.android.restfulapi.property.model.SaleTransaction;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.uikit.toolbar.BaseToolbar;
import com.solnevel.android.uikit.toolbar.ToolbarButton;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.ScreenInfo;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.adapter.TransactionAdapter2;
import com.solnevel.property.pro.analysis.api.AnalysisApi;

import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 列出项目的出售或出租交易记录
 */
public class TransactionsActivity extends BaseActivity {
	/**
	 * Also the end-of-list test: a page with fewer than 10 rows is reported to the adapter as the
	 * last.
	 */
	private static final int PAGE_SIZE = 10;

	private BaseToolbar toolbar;
	private TextView titleView;
	private ImageView triangleView;
	private TextView priceHeaderView;

	private MultiStateView stateView;
	private SwipeRefreshLayout refreshLayout;
	private TransactionAdapter2 adapter;
	/**
	 * True while a request is outstanding; it blocks more fetches and the type popup.
	 */
	private boolean loading;
	/**
	 * Raised by each loadData; callbacks act only if it still equals the value they captured.
	 */
	private int fetchGeneration;

	private int projectId;
	/**
	 * The title and headers check for 1, but the fetch treats every value other than 2 as sales.
	 */
	private int transactionType; // 1: 出售, 2: 出租
	/**
	 * Offset of the next page to ask for; it goes 0, 10, 20 as pages succeed.
	 */
	private int pageOffset;

	private PopupWindow typePopup;

	/**
	 * The extra keys must match those read in readIntentExtras.
	 */
	public static void start(Context context, int projectId, int transactionType) {
		Intent intent = new Intent(context, TransactionsActivity.class);
		intent.putExtra("EXTRA_PROJECT_ID", projectId);
		intent.putExtra("EXTRA_TRANSACTION_TYPE", transactionType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transactions);

		// Extras are read before initViews because the title and price header depend on
		// transactionType.
		readIntentExtras();
		initViews();

		loadData();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras leave -1, which makes loadData show the error state.
			projectId = intent.getIntExtra("EXTRA_PROJECT_ID", -1);
			transactionType = intent.getIntExtra("EXTRA_TRANSACTION_TYPE", -1);
		}
	}

	private void initViews() {
		initToolbarViews();
		initStateViews();
		initList();
	}

	private void initToolbarViews() {
		toolbar = (BaseToolbar) findViewById(R.id.rl_toolbar);

		ToolbarButton backButton = (ToolbarButton) findViewById(R.id.tb_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(transactionType == 1 ?
				R.string.sales_transactions : R.string.rental_transactions);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				togglePopup();
			}
		});

		triangleView = (ImageView) findViewById(R.id.iv_triangle);

		priceHeaderView = (TextView) findViewById(R.id.tv_column_price);
		priceHeaderView.setText(transactionType == 1 ?
				R.string.label_price : R.string.monthly_price);
	}

	private void initStateViews() {
		stateView = (MultiStateView) findViewById(R.id.msv);
		// 初始展示加载提示框
		stateView.setViewForState(new LoadingView(this), 3, true);
		stateView.setViewForState(new EmptyView(this), 2);

		ErrorView errorView = new ErrorView(this);
		errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
			@Override
			public void onLayoutClicked() {
				// Retry shows the loading state again before reloading from the first page.
				showLoadingState();

				loadData();
			}
		});
		stateView.setViewForState(errorView, 1);
	}

	private void initList() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
		refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.nb_blue_primary));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshLayout.setRefreshing(true);

				// loadData clears the loading flag, so a pull-to-refresh starts even while a page
				// load is pending; that older result is then ignored.
				loadData();
			}
		});

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// 设置分隔线
		RecyclerViewDivider.with(this)
				.color(ContextCompat.getColor(this, R.color.nr_divider_normal))
				.size(1)
				.hideLastDivider()
				.build()
				.addTo(recyclerView);
		// Load-more fetches at the current pageOffset and is dropped while a request is pending.
		adapter = new TransactionAdapter2(new LoadMoreAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// [上拉加载更多]触发
				fetchTransactions();
			}
		});
		recyclerView.setAdapter(adapter);
	}

	private void showLoadingState() {
		stateView.setViewState(3);
	}

	private void showContent() {
		stateView.setViewState(0);
	}

	private void showEmpty() {
		stateView.setViewState(2);
	}

	private void showError() {
		stateView.setViewState(1);
	}

	private void loadData() {
		// An invalid id or type never reaches the network; retry from the error view lands here
		// again.
		if (projectId <= 0 || transactionType <= 0) {
			showError();
		} else {
			// Clearing loading and raising the generation together let a fresh first-page request
			// start while an older one is still in flight.
			pageOffset = 0;
			fetchGeneration++;
			loading = false;

			fetchTransactions();
		}
	}

	private void fetchTransactions() {
		// Only one request runs at a time. A later call is dropped, except that loadData starts a
		// new generation and results from an earlier generation are ignored.
		if (loading) {
			return;
		}
		loading = true;
		// Captured per request so its callbacks can tell whether a newer loadData has replaced it.
		final int generation = fetchGeneration;

		if (transactionType == 2) {
			unSubscribeOnDestroy(ApiClient.create(AnalysisApi.class)
					.getRentalTransactionDetails(projectId, pageOffset, PAGE_SIZE)
					.subscribeOn(Schedulers.io())
					// 在主线程处理结果
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<List<RentalTransaction>>() {
						@Override
						public void call(List<RentalTransaction> rentalTransactions) {
							// A result from an earlier generation is dropped without touching
							// loading, the offset or the views.
							if (generation == fetchGeneration) {
								appendTransactions(rentalTransactions);
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							if (generation == fetchGeneration) {
								onFetchFailed();
							}
						}
					}));
		} else {
			unSubscribeOnDestroy(ApiClient.create(AnalysisApi.class)
					.getSaleTransactionDetails(projectId, pageOffset, PAGE_SIZE)
					.subscribeOn(Schedulers.io())
					// 在主线程处理结果
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<List<SaleTransaction>>() {
						@Override
						public void call(List<SaleTransaction> saleTransactions) {
							if (generation == fetchGeneration) {
								appendTransactions(saleTransactions);
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							if (generation == fetchGeneration) {
								onFetchFailed();
							}
						}
					}));
		}
	}

	/**
	 * Takes an untyped list because both the rental and the sale results pass through here.
	 */
	private void appendTransactions(List<?> list) {
		loading = false;

		refreshLayout.setRefreshing(false);
		// Offset 0 means the first page of the current load: an empty list shows the empty state,
		// otherwise the adapter's items are replaced.
		if (pageOffset == 0) {
			if (list.isEmpty()) {
				showEmpty();
			} else {
				showContent();

				adapter.setItems(list, list.size() < PAGE_SIZE);
			}
		} else {
			stateView.setViewState(0);

			// Later pages are appended; the second argument is true when the page came back short.
			adapter.appendItems(list, list.size() < PAGE_SIZE);
		}

		// Advances even after a short or empty page; for example, after two full pages the next
		// request asks from offset 20.
		pageOffset += PAGE_SIZE;
	}

	private void onFetchFailed() {
		loading = false;

		refreshLayout.setRefreshing(false);

		// A failed first page shows the full error screen; a failed later page only marks the
		// adapter, and the offset stays put so the same page is asked for again.
		if (pageOffset == 0) {
			showError();
		} else {
			adapter.setLoadFailed();
		}
	}

	/**
	 * 根据当前状态，显示或隐藏弹窗
	 */
	private void togglePopup() {
		// Blocking type changes during a load keeps the title from changing while an earlier
		// type's rows are still arriving.
		if (loading) {
			return; // 加载中，暂不允许操作
		}

		// The popup is built once on first use and then only shown or hidden.
		if (typePopup != null) {
			if (typePopup.isShowing()) { // 弹窗已经显示，隐藏弹窗
				dismissPopup();
			} else { // 弹窗未显示，显示弹窗
				showPopup();
			}

			return;
		}

		// 根据布局创建弹窗 View
		View popupView = View.inflate(this, R.layout.layout_transactions_popup, null);

		// 出售交易信息
		View saleView = popupView.findViewById(R.id.tv_sale);
		// 出租交易信息
		View rentalView = popupView.findViewById(R.id.tv_rental);
		// 背景半透明层
		View backgroundView = popupView.findViewById(R.id.bg_translucence);

		saleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();

				// Picking the type already shown only closes the popup.
				if (transactionType != 1) {
					transactionType = 1;
					titleView.setText(R.string.sales_transactions);
					priceHeaderView.setText(R.string.label_price);

					// 重新加载数据
					showLoadingState();

					loadData();
				}
			}
		});

		rentalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();

				if (transactionType != 2) {
					transactionType = 2;
					titleView.setText(R.string.rental_transactions);
					priceHeaderView.setText(R.string.monthly_price);

					// 重新加载数据
					showLoadingState();

					loadData();
				}
			}
		});

		backgroundView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});

		// Sized to fill the screen below the status bar and toolbar, so its translucent background
		// covers the list.
		int popupHeight = ScreenInfo.getScreenHeight() - ScreenInfo.getStatusBarHeight()
				- getResources().getDimensionPixelSize(R.dimen.nr_toolbar_height);

		typePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
		typePopup.setFocusable(true); // 获取焦点
		// Focusable together with outside-touchable lets a touch outside, or the back key, dismiss
		// it, which then runs the dismiss listener.
		typePopup.setOutsideTouchable(true); // 点击外部区域可关闭 PopupWindow

		showPopup();

		// 弹窗被隐藏时，箭头恢复为朝下
		typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Whatever closes the popup, the arrow turns back from -180 to 0 degrees.
				triangleView.animate()
						.setDuration(100)
						.rotation(0);
			}
		});
	}

	/**
	 * Called only once typePopup exists.
	 */
	private void showPopup() {
		// 在 toolbar 下方显示弹窗
		typePopup.showAsDropDown(toolbar);

		// 箭头朝上
		triangleView.animate()
				.setDuration(100)
				.rotation(-180);
	}

	private void dismissPopup() {
		// Checked because item clicks and the background both call this, and the popup may already
		// be closed.
		if (typePopup != null && typePopup.isShowing()) {
			typePopup.dismiss();
		}
	}
}
