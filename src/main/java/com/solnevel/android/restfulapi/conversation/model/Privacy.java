/*
 * Holds one optional privacy type code. A copy constructor lets callers duplicate it, and a null
 * check tells an unset value apart.
 */
package com.solnevel.android.restfulapi.conversation.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@Getter(AccessLevel.PUBLIC)
@Setter(AccessLevel.PUBLIC)
@AllArgsConstructor
@NoArgsConstructor
public class Privacy extends DataModel {
    private static final long serialVersionUID = 1279078345173854535L;
    private Integer privacyType;

    /**
     * Copies only privacyType and throws NullPointerException when privacy is null.
     */
    public Privacy(Privacy privacy) {
        privacyType = privacy.privacyType;
    }

    public boolean hasPrivacyType() {
        return privacyType != null;
    }
}
