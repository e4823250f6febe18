/*
 * Request body for NewsApiRx.postVideoPlayerError, wrapping one error description string.
 */
package com.solnevel.android.restfulapi.news.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * With no setters, errorInfo is written only by the constructors; the no-args one leaves it null.
 */
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class VideoPlayerError extends DataModel {

    private static final long serialVersionUID = 836234467212559018L;

    // region Data Members

    private String errorInfo;

    // endregion

    // region Constructors

    public VideoPlayerError(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * Copies the String reference, which is enough because Strings are immutable; a null argument
     * throws NullPointerException.
     */
    public VideoPlayerError(VideoPlayerError videoPlayerError) {
        this.errorInfo = videoPlayerError.errorInfo;
    }

    // endregion

}
