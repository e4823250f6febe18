/*
 * Shows a list of featured-listing packages, either passed in through the start intent or fetched
 * from HomeApi, inside a MultiStateView that switches among loading, error and content. Tapping a
 * usable listing opens FeaturedListingSelectActivity for a result under request code 111, and the
 * count it returns is written into the adapter for that listing id. The activity stays registered
 * with the default EventBus from onCreate to onDestroy, so a FeaturedListingEvent posted from the
 * select screen closes it as well.
 */
package com.solnevel.property.pro.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.ActivityWebView;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.adapter.FeaturedListingAdapter;
import com.solnevel.property.pro.home.api.HomeApi;
import com.solnevel.property.pro.home.model.FeaturedListing;
import com.solnevel.property.pro.home.model.FeaturedListingEvent;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.log.Logger;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeaturedListingHomeActivity extends BaseActivity implements FeaturedListingAdapter.FeaturedListener {

	private static final String EXTRA_FEATURED_LIST = "com.solnevel.property.pro.home.activity.FeaturedListingHomeActivity.EXTRA_FEATURED_LIST";

	private RecyclerView recyclerView;
	private FeaturedListingAdapter adapter;
	private MultiStateView stateView;

	/**
	 * The cast requires the passed list's class to implement Serializable, as ArrayList does; a
	 * list passed this way lets onCreate skip the network load.
	 */
	public static void startWithListings(Context context, List<FeaturedListing> listings) {
		Intent intent = new Intent(context, FeaturedListingHomeActivity.class);
		intent.putExtra(EXTRA_FEATURED_LIST, (Serializable)listings);
		context.startActivity(intent);
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, FeaturedListingHomeActivity.class));
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker.trackScreen("FeaturedListingList");
		setContentView(R.layout.activity_featured_listing_home);

		// Registration is undone in onDestroy; it is what lets onPostProperty receive the event
		// while the select screen is on top.
		EventBus.getDefault().register(this);

		initStateView();

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		adapter = new FeaturedListingAdapter();
		adapter.setListener(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);

		// A list from startWithListings is shown at once; without one, as after start(), the
		// listings are fetched, with the loading view shown first.
		List<FeaturedListing> list = (List<FeaturedListing>) getIntent().getSerializableExtra(EXTRA_FEATURED_LIST);
		if(list != null) {
			showContent();
			adapter.setListings(list);
		} else {
			loadFeaturedListings();
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 matches the request code used in onListingClicked; missing extras fall back to 0 for
		// both count and id.
		if(resultCode == Activity.RESULT_OK && requestCode == 111) {
			int count = data.getIntExtra(FeaturedListingSelectActivity.EXTRA_RESULT_OK, 0);
			int id = data.getIntExtra(FeaturedListingSelectActivity.EXTRA_RESULT_OK_ID, 0);
			adapter.updateSelectedCount(id, count);
		}
	}
	/**
	 * Posted by the select screen's empty view when there is nothing to pick, so this screen
	 * closes together with it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPostProperty(FeaturedListingEvent event) {
		finish();
	}

	@Override public void onBuyMoreClicked() {
		AnalyticsTracker.trackClick("FeaturedListingList-BuyMore");
		ActivityWebView.startWithScreenName(this, getString(R.string.url_featured_listing), null, "FeaturedListingAds");
	}

	@Override public void onListingClicked(FeaturedListing featured) {
		// Listings that are expired, or lack any field the select screen reads to build its
		// queries and result, are ignored without feedback; a null expired flag also counts as
		// unusable.
		if(featured == null
			|| featured.getExpired() == null
			|| featured.getExpired()
			|| featured.getPropertyType() == null
			|| featured.getId() == null
			|| featured.getPropertyFor() == null
			|| featured.getDistrict() == null) {
			return;
		}
		FeaturedListingSelectActivity.startForResult(this, featured, 111);
	}

	// view states: 3 loading, 1 error, 0 content
	private void initStateView() {
		stateView = (MultiStateView) findViewById(R.id.multi_state_view);
		stateView.setViewForState(new LoadingView(this), 3);

		ErrorView view = new ErrorView(this);
		view.setOnLayoutClickListener(new OnLayoutClickListener() {
			// Retry from the error view runs the same load again, which first switches back to the
			// loading view.
			@Override public void onLayoutClicked() {
				loadFeaturedListings();
			}
		});
		stateView.setViewForState(view, 1);
	}

	public void showLoadingState() {
		stateView.setViewState(3);
	}

	public void showError() {
		stateView.setViewState(1);
	}

	public void showContent() {
		stateView.setViewState(0);
	}

	private void loadFeaturedListings() {
		showLoadingState();

		// The request runs on the IO scheduler and both callbacks run on the main thread, where
		// they touch the state view and adapter.
		unSubscribeOnDestroy(ApiClient.create(HomeApi.class).getFeaturedListing()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<FeaturedListing>>() {
					@Override public void call(List<FeaturedListing> listings) {
						showContent();
						adapter.setListings(listings);
					}
				}, new Action1<Throwable>() {
					// A failure shows the error view for retry plus a short toast, and the
					// throwable is both printed and logged.
					@Override public void call(final Throwable throwable) {
						showError();
						Toast.makeText(FeaturedListingHomeActivity.this, getString(R.string.msg_network_error),
							Toast.LENGTH_SHORT).show();
						throwable.printStackTrace();
						Logger.logError(throwable);
					}
				}));
	}
}
