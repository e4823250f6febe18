/*
 * Models one line of an order: a variant with its title and image, the unit cost, the quantity,
 * and the variant and address ids. Only quantity, variantId and addressId have setters, so variant
 * and unitCost can be set only through the all-arguments constructor.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Image;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class OrderItem extends DataModel {

    private static final long serialVersionUID = 7380455018595145676L;
    /**
     * This nested Variant is a separate type from Product.Variant and holds only a title and one
     * image.
     */
    Variant variant;
    Integer unitCost;
    Integer quantity;
    Integer variantId;
    Integer addressId;

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setVariantId(Integer variantId) {
        this.variantId = variantId;
    }

    public void setAddressId(Integer addressId) {
        this.addressId = addressId;
    }

    @Getter
    @ToString
    @EqualsAndHashCode
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Variant extends DataModel {
        private static final long serialVersionUID = 503734433174584579L;
        String title;
        Image img;
    }
}
