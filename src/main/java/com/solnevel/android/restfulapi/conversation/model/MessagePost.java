/*
 * Request body for posting a message, carrying sender and receiver ids, a numeric type,
 * per-language content and a notification flag. Lombok generates its accessors and both
 * constructors.
 */
package com.solnevel.android.restfulapi.conversation.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Lombok builds the all-args constructor in field declaration order, with receiverId first, so
 * reordering the fields changes its signature.
 */
@Data
@Getter(AccessLevel.PUBLIC)
@Setter(AccessLevel.PUBLIC)
@AllArgsConstructor
@NoArgsConstructor
public class MessagePost extends DataModel {
    private static final long serialVersionUID = -2110748082054845117L;
    /*
    "senderId":1,
    "receiverId":2,
    "type":1,
    "en":{"content":"good"},
    "zh":{"content":"好"},
    "sendNotification":true
    * */
    private Integer receiverId;

    private Integer senderId;

    private Integer type;

    private MessageContent zh;

    private MessageContent en;

    private MessageContent content;

    private Boolean sendNotification;
}
