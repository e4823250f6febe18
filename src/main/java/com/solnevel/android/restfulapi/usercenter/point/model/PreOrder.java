/*
 * Groups one Product.Variant, a list of Address objects and an Account into one model; Address is
 * a separate type from PostalAddress, and with no setters all three are fixed once constructed.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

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
public class PreOrder extends DataModel {

    private static final long serialVersionUID = -6932126428208457488L;
    Product.Variant variant;
    List<Address> addresses;
    Account account;
}
