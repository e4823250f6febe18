/*
 * Describes a user as seen by the current viewer: identity, avatar, gender and the relationship
 * and privacy flags. Lombok generates the remaining accessors and constructors. Lombok skips any
 * setter already written out here.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Image;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserInfo extends DataModel {

    private static final long serialVersionUID = -5507946235654018164L;

    Integer id;

    String name;

    Image avatar;

    Integer gender;

    /**
     * These three flags are boxed Booleans, so they can be null, and unboxing them into boolean
     * throws a NullPointerException.
     */
    Boolean me;

    Boolean inBlockedList;

    Boolean inOwnerBlockedList;

    Integer conversationPrivacyType;

    /**
     * Field-by-field shallow copy; the Image avatar is shared, not duplicated.
     */
    public UserInfo(UserInfo userInfo) {
        this.id = userInfo.id;
        this.name = userInfo.name;
        this.avatar = userInfo.avatar;
        this.gender = userInfo.gender;
        this.me = userInfo.me;
        this.inBlockedList = userInfo.inBlockedList;
        this.inOwnerBlockedList = userInfo.inOwnerBlockedList;
        this.conversationPrivacyType = userInfo.conversationPrivacyType;
    }

    /**
     * Returns false for an instance whose id was never set, such as one built by the no-argument
     * constructor.
     */
    public boolean hasId() {
        return this.id != null;
    }

    public void setAvatar(Image avatar) {
        this.avatar = avatar;
    }

    public void setInBlockedList(Boolean inBlockedList) {
        this.inBlockedList = inBlockedList;
    }

    public void setName(String name) {
        this.name = name;
    }
}
