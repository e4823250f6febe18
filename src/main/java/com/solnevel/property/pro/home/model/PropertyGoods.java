/*
 * Serializable purchasable item with an integer type, an amount and a name. The one-argument
 * constructor sets only the type, so amount and name stay null.
 */
package com.solnevel.property.pro.home.model;

import java.io.Serializable;

public class PropertyGoods implements Serializable {
    private static final long serialVersionUID = 6004474137275036226L;

    private Integer type;
    private Double amount;
    private String name;

    public PropertyGoods() {
    }

    public PropertyGoods(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public Double getAmount() {
        return amount;
    }

}
