/*
 * Wraps one private `SharedPreferences` file in typed getters and setters. Every setter writes
 * through one editor and commits at once. `getInstance` builds a new object on every call; all
 * instances read and write the same named file, so values are shared between them.
 */
package com.cydeza.cydeza;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
    /**
     * Key names that callers pass to the getters and setters below.
     */
    public static final String KEY_PREFERENCE_USER = "KEY_PREFERENCE_USER";
    public static final String KEY_PREFERENCE_USER_PROFILES = "KEY_PREFERENCE_USER_PROFILES";
    public static final String KEY_DEVICE_UDID = "key_device_UDID";
    public static final String KEY_RECENT_INGREDIENT = "KEY_RECENT_INGREDIENT";
    public static final String KEY_LEGAL_CONTRACT = "KEY_LEGAL_CONTRACT";

    private SharedPreferences.Editor mEditor = null;
    private SharedPreferences mPreferences = null;

    private SharedPreferenceManager(Context context){
        initEditor(context);

    }

    public static SharedPreferenceManager getInstance(Context context) {
        return new SharedPreferenceManager(context);
    }

    private void initEditor(Context context) {
        String FileStoreName = "com.cydeza.cydeza";
        mPreferences = context.getSharedPreferences(FileStoreName, Context.MODE_PRIVATE);
        // One editor is created here and reused for every write made through this instance.
        mEditor = mPreferences.edit();
    }

    public void remove(String key){
        // `commit` writes synchronously on the calling thread, and so does each setter below.
        mEditor.remove(key).commit();
    }


    public void setBoolean(String key, Boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public void setString(String key, String value) {
        // The value is trimmed before storing, so "  a b " is stored as "a b". Calling `trim`
        // means the value must not be null.
        mEditor.putString(key, value.trim());
        mEditor.commit();
    }

    public void setInt(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue){
        return mPreferences.getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue){
        return mPreferences.getBoolean(key, defaultValue);
    }

}
