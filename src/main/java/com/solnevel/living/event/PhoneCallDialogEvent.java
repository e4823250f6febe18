package com.solnevel.living.event;

import java.io.Serializable;

import lombok.Data;

/**
 * Event for the phone call dialog, holding an action and a channel.
 */
@Data
public class PhoneCallDialogEvent implements Serializable {
    private static final long serialVersionUID = -150403630217243400L;
    private int mAction;
    private int mChannel;

    public PhoneCallDialogEvent(int action, int channel) {
        mChannel = channel;
        mAction = action;
    }
}
