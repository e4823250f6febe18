/*
 * Describes a placed groupon order as a Lombok data class: promotion, quantity, price, validity
 * window, cover photo, payment order and trading-currency amounts. The groupons list gets no
 * generated getter. Its hand-written getter returns the list as passed through the inherited
 * toUnmodifiableList helper.
 */
package com.solnevel.android.restfulapi.promotion.model.order;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.payment.model.PaymentOrder;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GrouponOrder extends DataModel {
    private static final long serialVersionUID = 7392715882589403766L;

    private int promotionId;

    private String title;

    private int quantity;

    private int status;

    private ValidTime validTime;

    private int type;

    private String orderNo;

    /**
     * Lombok generates no getter for this field, so getGroupons below is its only reader. The
     * generated setter still assigns the field directly.
     */
    @Getter(AccessLevel.NONE)
    private List<Groupon> groupons;

    private double price;

    private long createTime;

    private Photo coverPhoto;

    private String brand;

    private double amount;

    private long remainingTime;
    private int moduleId;

    private PaymentOrder paymentOrder;

    private double tradingAmount;
    private int tradingCurrencyType;
    private String tradingCurrencyName;
    private int businessLine;

    public List<Groupon> getGroupons() {
        return toUnmodifiableList(groupons);
    }
}
