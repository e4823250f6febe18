/*
 * Describes a top-up product order: identifiers, product display info, status and timing, pricing,
 * an attached PaymentOrder, the amount in a trading currency, and the target phone and operator.
 * One positional constructor sets every field, and generated getters read them; equals and
 * hashCode cover all these fields but not superclass state.
 */
package com.solnevel.android.restfulapi.poi.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Photo;
import com.solnevel.android.restfulapi.payment.model.PaymentOrder;
import com.solnevel.android.restfulapi.promotion.model.order.ValidTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = false)
public class TopUpProductOrder extends DataModel {

    private static final long serialVersionUID = -1621964472035567085L;

    @Getter String orderNo;
    @Getter int productId;
    @Getter int topupType;
    @Getter String title;
    @Getter Photo coverPhoto;
    @Getter int status;
    @Getter ValidTime validTime;
    /**
     * Stored as given; nothing here recomputes it from validTime or the current time.
     */
    @Getter long remainingTime;
    @Getter int quantity;
    /**
     * price, amount, totalAmount and voucherAmount are independent stored doubles; nothing here
     * derives one from another, so callers must pass consistent values.
     */
    @Getter double price;
    @Getter double amount;
    @Getter double totalAmount;
    @Getter double voucherAmount;
    @Getter long createTime;
    @Getter long payTime;
    @Getter int moduleId;
    @Getter PaymentOrder paymentOrder;

    @Getter double tradingAmount;
    @Getter int tradingCurrencyType;
    @Getter String tradingCurrencyName;
    @Getter String phoneNo;

    @Getter int networkOperator;
    @Getter int businessLine;

    /**
     * Primitive fields stay at 0 or 0.0 and object fields at null.
     */
    public TopUpProductOrder() {

    }

    /**
     * Arguments are positional and many share a type (several ints, doubles and longs), so
     * swapping two of the same type still compiles; keep call sites in the declared order.
     */
    public TopUpProductOrder(String orderNo, int productId, int topupType, String title, Photo coverPhoto, int status,
                             ValidTime validTime, long remainingTime, int quantity, double price, double amount, double totalAmount,
                             double voucherAmount, long createTime, long payTime, int moduleId, PaymentOrder paymentOrder,
                             double tradingAmount, int tradingCurrencyType, String tradingCurrencyName, String phoneNo,
                             int networkOperator, int businessLine) {
        this.orderNo = orderNo;
        this.productId = productId;
        this.topupType = topupType;
        this.title = title;
        this.coverPhoto = coverPhoto;
        this.status = status;
        this.validTime = validTime;
        this.remainingTime = remainingTime;
        this.quantity = quantity;
        this.price = price;
        this.amount = amount;
        this.totalAmount = totalAmount;
        this.voucherAmount = voucherAmount;
        this.createTime = createTime;
        this.payTime = payTime;
        this.moduleId = moduleId;
        this.paymentOrder = paymentOrder;

        this.tradingAmount = tradingAmount;
        this.tradingCurrencyType = tradingCurrencyType;
        this.tradingCurrencyName = tradingCurrencyName;
        this.phoneNo = phoneNo;

        this.networkOperator = networkOperator;
        this.businessLine = businessLine;
    }
}
