/*
 * Shows one redeemable product fetched by id and lets the user go on to order it when their cached
 * balance covers the cost. start puts the id into the intent; onCreate reads it back, requests the
 * product, and on success reveals the page and calls showProduct. Only the product's first variant
 * is used, supplying price, cost, currency mode and images. showProduct compares the cost with a
 * balance read from SessionCache under the card or points key, and either disables the exchange
 * button or wires it to ActivityPointCentreOrder. loadPhotos builds one ImageView per image into
 * photoViews, which the inner pager adapter serves by position.
 */
package com.solnevel.android.usercenter.point.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.Logger;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.usercenter.point.api.PointCenterApi;
import com.solnevel.android.restfulapi.usercenter.point.model.Product;
import com.solnevel.android.usercenter.point.util.PriceFormatter;
import com.solnevel.android.usercenter.util.ImageConverter;
import com.solnevel.imagegallery.ImageGallery;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.living.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityPointCentreProductDetails extends BaseActivity {

    TextView indicatorText;
    TextView titleText;
    TextView pointsText;
    TextView priceText;
    TextView descText;
    TextView exchangeButton;
    ViewPager photoPager;
    View insufficientView;
    NestedScrollView scrollView;
    RelativeLayout exchangeLayout;
    RelativeLayout exchangePointsLayout;
    RelativeLayout exchangeCardsLayout;
    TextView cardsText;

    ActivityPointCentreProductDetails.ImagePagerAdapter photoAdapter;
    PointCenterApi api;

    /**
     * Shared by reference with the pager adapter, so it is filled before the adapter is set.
     */
    List<ImageView> photoViews = new ArrayList<>();

    /**
     * A zero id is left out of the intent; onCreate treats the missing extra the same as 0 and
     * requests nothing.
     */
    public static void start(Context context,int productId) {
        Intent intent = new Intent(context, ActivityPointCentreProductDetails.class);
        if (productId!=0) {
            intent.putExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_PRODUCT",productId);
        }
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_pc_activity_gift_details);
        AnalyticsTracker.trackScreen(this, "PointsCentreGiftDetails");

        indicatorText = (TextView) findViewById(R.id.tv_vp_indicator);
        titleText = (TextView) findViewById(R.id.tv_title);
        pointsText = (TextView) findViewById(R.id.tv_points);
        priceText = (TextView) findViewById(R.id.tv_price);
        descText = (TextView) findViewById(R.id.tv_desc);
        exchangeButton = (TextView) findViewById(R.id.tv_exchange);
        photoPager = (ViewPager) findViewById(R.id.vp_photos);
        insufficientView = findViewById(R.id.view_insufficient_points);
        scrollView = (NestedScrollView) findViewById(R.id.nsv);
        exchangeLayout = (RelativeLayout) findViewById(R.id.rl_exchange);
        exchangePointsLayout = (RelativeLayout) findViewById(R.id.exchange_points_layout);
        exchangeCardsLayout = (RelativeLayout) findViewById(R.id.exchange_cards_layout);
        cardsText = (TextView) findViewById(R.id.tv_cards);

        this.api = ApiClient.create(PointCenterApi.class);
        showLoading();
        // The extra is read with default 0; only a non-zero id leads to a request, and the id is
        // sent as its decimal string.
        if(getIntent().getIntExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_PRODUCT",0) !=0) {
            unSubscribeOnStop(api.getProduct(String.valueOf(getIntent().getIntExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_PRODUCT",0)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Product>() {
                        @Override public void call(final Product product) {
                            // The page appears only if the first variant has a positive amount. A
                            // null product or a zero amount hides both the content and the
                            // exchange bar instead.
                            if(product!=null && product.getVariants().get(0)!=null && product.getVariants().get(0).getAmount()>0) {
                                boolean isCard = false;
                                // coinType 2 selects card mode; null or any other value keeps
                                // points.
                                if (product.getVariants().get(0).getCoinType() != null && product.getVariants().get(0).getCoinType() == 2)
                                    isCard = true;
                                hideLoading();
                                scrollView.setVisibility(View.VISIBLE);
                                exchangeLayout.setVisibility(View.VISIBLE);
                                showProduct(product, isCard);
                                // The event label is the product id converted to a string.
                                AnalyticsTracker.trackEvent(ActivityPointCentreProductDetails.this, "PointsCentreGiftDetails-GiftBooking", product.getId() + "");
                            } else {
                                hideLoading();
                                scrollView.setVisibility(View.GONE);
                                exchangeLayout.setVisibility(View.GONE);
                            }
                        }
                    }, new Action1<Throwable>() {
                        // A failed request leaves the same hidden layout as an unusable product.
                        @Override public void call(Throwable throwable) {
                            hideLoading();
                            scrollView.setVisibility(View.GONE);
                            exchangeLayout.setVisibility(View.GONE);
                            Logger.log(throwable.getMessage());
                        }
                    }));
        }
    }

    /**
     * A balance not cached yet (this screen opened by link, before the points centre) counts as 0.
     */
    private int cachedBalance(String key) {
        Integer balance = SessionCache.getInstance(this).get(key, Integer.class);
        return balance == null ? 0 : balance;
    }

    private void showProduct(final Product product, final boolean isCard) {
        titleText.setText(product.getTitle());
        if(product.getVariants()!=null && product.getVariants().size()>0) {
            priceText.setText(PriceFormatter.formatPrice(product.getVariants().get(0)));
            // The indicator starts at the first image; for example, 4 images gives "1/4".
            indicatorText.setText("1/" + product.getVariants().get(0).getImgs().size());

            int cost = product.getVariants().get(0).getCost();
            int balance;
            if (isCard) {
                exchangePointsLayout.setVisibility(View.GONE);
                exchangeCardsLayout.setVisibility(View.VISIBLE);
                // Card mode shows the cost through a formatted string resource and reads the red
                // packet balance.
                cardsText.setText(getResources().getString(R.string.nuc_rp_home_gift_cost, cost));
                balance = cachedBalance("RED_PACKET_BALANCE");
            } else {
                exchangePointsLayout.setVisibility(View.VISIBLE);
                exchangeCardsLayout.setVisibility(View.GONE);
                // Points mode shows the bare number and reads the points balance key.
                pointsText.setText(String.valueOf(cost));
                balance = cachedBalance("com.solnevel.android.usercenter.point.ui.ActivityPointCentre.USER_POINT_BALANCE");
            }
            // An equal balance is enough. With a cost of 500, a balance of 499 shows the
            // insufficient banner and a disabled button, while 500 wires the button to the order
            // screen.
            if (balance < cost) {
                insufficientView.setVisibility(View.VISIBLE);
                if (isCard) {
                    exchangeButton.setText(R.string.nuc_rp_insufficient_card);
                } else {
                    exchangeButton.setText(R.string.nuc_pc_insufficient_point);
                }
                // In the other branch, setOnClickListener makes the view clickable again.
                exchangeButton.setClickable(false);
            } else {
                insufficientView.setVisibility(View.GONE);
                if (isCard) {
                    exchangeButton.setText(getResources().getString(R.string.nuc_rp_redeem_product, cost));
                } else {
                    exchangeButton.setText(R.string.nuc_pc_redeem_product);
                }
                exchangeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order screen receives the whole product and the chosen mode.
                        ActivityPointCentreOrder.start(ActivityPointCentreProductDetails.this, product, isCard);
                    }
                });
            }
        }
        // When the product has no content, the description text is left as the layout set it.
        if(product.getContent()!=null)
            descText.setText(product.getContent().getContent());
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) { }

            @Override public void onPageSelected(int i) {
                // Page positions are zero-based, so selecting index 2 of 3 images shows "3/3".
                indicatorText.setText((i + 1) + "/" + product.getVariants().get(0).getImgs().size());
            }

            @Override public void onPageScrollStateChanged(int i) { }
        });

        loadPhotos(product);
        // loadPhotos runs first, so the adapter sees the filled photoViews list from its first
        // count.
        photoAdapter = new ActivityPointCentreProductDetails.ImagePagerAdapter(photoViews);
        photoPager.setAdapter(photoAdapter);
    }

    /**
     * Serves the prebuilt image views. Each page's key object is the view itself, which is why
     * isViewFromObject compares identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        List<ImageView> views;

        public ImagePagerAdapter(List<ImageView> views) {
            this.views = views;
        }

        @Override public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so it can be added again when the
            // page comes back.
            container.removeView(views.get(position));
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void loadPhotos(final Product product) {
        for (int i = 0; i < product.getVariants().get(0).getImgs().size(); i++) {
            ImageView imageView = new ImageView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Each page gets the square placeholder background before its URL request is started.
            imageView.setBackground(ContextCompat.getDrawable(this, R.drawable.nb_placeholder_square_720p));
            imageView.setLayoutParams(params);
            ImageRequest.with(this).url(product.getVariants().get(0).getImgs().get(i).getUrl())
                    .transform(new Transformation[]{new PlaceholderTransformation()})
                    .transition(new DefaultRequestListener())
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping any photo opens the gallery with the full image list of the first
                    // variant.
                    ImageGallery.create()
                            .setImages(ImageConverter.toGalleryImages(product.getVariants().get(0).getImgs()))
                            .start(ActivityPointCentreProductDetails.this);
                }
            });

            // Appended in image order, so pager position i shows image i.
            photoViews.add(imageView);
        }
    }
}
