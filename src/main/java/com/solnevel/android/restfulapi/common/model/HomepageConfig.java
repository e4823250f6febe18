/*
 * Homepage settings model; Lombok generates accessors except the hand-written integer getter for
 * the discount icon.
 */
package com.solnevel.android.restfulapi.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class HomepageConfig extends DataModel {

    private static final long serialVersionUID = -199385694949264174L;

    private Boolean dislikeSwitch;

    private float topupDiscountIcon;

    /**
     * Copies only dislikeSwitch from the source; topupDiscountIcon keeps its default of 0.
     */
    public HomepageConfig(HomepageConfig homepageConfig) {
        this.dislikeSwitch = homepageConfig.dislikeSwitch;
    }

    /**
     * Multiplies the stored fraction by 100 and truncates toward zero, so 0.157 yields 15.
     */
    public int getTopupDiscountIcon() {
        return (int) (topupDiscountIcon * 100);
    }

}
