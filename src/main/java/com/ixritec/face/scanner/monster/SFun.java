package com.ixritec.face.scanner.monster;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in SharedPreferences. A name that was never set reads as "".
 */
public class SFun {
    private SharedPreferences sPref;

    public SFun(Context context) {
        // Every SFun reads and writes the one private "settings" file, so values are shared
        // app-wide.
        sPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getVar(String name) {
        return sPref.getString(name, "");
    }

    public void setVar(String name, String value) {
        sPref.edit().putString(name, value).apply();
    }
}
