/*
 * Serializable base class for the request and response models.
 */
package com.solnevel.android.restfulapi.common.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class DataModel implements Serializable {

    private static final long serialVersionUID = -7772462234764268903L;

    /**
     * Returns a read-only view backed by the caller's list, so writes through it throw; null
     * passes through.
     */
    public static <T> List<T> toUnmodifiableList(List<? extends T> list) {
        return list != null ? Collections.unmodifiableList(list) : null;
    }
}
