package com.solnevel.android.restfulapi.promotion.model.order;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Payment is integrated, to create order request, please put the card detail in the request data
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GrouponOrderRequest extends DataModel {

    private static final long serialVersionUID = -9009271439964126346L;

    int promotionId;
    long quantity;
    double price;

    String encryptedCardData;
    String paymentMethod;

    //Optional field
    int shippingAddressId;

    /**
     * Leaves shippingAddressId at the int default 0, for orders with no shipping address.
     */
    public GrouponOrderRequest(int promotionId, long quantity, double price, String encryptedCardData, String paymentMethod) {
        this.promotionId = promotionId;
        this.quantity = quantity;
        this.price = price;
        this.encryptedCardData = encryptedCardData;
        this.paymentMethod = paymentMethod;
    }

}
