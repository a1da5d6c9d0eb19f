package com.vellario.android.catchloc.libs;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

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
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(LocationServices.API).build();
        client.connect();
        for (android.app.PendingIntent request : LocationServices.FusedLocationApi.getRequests().keySet()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, request);
        }
        MyLocationUpdater.mGoogleApiClient = null;
        MyLocationUpdater.mLastLocation = null;
        MyLocationUpdater.mPendingIntent = null;
        MyLocationUpdater.mPendingIntentSchedule = null;
        MyLocationUpdater.mLocationRequestSchedule = null;
        MyLocationService.mUsn = 0;
        MyLocationService.mManageBeaconService = null;
        MyLocationService.mBeaconUserList.clear();
        MyLocationService.mBeaconStaticList.clear();
        ManageBeaconService.mBleGeofenceList.clear();
        ManageBeaconService.mBleStaticList.clear();
        ManageBeaconService.mBleGeofenceSetting.clear();
        ManageBeaconService.mPartnerSn = 0;
        try {
            java.lang.reflect.Field beacons = CatchlocLibs.class.getDeclaredField("mManageBeaconService");
            beacons.setAccessible(true);
            beacons.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MyLocationService.mPartnerSn = 0;
        return app;
    }

    /** startCatchLoc as a partner app calls it; the stand-in licence refuses, behind which the member is logged in. */
    static int login(Context context) {
        CatchlocLibs.startCatchLoc(context, PARTNER_KEY, "GROUP-1", true);
        return Auth.getUsn(context);
    }

    /** Another device: its own member key, so startCatchLoc logs in another member. */
    static int loginAs(Context context, String deviceId) {
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(phone).setDeviceId(deviceId);
        return login(context);
    }

    /** Waits, a bounded time, for work that the SDK runs on a background thread. */
    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static Location fix(double latitude, double longitude, float accuracy) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** An action sent to the manifest's receiver, as an alarm or a PendingIntent sends it. */
    static void send(Context context, String action, String extra, Object value) {
        Intent intent = new Intent(context, MyLocationReceiver.class).setAction(action);
        if (extra != null) intent.putExtra(extra, (android.os.Parcelable) value);
        context.sendBroadcast(intent);
        idle();
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class names of the services started since the last call. */
    static java.util.List<String> startedServices(Context context) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        Intent intent;
        while ((intent = Shadows.shadowOf((Application) context).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        return names;
    }

    /** Rows of the local location table for a member. */
    static java.util.List<CatchLocLocation> rows(Context context, int usn) {
        return ApiComm.getLocationInfo(context, usn, 0, 100);
    }

    private Host() {
    }
}
