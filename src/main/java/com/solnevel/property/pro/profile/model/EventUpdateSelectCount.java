/*
 * Event carrying a selected-listing count and the business type it belongs to; the fragment posts
 * it on EventBus after learning the total count.
 */
package com.solnevel.property.pro.profile.model;

import java.io.Serializable;

/**
 * 只有selectable为true时才会被
 * {@link com.solnevel.property.pro.profile.fragment.RepostPropertyFragment} post
 */
public class EventUpdateSelectCount implements Serializable {
    private static final long serialVersionUID = -4232502202249328190L;
    private int selectCount;
    private int propertyType;

    /**
     * The second argument is stored as propertyType; the fragment passes its businessType here.
     */
    public EventUpdateSelectCount(int selectCount, int propertyReType) {
        this.selectCount = selectCount;
        this.propertyType = propertyReType;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public int getPropertyType() {
        return propertyType;
    }
}
