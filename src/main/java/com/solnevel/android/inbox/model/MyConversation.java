/*
 * Wraps an API conversation so that its last message is also held as a MyMessage. It can also find
 * the member who is not the signed-in user, using the profile held by UserProfileManager.
 */
package com.solnevel.android.inbox.model;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.conversation.model.Conversation;
import com.solnevel.android.restfulapi.conversation.model.Message;
import com.solnevel.living.session.UserProfileManager;

import java.util.List;

import lombok.Data;

@Data
public class MyConversation extends Conversation {
    private static final long serialVersionUID = -2093220180152718557L;
    private MyMessage myLastMessage;
    private Boolean blocked;
    private boolean system;

    public MyConversation() {
    }

    public MyConversation(Conversation conversation) {
        super(conversation);
        if (conversation.getLastMessage() != null) {
            // Only a non-null last message is wrapped; otherwise myLastMessage stays null.
            myLastMessage = new MyMessage(conversation.getLastMessage());
        }
    }

    public void setMyLastMessage(MyMessage myLastMessage) {
        this.myLastMessage = myLastMessage;
        // Also sets the base class's last message to the same object, so both getters return the
        // same message.
        setLastMessage((Message) myLastMessage);
    }

    /**
     * Returns the first member whose id differs from the profile's id. Returns null if members are
     * null or empty, if no profile is loaded, or if no member differs.
     */
    public User getOtherUser() {
        User profile = UserProfileManager.getInstance().getProfile();
        final List<User> members = this.getMembers();
        if (members != null && members.size() > 0 && profile != null) {
            for (User user : members) {
                if (user.getId() != profile.getId()) {
                    return user;
                }
            }
        }
        return null;
    }

}
