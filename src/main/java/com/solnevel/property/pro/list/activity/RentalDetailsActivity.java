/*
 * Shows one rental listing: it fetches the rental by the property id in the launch intent, then
 * fills the screen inherited from ListingDetailActivity with its photos, counters, status, times,
 * price, lease, address, terms and share data. The static starters launch it, and the inherited
 * lifecycle calls bindViews and reloadData. A successful load stores the detail in rentalDetail
 * and sets the inherited status field, which bindTimeText, bindShareObject and openEditor read
 * afterwards. The overrides at the end supply the rental endpoints for delete, publish, unpublish
 * and repost, the rental editor and the layout.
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
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.ScreenSize;
import com.solnevel.property.pro.list.api.ListApi;
import com.solnevel.property.pro.list.model.PropertyImage;
import com.solnevel.property.pro.list.model.RentalDetail;
import com.solnevel.property.pro.list.model.RepostBody;
import com.solnevel.property.pro.list.model.RoomSize;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.GlideOptions;
import com.solnevel.property.pro.post.activity.NewRentalFirstStepActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * <p>
 * Handles the details of a rental property.
 */

public class RentalDetailsActivity extends ListingDetailActivity {

    /**
     * Starts the detail screen for the given property id without expecting a result; the id is
     * stored under the same extra key that every starter uses.
     */
    public static void startDetail(Context context, int propertyId) {
        Intent starter = new Intent(context, RentalDetailsActivity.class);
        starter.putExtra("intent_key_property_id", propertyId);
        context.startActivity(starter);
    }

    /**
     * Same launch as startDetail, but the caller receives a result for requestCode.
     */
    public static void startDetailForResult(Activity context, int propertyId, int requestCode) {
        Intent starter = new Intent(context, RentalDetailsActivity.class);
        starter.putExtra("intent_key_property_id", propertyId);
        context.startActivityForResult(starter, requestCode);
    }

    /**
     * Launches through the fragment, so Android delivers the result to that fragment's
     * onActivityResult rather than to its host activity.
     */
    public static void startDetailForResultFromFragment(Fragment context, int propertyId, int requestCode) {
        Intent starter = new Intent(context.getContext(), RentalDetailsActivity.class);
        starter.putExtra("intent_key_property_id", propertyId);
        context.startActivityForResult(starter, requestCode);
    }

    /**
     * Adds a true featured-listing flag beside the property id; the other starters leave this
     * extra unset.
     */
    public static void startDetailFromFeatured(Activity context, int propertyId) {
        Intent starter = new Intent(context, RentalDetailsActivity.class);
        starter.putExtra("intent_key_from_featured_listing", true);
        starter.putExtra("intent_key_property_id", propertyId);
        context.startActivity(starter);
    }

    TextView tvPropertyType;
    TextView tvBedroom;
    TextView tvBathroom;
    TextView tvSize;
    TextView tvLeaseType;
    TextView tvAddress;
    TextView tvAvailableDate;
    TextView tvLeaseTerm;
    TextView tvUtility;
    TextView tvOtherInfo;

    /**
     * The last detail bound by bindDetail; it stays null until the first successful load, and
     * openEditor and the bind helpers read it.
     */
    private RentalDetail rentalDetail;

    /**
     * Finds the ten rental-specific TextViews in the layout; it must run before bindDetail, which
     * writes to all of them.
     */
    @Override
    public void bindViews() {
        tvPropertyType = findViewById(R.id.tv_property_type);
        tvLeaseType = findViewById(R.id.tv_lease_type);
        tvBedroom = findViewById(R.id.tv_bedroom);
        tvBathroom = findViewById(R.id.tv_bathroom);
        tvAddress = findViewById(R.id.tv_address);
        tvSize = findViewById(R.id.tv_size);
        tvAvailableDate = findViewById(R.id.tv_available_date);
        tvLeaseTerm = findViewById(R.id.tv_lease_term);
        tvUtility = findViewById(R.id.tv_utility);
        tvOtherInfo = findViewById(R.id.tv_other_info);
    }

    /**
     * Shows the loading layout and requests the rental for propertyId on the IO scheduler,
     * delivering the result on the main thread; the subscription is passed to the inherited
     * unSubscribeOnDestroy.
     */
    @Override
    void reloadData() {
        loadingLayout.setVisibility(View.VISIBLE);
        unSubscribeOnDestroy(ApiClient.create(ListApi.class).getRentalDetail(propertyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RentalDetail>() {
                    @Override
                    public void call(RentalDetail detail) {
                        onDetailLoaded(detail);
                    }

                    public void onDetailLoaded(RentalDetail detail) {
                        loadingLayout.setVisibility(View.GONE);
                        // A null body is treated like a failure and shows the error view instead
                        // of binding.
                        if (detail != null) {
                            bindDetail(detail);
                            // Removing the error view clears the error state after a reload that
                            // follows an earlier failure; removeView does nothing if the view is
                            // not attached.
                            stateLayout.removeView(errorView);
                        } else {
                            // Removing before adding keeps the error view attached only once,
                            // because adding a view that already has a parent throws.
                            stateLayout.removeView(errorView);
                            stateLayout.addView(errorView);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onDetailLoadFailed(throwable);
                    }

                    // Any failure hides the loading layout and shows the error view once, using
                    // the same remove-then-add pattern as the null case.
                    public void onDetailLoadFailed(Throwable throwable) {
                        throwable.printStackTrace();
                        loadingLayout.setVisibility(View.GONE);
                        stateLayout.removeView(errorView);
                        stateLayout.addView(errorView);
                    }
                }));
    }

    /**
     * Fills every section from one detail; the order matters because bindTimeText needs status and
     * rentalDetail, and bindShareObject reads the text already set on the price, property type,
     * lease type and bedroom views.
     */
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    private void bindDetail(RentalDetail detail) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // Forces the scroll view to fill its parent once data is present.
        if (layoutParams.height != RelativeLayout.LayoutParams.MATCH_PARENT) {
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        rentalDetail = detail;

        // A missing rejected reason is stored as -1 in the inherited field.
        rejectedReason = rentalDetail.getRejectedReason() != null ? rentalDetail.getRejectedReason() : -1;

        // bind top images
        final List<PropertyImage> images = rentalDetail.getImages();
        // The counter uses the singular string for exactly one photo and the plural string
        // otherwise; the cover shows the first image, sized to the screen width, and tapping it
        // opens the album with the whole list.
        if (images != null && images.size() > 0) {
            photoCountLayout.setVisibility(View.VISIBLE);
            if (images.size() == 1) {
                photoCountText.setText(getString(R.string.label_photo_count, images.size()));
            } else {
                photoCountText.setText(getString(R.string.label_photos_count, images.size()));
            }
            Glide.with(this).load(ImageRequest.thumbnailUrl(images.get(0).getUrl(), ScreenSize.width, 0))
                .apply(GlideOptions.defaultOptions()).into(coverImage);
            coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PropertyAlbumActivity.start(RentalDetailsActivity.this, images);
                }
            });
        } else {
            photoCountLayout.setVisibility(View.GONE);
        }
        // bind view, message and repost counts
        viewsCountText.setText(String.valueOf(rentalDetail.getViewCount() != null ? rentalDetail.getViewCount() : 0));
        messageCountText.setText(String.valueOf(rentalDetail.getRelatedConversationsCount() != null ? rentalDetail.getRelatedConversationsCount() : 0));
        repostsCountText.setText(String.valueOf(rentalDetail.getIntradayRepostedCount() != null ? rentalDetail.getIntradayRepostedCount() : 0));
        // bind status
        status = rentalDetail.getShowStatus() != null ? rentalDetail.getShowStatus() : -1;
        bindStatus();
        // bind time
        bindTimeText();
        // bind property type
        bindPropertyType();
        // bind price
        priceText.setText(getString(R.string.label_rental_price, CommonUtils.formatNumber(rentalDetail.getPrice())));
        // bind lease type: 1 entire, 2 private room, 3 shared room
        int leaseType = rentalDetail.getLeaseType() != null ? rentalDetail.getLeaseType() : -1;
        // An entire lease shows the whole-unit size and bedroom and bathroom counts, while private
        // and shared rooms show the room size and the room type labels; any other code leaves all
        // four views unchanged.
        if (leaseType == 1) {
            tvLeaseType.setText(R.string.label_lease_type_entire);
            bindRoomSize(rentalDetail.getSize());
            tvBedroom.setText(rentalDetail.getBedroom());
            tvBathroom.setText(rentalDetail.getBathroom());
        } else if (leaseType == 2) {
            tvLeaseType.setText(R.string.label_lease_type_private);
            bindRoomSize(rentalDetail.getRoomSize());
            // A null bedroom or bathroom type becomes -1, which matches no branch in the helpers,
            // so the earlier text stays.
            bindBedroomType(rentalDetail.getBedroomType() != null ? rentalDetail.getBedroomType() : -1);
            bindBathroomType(rentalDetail.getBathroomType() != null ? rentalDetail.getBathroomType() : -1);
        } else if (leaseType == 3) {
            tvLeaseType.setText(R.string.label_lease_type_shared);
            bindRoomSize(rentalDetail.getRoomSize());
            bindBedroomType(rentalDetail.getBedroomType() != null ? rentalDetail.getBedroomType() : -1);
            bindBathroomType(rentalDetail.getBathroomType() != null ? rentalDetail.getBathroomType() : -1);
        }
        // bind description
        String desc = rentalDetail.getDescription();
        if (!TextUtils.isEmpty(desc)) {
            // A non-empty description is handed to the inherited bindDescription with the argument
            // 2; an empty or null one hides the whole description section.
            bindDescription(desc, 2);
        } else {
            descLayout.setVisibility(View.GONE);
        }
        // bind address
        String building = rentalDetail.getBuilding() != null ? rentalDetail.getBuilding() : "";
        String street = rentalDetail.getStreet() != null ? rentalDetail.getStreet() : "";
        String postCode = rentalDetail.getPostCode() != null ? rentalDetail.getPostCode() : "";
        // building and street are both empty
        if (TextUtils.isEmpty(building) && TextUtils.isEmpty(street)) {
            // With no building and no street, the post code is shown alone with no separators, and
            // an empty post code leaves the address blank.
            tvAddress.setText(building + street + postCode);
        } else {
            // Separators appear only between parts that exist; for example, building Block 5,
            // street Main Rd and post code 123456 give "Block 5, Main Rd, 123456", while an empty
            // building with the same street and code gives "Main Rd, 123456".
            tvAddress.setText(building + (!TextUtils.isEmpty(building) && !TextUtils.isEmpty(street) ? ", " : "")
                    + street + (TextUtils.isEmpty(postCode) ? "" : ", " + postCode));
        }
        // bind utility
        int utility = rentalDetail.getUtility() != null ? rentalDetail.getUtility() : -1;
        // Only code 1 shows the included label; null (turned into -1) and every other code show
        // not included.
        if (utility == 1) {
            tvUtility.setText(R.string.label_included);
        } else { // not_included
            tvUtility.setText(R.string.label_not_included);
        }

        // bind available date
        if (rentalDetail.getAvailableDate() != null) {
            // The available date is taken as epoch milliseconds; a moment already past shows the
            // available-now label, otherwise the date is formatted as day/month/four-digit year in
            // the default time zone.
            Date availableDate = new Date(rentalDetail.getAvailableDate());
            Date today = new Date();
            String date;
            if (availableDate.before(today)) {
                date = getString(R.string.label_available_now);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                date = getString(R.string.label_available_on, format.format(availableDate));
            }
            tvAvailableDate.setText(date);
            tvAvailableDate.setVisibility(View.VISIBLE);
            // The tv3 label is shown and hidden together with the date value.
            findViewById(R.id.tv3).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv3).setVisibility(View.GONE);
            tvAvailableDate.setVisibility(View.GONE);
        }

        // bind lease term
        if (rentalDetail.getLeaseTermMin() != null && rentalDetail.getLeaseTermMax() != null) {
            String leaseTerm = getString(R.string.label_lease_term_month, rentalDetail.getLeaseTermMin(), rentalDetail.getLeaseTermMax());
            tvLeaseTerm.setText(leaseTerm);
        }

        // Known furnishing, cooking and pets labels are joined by ", " with no leading or trailing
        // separator. For example, furnishing 1, no cooking and pets 2 give the fully
        // furnished label, ", ", then the pets-not-allowed label.
        StringBuilder builder = new StringBuilder();
        // bind furnish type
        int furnishingType = rentalDetail.getFurnishing() != null ? rentalDetail.getFurnishing() : -1;
        if (furnishingType != -1) {
            if (furnishingType == 1) {
                builder.append(getString(R.string.label_furnished_type_fully));
            } else if (furnishingType == 2) {
                builder.append(getString(R.string.label_furnished_type_partially));
            } else if (furnishingType == 3) {
                builder.append(getString(R.string.label_furnished_type_unfurnished));
            }
            // The separator is appended only after a recognised label, so an unknown code such as
            // 5 adds neither text nor a second ", ".
            if (builder.length() > 0 && !builder.toString().endsWith(", ")) builder.append(", ");
        }
        // bind cooking type
        int cookingType = rentalDetail.getCooking() != null ? rentalDetail.getCooking() : -1;
        if (cookingType != -1) {
            if (cookingType == 1) {
                builder.append(getString(R.string.label_cooking_type_cooking_allowed));
            } else if (cookingType == 2) {
                builder.append(getString(R.string.label_cooking_type_cooking_not_allowed));
            } else if (cookingType == 3) {
                builder.append(getString(R.string.label_cooking_type_light_cooking));
            }
            // Same guard as for furnishing: an unknown cooking code after a furnishing label
            // leaves a single trailing ", " and does not add another.
            if (builder.length() > 0 && !builder.toString().endsWith(", ")) builder.append(", ");
        }
        // bind pets type
        int petsType = rentalDetail.getPets() != null ? rentalDetail.getPets() : -1;
        if (petsType != -1) {
            if (petsType == 1) {
                builder.append(getString(R.string.label_pets_type_pets_allowed));
            } else if (petsType == 2) {
                builder.append(getString(R.string.label_pets_type_pets_not_allowed));
            }
        }
        // Removes the one trailing separator left when the last recognised item was furnishing or
        // cooking.
        if (builder.toString().endsWith(", ")) builder.setLength(builder.length() - 2);
        if (!TextUtils.isEmpty(builder.toString())) {
            tvOtherInfo.setText(builder.toString());
            tvOtherInfo.setVisibility(View.VISIBLE);
            findViewById(R.id.tv6).setVisibility(View.VISIBLE);
        } else {
            // The tv6 label is hidden together with the value. The branch above shows both
            // again.
            tvOtherInfo.setVisibility(View.GONE);
            // hide the label
            findViewById(R.id.tv6).setVisibility(View.GONE);
        }

        // bind amenities
        bindAmenities(rentalDetail.getAmenities());

        // bind share object
        bindShareObject();

        // enable more button click
        if (!moreButton.isClickable()) {
            moreButton.setClickable(true);
        }
    }

    /**
     * Chooses the time line from status: 1 uses update and publish times, 2 and 4 use update and
     * create times, and 3 uses only the update time. With two times present both are shown; with
     * one, that single time is shown; with none, the line is hidden. Any other status leaves
     * timeText as it was.
     */
    private void bindTimeText() {
        if (status == 1) {
            Long updateTime = rentalDetail.getUpdateTime();
            Long publishTime = rentalDetail.getPublishTime();
            if (updateTime != null && publishTime != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_detail_update_release_time,
                        CommonUtils.formatRelativeTime(this, updateTime),
                        CommonUtils.formatRelativeTime(this, publishTime)));
            } else if (updateTime != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_update_time, CommonUtils.formatRelativeTime(this, updateTime)));
            } else if (publishTime != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_release_time, CommonUtils.formatRelativeTime(this, publishTime)));
            } else {
                timeText.setVisibility(View.GONE);
            }
        } else if (status == 4 || status == 2) {
            Long updateTime = rentalDetail.getUpdateTime();
            Long createTime = rentalDetail.getCreateTime();
            if (updateTime != null && createTime != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_detail_update_create_time,
                        CommonUtils.formatRelativeTime(this, updateTime),
                        CommonUtils.formatRelativeTime(this, createTime)));
            } else if (updateTime != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_update_time, CommonUtils.formatRelativeTime(this, updateTime)));
            } else if (createTime != null) {
                timeText.setVisibility(View.VISIBLE);
                // The create time is shown with the release-time string when no update time
                // exists.
                timeText.setText(getString(R.string.label_release_time, CommonUtils.formatRelativeTime(this, createTime)));
            } else {
                timeText.setVisibility(View.GONE);
            }
        } else if (status == 3) {
            Long updateTime = rentalDetail.getUpdateTime();
            if (updateTime != null) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(getString(R.string.label_update_time, CommonUtils.formatRelativeTime(this, updateTime)));
            } else {
                timeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds share data only when status is 1 and clears shareObject otherwise; an existing object
     * is reused and its fields are overwritten.
     */
    private void bindShareObject() {
        if (status != 1) {
            shareObject = null;
            return;
        }

        if (shareObject == null) {
            shareObject = new SocialShareObject();
        }

        // The first photo becomes the thumbnail; with no photos a fixed default image URL is used.
        String imageUrl = rentalDetail.getImages() != null && rentalDetail.getImages().size() > 0
                ? rentalDetail.getImages().get(0).getUrl()
                : "https://cdn.example/app/default_share.png";

        // The content is read back from views that bindDetail has already filled, so it reflects
        // the localised price, type, lease and bedroom text.
        String desc = rentalDetail.getDisplayName() + ", " + priceText.getText().toString() + ", " + tvPropertyType.getText().toString() + ", " + tvLeaseType.getText().toString() + ", " + tvBedroom.getText().toString();

        // The setters are chained on the same object, and the link ends with the rental id.
        shareObject
                .setTitle(rentalDetail.getDisplayName())
                .setThumbnailUrl(imageUrl)
                .setContent(desc)
                .setLink("https://listings.example/rental/detail/" + rentalDetail.getId());
    }

    /**
     * Codes 2 and 4 share the condo/apartment label; null (-1) and any unmatched code leave the
     * type text unchanged, while the display name is always written to nameText.
     */
    private void bindPropertyType() {
        int type = rentalDetail.getPropertyType() != null ? rentalDetail.getPropertyType() : -1;
        if (type == 1) {
            tvPropertyType.setText(R.string.label_property_type_hdb);
        } else if (type == 2 || type == 4) {
            tvPropertyType.setText(R.string.label_property_type_condo_apt);
        } else if (type == 3) {
            tvPropertyType.setText(R.string.label_property_type_house);
        }
        nameText.setText(rentalDetail.getDisplayName());
    }

    /**
     * A present size is shown as its number, a space and its unit, for example 80 and sqft give
     * "80 sqft"; a null size hides both the value and its tv2 label.
     */
    @SuppressLint("SetTextI18n")
    private void bindRoomSize(RoomSize roomSize) {
        if (roomSize != null) {
            tvSize.setText(roomSize.getSize() + " " + roomSize.getMeasurement());
            tvSize.setVisibility(View.VISIBLE);
            findViewById(R.id.tv2).setVisibility(View.VISIBLE);
        } else {
            tvSize.setVisibility(View.GONE);
            findViewById(R.id.tv2).setVisibility(View.GONE);
        }
    }

    /**
     * Only codes 1 and 2 set a label; any other value leaves the bedroom view as it was.
     */
    private void bindBedroomType(int bedroomType) {
        if (bedroomType == 1) {
            tvBedroom.setText(R.string.label_bedroom_type_master);
        } else if (bedroomType == 2) {
            tvBedroom.setText(R.string.label_bedroom_type_common);
        }
    }

    /**
     * Only codes 1 and 2 set a label; any other value leaves the bathroom view as it was.
     */
    private void bindBathroomType(int bathroomType) {
        if (bathroomType == 1) {
            tvBathroom.setText(R.string.label_bathroom_type_private);
        } else if (bathroomType == 2) {
            tvBathroom.setText(R.string.label_bathroom_type_shared);
        }
    }

    /**
     * Supplies the rental delete request for propertyId to the parent's delete flow.
     */
    @Override
    Observable<Void> createDeleteCall() {
        return ApiClient.create(ListApi.class).deleteRental(propertyId);
    }

    /**
     * True builds the publish request and false builds the unpublish request, both for propertyId.
     */
    @Override
    Observable<Response<Void>> publishCall(boolean publish) {
        if (publish) {
            return ApiClient.create(ListApi.class).publishRental(propertyId);
        } else {
            return ApiClient.create(ListApi.class).unpublishRental(propertyId);
        }
    }

    /**
     * Wraps the given post ids in a RepostBody for the rental repost endpoint.
     */
    @Override
    Observable<Response<Void>> repostCall(List<Integer> postIds) {
        return ApiClient.create(ListApi.class).repostRentals(new RepostBody(postIds));
    }

    /**
     * Opens the rental editor with the last bound detail, which is null if no load has succeeded
     * yet.
     */
    @Override
    void openEditor() {
        NewRentalFirstStepActivity.startWithDetail(this, rentalDetail);
    }

    /**
     * The layout must contain every id that bindViews and bindDetail look up, including the tv2,
     * tv3 and tv6 labels.
     */
    @Override
    int getLayoutId() {
        return R.layout.activity_rental_details;
    }
}
