/*
 * Shows one property listing's details (cover, counts, status, description lines and up to four
 * amenities) and lets the user publish, take offline, repost, edit or delete it. onCreate looks up
 * the views, reads the property id from the intent, wires the scroll and error listeners, and ends
 * by calling the subclass's reloadData. Subclasses supply the layout, the server calls and the
 * data loading, and they are expected to set fields such as status, rejectedReason and shareObject
 * before the protected bind helpers read them. Each server action shows a loading view, runs its
 * Observable on the io scheduler, handles the result on the main thread and is registered through
 * unSubscribeOnDestroy. Changes go back to the caller through setResult: code 444 on back after a
 * publish change, and code 333 after a delete.
 */
package com.solnevel.property.pro.list.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.Logger;

import com.bumptech.glide.Glide;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.socialsdk.SolnevelOption;
import com.solnevel.android.socialsdk.SolnevelOptions;
import com.solnevel.android.socialsdk.SocialShareEnum;
import com.solnevel.android.socialsdk.SocialShareLauncher;
import com.solnevel.android.socialsdk.SocialShareObject;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.android.uikit.toolbar.ToolbarButton;
import com.solnevel.android.usercenter.login.activity.ActivityLink;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.adapter.DescriptionAdapter;
import com.solnevel.property.pro.list.fragment.AmenitiesDialogFragment;
import com.solnevel.property.pro.list.fragment.DescriptionDialogFragment;
import com.solnevel.property.pro.list.model.Amenity;
import com.solnevel.property.pro.list.model.RepostResult;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.GlideOptions;
import com.solnevel.property.pro.main.helper.MemberInfoManager;
import com.solnevel.property.pro.post.model.PostPropertyError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class ListingDetailActivity extends BaseActivity implements View.OnClickListener {
	Toolbar toolbar;
	ToolbarButton moreButton;

	FrameLayout coverLayout;
	ImageView coverImage;
	LinearLayout photoCountLayout;
	TextView photoCountText;

	NestedScrollView scrollView;
	FrameLayout loadingLayout;
	FrameLayout stateLayout;

	ConstraintLayout countLayout;
	TextView viewsCountText;
	TextView messageCountText;
	TextView repostsCountText;

	TextView rejectedReasonText;
	TextView timeText;
	TextView nameText;
	TextView priceText;
	TextView statusText;

	TextView readMoreButton;
	RecyclerView descRecycler;

	TextView amenitiesCountText;
	TextView viewAllButton;
	LinearLayout amenityLayout1;
	ImageView amenityIcon1;
	TextView amenityName1;
	LinearLayout amenityLayout2;
	ImageView amenityIcon2;
	TextView amenityName2;
	LinearLayout amenityLayout3;
	ImageView amenityIcon3;
	TextView amenityName3;
	LinearLayout amenityLayout4;
	ImageView amenityIcon4;
	TextView amenityName4;

	ConstraintLayout descLayout;
	ConstraintLayout amenitiesLayout;

	ImageView unPublishIcon;
	TextView commonButton;
	LinearLayout bottomLayout;

	/**
	 * Created in setupRecyclerView; bindDescription hands it the split description lines and the
	 * row limit.
	 */
	protected DescriptionAdapter descriptionAdapter;
	protected ColorStateList textPrimaryTint;
	protected ColorStateList whiteTint;
	/**
	 * Created in setupListeners; tapping it removes it from stateLayout and retries the load.
	 */
	protected ErrorView errorView;

	/**
	 * -1 means no id was passed, and readIntentExtras then finishes the activity; the same id is
	 * returned to the caller on back and after a delete.
	 */
	protected int propertyId = -1;
	/**
	 * Read by bindStatus and showMoreOptions; values 1 to 4 choose the published, pending,
	 * inactive and rejected labels, buttons and menus, while any other value changes nothing in
	 * bindStatus and yields an empty option list.
	 */
	protected int status;
	/**
	 * Only consulted when status is 4; codes 1 to 7 choose a reason string, and 0 or any other
	 * value hides the reason text.
	 */
	protected int rejectedReason;
	/**
	 * When true, setupListeners hides both the more button and the bottom action bar.
	 */
	protected boolean fromFeaturedListing;
	/**
	 * Passed as is to SocialShareLauncher when the more menu opens.
	 */
	protected SocialShareObject shareObject;
	/**
	 * Set after a successful publish or unpublish so that onBackPressed returns result 444 with
	 * the property id.
	 */
	private boolean dataChanged;

	/**
	 * Must inflate a layout that holds every view id looked up in onCreate, because each
	 * findViewById result is cast and used without a null check.
	 */
	abstract int getLayoutId();

	/**
	 * Called at the end of setup, after a successful publish change, and when the error view is
	 * tapped.
	 */
	abstract void reloadData();

	/**
	 * Receives a one-element list holding propertyId; returning null makes repost do nothing at
	 * all.
	 */
	abstract Observable<Response<Void>> repostCall(List<Integer> ids);

	/**
	 * true requests publishing and false taking the listing offline; a 403 response body is parsed
	 * as PostPropertyError.
	 */
	abstract Observable<Response<Void>> publishCall(boolean isPublished);

	/**
	 * Its emission carries no data; reaching the success callback is what counts as a completed
	 * delete.
	 */
	abstract Observable<Void> createDeleteCall();

	abstract void openEditor();

	/**
	 * Runs after all base views are looked up but before the intent extras are read, so it cannot
	 * rely on propertyId or fromFeaturedListing.
	 */
	abstract protected void bindViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or every lookup returns
		// null.
		setContentView(getLayoutId());

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		moreButton = (ToolbarButton) findViewById(R.id.btn_more);

		coverLayout = (FrameLayout) findViewById(R.id.fl_cover);
		coverImage = (ImageView) findViewById(R.id.iv_cover);
		photoCountLayout = (LinearLayout) findViewById(R.id.ll_photo_count);
		photoCountText = (TextView) findViewById(R.id.tv_image_count);

		scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
		loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
		stateLayout = (FrameLayout) findViewById(R.id.fl_state);

		countLayout = (ConstraintLayout) findViewById(R.id.cl_num);
		viewsCountText = (TextView) findViewById(R.id.tv_listing_views_count);
		messageCountText = (TextView) findViewById(R.id.tv_message_count);
		repostsCountText = (TextView) findViewById(R.id.tv_reposts_count);

		rejectedReasonText = (TextView) findViewById(R.id.tv_rejected_reason);
		timeText = (TextView) findViewById(R.id.tv_time);
		nameText = (TextView) findViewById(R.id.tv_name);
		priceText = (TextView) findViewById(R.id.tv_price);
		statusText = (TextView) findViewById(R.id.tv_status);

		readMoreButton = (TextView) findViewById(R.id.btn_read_more);
		descRecycler = (RecyclerView) findViewById(R.id.rv_desc);

		amenitiesCountText = (TextView) findViewById(R.id.tv_amenities_count);
		viewAllButton = (TextView) findViewById(R.id.btn_view_all);
		amenityLayout1 = (LinearLayout) findViewById(R.id.ll_amenity);
		amenityIcon1 = (ImageView) findViewById(R.id.iv_amenity_icon);
		amenityName1 = (TextView) findViewById(R.id.tv_amenity);
		amenityLayout2 = (LinearLayout) findViewById(R.id.ll_amenity2);
		amenityIcon2 = (ImageView) findViewById(R.id.iv_amenity_icon2);
		amenityName2 = (TextView) findViewById(R.id.tv_amenity2);
		amenityLayout3 = (LinearLayout) findViewById(R.id.ll_amenity3);
		amenityIcon3 = (ImageView) findViewById(R.id.iv_amenity_icon3);
		amenityName3 = (TextView) findViewById(R.id.tv_amenity3);
		amenityLayout4 = (LinearLayout) findViewById(R.id.ll_amenity4);
		amenityIcon4 = (ImageView) findViewById(R.id.iv_amenity_icon4);
		amenityName4 = (TextView) findViewById(R.id.tv_amenity4);

		descLayout = (ConstraintLayout) findViewById(R.id.cl_desc);
		amenitiesLayout = (ConstraintLayout) findViewById(R.id.cl_amenities);

		unPublishIcon = (ImageView) findViewById(R.id.iv_un_publish);
		// Its label and click action are assigned per status in bindStatus, not here.
		commonButton = (TextView) findViewById(R.id.btn_common);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

		// The un-publish icon and the more button are routed to onClick; commonButton gets its
		// listener later, in bindStatus.
		findViewById(R.id.iv_un_publish).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		bindViews();
		AnalyticsTracker.trackScreen("AgentAppListingDetail");

		// Order matters: setupListeners reads fromFeaturedListing, so the extras come first, and
		// setupRecyclerView runs last because it creates the adapter and tints and then triggers
		// reloadData.
		readIntentExtras(getIntent());
		setupListeners();
		setupRecyclerView();
	}

	/**
	 * A null intent or a missing extra leaves propertyId at -1 and fromFeaturedListing false.
	 */
	protected void readIntentExtras(Intent intent) {
		if (intent != null) {
			propertyId = intent.getIntExtra("intent_key_property_id", -1);
			fromFeaturedListing = intent.getBooleanExtra("intent_key_from_featured_listing", false);
		}

		if (propertyId == -1) {
			// finish() does not return from onCreate, so listener setup and reloadData still run
			// afterwards.
			finish();
		}
	}

	protected void setupListeners() {
		errorView = new ErrorView(ListingDetailActivity.this);
		errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
			@Override
			public void onLayoutClicked() {
				// The error view is taken out of stateLayout before reloading, so the retry starts
				// with the state layout cleared of it.
				stateLayout.removeView(errorView);
				reloadData();
			}
		});

		// Show toolbar animation
		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Past the 181f value converted by DisplayUtil.dpToPx, the toolbar turns opaque
				// white with primary-colored icons; otherwise it keeps the gradient background and
				// white icons. The two tints come from setupRecyclerView, which finishes before
				// the user can scroll.
				if (scrollY > DisplayUtil.dpToPx(ListingDetailActivity.this, 181f)) {
					toolbar.setBackgroundColor(Color.WHITE);
					toolbar.setTintList(textPrimaryTint);
					toolbar.setOpaque(true);
				} else {
					toolbar.setBackgroundResource(R.drawable.nb_bg_toolbar_gradient_b2t);
					toolbar.setTintList(whiteTint);
					toolbar.setOpaque(false);
				}

				// Fades the photo count from fully visible at scrollY 100 to hidden at 180. At 140
				// the alpha is 1 - 40 / 80 = 0.5. The ternary clamps values outside 0 to 1, so 60
				// gives 1.5, clamped to 1, and 200 gives -0.25, clamped to 0.
				float alpha = 1 - (Math.abs(scrollY) - 100) / 80f;
				photoCountLayout.setAlpha(alpha > 1 ? 1 : (alpha < 0 ? 0 : alpha));
			}
		});

		// Featured-listing entries hide the more menu and the bottom actions; other entries keep
		// the more button visible, but it takes no taps until something makes it clickable again.
		if (fromFeaturedListing) {
			moreButton.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			moreButton.setClickable(false);
		}
	}

	protected void setupRecyclerView()  {
		descriptionAdapter = new DescriptionAdapter();

		// Both tints must exist before the scroll listener first fires, because it uses them to
		// recolor the toolbar.
		textPrimaryTint = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.nr_text_primary));
		whiteTint = ColorStateList.valueOf(Color.WHITE);
		toolbar.setTintList(whiteTint);
		descRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		descRecycler.setAdapter(descriptionAdapter);
		// The list sits inside the NestedScrollView, so its own nested scrolling is turned off and
		// the outer view does all the scrolling.
		descRecycler.setNestedScrollingEnabled(false);

		// Runs last so that the adapter and tints are ready when the subclass binds data.
		reloadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_more:
				showMoreOptions();
				break;
			case R.id.iv_un_publish:
				confirmUnPublish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// When the listing changed, result 444 carries the property id back to the caller.
		if (dataChanged) {
			Intent intent = new Intent();
			intent.putExtra("intent_key_property_id", propertyId);
			setResult(444, intent);
			finish();
		}

		super.onBackPressed();
	}

	protected void bindStatus() {
		// Status 1 shows the counts, the unpublish icon and a Repost button that goes through the
		// membership check in onRepostClick.
		if (status == 1) {
			countLayout.setVisibility(View.VISIBLE);
			statusText.setText(R.string.label_published);
			statusText.setBackgroundColor(ContextCompat.getColor(this, R.color.nr_green_secondary));
			unPublishIcon.setVisibility(View.VISIBLE);
			commonButton.setVisibility(View.VISIBLE);
			commonButton.setText(R.string.label_repost);
			commonButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRepostClick();
				}
			});
		} else if (status == 2) {
			// Status 2 hides the counts, the unpublish icon and the common button, so the only
			// actions left are those in the more menu.
			countLayout.setVisibility(View.GONE);
			statusText.setText(R.string.label_pending);
			statusText.setBackgroundColor(ContextCompat.getColor(this, R.color.nr_yellow_secondary));
			unPublishIcon.setVisibility(View.GONE);
			commonButton.setVisibility(View.GONE);
		} else if (status == 3) {
			// Status 3 offers Publish behind a confirm dialog and hides the rejection reason.
			countLayout.setVisibility(View.GONE);
			statusText.setText(R.string.label_inactive);
			statusText.setBackgroundColor(ContextCompat.getColor(this, R.color.nr_text_tertiary));
			unPublishIcon.setVisibility(View.GONE);
			rejectedReasonText.setVisibility(View.GONE);
			commonButton.setText(R.string.label_publish);
			commonButton.setVisibility(View.VISIBLE);
			commonButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmPublish();
				}
			});
			unPublishIcon.setVisibility(View.GONE);
		} else if (status == 4) {
			// Status 4 offers Edit and shows the reason picked from rejectedReason below.
			countLayout.setVisibility(View.GONE);
			statusText.setText(R.string.label_rejected);
			statusText.setBackgroundColor(ContextCompat.getColor(this, R.color.nr_text_tertiary));
			unPublishIcon.setVisibility(View.GONE);
			rejectedReasonText.setVisibility(View.VISIBLE);
			commonButton.setText(R.string.label_edit);
			commonButton.setVisibility(View.VISIBLE);
			commonButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openEditor();
				}
			});
			switch (rejectedReason) {
				case 1:
					rejectedReasonText.setText(R.string.label_rejected_reason_no_photo);
					break;
				case 2:
					rejectedReasonText.setText(R.string.label_rejected_reason_duplicate);
					break;
				case 3:
					rejectedReasonText.setText(R.string.label_rejected_reason_no_num);
					break;
				case 4:
					rejectedReasonText.setText(R.string.label_rejected_reason_no_num_photo);
					break;
				case 5:
					rejectedReasonText.setText(R.string.label_rejected_reason_watermark_issue);
					break;
				case 6:
					rejectedReasonText.setText(R.string.label_rejected_reason_incomplete_address);
					break;
				case 7:
					rejectedReasonText.setText(R.string.label_rejected_reason_others);
					break;
				// Code 0 and unknown codes hide the reason line again after it was made visible
				// above.
				case 0:
				default:
					rejectedReasonText.setVisibility(View.GONE);
					break;
			}
		}
	}

	/**
	 * description must not be null, because replaceAll is called on it directly. CRLF is turned
	 * into LF before splitting, so "a\r\nb\nc" gives three items, and with maxItems 2 the Read
	 * more button appears and opens the full text in a dialog. split drops trailing empty strings,
	 * so a final newline adds no empty item.
	 */
	protected void bindDescription(final String description, int maxItems) {
		String[] descArr = description.replaceAll("\r\n", "\n").split("\n");
		for (String anArrDesc : descArr) {
			Logger.log(anArrDesc);
		}
		if (descArr.length <= maxItems) {
			readMoreButton.setVisibility(View.GONE);
		} else {
			readMoreButton.setVisibility(View.VISIBLE);
			readMoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DescriptionDialogFragment fragment = DescriptionDialogFragment.newInstance(description);
					// commitAllowingStateLoss lets the dialog be added even after the activity
					// state was saved, at the cost of the dialog not being restored.
					getFragmentManager().beginTransaction()
							.add(fragment, null).commitAllowingStateLoss();
				}
			});
		}
		descriptionAdapter.setMaxItems(maxItems);
		descriptionAdapter.setDescriptions(descArr);
	}

	/**
	 * A null or empty list hides the whole amenities section. Otherwise the count shows the full
	 * list size, while only the first four fill the fixed slots; for example, six amenities show
	 * "6", fill four slots and show View all.
	 */
	protected void bindAmenities(final List<Amenity> amenities) {
		if (amenities != null && !amenities.isEmpty()) {
			if (amenities.size() <= 4) {
				viewAllButton.setVisibility(View.GONE);
			} else {
				viewAllButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AmenitiesDialogFragment fragment = AmenitiesDialogFragment.newInstance(amenities);
						getFragmentManager().beginTransaction()
								.add(fragment, "DetailAmenitiesFragment").commitAllowingStateLoss();
					}
				});

				viewAllButton.setVisibility(View.VISIBLE);
			}

			// All four slots start INVISIBLE so that empty slots keep their space in the layout;
			// with two amenities, slots 3 and 4 stay invisible.
			amenityLayout1.setVisibility(View.INVISIBLE);
			amenityLayout2.setVisibility(View.INVISIBLE);
			amenityLayout3.setVisibility(View.INVISIBLE);
			amenityLayout4.setVisibility(View.INVISIBLE);
			amenitiesCountText.setText(String.valueOf(amenities.size()));

			// i runs from 0 to 3 and stops once it reaches the list size, so lists shorter than
			// four are never indexed past their end.
			for (int i = 0; i <= 3; i++) {
				if (i >= amenities.size())
					break;

				final Amenity amenity = amenities.get(i);

				switch (i) {
					case 0:
						// The icon loads only when one is present; otherwise the ImageView is left
						// untouched, while the name is still set.
						if (amenity.getIconImage() != null)
							Glide.with(ListingDetailActivity.this).load(amenity.getIconImage().getUrl())
									.apply(GlideOptions.withPlaceholder(R.drawable.bg_empty_circle_gray))
									.into(amenityIcon1);
						amenityName1.setText(amenity.getName());
						amenityLayout1.setVisibility(View.VISIBLE);
						break;
					case 1:
						if (amenity.getIconImage() != null)
							Glide.with(ListingDetailActivity.this).load(amenity.getIconImage().getUrl())
									.apply(GlideOptions.withPlaceholder(R.drawable.bg_empty_circle_gray))
									.into(amenityIcon2);
						amenityName2.setText(amenity.getName());
						amenityLayout2.setVisibility(View.VISIBLE);
						break;
					case 2:
						if (amenity.getIconImage() != null)
							Glide.with(ListingDetailActivity.this).load(amenity.getIconImage().getUrl())
									.apply(GlideOptions.withPlaceholder(R.drawable.bg_empty_circle_gray))
									.into(amenityIcon3);
						amenityName3.setText(amenity.getName());
						amenityLayout3.setVisibility(View.VISIBLE);
						break;
					case 3:
						if (amenity.getIconImage() != null)
							Glide.with(ListingDetailActivity.this).load(amenity.getIconImage().getUrl())
									.apply(GlideOptions.withPlaceholder(R.drawable.bg_empty_circle_gray))
									.into(amenityIcon4);
						amenityName4.setText(amenity.getName());
						amenityLayout4.setVisibility(View.VISIBLE);
						break;
				}
			}
		} else {
			amenitiesLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the confirm button acts, calling updatePublishState(false); cancel passes a null
	 * listener.
	 */
	protected void confirmUnPublish() {
		DialogHelper.showConfirm(ListingDetailActivity.this,
				false,
				null,
				getString(R.string.msg_un_publish_property),
				getString(R.string.label_confirm),
				getString(R.string.label_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updatePublishState(false);
					}
				}, null
		);
	}

	/**
	 * Same dialog shape as confirmUnPublish, but confirming requests publishing.
	 */
	protected void confirmPublish() {
		DialogHelper.showConfirm(ListingDetailActivity.this,
				false,
				null,
				getString(R.string.msg_publish_property),
				getString(R.string.label_confirm),
				getString(R.string.label_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updatePublishState(true);
					}
				}, null
		);
	}

	/**
	 * Confirming starts deleteProperty; cancelling does nothing.
	 */
	protected void confirmDelete() {
		DialogHelper.showConfirm(ListingDetailActivity.this,
				false,
				null,
				getString(R.string.msg_delete_property),
				getString(R.string.label_confirm),
				getString(R.string.label_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteProperty();
					}
				}, null
		);
	}

	/**
	 * Non-members get the call-service dialog instead of a repost request.
	 */
	private void onRepostClick() {
		if (MemberInfoManager.getInstance().isAuthorized())
			repost();
		else
			showNotMemberDialog();
	}

	/**
	 * The service_tel string is inserted into the message and is also the number dialed by the
	 * positive button.
	 */
	protected void showNotMemberDialog() {
		DialogHelper.showConfirm(this, false, null,
				getString(R.string.msg_not_member_hint, getString(R.string.service_tel)),
				getString(R.string.label_call),
				getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonUtils.callPhone(ListingDetailActivity.this, getString(R.string.service_tel));
					}
				}, null);
	}

	protected void updatePublishState(final boolean publish) {
		// The loading view stays up until one of the result paths calls hideLoading.
		showLoading(false, null);
		// Registered with unSubscribeOnDestroy from the base activity. The call runs on the io
		// scheduler and its result is handled on the main thread, where views and toasts may be
		// touched.
		unSubscribeOnDestroy(publishCall(publish)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1() {
					@Override
					public void call(Object o) {
						// The raw Action1 receives an Object, so the cast restores the Response
						// type.
						Response<Void> response = (Response<Void>) o;
						handleResponse(response);
					}

					@SuppressWarnings("ThrowablePrintStackTrace")
					public void handleResponse(Response<Void> response) {
						hideLoading(null);
						if (response.isSuccessful()) {
							if (publish) {
								CommonUtils.showToast(ListingDetailActivity.this, getString(R.string.msg_published));
							} else {
								CommonUtils.showToast(ListingDetailActivity.this, getString(R.string.msg_taken_offline));
							}
							// reloadData refreshes the shown state, and dataChanged tells
							// onBackPressed to report the change.
							reloadData();
							dataChanged = true;
						} else if (response.code() == 403) {
							PostPropertyError postPropertyError = null;
							try {
								postPropertyError = JsonUtils.fromJson(response.errorBody().string(), PostPropertyError.class);
							} catch (IOException e) {
								e.printStackTrace();
							}

							if (postPropertyError != null) {
								handlePublishError(postPropertyError);
							} else {
								CommonUtils.showToast(ListingDetailActivity.this, getString(R.string.msg_network_error));
							}
						} else {
							hideLoading(null);
							CommonUtils.showToast(ListingDetailActivity.this, getString(R.string.msg_network_error));
						}
					}
				}, new Action1() {
					@Override
					@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
					public void call(Object o) {
						Throwable throwable = (Throwable) o;
						handleError(throwable);
					}

					@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
					public void handleError(Throwable throwable) {
						// Any error delivered here, network or otherwise, ends the loading view
						// and shows the generic network toast.
						hideLoading(null);
						CommonUtils.showToast(ListingDetailActivity.this, getString(R.string.msg_network_error));
					}
				}));
	}

	/**
	 * The caller must pass a non-null error. A null makes this throw.
	 */
	public void handlePublishError(PostPropertyError postPropertyError) {
		if (postPropertyError == null) {
			throw new NullPointerException("propertyError is not null!");
		}

		// The null check comes first because getUserErrorCode returns a boxed value that the
		// comparison with 2 would unbox. Code 2 asks for phone verification; any other value,
		// including null, shows the publish-limit dialog with a call button.
		if (postPropertyError.getUserErrorCode() != null
				&& postPropertyError.getUserErrorCode() == 2) {
			DialogHelper.showConfirm(ListingDetailActivity.this,
					false,
					null,
					getString(R.string.msg_is_verify_phone),
					getString(R.string.label_verify_phone),
					getString(R.string.label_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							User.VerifyContact verifyContact = new User.VerifyContact();
							verifyContact.setContactType(1);
							// Contact type 1 is sent with request code 32, the same code that
							// onActivityResult checks before confirming that the number was
							// verified.
							ActivityLink.startLinkForResult(ListingDetailActivity.this, verifyContact, true, 32);
						}
					}, null
			);
		} else {
			DialogHelper.showConfirm(ListingDetailActivity.this,
					false,
					null,
					getString(R.string.msg_member_publish_times_out, getString(R.string.service_tel)),
					getString(R.string.label_call),
					getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CommonUtils.callPhone(ListingDetailActivity.this, getString(R.string.service_tel));
						}
					}, null);
		}
	}

	protected void repost() {
		// The call takes a list, so the single property id is wrapped in one.
		List<Integer> ids = new ArrayList<>();
		ids.add(propertyId);

		// A null Observable means the subclass offers no repost, so the method returns before
		// showing loading; repostCall is invoked a second time below to build the call that is
		// subscribed.
		if (repostCall(ids) == null) {
			return;
		}

		showLoading(true, null);
		unSubscribeOnDestroy(repostCall(ids)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1() {
					@Override
					public void call(Object o) {
						Response<Void> response = (Response<Void>) o;
						handleResponse(response);
					}

					public void handleResponse(Response<Void> response) {
						hideLoading(null);
						if (response.isSuccessful()) {
							CommonUtils.showToast(ListingDetailActivity.this, getString(R.string.msg_reposted));
						} else if (response.code() == 400) {
							RepostResult repostResult = null;
							try {
								repostResult = JsonUtils.fromJson(response.errorBody().string(), RepostResult.class);
							} catch (IOException e) {
								e.printStackTrace();
							}

							handleRepostResult(repostResult);
						} else {
							throw new RuntimeException("Response code is " + response.code());
						}
					}
				}, new Action1() {
					@Override
					@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
					public void call(Object o) {
						Throwable throwable = (Throwable) o;
						handleError(throwable);
					}

					@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
					public void handleError(Throwable throwable) {
						// The stack trace is printed before the loading view is hidden and the
						// network toast is shown.
						throwable.printStackTrace();
						hideLoading(null);
						CommonUtils.showToast(ListingDetailActivity.this, getString(R.string.msg_network_error));
					}
				}));
	}

	/**
	 * Code 1 shows the non-member dialog, 2 shows a toast and 3 shows the repost-limit dialog with
	 * a call button; a null result, a null code or any other code shows nothing.
	 */
	private void handleRepostResult(RepostResult repostResult) {
		if (repostResult == null || repostResult.getCode() == null)
			return;

		if (repostResult.getCode() == 1) {
			showNotMemberDialog();
		} else if (repostResult.getCode() == 2) {
			CommonUtils.showToast(ListingDetailActivity.this, getString(R.string.msg_repost_not_fulfill));
		} else if (repostResult.getCode() == 3) {
			DialogHelper.showConfirm(ListingDetailActivity.this,
					false,
					null,
					getString(R.string.msg_repost_times_out, getString(R.string.service_tel)),
					getString(R.string.label_call),
					getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CommonUtils.callPhone(ListingDetailActivity.this, getString(R.string.service_tel));
						}
					}, null);
		}
	}


	protected void deleteProperty() {
		// Created up front so that the success callback can fill it with the property id.
		final Intent intent = new Intent();
		showLoading(true, null);
		unSubscribeOnDestroy(createDeleteCall()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1() {
					@Override
					public void call(Object o) {
						// The value carries nothing; reaching this callback is what marks the
						// delete as done.
						Void response = (Void) o;
						handleDeleteResponse(response);
					}

					public void handleDeleteResponse(Void response) {
						hideLoading(null);
						CommonUtils.showToast(ListingDetailActivity.this, getString(R.string.msg_deleted));

						intent.putExtra("intent_key_property_id", propertyId);
						// Result 333 with the property id lets the caller tell a delete apart from
						// the 444 change result.
						setResult(333, intent);
						finish();
					}
				}, new Action1() {
					@Override
					@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
					public void call(Object o) {
						Throwable throwable = (Throwable) o;
						handleError(throwable);
					}

					@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
					public void handleError(Throwable throwable) {
						// A failed delete hides the loading view and shows a network error message.
						hideLoading(null);
						throwable.printStackTrace();
						CommonUtils.showToast(ListingDetailActivity.this, getString(R.string.msg_network_error));
					}
				}));
	}

	protected void showMoreOptions() {
		// Options depend on status: 1 and 3 get Edit and Delete, 2 also gets Unpublish, 4 gets
		// only Delete, and any other value gets none.
		ArrayList<SolnevelOption> options = new ArrayList<>();

		switch (status) {
			case 1:
				options.add(new SolnevelOption(R.drawable.selector_edit, R.string.label_edit, new SolnevelOption.OnOptionClickListener() {
					@Override
					public void onClick(View v) {
						openEditor();
					}
				}));
				options.add(new SolnevelOption(R.drawable.selector_delete, R.string.label_delete, new SolnevelOption.OnOptionClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete();
					}
				}));
				break;
			case 2:
				options.add(new SolnevelOption(R.drawable.selector_edit, R.string.label_edit, new SolnevelOption.OnOptionClickListener() {
					@Override
					public void onClick(View v) {
						openEditor();
					}
				}));
				options.add(new SolnevelOption(R.drawable.selector_delete, R.string.label_delete, new SolnevelOption.OnOptionClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete();
					}
				}));
				options.add(new SolnevelOption(R.drawable.selector_un_publish, R.string.label_un_publish, new SolnevelOption.OnOptionClickListener() {
					@Override
					public void onClick(View v) {
						confirmUnPublish();
					}
				}));
				break;
			case 3:
				options.add(new SolnevelOption(R.drawable.selector_edit, R.string.label_edit, new SolnevelOption.OnOptionClickListener() {
					@Override
					public void onClick(View v) {
						openEditor();
					}
				}));
				options.add(new SolnevelOption(R.drawable.selector_delete, R.string.label_delete, new SolnevelOption.OnOptionClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete();
					}
				}));
				break;
			case 4:
				options.add(new SolnevelOption(R.drawable.selector_delete, R.string.label_delete, new SolnevelOption.OnOptionClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete();
					}
				}));
				break;
			default:
				break;
		}

		// The options and shareObject go to the share sheet together; the share callbacks below
		// are empty, so share events get no handling here.
		SolnevelOptions options1 = new SolnevelOptions(options, null);
		SocialShareLauncher.launchShareWith(ListingDetailActivity.this, options1, shareObject, new SocialShareLauncher.ShareListener() {
			@Override
			public void onShareStart(SocialShareEnum targetApp) {

			}

			@Override
			public void onShareSuccess(SocialShareEnum targetApp) {

			}

			@Override
			public void onShareError(SocialShareEnum targetApp, Exception error) {

			}

			@Override
			public void onShareCancel(SocialShareEnum targetApp) {

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the verification started from handlePublishError with request code 32 is handled,
		// and only when it returns RESULT_OK.
		if (requestCode == 32 && resultCode == Activity.RESULT_OK) {
			CommonUtils.showToast(this, getString(R.string.msg_mobile_number_verified));
		}
	}
}
