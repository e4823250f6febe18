/*
 * Bundles the name, phone, country code and picture list that uploadManualApply sends as its body.
 * Every field has a setter, so a caller can fill it step by step, and countryCode stays 0 until
 * set.
 */
package com.solnevel.android.restfulapi.payment.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Image;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Payment Manual Apply
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class PaymentManual extends DataModel {

    /**
     * Changing this makes earlier serialized PaymentManual instances unreadable.
     */
    private static final long serialVersionUID = 5282563443932386506L;
    /**
     * full name
     */
    @Getter
    @Setter
    private String fullName;
    /**
     * phone
     */
    @Getter
    @Setter
    private String phone;
    /**
     * countryCode
     */
    @Getter
    @Setter
    private int countryCode;
    /**
     * pictures
     */
    @Getter
    @Setter
    private List<Image> pictures;
}
