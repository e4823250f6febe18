/*
 * Lets the user pick which of their rental or sale properties a featured-listing package applies
 * to, then posts the chosen ids to HomeApi and returns the count to the caller. The
 * FeaturedListing from the intent sets rental or sale mode and supplies the district, property
 * type and id for the detail-list query. Selection lives in three places that must agree: the
 * adapter's checks, selectedCount with selectedIds, and the select-all box, kept in step by
 * onSelectionChanged, the box's change listener and the ignoreCheckChange flag. The screen slides
 * up from the bottom on start and back down on every finish.
 */
package com.solnevel.property.pro.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.adapter.SelectableListingAdapter;
import com.solnevel.property.pro.home.api.HomeApi;
import com.solnevel.property.pro.home.model.FeaturedConfirm;
import com.solnevel.property.pro.home.model.FeaturedListing;
import com.solnevel.property.pro.home.model.FeaturedListingEvent;
import com.solnevel.property.pro.home.view.EmptyListingView;
import com.solnevel.property.pro.list.activity.RentalDetailsActivity;
import com.solnevel.property.pro.list.activity.SaleDetailsActivity;
import com.solnevel.property.pro.list.model.Rental;
import com.solnevel.property.pro.list.model.Sale;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.log.Logger;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeaturedListingSelectActivity extends BaseActivity implements View.OnClickListener, SelectableListingAdapter.SelectionListener {

	public static final String EXTRA_FEATURED_LISTING = "com.solnevel.property.pro.home.activity.FeaturedListingSelectActivity.EXTRA_FEATURED_LISTING";
	public static final String EXTRA_RESULT_OK = "com.solnevel.property.pro.home.activity.FeaturedListingSelectActivity.EXTRA_RESULT_OK";
	public static final String EXTRA_RESULT_OK_ID = "com.solnevel.property.pro.home.activity.FeaturedListingSelectActivity.EXTRA_RESULT_OK_ID";

	private Toolbar toolbar;
	private RelativeLayout selectAllLayout;
	private RecyclerView recyclerView;
	private MultiStateView stateView;
	private ConstraintLayout bottomLayout;
	private TextView confirmButton;
	private CheckBox selectAllCheckBox;

	private SelectableListingAdapter adapter;

	/**
	 * Set in readIntent before any view work; the loads and the confirm post all read its id,
	 * district or property type.
	 */
	private FeaturedListing listing;
	/**
	 * Picks the adapter layout, the load method and the detail screen; false unless the listing's
	 * propertyFor code is 3.
	 */
	private boolean rentalMode;
	/**
	 * Starts from the listing's stored count once items load, then moves by one per adapter
	 * callback or jumps to totalCount or 0 through select-all; it is the count sent back in the
	 * result.
	 */
	private int selectedCount;
	private int totalCount;
	// set when the select-all box is updated from code, so its listener skips the next change
	private boolean ignoreCheckChange;
	/**
	 * Ids sent with the confirm post; allIds holds every loaded item's id so select-all can copy
	 * it in one step.
	 */
	private List<Integer> selectedIds = new ArrayList<>();
	private List<Integer> allIds = new ArrayList<>();

	/**
	 * context must be an Activity, since the result is delivered to its onActivityResult; this
	 * enter transition pairs with the exit one in finish().
	 */
	public static void startForResult(Context context, FeaturedListing listing, int requestCode) {
		Intent intent = new Intent(context, FeaturedListingSelectActivity.class);
		intent.putExtra(EXTRA_FEATURED_LISTING, listing);
		((Activity)context).startActivityForResult(intent, requestCode);
		((Activity) context).overridePendingTransition(R.anim.nb_slide_in_from_bottom, R.anim.nb_old_activity_scale_in_to_center);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker.trackScreen("FeaturedListing-SelectListing");
		setContentView(R.layout.activity_featured_listing_select);

		// Must run before the adapter is built, because SelectableListingAdapter takes rentalMode
		// in its constructor.
		readIntent();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		confirmButton = (TextView) findViewById(R.id.btn_confirm);
		selectAllCheckBox = (CheckBox) findViewById(R.id.checkbox);
		selectAllLayout = (RelativeLayout) findViewById(R.id.select_all_layout);
		bottomLayout = (ConstraintLayout) findViewById(R.id.bottom_layout);

		selectAllLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// A setChecked from onSelectionChanged already matches the items, so that change
				// is swallowed and the flag consumed here.
				if(ignoreCheckChange) {
					ignoreCheckChange = false;
					return;
				}
				// Example: with 6 loaded items, checking selects all six in the adapter, sets
				// selectedCount to 6 and copies all six ids; unchecking clears both.
				if(b) {
					adapter.setAllSelected(true);
					selectedCount = totalCount;
					selectedIds.clear();
					selectedIds.addAll(allIds);
				} else {
					adapter.setAllSelected(false);
					selectedCount = 0;
					selectedIds.clear();
				}
				confirmButton.setText(getString(R.string.label_confirm_count, selectedCount));
			}
		});
		selectAllCheckBox.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View view, MotionEvent motionEvent) {
				// setChecked fires the listener only when the state really changes, so the flag
				// can stay true after a no-op; a fresh touch clears it so the user's own toggle is
				// never swallowed. Returning false lets the box handle the touch as usual.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					ignoreCheckChange = false;
				}
				return false;
			}
		});

		toolbar.setNavIcon(ContextCompat.getDrawable(this, R.drawable.nr_ic_close));

		initStateViews();

		adapter = new SelectableListingAdapter(rentalMode);
		adapter.setListener(this);
		DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.nr_divider_normal));
		recyclerView.addItemDecoration(divider);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		if (rentalMode) {
			loadRentals();
		} else {
			loadSales();
		}
	}

	@Override public void finish() {
		super.finish();
		overridePendingTransition(R.anim.nb_new_activity_scale_out_from_center, R.anim.nb_slide_out_to_bottom);
	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_confirm:
				// The overlay stays until one of the two callbacks dismisses it.
				showTransparentLoading();
				FeaturedConfirm confirm = new FeaturedConfirm();
				confirm.setConfirmIds(selectedIds);
				unSubscribeOnDestroy(ApiClient.create(HomeApi.class)
					.postFeaturedConfirm(listing.getId(), confirm)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Void>() {
						@Override public void call(Void aVoid) {
							handleSuccess(aVoid);
						}

						public void handleSuccess(Void aVoid) {
							dismissLoadings();
							// The caller matches EXTRA_RESULT_OK_ID to its listing and shows
							// EXTRA_RESULT_OK as that listing's new count.
							setResult(RESULT_OK, new Intent()
								.putExtra(EXTRA_RESULT_OK, selectedCount)
								.putExtra(EXTRA_RESULT_OK_ID, listing.getId()));
							finish();
						}
					}, new Action1<Throwable>() {
						@Override public void call(Throwable throwable) {
							handleError(throwable);
						}

						public void handleError(Throwable throwable) {
							// On failure the screen stays open with the current selection, so
							// confirm can be tapped again.
							dismissLoadings();
							throwable.printStackTrace();
							Toast.makeText(FeaturedListingSelectActivity.this, getString(R.string.msg_network_error),
								Toast.LENGTH_SHORT).show();
						}
					}));
				break;
			case R.id.select_all_layout:
				// Tapping the row toggles the box as a touch would, clearing the flag first for
				// the same reason as the touch listener.
				ignoreCheckChange = false;
				selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
				break;
		}
	}

	private void readIntent() {
		if (getIntent() != null) {
			listing = (FeaturedListing) getIntent().getSerializableExtra(EXTRA_FEATURED_LISTING);
			// Codes other than 3 and 4 leave rentalMode at its default false, so the sale list is
			// loaded.
			int forValue = listing.getPropertyFor().getCode();
			// 3: rental, 4: sale
			switch (forValue) {
				case 3:
					rentalMode = true;
					break;
				case 4:
					rentalMode = false;
					break;
			}
		}
	}

	// view states: 3 loading, 2 empty, 1 error, 0 content
	private void initStateViews() {
		stateView = (MultiStateView) findViewById(R.id.multi_state_view);
		stateView.setViewForState(new LoadingView(this), 3);

		EmptyListingView empty = new EmptyListingView(this);
		// With nothing to select, tapping the empty view closes this screen and posts
		// FeaturedListingEvent, which FeaturedListingHomeActivity answers by closing too.
		empty.setLayoutClickListener(new OnLayoutClickListener() {
			@Override public void onLayoutClicked() {
				finish();
				EventBus.getDefault().post(new FeaturedListingEvent());
			}
		});
		stateView.setViewForState(empty, 2);

		ErrorView view = new ErrorView(this);
		view.setOnLayoutClickListener(new OnLayoutClickListener() {
			@Override public void onLayoutClicked() {
				// Retry repeats the load for the current mode, starting again from the loading
				// view.
				if(rentalMode) {
					loadRentals();
				} else {
					loadSales();
				}
			}
		});
		stateView.setViewForState(view, 1);
	}

	public void showLoading() {
		stateView.setViewState(3);
	}

	public void showError() {
		stateView.setViewState(1);
	}

	public void showContent() {
		stateView.setViewState(0);
	}

	public void showEmpty() {
		stateView.setViewState(2);
	}

	private void loadRentals() {
		showLoading();

		unSubscribeOnDestroy(ApiClient.create(HomeApi.class)
			.getFeaturedRentalDetailList(1, listing.getDistrict().getId(), listing.getPropertyType().getCode(),
				1, listing.getId())
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<List<Rental>>() {
				@Override public void call(List<Rental> rentals) {
					onRentalsLoaded(rentals);
				}

				public void onRentalsLoaded(List<Rental> rentals) {
					// An empty result shows the empty view and returns before the bottom bar is
					// made visible.
					if(rentals.size() == 0) {
						showEmpty();
						return;
					}

					bottomLayout.setVisibility(View.VISIBLE);
					showContent();

					adapter.setItems(rentals);
					// The count and the button text come from the listing's stored count, 0 when
					// absent, not from the items' own selected flags.
					selectedCount = listing.getSelectedCount() == null ? 0 : listing.getSelectedCount();
					confirmButton.setText(getString(R.string.label_confirm_count, listing.getSelectedCount() == null ? 0 : listing.getSelectedCount()));
					totalCount = rentals.size();
					// Items flagged selected seed selectedIds, and every item's id goes into
					// allIds.
					for(Rental rental : rentals) {
						if(rental.getSelected() != null && rental.getSelected()) {
							selectedIds.add(rental.getId());
						}
						allIds.add(rental.getId());
					}
					// This setChecked leaves ignoreCheckChange as it is, so the select-all
					// listener runs and sets selectedCount to totalCount and selectedIds to
					// allIds; for example, 4 items all flagged selected make both 4.
					if(selectedIds.size() == totalCount) {
						selectAllCheckBox.setChecked(true);
					}
				}
			}, new Action1<Throwable>() {
				@Override public void call(Throwable throwable) {
					onLoadFailed(throwable);
				}

				public void onLoadFailed(Throwable throwable) {
					showError();
					throwable.printStackTrace();
					Logger.logError(throwable);
				}
			}));
	}

	private void loadSales() {
		showLoading();

		unSubscribeOnDestroy(ApiClient.create(HomeApi.class)
			.getFeaturedSaleDetailList(1, listing.getDistrict().getId(), listing.getPropertyType().getCode(),
				1, listing.getId())
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<List<Sale>>() {
				@Override public void call(List<Sale> sales) {
					onSalesLoaded(sales);
				}

				// Same steps as onRentalsLoaded, applied to Sale items.
				public void onSalesLoaded(List<Sale> sales) {
					if(sales.size() == 0) {
						showEmpty();
						return;
					}

					bottomLayout.setVisibility(View.VISIBLE);
					showContent();

					adapter.setItems(sales);

					selectedCount = listing.getSelectedCount() == null ? 0 : listing.getSelectedCount();
					confirmButton.setText(getString(R.string.label_confirm_count, listing.getSelectedCount() == null ? 0 : listing.getSelectedCount()));

					totalCount = sales.size();
					for(Sale sale : sales) {
						if(sale.getSelected() != null && sale.getSelected()) {
							selectedIds.add(sale.getId());
						}
						allIds.add(sale.getId());
					}
					if(selectedIds.size() == totalCount) {
						selectAllCheckBox.setChecked(true);
					}
				}
			}, new Action1<Throwable>() {
				@Override public void call(Throwable throwable) {
					onLoadFailed(throwable);
				}

				public void onLoadFailed(Throwable throwable) {
					showError();
					throwable.printStackTrace();
					Logger.logError(throwable);
				}
			}));
	}

	/**
	 * Called by the adapter for each item toggle; selectedCount moves by one per call while
	 * selectedIds keeps each id at most once. The Integer cast makes remove use remove(Object) and
	 * not removal by index.
	 */
	@Override public void onSelectionChanged(boolean selected, int id) {
		if(selected) {
			selectedCount++;
			if(!selectedIds.contains(id)) {
				selectedIds.add(id);
			}
		} else {
			selectedCount--;
			if(selectedIds.contains(id)) {
				selectedIds.remove((Integer)id);
			}
		}
		confirmButton.setText(getString(R.string.label_confirm_count, selectedCount));
		// Set before setChecked so the listener does not push select-all onto the adapter; for
		// example, with totalCount 5 a fifth selected id makes the size 5 and checks the box
		// without touching the items.
		ignoreCheckChange = true;
		if(selectedIds.size() == totalCount) {
			selectAllCheckBox.setChecked(true);
		} else {
			selectAllCheckBox.setChecked(false);
		}
	}

	/**
	 * Opens the rental or sale detail screen for the tapped item's id, following the current mode.
	 */
	@Override public void onItemClicked(int id) {
		if (rentalMode) {
			RentalDetailsActivity.startDetailFromFeatured(this, id);
		} else {
			SaleDetailsActivity.startFromFeaturedListing(this, id);
		}
	}
}
