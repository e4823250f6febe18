/*
 * Stand-in for a part of InMobi's bundled viewability library that the first commit does not
 * hold: the JavaScript calls sent to the ad's web view, addressed to a bridge object "avidBridge".
 */
package com.aldevio.avid.library.inmobi.utils;

import org.json.JSONObject;

public final class ScriptBuilder {

    private ScriptBuilder() {
    }

    public static String wrapCommand(String command) {
        return "javascript: if (window.avidBridge) { avidBridge." + command + "; }";
    }

    public static String wrapSimpleCommand(String command) {
        return "javascript: " + command;
    }

    public static String sessionInitScript(String sessionData) {
        return wrapCommand("init(" + sessionData + ")");
    }

    public static String sessionFinishedScript() {
        return wrapCommand("finishSession()");
    }

    public static String eventScriptWithoutData(String eventName) {
        return wrapCommand("publishEvent(" + JSONObject.quote(eventName) + ")");
    }

    public static String eventScript(String eventName, String eventData) {
        return wrapCommand("publishEvent(" + JSONObject.quote(eventName) + ", " + eventData + ")");
    }
}
