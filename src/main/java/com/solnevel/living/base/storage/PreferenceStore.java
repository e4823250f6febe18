/*
 * Stores Serializable objects as strings in Android shared preferences, using CommonUtils to turn
 * objects into strings and back. save and getList use only the default preferences file, while the
 * four-argument get can read a named file instead. Readers return null, rather than throwing, when
 * the key is absent, the string does not deserialize, or the stored class differs from the
 * requested one. getList expects the stored value to be a SessionCacheValue wrapping an ArrayList,
 * which is the shape SessionCache writes for persistent entries.
 */
package com.solnevel.living.base.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.solnevel.living.base.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class PreferenceStore {

	public static boolean save(Context context, String key,
							   Serializable object) {
		if (object == null) {
			// Writing a null string for the key is how SharedPreferences removes it, so saving
			// null deletes the entry.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(key, null).apply();
			return true;
		} else {
			String data = CommonUtils.serializeToString(object);
			if (data != null) {
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putString(key, data).apply();
				return true;
			}
			// Reached only when serializeToString returns null; nothing is written in that case.
			return false;
		}
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.clear();
		// commit writes synchronously, unlike the apply calls in save, so the file is already
		// empty when this returns.
		editor.commit();
	}

	public static <T> T get(Context context, String key, Class<T> type) {

		return get(context, null, key, type);
	}

	public static <T> T get(Context context, String preferenceName,
							String key, Class<T> type) {

		SharedPreferences prefs;
		if (!TextUtils.isEmpty(preferenceName)) {
			prefs = context.getSharedPreferences(preferenceName,
					Context.MODE_PRIVATE);
		} else {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}

		String data = prefs.getString(key, null);
		if (data != null) {
			Object obj = CommonUtils.deserializeFromString(data);
			// The class names must match exactly, so an object of a subclass of type is rejected.
			if (obj != null && obj.getClass().getName().equals(type.getName())) {
				return type.cast(obj);
			}
		}
		return null;
	}

	public static <T> ArrayList<T> getList(Context context, String key,
										   Class<T> type) {

		String data = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, null);
		if (data != null) {
			Object obj = CommonUtils.deserializeFromString(data);
			if (obj == null || !(obj instanceof SessionCacheValue)) {
				return null;
			}
			obj = ((SessionCacheValue) obj).getObj();
			if (obj == null || !(obj instanceof ArrayList<?>)) {
				return null;
			}
			ArrayList<T> list = (ArrayList<T>) obj;

			// An empty list gives null, and only the first element's class is compared with type.
			if (list != null && list.size() > 0
					&& list.get(0).getClass() == type) {
				return list;
			}
		}
		return null;
	}

}
