/*
 * Holds per-user activity counters, points and share content. Lombok generates accessors and the
 * all-field constructor, and a hand-written copy constructor duplicates another instance.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.social.model.ShareContent;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserActivityData extends DataModel {

    private static final long serialVersionUID = 735517591961375148L;

    private Integer userId;
    private Integer myOrderCount;
    private Integer myPromoCount;
    private Integer pointCenterCount;
    private Integer userPoint;
    /**
     * Primitive, so it defaults to false where the boxed counters default to null.
     */
    private boolean myPostRemind;
    private ShareContent share;

    /**
     * Shallow copy: share keeps the same ShareContent reference, so changing that object shows
     * through both instances; the Integer and boolean fields are immutable values.
     */
    public UserActivityData(UserActivityData data) {
        this.userId = data.userId;
        this.myOrderCount = data.myOrderCount;
        this.myPromoCount = data.myPromoCount;
        this.pointCenterCount = data.pointCenterCount;
        this.userPoint = data.userPoint;
        this.myPostRemind = data.myPostRemind;
        this.share = data.share;

    }
}
