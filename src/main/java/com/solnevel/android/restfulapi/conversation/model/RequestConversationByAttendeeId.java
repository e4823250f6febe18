/*
 * Serializable holder of a single attendee id, with a readable toString.
 */
package com.solnevel.android.restfulapi.conversation.model;

import java.io.Serializable;

public class RequestConversationByAttendeeId implements Serializable{
    private static final long serialVersionUID = -5596296600108623252L;

    @Override
    public String toString() {
        return "RequestConversationByAttendeeId{" +
                "attendee=" + attendee +
                '}';
    }

    /**
     * Package-private and primitive, so the no-arg constructor leaves it 0.
     */
    int attendee;

    public RequestConversationByAttendeeId(){}

    public RequestConversationByAttendeeId(int attendee) {
        this.attendee = attendee;
    }
}
