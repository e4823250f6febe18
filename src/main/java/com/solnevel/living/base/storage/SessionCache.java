/*
 * Keeps key-value entries either in an in-memory map or, when they are flagged persistent, as
 * SessionCacheValue objects in the default shared preferences through PreferenceStore. One lazily
 * created instance holds the application context and the map. Reads look in the map first and fall
 * back to preferences. They then drop entries that SessionCacheValue reports as expired or not
 * valid for the given id, and return the object only when its class name equals the requested
 * type. Putting null removes the key from whichever store the persistence flag selects.
 */
package com.solnevel.living.base.storage;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SessionCache {

    private static SessionCache instance;
    protected String logTag = getClass().getSimpleName();
    private Context context;
    private Map<String, SessionCacheValue> values;

    private SessionCache(Context context) {
        // The application context is kept so that the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.values = new HashMap<String, SessionCacheValue>();
    }

    public static SessionCache getInstance(Context context) {
        if (instance == null) {
            instance = new SessionCache(context);
        }

        return instance;
    }

    /**
     * Put a value to cache
     * @param key: put value to this key
     * @param value: value to be cached
     * @param timeToLive:
     *            Time to live of this item.
     * @param isPersistent:
     *            TRUE to persist this into SharedPreference, FALSE to temp-store
     *            into in-memory HashMap.
     */
    public boolean put(String key, Object value, long timeToLive,
                       Boolean isPersistent, String validation) {
        if (value == null) {
            if (isPersistent) {
                // This clears only the preference key; any in-memory entry for the key stays.
                return PreferenceStore.save(context, key, null); // == remove(key);
            } else {
                values.remove(key);
                return true;
            }
        }

        SessionCacheValue sessionCacheValue = new SessionCacheValue(key, value, timeToLive, isPersistent.booleanValue(), validation);

        if (isPersistent) {
            if (value instanceof Serializable) {
                return PreferenceStore.save(context, key, sessionCacheValue);
            } else {
                Log.e(logTag,
                        "Object["
                                + value.getClass().getName()
                                + "] is not serializable. Not support to store it into SharedPreference");
                return false;
            }
        } else {
            // A later put with the same key replaces this entry. A persistent put of the same key
            // leaves this map entry in place, and get reads the map entry first.
            values.put(key, sessionCacheValue);
            return true;
        }

    }

    public boolean put(String key, Object value, long timeToLive,
                       Boolean isPersistent) {
        return put(key, value, timeToLive, isPersistent, null);
    }

    public boolean put(String key, Object value, boolean isPersistent) {
        // These shorter overloads pass a timeToLive of 0 and no validation string;
        // SessionCacheValue decides what 0 means.
        return put(key, value, 0, isPersistent);
    }

    public boolean put(String key, Object value) {
        return put(key, value, 0, false);
    }

    public void remove(String key) {
        // Clears both stores: the persistent null put removes the preference key, then the map
        // entry is removed.
        put(key, null, true);
        values.remove(key);
    }

    public void clear() {
        // PreferenceStore.clear wipes the whole default preferences file, including keys this
        // cache did not write.
        values = new HashMap<String, SessionCacheValue>();
        PreferenceStore.clear(context);
    }

    public <T> T get(String key, String id, Class<T> type) {
        SessionCacheValue sessionCacheValue;
        if (values.containsKey(key)) {
            sessionCacheValue = values.get(key);
        } else {
            try {
                // Any failure while reading the stored entry removes the key from both stores, so
                // the next read does not hit the same failure.
                sessionCacheValue = (SessionCacheValue) PreferenceStore.get(
                        context, key, SessionCacheValue.class);
            } catch (Exception e) {
                remove(key);
                return null;
            }
        }

        if (sessionCacheValue == null || sessionCacheValue.isExpired()
                || !sessionCacheValue.isValid(id)) {
            return null;
        }
        Object obj = sessionCacheValue.getObj();
        // The class names must match exactly, so a value stored as a subclass of type is not
        // returned.
        if (obj == null || !obj.getClass().getName().equals(type.getName())) {
            return null;
        }

        try {
            return type.cast(obj);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> T get(String key, Class<T> type) {
        return get(key, null, type);
    }

    /**
     * Unlike get, this checks expiry but never validation. For in-memory entries it also requires
     * a non-empty list whose first element's class equals type. Persisted entries go to
     * PreferenceStore.getList, which does not check expiry.
     */
    public <T> ArrayList<T> getList(String key, Class<T> type) {
        SessionCacheValue sessionCacheValue;
        if (values.containsKey(key)) {
            sessionCacheValue = values.get(key);

            if (sessionCacheValue.isExpired()) {
                return null;
            }
            Object obj = sessionCacheValue.getObj();

            if (obj == null || !(obj instanceof ArrayList<?>)) {
                return null;
            }

            ArrayList<T> list = (ArrayList) obj;
            return (list != null && list.size() > 0 && list.get(0).getClass() == type) ? list
                    : null;
        } else {
            return PreferenceStore.getList(context, key, type);
        }
    }
}
