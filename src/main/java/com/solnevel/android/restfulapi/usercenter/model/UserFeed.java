/*
 * Represents one entry in a user's feed. Lombok supplies accessors and constructors, but equals
 * and hashCode are written by hand over source and content only. Two feeds differing only in
 * relatedId or postTime therefore compare equal.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserFeed extends DataModel {

    private static final long serialVersionUID = 1433278786720384642L;

    Integer source;

    String relatedId;

    UserFeedContent content;

    Long postTime;

    /**
     * Shallow copy: content is shared by reference, so both feeds see later changes to that
     * UserFeedContent.
     */
    public UserFeed(UserFeed userFeed) {
        this.source = userFeed.source;
        this.relatedId = userFeed.relatedId;
        this.content = userFeed.content;
        this.postTime = userFeed.postTime;
    }

    /**
     * Lets callers test for a source before unboxing it, which would throw on null.
     */
    public boolean hasSource() {
        return source != null;
    }

    // Equality considers only source and content.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserFeed userFeed = (UserFeed) o;

        if (source != null ? !source.equals(userFeed.source) : userFeed.source != null)
            return false;
        return content != null ? content.equals(userFeed.content) : userFeed.content == null;

    }

    /**
     * Hashes exactly the fields equals compares, so equal feeds get equal hashes; with null source
     * and null content the result is 31*0+0 = 0.
     */
    @Override
    public int hashCode() {
        int result = source != null ? source.hashCode() : 0;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }
}
