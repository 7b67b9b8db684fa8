/*
 * Reads and writes single string values in a named private SharedPreferences file. Each call opens
 * the file afresh from the given context, and saves commit synchronously.
 */
package com.sytalin;

import android.content.Context;
import android.content.SharedPreferences;

public class BPMac {

    private SharedPreferences settings;

    public String readData(Context context, String SPname, String key, String defValue) {
        settings = context.getSharedPreferences(SPname, Context.MODE_PRIVATE);
        return settings.getString(key, defValue);
    }

    public void saveData(Context context, String SPname, String key, String data) {
        settings = context.getSharedPreferences(SPname, Context.MODE_PRIVATE);
        settings.edit().putString(key, data).commit();
    }

}
