/*
 * Holds an error reply made of a numeric code and a message text, both readable through public
 * getters and fixed after construction.
 */
package com.solnevel.android.restfulapi.conversation.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Getter(AccessLevel.PUBLIC)
public class MessageError extends DataModel {
    private static final long serialVersionUID = -4871723494478892844L;

    private Integer code;

    private String msg;
}
