/*
 * Keeps the app's language choice as a preference string ("auto", "en" or "zh") and turns it into
 * a Locale, using the system locale for "auto" or any other value. wrapLocale() applies that
 * locale to a context before an activity attaches it. applyLocale() and applyLocaleToConfig() push
 * a locale into an existing context's resources. setLanguage() saves a new choice and, if it
 * differs from the application's current locale, applies it and restarts the process. The
 * SharedPreferences instance is cached in a static field on first use.
 */
package com.solnevel.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Preference key holding one of the language codes below; a missing value is read as "auto".
     */
    private static final String PREF_CURRENT_LANGUAGE = "CURRENT_LANGUAGE";
    private static final String AUTO_LANGUAGE = "auto";
    private static final String ENGLISH_LANGUAGE = "en";
    private static final String ZH_LANGUAGE = "zh";

    /**
     * Created from the first context passed to getPrefs() and reused by every later call.
     */
    private static SharedPreferences prefs;

    @SuppressLint("ApplySharedPref")
    public static void saveString(Context context, String key, String value){
        getPrefs(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("com.solnevel.living.base.utils.PREF_FILE_NAME", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getString(Context context, String key, String defValue){
        return getPrefs(context).getString(key, defValue);
    }

    /**
     * Returns a context carrying the selected locale. From API 24 it is a new configuration
     * context whose single-entry LocaleList also becomes the process default; from API 17 it is a
     * configuration context; below that it is the base context after its resources are updated in
     * place.
     */
    public static Context wrapLocale(Context baseContext) {
        Locale selectedLocale = getSelectedLocale(baseContext);
        Resources baseResources = baseContext.getResources();
        Configuration configuration = baseResources.getConfiguration();
        Context context = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(selectedLocale);
            LocaleList localeList = new LocaleList(selectedLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocale(selectedLocale);
            configuration.setLocales(localeList);
            context = baseContext.createConfigurationContext(configuration);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(selectedLocale);
            context = baseContext.createConfigurationContext(configuration);
        } else {
            configuration.locale = selectedLocale;
            baseResources.updateConfiguration(configuration, baseResources.getDisplayMetrics());
            context = baseContext;
        }
        return context;
    }

    public static boolean isAutoLanguage(Context context) {
        // A missing preference counts as automatic.
        return AUTO_LANGUAGE.equals(getString(context, PREF_CURRENT_LANGUAGE, AUTO_LANGUAGE));
    }

    public static boolean isChineseLanguage(Context context) {
        // Reads the locale currently in the context's resources, not the saved choice; any
        // language code containing "zh" counts.
        Locale locale = getCurrentLocale(context);
        return locale.getLanguage().toLowerCase().contains("zh");
    }

    public static void updateLocaleIfNeeded(Context context) {
        if (context == null) {
            return;
        }

        Locale selectedLocale = getSelectedLocale(context);
        if (LocaleUtils.isLocaleChanged(context, selectedLocale)) {
            LocaleUtils.applyLocale(context, selectedLocale);
        }
    }

    public static Locale getSystemLocale() {
        // Resources.getSystem() reflects the device configuration rather than the app's own, which
        // is what "auto" follows.
        return Resources.getSystem().getConfiguration().locale;
    }

    public static Locale getCurrentLocale(Context context) {
        Locale currentLocale = null;
        // From API 24 the first entry of the locale list is used, otherwise the single legacy
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            currentLocale = context.getResources().getConfiguration().locale;
        }
        return currentLocale;
    }

    public static Locale getSelectedLocale(Context context) {
        Locale locale = null;
        String currentLanguage = getString(context, PREF_CURRENT_LANGUAGE, AUTO_LANGUAGE);
        // Example: "zh" gives Locale.SIMPLIFIED_CHINESE; an unknown stored value such as "fr"
        // falls through to the system locale.
        switch (currentLanguage) {
            case ENGLISH_LANGUAGE:
                locale = Locale.ENGLISH;
                break;
            case ZH_LANGUAGE:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case AUTO_LANGUAGE:
            default:
                locale = getSystemLocale();
                break;
        }
        return locale;
    }

    public static void setLanguage(Context context, String language) {
        // The comparison and update use the application context, so choosing "en" while English is
        // already active saves the value without a restart.
        Context applicationContext = context.getApplicationContext();
        saveString(context, PREF_CURRENT_LANGUAGE, language);
        Locale selectedLocale = getSelectedLocale(context);
        if (LocaleUtils.isLocaleChanged(applicationContext, selectedLocale)) {
            LocaleUtils.applyLocale(applicationContext, selectedLocale);
            LocaleUtils.restartApp(applicationContext);
        }
    }

    // Relaunches the launcher activity in a fresh task and ends the current process.
    public static void restartApp(Context context) {
        // CLEAR_TASK with NEW_TASK removes the existing activities before the launcher activity
        // starts, and System.exit then drops all in-memory state, including the cached
        // preferences.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                context.getPackageName()
        );
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        System.exit(0);
    }

    public static void applyLocale(Context context, Locale locale) {
        // Does nothing when the locale already matches; otherwise the context's own Resources
        // receive the new configuration.
        if (isLocaleChanged(context, locale)) {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                configuration.setLocale(locale);
                configuration.setLocales(localeList);
                context = context.createConfigurationContext(configuration);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // This in-place update is what changes the strings served by this Resources object.
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }

    public static boolean isLocaleChanged(Context context, Locale locale) {
        // A null locale counts as no change; otherwise Locale.equals decides, so "zh_CN" and "zh"
        // differ.
        if (locale == null) {
            return false;
        }
        Locale currentLocale = getCurrentLocale(context);
        if (!currentLocale.equals(locale)) {
            return true;
        }
        return false;
    }

    public static void applyLocaleToConfig(Context context, Configuration newConfig) {
        if (context == null) {
            return;
        }

        Context applicationContext = context.getApplicationContext();
        // A new system configuration overrides the app locale only in automatic mode; an explicit
        // "en" or "zh" choice is left as it is.
        if (isAutoLanguage(context)) {
            Locale newLocale = getLocaleFromConfig(newConfig);
            // The copy keeps the caller's configuration object unmodified.
            Configuration configurationToApply = new Configuration(newConfig);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configurationToApply.setLocale(newLocale);
                LocaleList localeList = new LocaleList(newLocale);
                LocaleList.setDefault(localeList);
                configurationToApply.setLocale(newLocale);
                configurationToApply.setLocales(localeList);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configurationToApply.setLocale(newLocale);
            } else {
                configurationToApply.locale = newLocale;
            }
            // The result goes to the application context's resources, not to the passed context.
            applicationContext.getResources().updateConfiguration(configurationToApply, applicationContext.getResources().getDisplayMetrics());
        }
    }

    /**
     * Uses the same list-or-field rule as getCurrentLocale(), read from a given configuration.
     */
    public static Locale getLocaleFromConfig(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        } else {
            return configuration.locale;
        }
    }
}
