package com.solnevel.living.event;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Notification event, holds a topic and whether it is checked.
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
public class NotificationEvent implements Serializable {
    /**
     * Fixed serialVersionUID; changing it stops previously serialized events from deserializing.
     */
    private static final long serialVersionUID = 7866673939985597219L;
    private int topic;
    private boolean checked;
}
