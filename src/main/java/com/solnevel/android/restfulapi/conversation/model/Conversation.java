package com.solnevel.android.restfulapi.conversation.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.User;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality ignores DataModel state (callSuper = false). updatedAt, type, scheme and members have
 * no setters, so only constructors assign them.
 */
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class Conversation extends DataModel {
    private static final long serialVersionUID = -4510312703444014401L;

    /** 대화 ID */
    @Getter
    @Setter
    private Integer id;

    /** 대화의 마지막 메시지 */
    @Getter
    @Setter
    private Message lastMessage;

    /** 대화의 마지막 메시지 시간 */
    @Getter
    private String updatedAt;

    /** 안 읽은 메시지 개수 */
    @Getter
    @Setter
    private int unreadCount;

    /** 대화 상대방 */
    private List<User> members;

    /** 대화 타입 */
    @Getter
    private Integer type;

    @Getter
    private String scheme;

    /**
     * Copies the fields of the given conversation.
     * 
     * @param c {@link Conversation}
     */
    public Conversation(final Conversation c) {
        // Shallow copy: lastMessage and members are shared with c, not cloned.
        this.id = c.id;
        this.lastMessage = c.lastMessage;
        this.updatedAt = c.updatedAt;
        this.unreadCount = c.unreadCount;
        this.members = c.members;
        this.type = c.type;
        this.scheme = c.scheme;
    }

    /**
     * Passes the field through toUnmodifiableList. A generated getter would return the stored list
     * directly.
     */
    public List<User> getMembers() {
        return toUnmodifiableList(this.members);
    }
}
