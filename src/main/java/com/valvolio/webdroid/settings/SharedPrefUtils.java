/*
 * Static helpers that read one typed value from SharedPreferences and fall back to the caller's
 * default instead of throwing.
 */
package com.valvolio.webdroid.settings;

import android.content.SharedPreferences;

import java.util.Set;

public class SharedPrefUtils {

  public static boolean getBoolean(SharedPreferences settings, String key, boolean default_value) {
    boolean value = default_value;

    try {

      // If the key holds another type, for example a String read here as a boolean, the exception
      // is swallowed and default_value is returned.
      value = settings.getBoolean(key, default_value);
    } catch (Exception e) {

    }

    return value;
  }

  public static float getFloat(SharedPreferences settings, String key, float default_value) {
    float value = default_value;

    try {

      value = settings.getFloat(key, default_value);
    } catch (Exception e) {
    }

    return value;
  }

  public static int getInt(SharedPreferences settings, String key, int default_value) {
    int value = default_value;

    try {

      // A missing key yields default_value from the preferences call itself; a wrongly typed value
      // yields it from the catch.
      value = settings.getInt(key, default_value);
    } catch (Exception e) {
    }

    return value;
  }

  public static long getLong(SharedPreferences settings, String key, long default_value) {
    long value = default_value;

    try {

      value = settings.getLong(key, default_value);
    } catch (Exception e) {
    }

    return value;
  }

  public static String getString(SharedPreferences settings, String key, String default_value) {
    String value = default_value;

    try {

      value = settings.getString(key, default_value);
    } catch (Exception e) {
    }

    return value;
  }

  public static Set<String> getStringSet(SharedPreferences settings, String key, Set<String> default_value) {
    Set<String> value = default_value;

    try {

      // When the key is absent, the returned set may be the caller's default_value object itself.
      value = settings.getStringSet(key, default_value);
    } catch (Exception e) {
    }

    return value;
  }
}
