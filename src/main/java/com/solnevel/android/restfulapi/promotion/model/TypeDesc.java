/*
 * Carries the numeric details of a promotion type as nullable Double and Integer fields, plus one
 * flag and a name, and is referenced from PromotionType.
 */
package com.solnevel.android.restfulapi.promotion.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TypeDesc extends DataModel {

    private static final long serialVersionUID = 5059571137979206613L;

    private Double discount;

    private Double discountUpTo;

    private Double reducePriceOff;

    private Double reducePriceUsualPrice1;

    private Double reducePriceUsualPrice2;

    private Double setMeal;

    private Integer xForX1;

    private Integer xForX2;

    private Integer xPayX1;

    private Integer xPayX2;

    /**
     * This is the only primitive field, so it cannot be null, it defaults to false, and its Lombok
     * getter is isFrom().
     */
    private boolean from;

    private String setName;

    /**
     * Takes twelve arguments in field order. Because neighbouring arguments share a type, swapped
     * Double or Integer values compile without complaint.
     */
    public TypeDesc(Double discount, Double discountUpTo, Double reducePriceOff, Double reducePriceUsualPrice1, Double reducePriceUsualPrice2,
                    Double setMeal, Integer xForX1, Integer xForX2, Integer xPayX1, Integer xPayX2, boolean from, String setName) {
        this.discount=discount;
        this.discountUpTo=discountUpTo;
        this.reducePriceOff=reducePriceOff;
        this.reducePriceUsualPrice1=reducePriceUsualPrice1;
        this.reducePriceUsualPrice2=reducePriceUsualPrice2;
        this.setMeal=setMeal;
        this.xForX1=xForX1;
        this.xForX2=xForX2;
        this.xPayX1=xPayX1;
        this.xPayX2=xPayX2;
        this.from=from;
        this.setName=setName;
    }
}
