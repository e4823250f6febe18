/*
 * Splits the inbox reply from getConversations into system and ordinary conversation lists; reads
 * go through DataModel's toUnmodifiableList, and only the ordinary list has a setter.
 */
package com.solnevel.android.restfulapi.conversation.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class InboxConversation extends DataModel {
    private static final long serialVersionUID = 6494898064404389891L;

    /** 시스템 대화 목록 */
    private List<Conversation> systems;

    /** 일반 대화 목록 */
    @Setter
    private List<Conversation> conversations;

    /**
     * Copies the fields of the given inbox.
     * 
     * @param c {@link InboxConversation}
     */
    public InboxConversation(final InboxConversation c) {
        // Copies the list references, not the elements, so both inboxes share the same lists.
        this.systems = c.systems;
        this.conversations = c.conversations;
    }

    public List<Conversation> getSystems() {
        return toUnmodifiableList(this.systems);
    }

    public List<Conversation> getConversations() {
        return toUnmodifiableList(this.conversations);
    }

    /**
     * Returns false for a null list as well as an empty one, so callers can test this before
     * calling getSystems.
     */
    public boolean hasSystems() {
        return this.systems != null && this.systems.size() > 0;
    }
}
