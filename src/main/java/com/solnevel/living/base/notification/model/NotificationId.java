/*
 * Serializable holder for one notification id string; the no-argument constructor leaves the id
 * null, and the class has no accessor for it.
 */
package com.solnevel.living.base.notification.model;

import java.io.Serializable;

/**
 * A notification id ModelObject
 */
public class NotificationId implements Serializable {

    private static final long serialVersionUID = -1222795642376158687L;
    private String notificationId;

    public NotificationId() {
    }

    public NotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
