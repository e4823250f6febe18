package com.solnevel.android.usercenter.interactivead.model;

import java.io.Serializable;

import lombok.Data;

/**
 * Just an event that is sent to EventBus after the game center has finished
 * loading or failed to load.
 */
@Data
public class GameCenterEvent implements Serializable {

    private static final long serialVersionUID = -3680759249212299126L;

    /**
     * True only when onADReady fires. Every config, init or load failure posts false.
     */
    private boolean ready;

    public GameCenterEvent(boolean ready) {
        this.ready = ready;
    }
}
