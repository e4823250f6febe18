/*
 * Serializable, write-only pairing of one notification id with a list of topics; both setters
 * store the given references as they are, and the class has no getters.
 */
package com.solnevel.living.base.notification.model;

import java.io.Serializable;
import java.util.List;

/**
 * A notification topic register ModelObject
 */
public class NotificationTopicRegister implements Serializable {

    private String notificationId;
    private List<NotificationTopic> topics;

    public void setNotificationId(String pushToken) {
        this.notificationId = pushToken;
    }

    public void setTopics(List<NotificationTopic> topics) {
        this.topics = topics;
    }
}
