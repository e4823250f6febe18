/*
 * Extends message content with a ConversationImage wrapper for its photo. The wrapper is built
 * from the source photo when copying, and the setter keeps it in step with the base photo.
 */
package com.solnevel.android.inbox.model;

import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.conversation.model.MessageContent;

import lombok.Data;

@Data
public class MyMessageContent extends MessageContent {
    private static final long serialVersionUID = 1853805194810216739L;
    private ConversationImage myPhoto;

    public MyMessageContent() {
    }

    public MyMessageContent(MessageContent messageContent) {
        super(messageContent);
        if (messageContent.getPhoto() != null) {
            this.myPhoto = new ConversationImage(messageContent.getPhoto());
        }
    }

    public void setMyPhoto(ConversationImage myPhoto) {
        this.myPhoto = myPhoto;
        setPhoto((Image) myPhoto);
    }
}
