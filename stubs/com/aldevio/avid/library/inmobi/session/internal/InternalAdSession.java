/*
 * Stand-in for a part of InMobi's bundled viewability library that the first commit does not
 * hold: one ad's measurement session, with the context and data it hands to the script.
 */
package com.aldevio.avid.library.inmobi.session.internal;

import org.json.JSONObject;

public class InternalAdSession {

    private final JSONObject sessionContext;
    private final JSONObject sessionData;

    public InternalAdSession(JSONObject sessionContext, JSONObject sessionData) {
        this.sessionContext = sessionContext;
        this.sessionData = sessionData;
    }

    public JSONObject getSessionContext() {
        return sessionContext;
    }

    public JSONObject getSessionData() {
        return sessionData;
    }
}
