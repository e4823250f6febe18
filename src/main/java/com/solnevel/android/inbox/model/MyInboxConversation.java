/*
 * Converts an API inbox into two lists of MyConversation wrappers, one for system conversations
 * and one for regular ones, built once in the copy constructor. Null entries are skipped. A null
 * source list leaves the matching field null rather than empty.
 */
package com.solnevel.android.inbox.model;

import com.solnevel.android.restfulapi.conversation.model.Conversation;
import com.solnevel.android.restfulapi.conversation.model.InboxConversation;

import java.util.ArrayList;
import java.util.List;

public class MyInboxConversation extends InboxConversation {
    private static final long serialVersionUID = -6659576116902202673L;

    private List<MyConversation> myConversations;

    private List<MyConversation> mySystems;

    public MyInboxConversation() {
    }

    public MyInboxConversation(InboxConversation inboxConversation) {
        super(inboxConversation);

        if (inboxConversation.getSystems() != null) {
            mySystems = new ArrayList<>();
            for (Conversation conversation : inboxConversation.getSystems()) {
                if (conversation != null) {
                    mySystems.add(new MyConversation(conversation));
                }
            }
        }

        if (inboxConversation.getConversations() != null) {
            myConversations = new ArrayList<>();
            for (Conversation conversation : inboxConversation.getConversations()) {
                if (conversation != null) {
                    myConversations.add(new MyConversation(conversation));
                }
            }
        }
    }

    /**
     * Reports system conversations as present even when mySystems is null or empty.
     */
    @Override
    public boolean hasSystems() {
        return true;
    }

    public List<MyConversation> getMySystems() {
        // Both getters go through the inherited toUnmodifiableList helper, even when the field was
        // never filled because the default constructor was used.
        return toUnmodifiableList(mySystems);
    }

    public List<MyConversation> getMyConversations() {
        return toUnmodifiableList(myConversations);
    }
}
