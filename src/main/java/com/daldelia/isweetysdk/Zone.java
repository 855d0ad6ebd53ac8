/*
 * Maps language codes to Locales for the SDK: only "en" and "zh_TW" are recognised, and anything
 * else falls back to the current default locale. setLocale makes the chosen locale the JVM
 * default, records its string form in Constants.LOCALE and pushes it into the context's resource
 * configuration. getLocale re-derives a Locale from Constants.LOCALE.
 */
package com.daldelia.isweetysdk;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

public class Zone {

    private Context mContext;
    private String TAG = "Zone";

    private String[] support_locals = {"en", "zh_TW"};
    public Zone(Context context) {
        mContext = context;
    }

    public void setLocale(final String langStr) {
        final Locale locale = getLocaleFromPref(langStr);
        Locale.setDefault(locale);
        Log.i(TAG, "locale: " + locale.toString());
        // A Locale carrying the Hant script prints as "zh_TW_#Hant"; trimming it keeps the "zh_TW"
        // form that getLocaleFromPref accepts.
        Constants.LOCALE =  locale.toString().replace("zh_TW_#Hant","zh_TW");
        final Configuration config = mContext.getResources().getConfiguration();
        overwriteConfigurationLocale(config, locale);
    }

    public Locale getLocale() {
        return getLocaleFromPref(Constants.LOCALE);
    }

    private void overwriteConfigurationLocale(Configuration config, final Locale locale) {
        Configuration newConfiguration = config;
        // newConfiguration is the same object as config, so the context's current configuration is
        // changed in place.
        newConfiguration.locale = locale;
        mContext.getResources().updateConfiguration(newConfiguration, mContext.getResources().getDisplayMetrics());
    }

    private Locale getLocaleFromPref(final String langStr) {
        if (Arrays.asList(support_locals).contains(langStr)) {
            // "zh_TW" splits into language "zh" and country "TW"; "en" gives a language alone.
            String[] localeStrArr = langStr.split("_");
            if (2 == localeStrArr.length) {
                return new Locale(localeStrArr[0], localeStrArr[1]);
            } else {
                return new Locale(localeStrArr[0]);
            }
        }

        return Locale.getDefault();
    }
}
