/*
 * Stand-in for a part of InMobi's bundled viewability library that the first commit does not
 * hold: an event kept until the ad's web view is ready.
 */
package com.aldevio.avid.library.inmobi.session.internal.jsbridge;

import org.json.JSONObject;

public class PendingEvent {

    private final int type;
    private final String name;
    private final JSONObject data;

    public PendingEvent(int type, String name, JSONObject data) {
        this.type = type;
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public JSONObject getData() {
        return data;
    }
}
