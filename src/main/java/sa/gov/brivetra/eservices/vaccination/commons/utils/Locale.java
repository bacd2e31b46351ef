package sa.gov.brivetra.eservices.vaccination.commons.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class Locale {

    public static enum Language {
        Arabic, English;
    }

    /**
     * pref_app_language: 1 keeps the device default, 2 (the default) is Arabic/SA, and 3 is
     * English/US. Any other value keeps the device default. The device default is read from the
     * system configuration, which setDefault does not change. Both the JVM default and the
     * resources configuration are set, so formatting and string lookup use the same locale.
     */
    public static void initLocale(Context context) {
        int lang = Integer.valueOf(Settings.getValue(context,
                "pref_app_language", "2"));

        java.util.Locale appLocale = Resources.getSystem().getConfiguration().locale;
        switch (lang) {
            case 1:
                appLocale = Resources.getSystem().getConfiguration().locale;
                break;
            case 2:
                appLocale = new java.util.Locale("ar", "SA");
                break;
            case 3:
                appLocale = new java.util.Locale("en", "US");
                break;
        }

        java.util.Locale.setDefault(appLocale);
        Configuration langConfig = new Configuration();
        langConfig.locale = appLocale;
        context.getResources().updateConfiguration(langConfig, null);
    }

    public static Locale.Language getCurrentLanguage(Context context)
    {
        // Any locale whose language does not contain "ar" counts as English.
        return (context.getResources().getConfiguration().locale.getLanguage().contains("ar"))?Locale.Language.Arabic: Locale.Language.English;
    }
}
