/*
 * Request body for NewsApiRx.logStayTime, carrying an article id, a media type code and a stay
 * time, all fixed at construction since only getters exist.
 */
package com.solnevel.android.restfulapi.news.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Equality compares only the three fields declared here, since callSuper is not set.
 */
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class NewsStayTime extends DataModel {

    private static final long serialVersionUID = 3134805404968388628L;

    // region Data Members

    private long newsId;

    private int mediaType;

    private long stayTime;

    // endregion

    // region Constructor

    public NewsStayTime(long newsId, int mediaType, long stayTime) {
        this.newsId = newsId;
        this.mediaType = mediaType;
        this.stayTime = stayTime;
    }

    // endregion

}
