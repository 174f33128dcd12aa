// Stand-in for MMKV (com.tencent:mmkv). The real library keeps its store through a native library built for
// Android devices, which cannot load on the JVM host used here. This replacement keeps the same calls over
// the platform's SharedPreferences, one preferences file per MMKV id.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public final class MMKV {
  private static Context context;
  private final SharedPreferences prefs;

  private MMKV(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  /** Opens the store; returns its folder, as the real call does. */
  public static String initialize(Context ctx) {
    context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    return context.getFilesDir().getAbsolutePath() + "/mmkv";
  }

  public static MMKV defaultMMKV() {
    return mmkvWithID("mmkv.default");
  }

  public static MMKV mmkvWithID(String id) {
    if (context == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
    return new MMKV(context.getSharedPreferences(id, Context.MODE_PRIVATE));
  }

  public boolean encode(String key, boolean value) { return prefs.edit().putBoolean(key, value).commit(); }
  public boolean encode(String key, int value) { return prefs.edit().putInt(key, value).commit(); }
  public boolean encode(String key, long value) { return prefs.edit().putLong(key, value).commit(); }
  public boolean encode(String key, float value) { return prefs.edit().putFloat(key, value).commit(); }
  public boolean encode(String key, String value) { return prefs.edit().putString(key, value).commit(); }

  public boolean decodeBool(String key, boolean defaultValue) { return prefs.getBoolean(key, defaultValue); }
  public boolean decodeBool(String key) { return decodeBool(key, false); }
  public int decodeInt(String key, int defaultValue) { return prefs.getInt(key, defaultValue); }
  public int decodeInt(String key) { return decodeInt(key, 0); }
  public long decodeLong(String key, long defaultValue) { return prefs.getLong(key, defaultValue); }
  public long decodeLong(String key) { return decodeLong(key, 0L); }
  public float decodeFloat(String key, float defaultValue) { return prefs.getFloat(key, defaultValue); }
  public String decodeString(String key, String defaultValue) { return prefs.getString(key, defaultValue); }
  public String decodeString(String key) { return decodeString(key, null); }

  public boolean containsKey(String key) { return prefs.contains(key); }
  public void removeValueForKey(String key) { prefs.edit().remove(key).commit(); }
  public void clearAll() { prefs.edit().clear().commit(); }
}
