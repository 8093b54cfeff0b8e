package com.privirix.qcsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The SDK's display language, as "language-country" in lower case (e.g. "zh-cn", "vi-vn").
 */
public class AppLanguageUtils {

    private static final String KEY = "qc_language_change";

    /** The language chosen in the app, else the system's. */
    public static String getAppLanguage(Context context) {
        String chosen = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, "");
        if (!TextUtils.isEmpty(chosen)) {
            return chosen;
        }
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.ROOT);
    }

    public static String getCurAppLanguage() {
        Context context = ActivityUtil.getAppContext();
        return context == null ? "" : getAppLanguage(context);
    }

    /** Keeps the choice and applies it to the app's resources. */
    public static void changeAppLanguage(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, language).apply();
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(toLocale(language));
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    static Locale toLocale(String language) {
        String[] parts = language.split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1].toUpperCase(Locale.ROOT)) : new Locale(parts[0]);
    }
}
