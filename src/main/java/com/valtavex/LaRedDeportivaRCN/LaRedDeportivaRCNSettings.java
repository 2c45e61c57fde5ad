/*
 * Stores string settings in one private SharedPreferences file. saveSetting writes a key
 * synchronously and getSetting reads it back with a default. The volume helpers store the int as a
 * string and parse it on the way back, with 50 when nothing is saved.
 */
package com.valtavex.LaRedDeportivaRCN;

import android.content.Context;
import android.content.SharedPreferences;

public class LaRedDeportivaRCNSettings {

    public static final String TAG = LaRedDeportivaRCNSettings.class.getSimpleName();

    /**
     * The stored key name; changing it would orphan values already saved under the old one.
     */
    private static final String KEY_VOLUME = "key_volumne";

    private static final String STREAM_SHARPREFS = "stream_prefs";

    public static void saveSetting(Context mContext, String mKey, String mValue){
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(STREAM_SHARPREFS,Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString(mKey,mValue);
        // commit writes synchronously and blocks the caller until the write finishes.
        mEditor.commit();
    }

    public static String getSetting(Context mContext, String mKey, String mDefValue){
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(STREAM_SHARPREFS,Context.MODE_PRIVATE);
        return mSharedPreferences.getString(mKey,mDefValue);
    }

    public static void saveVolume(Context mContext, int mValue){
        saveSetting(mContext, KEY_VOLUME, String.valueOf(mValue));
    }

    public static int getVolume(Context mContext){
        // Values written by saveVolume always parse; a non-numeric string saved under this key
        // through saveSetting would make parseInt throw NumberFormatException.
        return Integer.parseInt(getSetting(mContext,KEY_VOLUME,"50"));
    }
}
