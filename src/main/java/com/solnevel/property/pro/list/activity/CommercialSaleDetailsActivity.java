/*
 * Loads one commercial-for-sale listing from ListApi and binds it into the shared detail screen
 * inherited from ListingDetailActivity. reloadData fetches the listing on an IO thread and passes
 * it to bindDetail on the main thread. bindDetail fills the header, photos, counters, status,
 * times, price, description and amenities, and then builds the share payload from text already
 * placed in the views. The delete and publish hooks return ListApi calls for this listing type.
 * The repost and edit hooks only show an explanatory dialog.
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
import com.solnevel.property.pro.list.model.CommercialSaleDetail;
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

public class CommercialSaleDetailsActivity extends ListingDetailActivity {

    private CommercialDetailInfoView detailInfoView;
    private TextView propertyTypeTitle;
    private TextView propertyTypeView;
    private TextView priceUnitView;

    /**
     * Last listing received from the server; onRepostClick, bindTimeInfo and updateShareObject
     * read it, so bindDetail must store it before calling them.
     */
    private CommercialSaleDetail detail;
    /**
     * Display name of the listing, reused as the share title and as one segment of the share link.
     */
    private String referenceNo;

    /**
     * All three launchers put the id under the same extra key, so any change to that key must be
     * made in all of them and in the code that reads it.
     */
    public static void start(Context context, int propertyId) {
        Intent intent = new Intent(context, CommercialSaleDetailsActivity.class);
        intent.putExtra("intent_key_property_id", propertyId);
        context.startActivity(intent);
    }

    public static void startForResult(Activity context, int propertyId, int requestCode) {
        Intent intent = new Intent(context, CommercialSaleDetailsActivity.class);
        intent.putExtra("intent_key_property_id", propertyId);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, int propertyId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CommercialSaleDetailsActivity.class);
        intent.putExtra("intent_key_property_id", propertyId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_commercial_details;
    }

    @Override
    void reloadData() {
        // The spinner stays up until either callback runs; both the success and the error path
        // hide it.
        loadingLayout.setVisibility(View.VISIBLE);
        // The subscription is handed to unSubscribeOnDestroy rather than kept in a field, and the
        // result is observed on the main thread because every callback touches views.
        unSubscribeOnDestroy(ApiClient.create(ListApi.class).getCommercialSaleDetail(propertyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommercialSaleDetail>() {
                    @Override
                    public void call(CommercialSaleDetail detail) {
                        loadingLayout.setVisibility(View.GONE);
                        if (detail != null) {
                            bindDetail(detail);
                            // On success the error view is detached; removeView does nothing if it
                            // was never attached.
                            stateLayout.removeView(errorView);
                        } else {
                            // The view is removed before it is added so that a repeated failure
                            // does not add a view that already has a parent, which addView rejects
                            // with an exception.
                            stateLayout.removeView(errorView);
                            stateLayout.addView(errorView);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        loadingLayout.setVisibility(View.GONE);
                        stateLayout.removeView(errorView);
                        stateLayout.addView(errorView);
                    }
                }));
    }

    @Override
    Observable<Void> createDeleteCall() {
        return ApiClient.create(ListApi.class).deleteCommercialSale(propertyId);
    }

    @Override
    Observable<Response<Void>> publishCall(boolean publish) {
        // A true flag selects the publish endpoint and false selects the unpublish endpoint, both
        // for the same propertyId.
        return publish ? ApiClient.create(ListApi.class).publishCommercialSale(propertyId)
                : ApiClient.create(ListApi.class).unpublishCommercialSale(propertyId);
    }

    @Override
    Observable<Response<Void>> repostCall(List<Integer> features) {
        // For this listing type no repost request is built: the user sees a neutral dialog whose
        // OK handler does nothing, and the method returns null to the caller.
        DialogHelper.showNeutralDialog(CommercialSaleDetailsActivity.this,
                getString(R.string.dialog_title_commercial_can_not_repost),
                getString(R.string.dialog_msg_commercial_can_not_repost),
                getString(R.string.label_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                },
                null);
        return null;
    }

    @Override
    void openEditor() {
        // Editing is not offered here; the dialog is the whole response, and its button handler
        // does nothing.
        DialogHelper.showNeutralDialog(CommercialSaleDetailsActivity.this,
                getString(R.string.dialog_title_commercial_can_not_edit),
                getString(R.string.dialog_msg_commercial_can_not_edit),
                getString(R.string.label_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                },
                null);
    }

    @Override
    protected void bindViews() {
        detailInfoView = (CommercialDetailInfoView) findViewById(R.id.commercial_detail_info_view);
        propertyTypeTitle = (TextView) findViewById(R.id.tv_property_type_title);
        propertyTypeView = (TextView) findViewById(R.id.tv_property_type);
        priceUnitView = (TextView) findViewById(R.id.tv_price_unit);
    }

    /**
     * Binds in a fixed order: status must be set before bindStatus, bindTimeInfo and
     * updateShareObject; the sub type must be shown by onRepostClick, and priceText set, before
     * updateShareObject reads them back from the views.
     */
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    private void bindDetail(CommercialSaleDetail detail) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // Forces the scroll container to fill its parent once data is present; the check only
        // skips a redundant write.
        if (layoutParams.height != RelativeLayout.LayoutParams.MATCH_PARENT) {
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        this.detail = detail;
        // A missing reject type is stored as 1 in the inherited rejectedReason.
        rejectedReason = this.detail.getRejectType() == null ? 1 : this.detail.getRejectType();
        // Despite its name, this call fills the title and the property sub type; it is not a click
        // handler.
        onRepostClick();

        // The price-unit label is always hidden for sale listings.
        priceUnitView.setVisibility(View.GONE);

        // Final so that the click listener below can capture the list and open the full album.
        final List<PropertyImage> images = this.detail.getImages();
        if (images != null && images.size() > 0) {
            photoCountLayout.setVisibility(View.VISIBLE);
            // A single image uses the singular count string; for example 1 image gives
            // label_photo_count and 5 images give label_photos_count.
            if (images.size() == 1) {
                photoCountText.setText(getString(R.string.label_photo_count, images.size()));
            } else {
                photoCountText.setText(getString(R.string.label_photos_count, images.size()));
            }
            // The cover is the first image, requested as a thumbnail at the screen width with 0
            // passed for the height.
            Glide.with(this)
                    .load(ImageRequest.thumbnailUrl(images.get(0).getUrl(), ScreenSize.width, 0))
                    .apply(GlideOptions.defaultOptions())
                    .into(coverImage);
            coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PropertyAlbumActivity.start(CommercialSaleDetailsActivity.this, images);
                }
            });
        } else {
            photoCountLayout.setVisibility(View.GONE);
        }

        // Null counters are shown as 0 rather than left empty.
        int viewCount = this.detail.getViewCount() == null ? 0 : this.detail.getViewCount();
        viewsCountText.setText(String.valueOf(viewCount));

        int inquiryCount = this.detail.getInquiryCount() == null ? 0 : this.detail.getInquiryCount();
        messageCountText.setText(String.valueOf(inquiryCount));

        int repostCount = this.detail.getRepostCount() == null ? 0 : this.detail.getRepostCount();
        repostsCountText.setText(String.valueOf(repostCount));

        // A missing show status becomes -1, which matches none of the branches in bindTimeInfo, so
        // the time text is left as it was.
        status = this.detail.getShowStatus() == null ? -1 : this.detail.getShowStatus();
        bindStatus();

        bindTimeInfo();

        detailInfoView.bindDetail(detail);

        priceText.setText(getString(R.string.label_sale_price, CommonUtils.formatInteger(this.detail.getPrice())));

        final String description = this.detail.getDescription();
        if (!TextUtils.isEmpty(description)) {
            bindDescription(description, 2);
        } else {
            descLayout.setVisibility(View.GONE);
        }

        // Amenities come from the listing's feature list.
        bindAmenities(this.detail.getFeatures());

        updateShareObject();

        // The more menu becomes clickable only after a listing has been bound, so its actions
        // always have data to work on.
        if (!moreButton.isClickable()) {
            moreButton.setClickable(true);
        }
    }

    private void onRepostClick() {
        referenceNo = detail.getDisplayName();
        nameText.setText(referenceNo);
        // A null sub type hides both the value and its title; a value outside 1 to 13 leaves
        // subType empty, so the value shows blank while the title stays visible.
        if (detail.getSubPropertyType() != null) {
            String subType= "";
            switch (detail.getSubPropertyType()) {
                case 1:
                    subType = getString(R.string.label_detail_sub_type_mall_shop);
                    break;
                case 2:
                    subType = getString(R.string.label_detail_sub_type_shop_house);
                    break;
                case 3:
                    subType = getString(R.string.label_detail_sub_type_food_beverage);
                    break;
                case 4:
                    subType = getString(R.string.label_detail_sub_type_medical);
                    break;
                case 5:
                    subType = getString(R.string.label_detail_sub_type_other_retail);
                    break;
                case 6:
                    subType = getString(R.string.label_detail_sub_type_office);
                    break;
                case 7:
                    subType = getString(R.string.label_detail_sub_type_business_science_park);
                    break;
                case 8:
                    subType = getString(R.string.label_detail_sub_type_light_industrial);
                    break;
                case 9:
                    subType = getString(R.string.label_detail_sub_type_factory_workshop);
                    break;
                case 10:
                    subType = getString(R.string.label_detail_sub_type_warehouse);
                    break;
                case 11:
                    subType = getString(R.string.label_detail_sub_type_dormitory);
                    break;
                case 12:
                    subType = getString(R.string.label_detail_sub_type_land_only);
                    break;
                case 13:
                    subType = getString(R.string.label_detail_sub_type_land_with_building);
                    break;
            }
            propertyTypeView.setText(subType);
        } else {
            propertyTypeView.setVisibility(View.GONE);
            propertyTypeTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the time strings by status: 1 shows edit and publish times; 2 and 4 show edit and
     * creation times; 3 shows only the edit time. In each branch, when one of the times is null
     * the other is shown alone, and when both are null the text is hidden.
     */
    private void bindTimeInfo() {
        if (status == 1) {
            Long updateTime = detail.getEditTime();
            Long publishTime = detail.getPublishTime();
            if (updateTime != null && publishTime != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_detail_update_release_time,
                        CommonUtils.formatRelativeTime(this, updateTime),
                        CommonUtils.formatRelativeTime(this, publishTime)));
            } else if (updateTime != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_update_time,
                        CommonUtils.formatRelativeTime(this, updateTime)));
            } else if (publishTime != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_release_time,
                        CommonUtils.formatRelativeTime(this, publishTime)));
            } else {
                timeText.setVisibility(View.GONE);
            }
        } else if (status == 4 || status == 2) {
            Long updateTime = detail.getEditTime();
            Long createTime = detail.getCreatedAt();
            if (updateTime != null && createTime != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_detail_update_create_time,
                        CommonUtils.formatRelativeTime(this, updateTime),
                        CommonUtils.formatRelativeTime(this, createTime)));
            } else if (updateTime != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_update_time,
                        CommonUtils.formatRelativeTime(this, updateTime)));
            } else if (createTime != null) {
                timeText.setVisibility(View.VISIBLE);
                // A creation time on its own is formatted with the release-time label.
                timeText.setText(getString(R.string.label_release_time,
                        CommonUtils.formatRelativeTime(this, createTime)));
            } else {
                timeText.setVisibility(View.GONE);
            }
        } else if (status == 3) {
            Long updateTime = detail.getEditTime();
            if (updateTime != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_update_time,
                        CommonUtils.formatRelativeTime(this, updateTime)));
            } else {
                timeText.setVisibility(View.GONE);
            }
        }
    }

    private void updateShareObject() {
        // Only published listings can be shared
        if (status != 1) {
            shareObject = null;
            return;
        }

        // The share object is reused across reloads and is rebuilt only after a null reset.
        if (shareObject == null) {
            shareObject = new SocialShareObject();
        }

        // Uses the first listing image as the thumbnail and falls back to a fixed default image
        // when there are no images.
        String shareImageUrl = detail.getImages() != null && detail.getImages().size() > 0
                ? detail.getImages().get(0).getUrl()
                : "https://assets.example/app/default_share.png";
        // Builds "block street, price, type". For example, block "12", street "Orchard Rd", price
        // text "P" and type "Office" give "12 Orchard Rd, P, Office"; with no block or street the
        // result is "P, Office".
        StringBuilder summary = new StringBuilder();
        if (!TextUtils.isEmpty(detail.getBlock())) {
            summary.append(detail.getBlock()).append(" ");
        }
        if (!TextUtils.isEmpty(detail.getStreet())) {
            summary.append(detail.getStreet());
        }
        if (!TextUtils.isEmpty(summary.toString())) {
            summary.append(", ");
        }
        summary.append(priceText.getText().toString());
        // The second separator is added only when both the text so far and the type label are
        // non-empty, so an empty type adds no trailing comma.
        if (!TextUtils.isEmpty(summary.toString()) && !TextUtils.isEmpty(propertyTypeView.getText().toString())) {
            summary.append(", ");
        }
        summary.append(propertyTypeView.getText().toString());

        String shareUrl = getString(R.string.url_commercial_sale_share);
        String propertyType = propertyTypeView.getText().toString();
        String refNo = referenceNo;
        String id = String.valueOf(detail.getId());

        // The link is the configured base string followed by type, "-", reference and "/" and the
        // id; for example, type "Office", reference "R1" and id 42 append "Office-R1/42".
        shareObject.setTitle(referenceNo)
                .setThumbnailUrl(shareImageUrl)
                .setContent(summary.toString())
                .setLink(shareUrl + propertyType + "-" + refNo + "/" + id);
    }
}
