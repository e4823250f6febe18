/*
 * Holds one cached object with its lifetime and owner check, stamped with the time it was built.
 */
package com.solnevel.living.base.storage;

import java.io.Serializable;

/**
 * One SessionCache entry. A timeToLive of 0 or less never expires; a null validation is valid for
 * any id.
 */
public class SessionCacheValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final Object obj;
    private final long timeToLive;
    private final boolean persistent;
    private final String validation;
    /**
     * Wall-clock milliseconds taken when the entry is built; serialization restores the stored
     * value, so a reloaded entry keeps aging from its first creation.
     */
    private final long createdAt = System.currentTimeMillis();

    public SessionCacheValue(String key, Object obj, long timeToLive, boolean persistent, String validation) {
        this.key = key;
        this.obj = obj;
        this.timeToLive = timeToLive;
        this.persistent = persistent;
        this.validation = validation;
    }

    public boolean isExpired() {
        // Made at 1000 with timeToLive 500, the entry expires once the clock passes 1500; at
        // exactly 1500 it is still live.
        return timeToLive > 0 && System.currentTimeMillis() - createdAt > timeToLive;
    }

    public boolean isValid(String id) {
        return validation == null || validation.equals(id);
    }

    public Object getObj() {
        return obj;
    }
}
