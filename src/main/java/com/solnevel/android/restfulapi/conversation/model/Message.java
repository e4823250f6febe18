/*
 * Models one chat message returned by getMessages and postMessage, with a sender, text and an
 * optional structured MessageContent; besides Lombok's constructors, a message can be copied or
 * built from six known values.
 */
package com.solnevel.android.restfulapi.conversation.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.User;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class Message extends DataModel {
    private static final long serialVersionUID = 7129350970563274227L;

    /** 메시지 ID */
    @Getter
    @Setter
    private Integer id;

    /** 대화 ID */
    @Getter
    @Setter
    private Integer conversationId;

    /** 메시지 보낸 사용자 정보 */
    @Getter
    @Setter
    private User sender;

    /** 메시지 타입 */
    @Getter
    @Setter
    private Integer type;

    /** 메시지 내용 */
    @Getter
    private String content;

    /** 메시지 보낸 날짜 */
    @Getter
    private String createdAt;

    /** 안 읽은 메시지 여부 */
    @Getter
    private Boolean unread;

    @Getter
    @Setter
    private String prompt;

    @Getter
    @Setter
    private Long createTime;

    @Getter
    @Setter
    private MessageContent messageContent;

    /**
     * Copies the fields of the given message.
     *
     * @param m {@link Message}
     */
    public Message(final Message m) {
        // Shallow copy: sender and messageContent stay shared with the source, so setters called
        // on those nested objects affect both messages.
        this.id = m.id;
        this.conversationId = m.conversationId;
        this.sender = m.sender;
        this.type = m.type;
        this.content = m.content;
        this.createdAt = m.createdAt;
        this.unread = m.unread;
        this.prompt = m.prompt;
        this.createTime = m.createTime;
        this.messageContent = m.messageContent;
    }

    /**
     * Builds a message with no server-assigned fields yet, so id, createdAt, unread and prompt
     * stay null, and the int arguments are boxed into the Integer fields; for example, type 1 with
     * conversationId 42 gives getType() 1 and a null getId().
     */
    public Message(int type, String content, int conversationId, long createTime, User sender, MessageContent messageContent) {
        this.type = type;
        this.content = content;
        this.createTime = createTime;
        this.conversationId = conversationId;
        this.sender = sender;
        this.messageContent = messageContent;
    }
}
