/*
 * Describes a product with its id, title, status, creation and update times, its variants and a
 * content block. Each Variant carries its own market price, cost, amount, title, status, images
 * and coin type, and refers back to a product through productId.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Image;

import java.util.List;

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
public class Product extends DataModel {

    private static final long serialVersionUID = -6333873408375218698L;

    Integer id;
    String title;
    Integer status;
    Double createTime;
    Double updateTime;
    List<Variant> variants;
    Content content;

    @Getter
    @ToString
    @EqualsAndHashCode
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Variant extends DataModel {

        private static final long serialVersionUID = -6159210047902700886L;
        Integer id;
        /**
         * marketPrice is a Double while cost is an Integer, so the two must be converted to a
         * common type before they are compared.
         */
        Double marketPrice;
        Integer cost;
        Integer amount;
        String title;
        Integer status;
        Integer productId;
        List<Image> imgs;
        Integer coinType;
    }

    @Getter
    @ToString
    @EqualsAndHashCode
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Content extends DataModel {

        private static final long serialVersionUID = 1741700045755132004L;
        Integer id;
        String content;
    }
}
