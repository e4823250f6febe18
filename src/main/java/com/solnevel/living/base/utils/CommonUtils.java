package com.solnevel.living.base.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.view.SolnevelToast;
import com.solnevel.living.base.R;
import com.solnevel.living.base.SolnevelApplication;
import com.solnevel.living.base.analytics.AnalyticsTracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import timber.log.Timber;

public final class CommonUtils {

    /**
     * Off in a release run; the about screen switches it.
     */
    private static boolean debugEnabled = false;

    private CommonUtils() {
    }

    public static boolean isLogShown() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * The agent app stores this flag before the application's setup runs.
     */
    public static boolean isAgentApp(Context context) {
        return AppPreferences.getBoolean(context, "key_is_agent_app", false);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The platform agent with the app and its version appended, as the web views write theirs.
     */
    public static String getUserAgent(Context context) {
        return String.format(Locale.US, "%1$s %2$s/%3$s", System.getProperty("http.agent"),
                isAgentApp(context) ? "HomeFinder-Agent" : "ExampleApp", getAppVersionName(context));
    }

    public static String sha256(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }

    /**
     * Java serialization in Base64; null when the object can't be written.
     */
    public static String serializeToString(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Timber.e(e, "serializeToString");
            return null;
        }
    }

    /**
     * Null when the text is not such a string or its classes changed.
     */
    public static Object deserializeFromString(String data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Timber.e(e, "deserializeFromString");
            return null;
        }
    }

    /**
     * The activity a view lives in, or null when its context is not one.
     */
    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The ConnectivityManager.TYPE_* of the active network, or -1 when offline.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != -1;
    }

    public static boolean checkGooglePlayServices(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Puts an in-app toast over the top of the activity's content; it shows when given a message.
     */
    public static SolnevelToast showSolnevelToast(Activity activity) {
        SolnevelToast toast = new SolnevelToast(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(toast, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return toast;
    }

    /**
     * The whole display, system bars included.
     */
    public static Point getRealDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * What the system bars take from the display: the real size less the usable one.
     */
    public static Point getNavigationBarSize(Context context) {
        Point usable = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(usable);
        Point real = getRealDisplaySize(context);
        return new Point(Math.max(0, real.x - usable.x), Math.max(0, real.y - usable.y));
    }

    /**
     * Asks before handing the number to the dialer; a confirmed call is tracked under gaPath.
     */
    public static void confirmCall(final Activity activity, final String phone, final String gaPath) {
        DialogHelper.showOkCancel(activity, null, phone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(gaPath)) {
                    AnalyticsTracker.trackClick(gaPath);
                }
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused != null && manager != null) {
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Opens an app link as DeepLinkNavigator.openUri does, telling the screen it reaches which
     * review to highlight ("INTENT_KEY_HIGHLIGHT_ID", as the review screens read it).
     */
    public static void openUriHighlight(Context context, String uri, int highlightId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.putExtra("INTENT_KEY_HIGHLIGHT_ID", highlightId);
        if (DeepLinkNavigator.resolveAndSetComponent(context, intent)) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Need to add support for that.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the keyboard when it is hidden and hides it when shown.
     */
    public static void toggleKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Asks before calling; on yes the activity is asked for the call permission under
     * requestCode, and its onRequestPermissionsResult places the call.
     */
    public static void showCallDialog(final Activity activity, String message, String title, String phone,
                                      final int requestCode, DialogInterface.OnClickListener cancelListener) {
        DialogHelper.showConfirm(activity, true, title != null ? title : phone, message,
                activity.getString(R.string.nuc_msg_call), activity.getString(R.string.nuc_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
                    }
                }, cancelListener);
    }

    /**
     * A short message at the bottom of the anchor's screen, with its icon; type 1 tells of
     * success, 2 warns.
     */
    public static void showSnackbar(Context context, View anchor, int iconRes, String message, int type) {
        Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context,
                type == 2 ? R.color.nr_red_secondary : R.color.nr_blue_primary));
        TextView text = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        text.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        text.setCompoundDrawablePadding(Math.round(8 * context.getResources().getDisplayMetrics().density));
        snackbar.show();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideDialogKeyboard(Dialog dialog) {
        View focused = dialog.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused != null && manager != null) {
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Opens an email app with a new message to the address.
     */
    public static void composeEmail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * The app's main screen on the given tab: the launcher hands its intent, extras and all, to
     * the main screen, which reads the tab from "intent_key_tab_index".
     */
    public static void openMainTab(Context context, int index) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.putExtra("intent_key_tab_index", index);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    public static void openHome(Context context) {
        openMainTab(context, 0);
    }

    /**
     * The build's distribution channel, from the manifest's "channel" meta-data; null without one.
     */
    public static String getChannelName() {
        Context context = SolnevelApplication.getInstance();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A span of milliseconds as minutes and seconds ("14:05"), with the hours first when there are
     * any ("1:02:03").
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
