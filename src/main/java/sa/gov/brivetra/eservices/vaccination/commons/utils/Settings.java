/*
 * Static wrappers that read and write string and boolean values, each call fetching the default
 * store afresh from the context it is given.
 */
package sa.gov.brivetra.eservices.vaccination.commons.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default SharedPreferences, the same store the preference screen writes.
 */
public class Settings {

    public static String getValue(Context context, String key, String defaultValue)
    {
        // getString throws ClassCastException when the key holds a non-string value, such as one
        // written by setBooleanValue.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setValue(Context context, String key, String value)
    {
        // commit() writes to disk synchronously before returning, unlike apply(); its boolean
        // result is ignored here.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defaultValue)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanValue(Context context, String key, boolean value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
}
