package com.solnevel.living.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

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
            timber.log.Timber.e(e, "serializeToString");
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
            timber.log.Timber.e(e, "deserializeFromString");
            return null;
        }
    }
}
