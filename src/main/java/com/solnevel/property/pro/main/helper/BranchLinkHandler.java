/*
 * Starts a Branch session for the given activity, using the intent's data URI, and handles the
 * link parameters Branch returns once setup finishes. On success it reads the referring link, link
 * id, click time and first-session flag. It hashes them with MD5 together with the user agent and
 * a fixed salt, and puts the hash back into the params. For link-driven sessions it uploads all
 * params through HomeApi on an IO thread. If the params carry a "scheme" URI using the nestiapro
 * scheme, it opens an activity that handles it, or falls back to MainActivity with an extra that
 * stops a second fallback.
 */
package com.solnevel.property.pro.main.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnevel.living.base.SolnevelApplication;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.property.pro.home.api.HomeApi;
import com.solnevel.property.pro.main.activity.MainActivity;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class BranchLinkHandler {

    /**
     * initSession returns before the result is known, so all parsing, uploading and navigation
     * happen later inside the listener. The activity's current intent supplies both the link URI
     * and the CANT_RESOLVE_SCHEME check.
     */
    public static void handleDeepLink(final Activity activity) {
        // Get branch instance
        Branch branch = Branch.getInstance();


        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject params, BranchError error) {
                // On error only a log line is written: nothing is uploaded and nothing is opened.
                if (error == null) {
                    Log.d("BranchIoUtils", params.toString());
                    String referringLink = "";
                    String id = "";
                    String clickTimestamp = "";
                    String isFirstSession;
                    String md5;
                    String scheme = "";
                    String userAgent = CommonUtils.getUserAgent(SolnevelApplication.getInstance());
                    boolean isReferring = false;
                    try {
                        if (params.has("~referring_link")) {
                            // isReferring is true only when the key exists and its value is
                            // non-empty, so an empty referring link never triggers the upload
                            // below.
                            isReferring = !TextUtils.isEmpty(params.getString("~referring_link"));
                            referringLink = params.getString("~referring_link");
                        }
                        if (params.has("~id")) {
                            id = params.getString("~id");
                        }
                        if (params.has("+click_timestamp")) {
                            // The long is stored as its decimal string, e.g. 1500000000000 becomes
                            // "1500000000000", and is hashed in that form.
                            clickTimestamp = String.valueOf(params.getLong("+click_timestamp"));
                        }
                        // A missing "+is_first_session" key throws here. That skips the hash,
                        // leaves "solnevel-auth" unset and leaves scheme empty, while isReferring
                        // and referringLink keep the values already read.
                        isFirstSession = params.getBoolean("+is_first_session") ? "1" : "0";
                        // The order of the concatenated fields is part of the hash. Reordering
                        // them changes every "solnevel-auth" value.
                        md5 = md5(userAgent + referringLink + id + clickTimestamp + isFirstSession + "YOUR_AUTH_SALT");
                        params.put("solnevel-auth", md5);
                        params.toString();
                        if (params.has("scheme")) {
                            scheme = params.getString("scheme");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // upload log
                    if (isReferring) {
                        // The anonymous error callback can only capture a final local, so the
                        // current scheme is copied here for its log line.
                        final String logScheme = scheme;
                        // Runs only for link-driven sessions and sends every param, including
                        // "solnevel-auth" when it was added.
                        HashMap<String, Object> map = new Gson().fromJson(params.toString(), new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                        // The success callback ignores the response and failures are only logged,
                        // so the upload never changes the navigation below.
                        ApiClient.create(HomeApi.class).uploadBranchLog(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Timber.tag("BranchIoUtils").e(throwable, "Branch Log: Failed to load branch params. scheme: %s", logScheme);

                            }
                        });
                    }
                    Timber.tag("BranchIoUtils").d("scheme: %s", scheme);
                    if (!TextUtils.isEmpty(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse(scheme);
                        intent.setData(data);
                        // Only URIs with the nestiapro scheme are acted on; any other non-empty
                        // scheme is logged above and otherwise ignored.
                        if ("nestiapro".equals(data.getScheme())) {

                            PackageManager manager = activity.getPackageManager();
                            List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
                            if (infos.size() > 0) {
                                //Then there is an application which can handle this intent
                                activity.startActivity(intent);
                                // When this activity is the task root it stays open beneath the
                                // new one; otherwise it is closed.
                                if (!activity.isTaskRoot()) {
                                    activity.finish();
                                }
                            } else if (!activity.getIntent().getBooleanExtra("CANT_RESOLVE_SCHEME", false)) {
                                //No application can handle this intent. Then we start MainActivity as default
                                Intent it = new Intent(activity, MainActivity.class);
                                // CLEAR_TOP removes activities above an existing MainActivity in
                                // the task, and this activity finishes right after starting it.
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // If this handler later runs for the activity started here with
                                // the same unresolvable link, the extra makes the check above skip
                                // a second fallback launch.
                                it.putExtra("CANT_RESOLVE_SCHEME", true);
                                activity.startActivity(it);
                                activity.finish();
                            }
                        }
                    }
                } else {
                    Log.e("BranchIoUtils", "Branch io error :" + error.getMessage());
                }
            }
        }, activity.getIntent().getData(), activity);
    }


    private static String md5(String s) {
        // Null or empty input returns an empty string instead of a hash.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII characters in the user
            // agent are hashed in that encoding.
            digest.update(s.getBytes());
            // The positive BigInteger drops leading zeros, so the hex string can be shorter than
            // 32 characters. For example, a digest starting with byte 0x0A gives a string starting
            // "a".
            String hash = new BigInteger(1, digest.digest()).toString(16);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }
}
