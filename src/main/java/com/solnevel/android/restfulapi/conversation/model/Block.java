/*
 * Holds one entry of the blocked-user list that getBlockList returns: a key plus the users it
 * covers.
 */
package com.solnevel.android.restfulapi.conversation.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.User;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 차단된 사용자 정보. {@link com.solnevel.android.restfulapi.conversation.api.ConversationApiRx#getBlockList getBlockList}
 */
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Getter
public class Block extends DataModel {
    private static final long serialVersionUID = -2065767031389606155L;

    String key;

    /**
     * The class-level getter returns this same list object, so callers can change its contents.
     */
    List<User> blockedUsers;
}
