package com.vellario.android.catchloc.libs;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.StubServer;

/** The host's part for the tests: the stand-in server, its address setting, and an application with its permissions. */
final class Host {
    static final String PARTNER_KEY = "PARTNER-KEY-1";
    private static StubServer server;

    static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("catchloc.host", server.getBaseUrl());
        }
        return server;
    }

    /** A fresh host for one test: the server emptied, the SDK's process-wide state cleared. */
    static Context app() {
        server().reset();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Common.SERVER_SETTINGS = new ServerSettings();
        MyLocationUpdater.mGoogleApiClient = null;
        MyLocationUpdater.mLastLocation = null;
        MyLocationUpdater.mPendingIntent = null;
        MyLocationUpdater.mPendingIntentSchedule = null;
        MyLocationUpdater.mLocationRequestSchedule = null;
        MyLocationService.mUsn = 0;
        MyLocationService.mPartnerSn = 0;
        return app;
    }

    private Host() {
    }
}
