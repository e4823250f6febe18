/*
 * Serializable holder for one subscribed topic type, kept as a nullable Integer so that an unset
 * type reads back as 0.
 */
package com.solnevel.living.base.notification.model;

import java.io.Serializable;

/**
 * A subscribing notification topic ModelObject
 */
public class NotificationTopic implements Serializable {

    private Integer type;

    public NotificationTopic() {
    }

    public NotificationTopic(int type) {
        this.type = type;
    }

    public int getType() {
        return type == null ? 0 : type;
    }
}
