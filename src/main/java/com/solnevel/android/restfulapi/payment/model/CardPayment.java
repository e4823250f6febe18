/*
 * Carries a card payment URL and its parameter list, and PaymentParameters uses it for both the3ds
 * and 2c2p channels.
 */
package com.solnevel.android.restfulapi.payment.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 信用卡支付
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class CardPayment extends DataModel {

    /**
     * Pins the serialization version so older serialized copies still load.
     */
    private static final long serialVersionUID = -5042281653303989819L;
    /**
     * payment url
     */
    @Getter
    String url;
    /**
     * parameters
     */
    List<Object> parameters;

    /**
     * Unlike url, this field has no Lombok getter, so callers get the list through the inherited
     * toUnmodifiableList helper instead of the raw field.
     */
    public List<Object> getParameters() {
        return toUnmodifiableList(parameters);
    }

}
