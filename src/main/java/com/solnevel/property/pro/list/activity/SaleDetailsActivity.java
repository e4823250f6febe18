/*
 * Shows the details of one sale listing and backs the parent detail screen's actions with
 * sale-specific API calls. Each launch helper puts the listing id under the same intent extra key.
 * reloadData fetches a SaleDetail on an IO thread, and on the main thread bindSaleDetail fills the
 * views that bindViews looked up. bindSaleDetail stores the detail and sets the inherited status
 * and rejectedReason fields before it calls bindStatus and onRepostClick, which both depend on
 * them. The delete, publish, repost and edit hooks all target the listing through propertyId.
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
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.ScreenSize;
import com.solnevel.property.pro.list.api.ListApi;
import com.solnevel.property.pro.list.model.PropertyImage;
import com.solnevel.property.pro.list.model.RepostBody;
import com.solnevel.property.pro.list.model.SaleDetail;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.GlideOptions;
import com.solnevel.property.pro.post.activity.NewSaleFirstStepActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 普通购买Listing的详情页面
 *
 */

public class SaleDetailsActivity extends ListingDetailActivity {

    /**
     * Filled by bindViews from the layout given by getLayoutId and null until then, so
     * bindSaleDetail needs bindViews to have run first.
     */
    TextView propertyTypeView;
    TextView bedroomView;
    TextView bathroomView;
    TextView sizeLabelView;
    TextView sizeValueView;
    TextView addressView;
    TextView availableDateView;
    TextView unitPriceView;
    TextView tenureView;
    TextView topView;
    TextView furnishingsView;

    /**
     * The last listing loaded. It stays null until a load returns a non-null detail, and
     * onRepostClick, showPropertyType and openEditor read it.
     */
    private SaleDetail saleDetail;

    public static void start(Context context, int saleId) {
        Intent intent = new Intent(context, SaleDetailsActivity.class);
        intent.putExtra("intent_key_property_id", saleId);
        context.startActivity(intent);
    }

    /**
     * The result comes back to the calling Activity's onActivityResult under requestCode.
     */
    public static void startForResult(Activity context, int saleId, int requestCode) {
        Intent intent = new Intent(context, SaleDetailsActivity.class);
        intent.putExtra("intent_key_property_id", saleId);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting through the Fragment sends the result to that fragment's onActivityResult rather
     * than to its host activity.
     */
    public static void startForResult(Fragment fragment, int saleId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SaleDetailsActivity.class);
        intent.putExtra("intent_key_property_id", saleId);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as start but also sets a true flag under the featured-listing extra key, which none of
     * the other helpers set.
     */
    public static void startFromFeaturedListing(Activity activity,int saleId) {
        Intent intent=new Intent(activity,SaleDetailsActivity.class);
        intent.putExtra("intent_key_from_featured_listing",true);
        intent.putExtra("intent_key_property_id",saleId);
        activity.startActivity(intent);
    }

    /**
     * Each lookup is cast to TextView, so the layout must declare every one of these ids as a
     * TextView or the cast throws ClassCastException.
     */
    @Override
    public void bindViews() {
        propertyTypeView = (TextView) findViewById(R.id.tv_property_type);
        bedroomView = (TextView) findViewById(R.id.tv_bedroom);
        bathroomView = (TextView) findViewById(R.id.tv_bathroom);
        sizeLabelView = (TextView) findViewById(R.id.tv_size);
        sizeValueView = (TextView) findViewById(R.id.tv_size_value);
        addressView = (TextView) findViewById(R.id.tv_address);
        availableDateView = (TextView) findViewById(R.id.tv_available_date);
        unitPriceView = (TextView) findViewById(R.id.tv_unit_price);
        tenureView = (TextView) findViewById(R.id.tv_tenure);
        topView = (TextView) findViewById(R.id.tv_top);
        furnishingsView = (TextView) findViewById(R.id.tv_furnishings);
    }

    /**
     * The loading overlay shows until either callback hides it, and the subscription goes to
     * unSubscribeOnDestroy.
     */
    @Override
    void reloadData() {
        loadingLayout.setVisibility(View.VISIBLE);
        unSubscribeOnDestroy(

                ApiClient.create(ListApi.class)
                        .getSaleDetail(propertyId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                        .subscribe(new Action1<SaleDetail>() {
                            @Override
                            public void call(SaleDetail sale) {
                                loadingLayout.setVisibility(View.GONE);
                                // A null body is treated like a failure: the error view is shown
                                // instead of binding.
                                if (sale != null) {
                                    bindSaleDetail(sale);
                                    // Removing first keeps errorView from being added twice, since
                                    // adding a view that already has a parent throws
                                    // IllegalStateException.
                                    stateLayout.removeView(errorView);
                                } else {
                                    stateLayout.removeView(errorView);
                                    stateLayout.addView(errorView);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Network or parsing failures end here and show the error view.
                                throwable.printStackTrace();
                                loadingLayout.setVisibility(View.GONE);
                                stateLayout.removeView(errorView);
                                stateLayout.addView(errorView);
                            }
                        })
        );
    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    private void bindSaleDetail(final SaleDetail saleDetail) {
        // The scroll view's height is forced to MATCH_PARENT by editing its existing layout params
        // in place.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (layoutParams.height != RelativeLayout.LayoutParams.MATCH_PARENT) {
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        this.saleDetail = saleDetail;
        // A null status or rejected reason becomes -1, which matches none of the status branches
        // in onRepostClick or the availability check below.
        status = this.saleDetail.getShowStatus() != null ? this.saleDetail.getShowStatus() : -1;
        rejectedReason = this.saleDetail.getRejectedReason() != null ? this.saleDetail.getRejectedReason() : -1;
        final List<PropertyImage> images = this.saleDetail.getImages();
        // With no images the photo count is hidden and no click listener is set on the cover here.
        if (images != null && images.size() > 0) {
            photoCountLayout.setVisibility(View.VISIBLE);
            if (images.size() == 1) {
                // One image uses the singular label, more use the plural; the cover shows a
                // thumbnail of the first image sized to the screen width, and tapping it opens the
                // album with the whole list.
                photoCountText.setText(getString(R.string.label_photo_count, images.size()));
            } else {
                photoCountText.setText(getString(R.string.label_photos_count, images.size()));
            }
            Glide.with(this)
                    .load(ImageRequest.thumbnailUrl(images.get(0).getUrl(), ScreenSize.width, 0))
                    .apply(GlideOptions.defaultOptions())
                    .into(coverImage);
            coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PropertyAlbumActivity.start(SaleDetailsActivity.this, images);
                }
            });
        } else {
            photoCountLayout.setVisibility(View.GONE);
        }

        // Null counters show as "0".
        viewsCountText.setText(String.valueOf(this.saleDetail.getViewCount() != null ? this.saleDetail.getViewCount() : 0));
        messageCountText.setText(String.valueOf(this.saleDetail.getRelatedConversationsCount() != null ? this.saleDetail.getRelatedConversationsCount() : 0));
        repostsCountText.setText(String.valueOf(this.saleDetail.getIntradayRepostedCount() != null ? this.saleDetail.getIntradayRepostedCount() : 0));

        // bindStatus and onRepostClick both run after status has been set above.
        bindStatus();

        onRepostClick();

        showPropertyType();
        // The price goes through CommonUtils.formatNumber, while the psf value further down is
        // appended unformatted.
        priceText.setText(getString(R.string.label_sale_price, CommonUtils.formatNumber(this.saleDetail.getPrice())));
        // When the bedroom or bathroom type is null the view is left with whatever text it already
        // had.
        if (this.saleDetail.getBedroomType() != null) {
            showBedroomType(this.saleDetail.getBedroomType());
        }
        if (this.saleDetail.getBathroomType() != null) {
            showBathroomType(this.saleDetail.getBathroomType());
        }
        showSize(this.saleDetail.getFloorArea());
        String description = this.saleDetail.getDescription();
        if (!TextUtils.isEmpty(description)) {
            bindDescription(description, 2);
        } else {
            descLayout.setVisibility(View.GONE);
        }
        // Missing address parts become empty strings, so the joins below never print "null".
        String community = this.saleDetail.getBuilding() != null ? this.saleDetail.getBuilding() : "";
        String street = this.saleDetail.getStreet() != null ? this.saleDetail.getStreet() : "";
        String postcode = this.saleDetail.getPostalCode() != null ? this.saleDetail.getPostalCode() : "";
        // When both community and street are empty, only the postcode is shown and there is no
        // leading comma. Community and street are joined with ", " when both exist. For example, community
        // "A", street "" and postcode "123" give "A, 123".
        if (TextUtils.isEmpty(community) && TextUtils.isEmpty(street)) {
            addressView.setText(community + street + postcode);
        } else {
            // More examples: community "A", street "B" and postcode "" give "A, B"; community "",
            // street "B" and postcode "1" give "B, 1".
            addressView.setText(community + (TextUtils.isEmpty(community) || TextUtils.isEmpty(street) ? "" : ", ") + street + (TextUtils.isEmpty(postcode) ? "" : ", " + postcode));
        }
        String availableDateStr;
        // Availability is shown only for status 1 or 2 with a date. The value is read as epoch
        // milliseconds: a date in the past gives "available now", and a future one is formatted as
        // dd/MM/yyyy, so 5 March 2030 shows as "05/03/2030".
        if ((status == 1 || status == 2) && this.saleDetail.getAvailableDate() != null) {
            Date availableDate = new Date(this.saleDetail.getAvailableDate());
            if (availableDate.before(new Date())) {
                availableDateStr = getString(R.string.label_available_now);
            } else {
                availableDateStr = getString(R.string.label_available_on, new SimpleDateFormat("dd/MM/yyyy").format(availableDate));
            }
        } else {
            availableDateStr = getString(R.string.label_unavailable);
        }
        availableDateView.setText(availableDateStr);
        unitPriceView.setText("$" + this.saleDetail.getPsf() + " psf");
        showTenure(this.saleDetail.getTenure());

        // The TOP value and its label view tv5 are shown or hidden together.
        if (this.saleDetail.getTop() != null) {
            topView.setText(String.valueOf(this.saleDetail.getTop()));
            topView.setVisibility(View.VISIBLE);
            findViewById(R.id.tv5).setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
            findViewById(R.id.tv5).setVisibility(View.GONE);
        }

        // Codes 1, 2 and 3 select fully, partially and unfurnished. Any other code, including -1
        // for null, hides both the value and its label tv6.
        int furnishedType = this.saleDetail.getFurnishedType() != null ? this.saleDetail.getFurnishedType() : -1;
        furnishingsView.setVisibility(View.VISIBLE);
        findViewById(R.id.tv6).setVisibility(View.VISIBLE);
        if (furnishedType == 1) {
            furnishingsView.setText(getString(R.string.label_furnished_type_fully));
        } else if (furnishedType == 2) {
            furnishingsView.setText(getString(R.string.label_furnished_type_partially));
        } else if (furnishedType == 3) {
            furnishingsView.setText(getString(R.string.label_furnished_type_unfurnished));
        } else {
            furnishingsView.setVisibility(View.GONE);
            findViewById(R.id.tv6).setVisibility(View.GONE);
        }

        bindAmenities(this.saleDetail.getAmenities());

        // The more button is made clickable only after a listing has bound.
        if (!moreButton.isClickable()) {
            moreButton.setClickable(true);
        }

    }


    /**
     * This only fills timeText from the timestamps, chosen by status. Status 1 shows update and
     * publish times, 2 or 4 show update and create times, and 3 shows the update time. If none of
     * the chosen timestamps is present, timeText is hidden. Any other status leaves timeText as it
     * was.
     */
    private void onRepostClick() {
        //设置更新和发布时间
        if (status == 1) {
            Long updateTime = saleDetail.getUpdateTime();
            Long publishTime = saleDetail.getPublishTime();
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
            Long updateTime = saleDetail.getUpdateTime();
            Long createTime = saleDetail.getCreateTime();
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
                // With status 2 or 4 and only a create time, the create time is shown under the
                // release-time label.
                timeText.setText(getString(R.string.label_release_time,
                        CommonUtils.formatRelativeTime(this, createTime)));
            } else {
                timeText.setVisibility(View.GONE);
            }
        } else if (status == 3) {
            Long updateTime = saleDetail.getUpdateTime();
            if (updateTime != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_update_time,
                        CommonUtils.formatRelativeTime(this, updateTime)));
            } else {
                timeText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Tenure codes 1 to 6 each map to one label. A null or unknown code leaves tenureView
     * unchanged.
     */
    private void showTenure(Integer tenure) {
        if (tenure == null) return;
        switch (tenure) {
            case 1:
                tenureView.setText(R.string.label_tenure_sixty_years);
                break;
            case 2:
                tenureView.setText(R.string.label_tenure_ninety_nine_years);
                break;
            case 3:
                tenureView.setText(R.string.label_tenure_one_hundred_and_three);
                break;
            case 4:
                tenureView.setText(R.string.label_tenure_nine_hundred_and_ninety_nine);
                break;
            case 5:
                tenureView.setText(R.string.label_tenure_freehold);
                break;
            case 6:
                tenureView.setText(R.string.label_tenure_thirty_years);
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void showPropertyType() {
        // Codes 2 and 4 both show the condo/apartment label. An unknown or null code leaves the
        // type text unchanged, but the title is set either way.
        int propertyType = saleDetail.getPropertyType() != null ? saleDetail.getPropertyType() : -1;
        if (propertyType == 1) {
            propertyTypeView.setText(R.string.label_property_type_hdb);
        } else if (propertyType == 2 || propertyType == 4) {
            propertyTypeView.setText(R.string.label_property_type_condo_apt);
        } else if (propertyType == 3) {
            propertyTypeView.setText(R.string.label_property_type_house);
        }

        //设置标题名称
        nameText.setText(saleDetail.getDisplayName());
    }

    @SuppressLint("SetTextI18n")
    private void showSize(Double size) {
        if (size != null) {
            sizeLabelView.setText(getString(R.string.label_size) + "(" + getString(R.string.label_sqft) + ")");
            sizeValueView.setText(String.valueOf(size));
        } else {
            sizeValueView.setText("0");
        }
    }

    /**
     * Bedroom codes are offset by one: 1 is studio, 5 is "4+", and other codes show code minus
     * one, so code 3 displays "2".
     */
    private void showBedroomType(int bedroomNum) {
        if (bedroomNum == 1) {
            bedroomView.setText(R.string.label_bedroom_type_studio);
        } else if (bedroomNum == 5) {
            bedroomView.setText("4+");
        } else {
            bedroomView.setText(String.valueOf((bedroomNum - 1)));
        }

    }

    /**
     * Bathroom codes display as-is except 4, which shows "4+": code 2 displays "2".
     */
    private void showBathroomType(int bathroomNum) {
        String bathroomTypeNameId = (bathroomNum == 4) ? "4+" : String.valueOf(bathroomNum);
        bathroomView.setText(bathroomTypeNameId);
    }

    /**
     * These hooks only build the Observable for the current propertyId. Subscribing and handling
     * the result are left to the caller.
     */
    @Override
    Observable<Void> createDeleteCall() {
        return ApiClient.create(ListApi.class).deleteSale(propertyId);
    }

    @Override
    Observable<Response<Void>> publishCall(boolean shouldPublish) {
        // true publishes the listing and false unpublishes it; both return the raw Retrofit
        // Response.
        if (shouldPublish) {
            return ApiClient.create(ListApi.class).publishSale(propertyId);
        } else {
            return ApiClient.create(ListApi.class).unpublishSale(propertyId);
        }
    }

    @Override
    Observable<Response<Void>> repostCall(List<Integer> ids) {
        // The given id list is sent wrapped in a RepostBody, so one call can cover several
        // listings.
        return ApiClient.create(ListApi.class).repostSales(new RepostBody(ids));
    }

    @Override
    void openEditor() {
        // The loaded detail is handed to the first step of the sale editor so it can open with
        // this listing's values.
        NewSaleFirstStepActivity.startWithDetail(this, saleDetail);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_sale_details;
    }
}
