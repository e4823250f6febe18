/*
 * Stand-in for the Branch deep-link SDK (not served by the registry). There is no Branch server:
 * a session's link data is read from the link that opened the activity, if any (its query
 * parameters, with "~referring_link" and "+click_timestamp"); without a link there is none.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    private static Branch instance;

    private boolean firstSession = true;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static Branch getInstance() {
        return instance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            params.put("+clicked_branch_link", data != null && data.isHierarchical());
            params.put("+is_first_session", firstSession);
            if (data != null && data.isHierarchical()) {
                params.put("~referring_link", data.toString());
                params.put("+click_timestamp", System.currentTimeMillis() / 1000);
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        firstSession = false;
        if (callback != null) {
            callback.onInitFinished(params, null);
        }
        return true;
    }
}
