// Stand-in for the Umeng push SDK (com.umeng.message): a random device id kept for the install.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {
    private static final String PREFS = "push_registrar";
    private static final String KEY_ID = "registration_id";

    /**
     * The same id on every call for this install; made and stored on the first call.
     */
    public static synchronized String getRegistrationId(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
