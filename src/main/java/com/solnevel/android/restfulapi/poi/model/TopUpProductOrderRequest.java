/*
 * Holds the inputs for placing a top-up order: product, price, quantity, phone number, encrypted
 * card data, payment method and a voucher. Three constructors fill different subsets and leave the
 * other fields at their defaults.
 */
package com.solnevel.android.restfulapi.poi.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = false)
public class TopUpProductOrderRequest extends DataModel {

    private static final long serialVersionUID = 8036444223400422706L;

    @Getter int productId;
    @Getter double price;
    @Getter int quantity;
    @Getter String phoneNo;
    @Getter String encryptedCardData;
    @Getter String paymentMethod;
    /**
     * Boxed, so it stays null unless the seven-argument constructor supplies it.
     */
    @Getter Integer voucherId;

    public TopUpProductOrderRequest() {

    }

    public TopUpProductOrderRequest(int productId, double price, int quantity, String phoneNo,
                                    String encryptedCardData, String paymentMethod, Integer voucherId) {
        this.productId = productId;
        this.price = price;
        this.quantity = quantity;
        this.phoneNo = phoneNo;
        this.encryptedCardData = encryptedCardData;
        this.paymentMethod = paymentMethod;
        this.voucherId = voucherId;
    }

    /**
     * phoneNo and voucherId stay null here.
     */
    public TopUpProductOrderRequest(int productId, double price, int quantity, String encryptedCardData, String paymentMethod) {
        this.productId = productId;
        this.price = price;
        this.quantity = quantity;
        this.encryptedCardData = encryptedCardData;
        this.paymentMethod = paymentMethod;
    }

    /**
     * productId and quantity stay 0 and phoneNo and voucherId stay null, so a productId of 0
     * cannot be told apart from an unset one.
     */
    public TopUpProductOrderRequest(double price, String encryptedCardData, String paymentMethod) {
        this.price = price;
        this.encryptedCardData = encryptedCardData;
        this.paymentMethod = paymentMethod;
    }

}
