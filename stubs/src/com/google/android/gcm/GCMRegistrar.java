// Stand-in for the GCM client library's GCMRegistrar (not served by any registry). There is no push service here:
// register() makes a registration id, keeps it, and answers with the REGISTRATION broadcast that carries it, as the
// push service does. The id and the registered-on-server flag are kept in preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";
    static final String PROPERTY_ON_SERVER = "onServer";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private GCMRegistrar() {
    }

    /**
     * Only a null context fails here; the library checks the device for the Google services
     * framework package.
     */
    public static void checkDevice(Context context) {
        if (context == null) {
            throw new IllegalStateException("Device does not have package com.google.android.gsf");
        }
    }

    public static void checkManifest(Context context) {
        if (context.getPackageName() == null) {
            throw new IllegalStateException("Application does not define a package");
        }
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        // The id is made and broadcast at once; the library asks the push service, which answers
        // later.
        String regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).putBoolean(PROPERTY_ON_SERVER, false).commit();
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
