/*
 * Holds extra message data, a related ID and a type, with public setters on both fields and a
 * getter added on each field.
 */
package com.solnevel.android.restfulapi.conversation.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AccessLevel;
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
@Setter(AccessLevel.PUBLIC)
public class MessageExt extends DataModel {
    private static final long serialVersionUID = -2751517919574008499L;

    /**
     * Boxed, so it stays null when unset, unlike the primitive type field.
     */
    @Getter
    private Integer relatedId;

    /**
     * The card's kind; 0 when the message gives none.
     */
    @Getter
    private int type;
}
