/*
 * Wraps a feed entry's payload, currently one GroupPostFeed, with Lombok accessors and a copy
 * constructor.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserFeedContent extends DataModel {

    private static final long serialVersionUID = -2059482470268420840L;

    GroupPostFeed groupPost;

    /**
     * Copies only the reference, so both contents share one GroupPostFeed object.
     */
    public UserFeedContent(UserFeedContent userFeedContent) {
        this.groupPost = userFeedContent.groupPost;
    }
}
