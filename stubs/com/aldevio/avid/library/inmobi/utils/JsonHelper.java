/*
 * Stand-in for a part of InMobi's bundled viewability library that the first commit does not
 * hold: a view's place and size as JSON.
 */
package com.aldevio.avid.library.inmobi.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

    private JsonHelper() {
    }

    public static JSONObject buildViewState(int x, int y, int width, int height) {
        JSONObject state = new JSONObject();
        try {
            state.put("x", x);
            state.put("y", y);
            state.put("width", width);
            state.put("height", height);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return state;
    }
}
