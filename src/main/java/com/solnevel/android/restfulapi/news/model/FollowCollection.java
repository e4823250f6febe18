/*
 * Request body for NewsApiRx.postCollectionFollow, carrying one follow flag.
 */
package com.solnevel.android.restfulapi.news.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Lombok names the getter for the boolean isFollow field isFollow(), and the no-args constructor
 * leaves the flag false.
 */
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class FollowCollection extends DataModel {

    private static final long serialVersionUID = -9570070461176313L;

    // region Data Members

    private boolean isFollow;

    // endregion

    // region Constructors

    public FollowCollection(boolean isFollow) {
        this.isFollow = isFollow;
    }

    /**
     * Copy constructor; a null argument throws NullPointerException.
     */
    public FollowCollection(FollowCollection followCollection) {
        this.isFollow = followCollection.isFollow;
    }

    // endregion

}
