/*
 * Lets the user redeem a product variant for points or, when the gift-card flag is set, for
 * gift-card balance, choosing a quantity and a mailing address. onCreate binds the variant passed
 * in the intent and wires the address and exchange buttons. Each onResume asks the server for a
 * pre-order, which rebinds the variant and picks the first saved address. The shared orderItem
 * collects the variant id, address id and quantity. Submitting it leads either to an error dialog
 * on this screen or to ActivityPointCentreExchangeResult, after which this screen finishes.
 */
package com.solnevel.android.usercenter.point.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.Logger;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.usercenter.point.api.PointCenterApi;
import com.solnevel.android.restfulapi.usercenter.point.model.Address;
import com.solnevel.android.restfulapi.usercenter.point.model.OrderItem;
import com.solnevel.android.restfulapi.usercenter.point.model.PreOrder;
import com.solnevel.android.restfulapi.usercenter.point.model.Product;
import com.solnevel.android.restfulapi.usercenter.point.model.Status;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.view.AspectRatioImageView;
import com.solnevel.android.view.SolnevelOrderQuantityView;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.living.base.view.BaseActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityPointCentreOrder extends BaseActivity {

    RelativeLayout addressLayout;
    AspectRatioImageView productImage;
    TextView productTitle;
    TextView pointsText;
    SolnevelOrderQuantityView quantityView;
    TextView enterAddressText;
    TextView nameText;
    TextView addressText;
    TextView exchangeButton;
    View insufficientPointsView;
    RelativeLayout nameAddressLayout;
    RelativeLayout exchangePointsLayout;
    RelativeLayout exchangeCardsLayout;
    TextView cardsText;

    /**
     * Request body for submitOrder, filled piece by piece: bindVariant sets the variant id,
     * showAddress sets the address id, and the quantity listener sets the quantity.
     */
    OrderItem orderItem;
    PointCenterApi pointCenterApi;

    Product product;
    /**
     * Last quantity chosen; bindVariant reads it so the button total stays right when the
     * pre-order reload rebinds the variant.
     */
    int quantity = 1;
    /**
     * Upper bound handed to the quantity view, recomputed on every bindVariant call.
     */
    int maxQuantity;
    Address address;
    private boolean giftCard;

    public static void start(Context context, Product product, boolean giftCard) {
        Intent intent = new Intent(context, ActivityPointCentreOrder.class);
        // The product extra is optional here, but onCreate binds a variant only when both extras
        // are present.
        if (product != null) {
            intent.putExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_PRODUCT", product);
        }
        intent.putExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_GIFT_CARD", giftCard);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_pc_activity_order);

        AnalyticsTracker.trackScreen(this, "PointsCentreGiftRedeemPage");

        addressLayout = (RelativeLayout) findViewById(R.id.rl_enter_address);
        productImage = (AspectRatioImageView) findViewById(R.id.iv);
        productTitle = (TextView) findViewById(R.id.tv_title);
        pointsText = (TextView) findViewById(R.id.tv_points);
        quantityView = (SolnevelOrderQuantityView) findViewById(R.id.order_quantity_view);
        enterAddressText = (TextView) findViewById(R.id.tv_enter_address);
        nameText = (TextView) findViewById(R.id.tv_name);
        addressText = (TextView) findViewById(R.id.tv_address);
        exchangeButton = (TextView) findViewById(R.id.tv_exchange);
        insufficientPointsView = findViewById(R.id.view_insufficient_points);
        nameAddressLayout = (RelativeLayout) findViewById(R.id.rl_name_address);
        exchangePointsLayout = (RelativeLayout) findViewById(R.id.exchange_points_layout);
        exchangeCardsLayout = (RelativeLayout) findViewById(R.id.exchange_cards_layout);
        cardsText = (TextView) findViewById(R.id.tv_cards);

        pointCenterApi = ApiClient.create(PointCenterApi.class);

        // Quantity starts at 1 to match the quantity field before the user touches the picker.
        orderItem = new OrderItem();
        orderItem.setQuantity(1);

        address = new Address();

        // Both extras must be present. giftCard is assigned before bindVariant because that flag
        // decides which balance bounds the quantity and which labels are shown.
        if (getIntent().getSerializableExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_PRODUCT") != null &&
                getIntent().getSerializableExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_GIFT_CARD") != null) {
            product = (Product) getIntent().getSerializableExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_PRODUCT");
            giftCard = (Boolean) getIntent().getSerializableExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_GIFT_CARD");
            // The first variant from the intent is shown straight away; loadPreOrder later rebinds
            // it with the server's variant.
            bindVariant(product.getVariants().get(0));
        }

        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackClick(ActivityPointCentreOrder.this, "PointsCentreGiftredeemPage-MailingDetail");
                // After the shipping info screen closes, onResume reloads the pre-order, which is
                // how a newly entered address reaches this screen.
                ActivityPointCentreShippingInfo.start(ActivityPointCentreOrder.this);
            }
        });

        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackClick(ActivityPointCentreOrder.this, "PointsCentreGiftredeemPage-Pay");
                // Submits whatever orderItem holds at tap time. Results arrive on the main thread,
                // so the handlers can touch views and start activities.
                Subscription subscription = pointCenterApi.submitOrder(orderItem)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                handleStatus((Status)o);
                            }

                            public void handleStatus(Status status) {
                                // Only status 1 counts as success; any other status in a
                                // successful response leaves the user on this screen.
                                if (status.getStatus() == 1) {
                                    ActivityPointCentreExchangeResult.start(ActivityPointCentreOrder.this,true, product, giftCard);
                                    ActivityPointCentreOrder.this.finish();
                                }
                            }

                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                handleError((Throwable) o);
                            }

                            public void handleError(Throwable throwable) {
                                // Known HTTP error statuses show a message. Other throwables, and
                                // unreadable error bodies, show the failure result.
                                if (throwable instanceof HttpException) {
                                    Response<?> response = ((HttpException)throwable).response();
                                    try {
                                        // The error body carries a status code: 2 = out of stock, 3 = insufficient balance
                                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                        int errorStatus = jsonObject.getInt("status");
                                        // Out-of-stock and insufficient-balance errors show a
                                        // dialog and keep this screen open, so the user can lower
                                        // the quantity or leave.
                                        if (errorStatus == 2) {
                                            AnalyticsTracker.trackClick(ActivityPointCentreOrder.this, "PointsCentreGiftredeemPage-TemporarityOut");
                                            showErrorMessage(R.string.nuc_pc_not_enough_inventory);
                                        } else if (errorStatus == 3) {
                                            AnalyticsTracker.trackClick(ActivityPointCentreOrder.this, "PointsCentreGiftredeemPage-InsufficientPoints");
                                            if (giftCard) {
                                                showErrorMessage(R.string.nuc_rp_insufficient_card_message);
                                            } else {
                                                showErrorMessage(R.string.nuc_pc_insufficient_point_message);
                                            }
                                        } else {
                                            // Any other status is treated as a failed exchange,
                                            // and the result screen gets a null product.
                                            ActivityPointCentreExchangeResult.start(ActivityPointCentreOrder.this,false, null, giftCard);
                                            ActivityPointCentreOrder.this.finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ActivityPointCentreExchangeResult.start(ActivityPointCentreOrder.this,false, null, giftCard);
                                        ActivityPointCentreOrder.this.finish();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        ActivityPointCentreExchangeResult.start(ActivityPointCentreOrder.this,false, null, giftCard);
                                        ActivityPointCentreOrder.this.finish();
                                    }
                                } else {
                                    ActivityPointCentreExchangeResult.start(ActivityPointCentreOrder.this,false, null, giftCard);
                                    ActivityPointCentreOrder.this.finish();
                                }
                            }
                        });
                unSubscribeOnStop(subscription);
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first, so the address and the balance-bound quantity
        // are refreshed each time the screen comes back.
        loadPreOrder();
        super.onResume();
    }

    private void loadPreOrder() {
        // Requests the pre-order for the first variant of the intent's product.
        Subscription subscription = pointCenterApi.getPreOrder(product.getVariants().get(0).getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handlePreOrder((PreOrder)o);
                    }

                    public void handlePreOrder(PreOrder preOrder) {
                        showPreOrder(preOrder);

                        // With no saved address, the name and address block is hidden and the
                        // enter-address prompt is shown instead.
                        if (preOrder.getAddresses() != null && preOrder.getAddresses().size() > 0) {
                            showAddress(preOrder.getAddresses().get(0));
                        } else {
                            nameAddressLayout.setVisibility(View.GONE);
                            enterAddressText.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        // A failed load is only logged; the screen keeps what onCreate bound from
                        // the intent.
                        Logger.log(throwable.getMessage());
                    }
                });
        unSubscribeOnStop(subscription);
    }

    private void showPreOrder(PreOrder preOrder) {
        bindVariant(preOrder.getVariant());

        // The exchange button is clickable only when the pre-order has at least one address.
        // Otherwise it is disabled and insufficientPointsView is shown.
        if (preOrder.getAddresses() != null && preOrder.getAddresses().size() > 0) {
            insufficientPointsView.setVisibility(View.GONE);
            exchangeButton.setClickable(true);
            showAddress(preOrder.getAddresses().get(0));
        } else {
            insufficientPointsView.setVisibility(View.VISIBLE);
            exchangeButton.setClickable(false);
        }
    }

    private void bindVariant(final Product.Variant variant) {
        int leftAmount = 0;
        // A null stock amount counts as zero, which makes maxQuantity zero.
        if (variant.getAmount() == null) {
            leftAmount = 0;
        } else {
            leftAmount = variant.getAmount();
        }
        if(giftCard) {
            // Quantity is capped by both stock and what the balance can pay. For example, stock 5,
            // balance 230 and cost 50 give min(5, 230 / 50) = min(5, 4) = 4, since integer
            // division drops the remainder. Gift cards read the red packet balance, and points
            // read the cached point balance.
            maxQuantity = Math.min(leftAmount, SessionCache.getInstance(this).get("RED_PACKET_BALANCE", Integer.class) / variant.getCost());
            cardsText.setText(getResources().getString(R.string.nuc_rp_home_gift_cost, variant.getCost()));
            // The button shows the total for the current quantity, for example cost 50 times
            // quantity 3 gives 150.
            exchangeButton.setText(getResources().getString(R.string.nuc_rp_redeem_product, variant.getCost() * quantity));
        } else {
            maxQuantity = Math.min(leftAmount, SessionCache.getInstance(this).get("com.solnevel.android.usercenter.point.ui.ActivityPointCentre.USER_POINT_BALANCE", Integer.class) / variant.getCost());
            pointsText.setText(String.valueOf(variant.getCost()));
            exchangeButton.setText(getString(R.string.nuc_pc_pay_points, variant.getCost() * quantity));
        }
        // Passes the new cap to the quantity view, both as its maximum and to refresh its buttons.
        quantityView.setMaxQuantity(maxQuantity);
        quantityView.updateButtons(maxQuantity);
        orderItem.setVariantId(variant.getId());
        // Takes the first image. A variant without images loads none.
        ImageRequest.with(this)
                .url(variant.getImgs() == null || variant.getImgs().isEmpty() ? null : variant.getImgs().get(0).getUrl())
                .transform(new Transformation[]{new PlaceholderTransformation()})
                .transition(new DefaultRequestListener())
                .error(R.drawable.nb_placeholder_square_720p)
                .placeholder(R.drawable.nb_placeholder_square_720p)
                .into(productImage);

        // The title comes from the product, not the variant.
        productTitle.setText(product.getTitle());

        // Each bindVariant call installs a new listener that captures the current variant, so
        // totals use the cost of the latest bound variant.
        quantityView.setQuantityChangeListener(new SolnevelOrderQuantityView.QuantityChangeListener() {
            @Override
            public void onQuantityChanged(boolean grow, int newQuantity) {
                AnalyticsTracker.trackClick(ActivityPointCentreOrder.this, grow ? "PointsCentreGiftredeemPage-NumAdd" : "PointsCentreGiftredeemPage-NumReduce");
                orderItem.setQuantity(newQuantity);
                quantity = newQuantity;

                if(giftCard) {
                    exchangeButton.setText(getString(R.string.nuc_rp_redeem_product, variant.getCost() * newQuantity));
                } else {
                    exchangeButton.setText(getString(R.string.nuc_pc_pay_points, variant.getCost() * newQuantity));
                }
            }
        });

    }

    /**
     * Records the address id in the order and swaps the enter-address prompt for the name and the
     * formatted address.
     */
    private void showAddress(Address address) {
        orderItem.setAddressId(address.getId());
        enterAddressText.setVisibility(View.GONE);
        nameAddressLayout.setVisibility(View.VISIBLE);
        nameText.setText(address.getFullName());
        addressText.setText(formatAddress(address.getDetail()));
    }

    /**
     * Builds the street, then the optional floor and unit: street 12 Main Rd, floor 05 and unit 3
     * give 12 Main Rd, #05 Unit No.3. With neither floor nor unit, the text ends in a comma and a
     * space.
     */
    private String formatAddress(Address.Detail detail) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(detail.getStreet())
                .append(", ");
        if (detail.getFloor() != null) {
            stringBuilder.append("#").append(detail.getFloor());
        }
        if (detail.getUnit() != null) {
            stringBuilder.append(" Unit No.").append(detail.getUnit());
        }
        return stringBuilder.toString();
    }

    /**
     * Shows a negative dialog titled oops with the given message and an OK label; the remaining
     * arguments are null.
     */
    private void showErrorMessage(int resId) {
        DialogHelper.showNegativeDialog(this, getString(R.string.nuc_pc_oops), getString(resId),
                getString(R.string.nb_label_ok), null, null, null);
    }
}
