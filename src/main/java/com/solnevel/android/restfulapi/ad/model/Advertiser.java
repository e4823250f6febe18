/*
 * Serializable model for an advertiser's avatar and name, nested inside Advertising.
 */
package com.solnevel.android.restfulapi.ad.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 广告商
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Advertiser extends DataModel {

    private static final long serialVersionUID = -859467968405870269L;

    String avatar;
    String name;

    /**
     * Copies both string fields and throws NullPointerException when the argument is null.
     */
    public Advertiser(Advertiser advertiser) {
        this.avatar = advertiser.avatar;
        this.name = advertiser.name;
    }
}
