package com.solnevel.android.usercenter.interactivead.model;

import java.io.Serializable;

import lombok.Data;

/**
 * Just an event that is sent to EventBus after the lucky draw has finished
 * loading or failed to load.
 */
@Data
public class LuckyDrawEvent implements Serializable{

    private static final long serialVersionUID = -2279108925996122949L;

    /**
     * True only when onADReady fires. Every config, init or load failure posts false.
     */
    private boolean ready;

    public LuckyDrawEvent(boolean ready) {
        this.ready = ready;
    }
}
