/*
 * Extends the API message with local fields: the creation time in epoch milliseconds, a
 * MyMessageContent wrapper, a database id, a local UUID and a status that starts at 0. A message
 * is built either from a server Message, whose ISO date is parsed, or from values stored locally.
 */
package com.solnevel.android.inbox.model;

import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.conversation.model.Message;
import com.solnevel.android.restfulapi.conversation.model.MessageContent;
import com.solnevel.living.base.utils.IsoDateParser;

import java.text.ParseException;

import lombok.Data;

@Data
public class MyMessage extends Message {
    private static final long serialVersionUID = -1408965452016662155L;
    private Long createdAtAsLong;
    private MyMessageContent myMessageContent;
    private Long dbId;
    private String localUUID;
    private Integer status = 0;

    public MyMessage() {
    }

    public MyMessage(Message message) {
        super(message);
        try {
            // A createdAt that fails to parse is printed and leaves createdAtAsLong null, so
            // construction still completes.
            if (getCreatedAt() != null)
                createdAtAsLong = IsoDateParser.parse(getCreatedAt()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (getMessageContent() != null) {
            myMessageContent = new MyMessageContent(getMessageContent());
        }
    }

    public MyMessage(int dbId, String localUUID, final int type, long createdAtAsLong, User sender, MyMessageContent myMessageContent, Integer status) {
        // The same content object goes to the base class and to myMessageContent, so both getters
        // return one instance.
        super(dbId, localUUID, type, createdAtAsLong, sender, myMessageContent);
        this.myMessageContent = myMessageContent;
        this.status = status;
    }

    public void setMyMessageContent(MyMessageContent myMessageContent) {
        this.myMessageContent = myMessageContent;
        // Also sets the base class's content, so getMessageContent and getMyMessageContent stay
        // the same object.
        setMessageContent((MessageContent) myMessageContent);
    }

    public String getDisplayText() {
        // Display text is the JSON form of the whole content object, not a plain text field.
        return JsonUtils.toJson(myMessageContent);
    }
}
