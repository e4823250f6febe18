/*
 * Serializable model for one ad, holding its id, advertiser, creative texts, target URL and start
 * and end times. Its copy constructor deep-copies the advertiser, and isValid tests only the id.
 */
package com.solnevel.android.restfulapi.ad.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 广告
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Advertising extends DataModel {

    private static final long serialVersionUID = 449526218833462868L;

    int id;
    Advertiser advertiser;
    String coverPicture;
    String buttonText;
    String adsTitle;
    String adsDesc;
    String url;
    long startTime;
    long endTime;

    public Advertising(Advertising advertising) {
        this.id = advertising.id;
        // A new Advertiser is built here so the copy does not share it, and a null advertiser
        // stays null instead of failing.
        this.advertiser = advertising.advertiser == null ? null : new Advertiser(advertising.advertiser);
        this.coverPicture = advertising.coverPicture;
        this.buttonText = advertising.buttonText;
        this.adsTitle = advertising.adsTitle;
        this.adsDesc = advertising.adsDesc;
        this.url = advertising.url;
        this.startTime = advertising.startTime;
        this.endTime = advertising.endTime;
    }

    /**
     * Only a positive id counts as valid. A no-args instance has id 0 and is therefore invalid,
     * whatever its other fields hold.
     */
    public boolean isValid() {
        return id > 0;
    }
}
