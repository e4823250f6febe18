/*
 * Shows the detail page of one commercial rental listing, identified by the int extra
 * "intent_key_property_id", filling views and hooks provided by ListingDetailActivity. reloadData
 * fetches the detail on an IO thread and, on the main thread, either binds it through bindDetail
 * or shows the shared error view. bindDetail stores the response in detail and derives
 * rejectedReason and status from it before the helpers that read those values run, then fills
 * photos, counters, times, price, description, amenities and the share object. Delete and publish
 * go to commercial rental endpoints, while edit and repost only show a notice dialog.
 */
package com.solnevel.property.pro.list.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.socialsdk.SocialShareObject;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.ScreenSize;
import com.solnevel.property.pro.list.api.ListApi;
import com.solnevel.property.pro.list.model.CommercialRentalDetail;
import com.solnevel.property.pro.list.model.PropertyImage;
import com.solnevel.property.pro.list.view.CommercialDetailInfoView;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.GlideOptions;

import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommercialRentalDetailsActivity extends ListingDetailActivity {

    public static void start(Context context, int propertyId) {
        Intent intent = new Intent(context, CommercialRentalDetailsActivity.class);
        // Every launcher uses the same extra key, so the base activity can read the id the same
        // way whichever path started the screen.
        intent.putExtra("intent_key_property_id", propertyId);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int propertyId, int requestCode) {
        Intent intent = new Intent(activity, CommercialRentalDetailsActivity.class);
        intent.putExtra("intent_key_property_id", propertyId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, int propertyId, int requestCode) {
        // The fragment's context builds the intent, but the fragment itself starts the activity,
        // so the fragment's onActivityResult receives the result.
        Intent intent = new Intent(fragment.getContext(), CommercialRentalDetailsActivity.class);
        intent.putExtra("intent_key_property_id", propertyId);
        fragment.startActivityForResult(intent, requestCode);
    }


    private CommercialDetailInfoView commercialDetailInfoView;

    private TextView propertyTypeText;
    private TextView propertyTypeTitle;

    /**
     * Last bound response; bindUpdateTime and updateShareObject read it, so they may only run
     * after bindDetail has set it.
     */
    private CommercialRentalDetail detail;

    /**
     * Display name of the listing, reused as the share title and inside the share link.
     */
    private String address;


    @Override
    void reloadData() {

        // The loading overlay is hidden again on both success and failure.
        loadingLayout.setVisibility(View.VISIBLE);

        unSubscribeOnDestroy(ApiClient.create(ListApi.class)
                .getCommercialRentalDetail(propertyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onDetailLoaded((CommercialRentalDetail) o);
                    }

                    public void onDetailLoaded(CommercialRentalDetail result) {
                        loadingLayout.setVisibility(View.GONE);

                        if (result != null) {
                            // On success any earlier error view is taken away after binding, so a
                            // retry that succeeds clears a previous failure.
                            bindDetail(result);
                            stateLayout.removeView(errorView);
                        } else {
                            // Removing before adding keeps errorView from being added to
                            // stateLayout twice, since adding a view that already has a parent
                            // throws.
                            stateLayout.removeView(errorView);
                            stateLayout.addView(errorView);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onDetailError((Throwable) o);
                    }

                    public void onDetailError(Throwable throwable) {
                        throwable.printStackTrace();
                        loadingLayout.setVisibility(View.GONE);
                        stateLayout.removeView(errorView);
                        stateLayout.addView(errorView);
                    }
                }));


    }

    @Override
    Observable<Void> createDeleteCall() {
        // Delete request for the same propertyId that reloadData fetched.
        return ApiClient.create(ListApi.class).deleteCommercialRental(propertyId);
    }

    @Override
    Observable<Response<Void>> publishCall(boolean publish) {
        // true selects the publish endpoint and false the unpublish endpoint, both keyed by
        // propertyId.
        if (publish) {
            return ApiClient.create(ListApi.class).publishCommercialRental(propertyId);
        } else {
            return ApiClient.create(ListApi.class).unpublishCommercialRental(propertyId);
        }
    }


    // commercial listings cannot be reposted; only a notice is shown
    @Override
    Observable<Response<Void>> repostCall(List<Integer> needAddList) {

        // Only a notice is shown; the OK button's listener does nothing beyond the dialog's own
        // handling.
        DialogHelper.showNeutralDialog(this,
                getString(R.string.dialog_title_commercial_can_not_repost),
                getString(R.string.dialog_msg_commercial_can_not_repost),
                getString(R.string.label_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                },
                null
        );

        // Callers receive null here rather than a request to subscribe to.
        return null;
    }

    @Override
    void openEditor() {
        // Editing is likewise replaced by a notice dialog with an empty OK listener.
        DialogHelper.showNeutralDialog(this,
                getString(R.string.dialog_title_commercial_can_not_edit),
                getString(R.string.dialog_msg_commercial_can_not_edit),
                getString(R.string.label_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                },
                null
        );
    }

    @Override
    protected void bindViews() {

        // Only the commercial-specific views are looked up here; the shared detail views come from
        // the base activity.
        commercialDetailInfoView = (CommercialDetailInfoView) findViewById(R.id.commercial_detail_info_view);

        propertyTypeTitle = (TextView) findViewById(R.id.tv_property_type_title);
        propertyTypeText = (TextView) findViewById(R.id.tv_property_type);

    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    private void bindDetail(CommercialRentalDetail result) {

        // The scroll area is forced to fill its parent once data is present; the check skips the
        // write when it already does.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (layoutParams.height != RelativeLayout.LayoutParams.MATCH_PARENT) {
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }


        detail = result;

        // A null reject type is stored as -1.
        rejectedReason = (detail.getRejectType() != null) ? detail.getRejectType().intValue() : -1;
        // Sets the name and sub-type label; it must run before the price and share text are built,
        // because updateShareObject reads propertyTypeText.
        onRepostClick();


        final List<PropertyImage> images = detail.getImages();
        if (images != null && images.size() > 0) {
            photoCountLayout.setVisibility(View.VISIBLE);

            // Exactly one image picks the singular photo string, any larger count the plural one
            // with the count inserted.
            if (images.size() == 1) {
                photoCountText.setText(getString(R.string.label_photo_count, images.size()));
            } else {
                photoCountText.setText(getString(R.string.label_photos_count, images.size()));
            }

            // The cover is the first image, requested as a thumbnail sized to the screen width.
            String cover = ImageRequest.thumbnailUrl(images.get(0).getUrl(), ScreenSize.width, 0);
            Glide.with(this)
                    .load(cover)
                    .apply(GlideOptions.defaultOptions())
                    .into(coverImage);

            coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album is opened with the full image list, captured as final for this
                    // listener.
                    PropertyAlbumActivity.start(CommercialRentalDetailsActivity.this, images);
                }
            });


        } else {
            // With no images the photo count is hidden and no cover click listener is set here.
            photoCountLayout.setVisibility(View.GONE);
        }


        // Each null counter is shown as "0".
        viewsCountText.setText(String.valueOf((detail.getViewCount() != null) ? detail.getViewCount().intValue() : 0));
        messageCountText.setText(String.valueOf((detail.getInquiryCount() != null) ? detail.getInquiryCount().intValue() : 0));
        repostsCountText.setText(String.valueOf((detail.getRepostCount() != null) ? detail.getRepostCount().intValue() : 0));


        // A null show status becomes -1, which bindStatus receives as is and for which
        // bindUpdateTime changes nothing.
        status = (detail.getShowStatus() != null) ? detail.getShowStatus().intValue() : -1;
        bindStatus();


        bindUpdateTime();

        commercialDetailInfoView.bindDetail(result);

        // The price is formatted by CommonUtils into the rental price string; updateShareObject
        // later copies this text into the share message.
        priceText.setText(getString(R.string.label_rental_price, CommonUtils.formatInteger(detail.getPrice())));

        String desc = detail.getDescription();
        if (!TextUtils.isEmpty(desc)) {
            // The description is shown through bindDescription with 2 as its second argument; an
            // empty or null description hides the whole block.
            bindDescription(desc, 2);
        } else {
            descLayout.setVisibility(View.GONE);
        }


        bindAmenities(detail.getFeatures());


        updateShareObject();

        // The more button only becomes clickable after a successful bind, so its actions always
        // have data behind them.
        if (!moreButton.isClickable()) {
            moreButton.setClickable(true);
        }
    }


    private void onRepostClick() {

        // The display name goes both to the title view and to address for sharing.
        address = detail.getDisplayName();
        nameText.setText(address);


        if (detail.getSubPropertyType() != null) {
            String subPropertyType = "";
            // Codes 1 to 13 each map to a sub-type label; any other code leaves an empty label
            // while title and text stay visible.
            switch (detail.getSubPropertyType().intValue()) {
                case 1:
                    subPropertyType = getString(R.string.label_detail_sub_type_mall_shop);
                    break;
                case 2:
                    subPropertyType = getString(R.string.label_detail_sub_type_shop_house);
                    break;
                case 3:
                    subPropertyType = getString(R.string.label_detail_sub_type_food_beverage);
                    break;
                case 4:
                    subPropertyType = getString(R.string.label_detail_sub_type_medical);
                    break;
                case 5:
                    subPropertyType = getString(R.string.label_detail_sub_type_other_retail);
                    break;
                case 6:
                    subPropertyType = getString(R.string.label_detail_sub_type_office);
                    break;
                case 7:
                    subPropertyType = getString(R.string.label_detail_sub_type_business_science_park);
                    break;
                case 8:
                    subPropertyType = getString(R.string.label_detail_sub_type_light_industrial);
                    break;
                case 9:
                    subPropertyType = getString(R.string.label_detail_sub_type_factory_workshop);
                    break;
                case 10:
                    subPropertyType = getString(R.string.label_detail_sub_type_warehouse);
                    break;
                case 11:
                    subPropertyType = getString(R.string.label_detail_sub_type_dormitory);
                    break;
                case 12:
                    subPropertyType = getString(R.string.label_detail_sub_type_land_only);
                    break;
                case 13:
                    subPropertyType = getString(R.string.label_detail_sub_type_land_with_building);
                    break;
            }

            propertyTypeText.setText(subPropertyType);
        } else {
            // With no sub-type, both the value and its title are hidden.
            propertyTypeText.setVisibility(View.GONE);
            propertyTypeTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses which timestamps to show by status: for 1, edit and publish time; for 2 or 4, edit
     * and creation time; for 3, edit time only; for any other value timeText is left as it was.
     * For example status 2 with only a creation time shows just that time through the release-time
     * string.
     */
    private void bindUpdateTime() {
        if (status == 1) {

            Long updateTimeTemp = detail.getEditTime();
            Long releaseTimeTemp = detail.getPublishTime();
            if (updateTimeTemp != null && releaseTimeTemp != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_detail_update_release_time,
                        CommonUtils.formatRelativeTime(this, updateTimeTemp),
                        CommonUtils.formatRelativeTime(this, releaseTimeTemp)
                ));
            } else if (updateTimeTemp != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_update_time, CommonUtils.formatRelativeTime(this, updateTimeTemp)));
            } else if (releaseTimeTemp != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_release_time, CommonUtils.formatRelativeTime(this, releaseTimeTemp)));
            } else {
                timeText.setVisibility(View.GONE);
            }

        } else if (status == 2 || status == 4) {

            Long updateTimeTemp = detail.getEditTime();
            Long releaseTimeTemp = detail.getCreatedAt();
            if (updateTimeTemp != null && releaseTimeTemp != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_detail_update_create_time,
                        CommonUtils.formatRelativeTime(this, updateTimeTemp),
                        CommonUtils.formatRelativeTime(this, releaseTimeTemp)
                ));
            } else if (updateTimeTemp != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_update_time, CommonUtils.formatRelativeTime(this, updateTimeTemp)));
            } else if (releaseTimeTemp != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_release_time, CommonUtils.formatRelativeTime(this, releaseTimeTemp)));
            } else {
                timeText.setVisibility(View.GONE);
            }

        } else if (status == 3) {
            Long updateTimeTemp = detail.getEditTime();
            if (updateTimeTemp != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_update_time, CommonUtils.formatRelativeTime(this, updateTimeTemp)));
            } else {
                timeText.setVisibility(View.GONE);
            }
        }
    }

    private void updateShareObject() {

        // sharing is only offered for status 1
        if (status != 1) {
            shareObject = null;
            return;
        }

        if (shareObject == null) shareObject = new SocialShareObject();

        // A fixed default preview image is used when the listing has no images.
        String previewImage = "https://assets.example/app/default_share.png";
        if (detail.getImages() != null && detail.getImages().size() > 0) {
            previewImage = detail.getImages().get(0).getUrl();
        }

        StringBuilder messageBuilder = new StringBuilder();
        // Builds "block street, price, type" while skipping empty parts; for example block "B1",
        // street "Main" and type "Office" give "B1 Main, " then the price text, then ", Office".
        if (!TextUtils.isEmpty(detail.getBlock())) {
            messageBuilder.append(detail.getBlock()).append(" ");
        }
        if (!TextUtils.isEmpty(detail.getStreet())) {
            messageBuilder.append(detail.getStreet());
        }
        // The comma before the price is added only when block or street produced text.
        if (!TextUtils.isEmpty(messageBuilder.toString())) {
            messageBuilder.append(", ");
        }
        messageBuilder.append(priceText.getText().toString());
        // The comma before the type is added only when the message so far and the type label are
        // both non-empty.
        if (!TextUtils.isEmpty(messageBuilder.toString()) && !TextUtils.isEmpty(propertyTypeText.getText().toString())) {
            messageBuilder.append(", ");
        }
        messageBuilder.append(propertyTypeText.getText().toString());


        String baseUrl = getString(R.string.url_commercial_rental_share);
        String type = propertyTypeText.getText().toString();
        String name = address;
        String propertyId = String.valueOf(detail.getId());
        // The link joins the share base string, the type label, "-", the display name, "/" and the
        // id; for example type "Office", name "Tower A" and id 42 append "Office-Tower A/42".
        String fullUrl = baseUrl + type + "-" + name + "/" + propertyId;
        shareObject.setTitle(address).setThumbnailUrl(previewImage).setContent(messageBuilder.toString()).setLink(fullUrl);
    }


    @Override
    int getLayoutId() {
        return R.layout.activity_commercial_details;
    }

}
