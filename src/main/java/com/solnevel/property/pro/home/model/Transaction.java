/*
 * Serializable payment record with a transaction number, pay status, goods type, amount, effective
 * timing, create time and pay-center module id. Every field except id and effective timing can be
 * read through a getter.
 */
package com.solnevel.property.pro.home.model;

import java.io.Serializable;

public class Transaction implements Serializable {

    private static final long serialVersionUID = -7833089689584216543L;

    private Integer id;
    private String transactionNo;
    private Integer payStatus;
    private Integer goodsType;
    private Double amount;
    private Integer effectiveTiming;
    private Long createTime;
    private Integer payCenterModuleId;

    public Transaction() {
    }

    /**
     * Fills only goods type, amount and effective timing; id, transaction number, pay status,
     * create time and module id stay null.
     */
    public Transaction(Integer goodsType, Double amount, Integer effectiveTiming) {
        this.goodsType = goodsType;
        this.amount = amount;
        this.effectiveTiming = effectiveTiming;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public Integer getGoodsType() {
        return goodsType;
    }

    public Double getAmount() {
        return amount;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Integer getPayCenterModuleId() {
        return payCenterModuleId;
    }


}
