package com.obtevik.karostartupclient;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import io.paperdb.Paper;

/**
 * Applies the language that LanguageSelection stores in Paper under "language".
 */
public class LocaleHelper {

    /**
     * Returns a context in the stored language, or in the given default when none is stored.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        Paper.init(context);
        String language = Paper.book().read("language", defaultLanguage);
        return setLocale(context, language);
    }

    /**
     * Stores the language, applies it to the app's resources for the screens that open next, and
     * returns a context whose resources use it.
     */
    public static Context setLocale(Context context, String language) {
        Paper.init(context);
        Paper.book().write("language", language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getApplicationContext().getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
