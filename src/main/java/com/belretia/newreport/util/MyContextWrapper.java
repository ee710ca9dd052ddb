/*
 * Builds a context whose resources resolve against a given locale and returns it wrapped in
 * MyContextWrapper. wrap edits the configuration taken from the caller's resources and derives a
 * new context from it.
 */
package com.belretia.newreport.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class MyContextWrapper extends ContextWrapper {
    public MyContextWrapper(Context base) {
        super(base);
    }

    public static MyContextWrapper wrap(Context context, Locale newLocale) {
        Context localizedContext;
        Configuration configuration = context.getResources().getConfiguration();
        // From API 24 the locale is also set as a one-entry locale list and made the process
        // default list; older versions set only the single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale);
            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            localizedContext = context.createConfigurationContext(configuration);
        } else {
            configuration.setLocale(newLocale);
            localizedContext = context.createConfigurationContext(configuration);
        }
        return new MyContextWrapper(localizedContext);
    }
}
