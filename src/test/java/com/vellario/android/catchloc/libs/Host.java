/*
 * Shared fixture for the tests. It starts a single StubServer per JVM and points the SDK at it
 * through the `catchloc.host` system property. `app` must run first in every test: it empties the
 * server, grants permissions and clears the SDK's static state, so that no test sees what an
 * earlier one left behind. The other helpers log members in, build fixes, drain the main looper,
 * and run queued service starts and stops as the system would. `running` keeps the service
 * controllers alive between `runServices` calls.
 */
package com.vellario.android.catchloc.libs;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import stubserver.StubServer;

/** The host's part for the tests: the stand-in server, its address setting, and an application with its permissions. */
final class Host {
    /**
     * The partner key that `login` passes to `startCatchLoc`; `LocationServiceTest` also writes it
     * into preferences.
     */
    static final String PARTNER_KEY = "PARTNER-KEY-1";
    private static StubServer server;
    /**
     * Service controllers keyed by class name, in the order they were first started; the same
     * instance receives later start commands, and `app` clears the map.
     */
    private static final java.util.Map<String, ServiceController<? extends Service>> running =
            new java.util.LinkedHashMap<String, ServiceController<? extends Service>>();

    /**
     * Starts the server on a free port the first time it is called and sets `catchloc.host` once;
     * `synchronized` keeps two callers from starting two servers.
     */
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
        // `server()` runs first, so the host property is set before any SDK call builds a URL.
        server().reset();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Common.SERVER_SETTINGS = new ServerSettings();
        // A connected client is needed to unregister fused requests; every request left by a
        // previous test is removed.
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(LocationServices.API).build();
        client.connect();
        // `connect` finishes on the main looper, so the looper is drained before the requests are
        // removed.
        idle();
        for (PendingIntent request : LocationServices.FusedLocationApi.getRequests().keySet()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, request);
        }
        MyLocationUpdater.mGoogleApiClient = null;
        MyLocationUpdater.mLastLocation = null;
        MyLocationUpdater.mPendingIntent = null;
        MyLocationUpdater.mPendingIntentSchedule = null;
        MyLocationUpdater.mLocationRequestSchedule = null;
        MyLocation.mPendingIntent = null;
        running.clear();
        MyLocationService.mUsn = 0;
        MyLocationService.mManageBeaconService = null;
        MyLocationService.mBeaconUserList.clear();
        MyLocationService.mBeaconStaticList.clear();
        ManageBeaconService.mBleGeofenceList.clear();
        ManageBeaconService.mBleStaticList.clear();
        ManageBeaconService.mBleGeofenceSetting.clear();
        ManageBeaconService.mPartnerSn = 0;
        try {
            // The SDK's `mManageBeaconService` field is private, so it is reset through
            // reflection; a failed lookup stops the test at once.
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
        // The usn is read back from `Auth` after the start, so it belongs to whichever device id
        // is current.
        return Auth.getUsn(context);
    }

    /** Another device: its own member key, so startCatchLoc logs in another member. */
    static int loginAs(Context context, String deviceId) {
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A different device id makes `startCatchLoc` log in a different member; the id stays in
        // place for the rest of the test.
        Shadows.shadowOf(phone).setDeviceId(deviceId);
        return login(context);
    }

    /** Waits, a bounded time, for work that the SDK runs on a background thread. */
    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls at most 100 times, 50 ms apart, so about five seconds, and drains the main looper
        // after each sleep; when the time runs out it returns without failing, and the caller's
        // asserts decide.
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
        // The fix is stamped with the current time, so code that checks a fix's age treats it as
        // fresh.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** An action sent to the manifest's receiver, as an alarm or a PendingIntent sends it. */
    static void send(Context context, String action, String extra, Object value) {
        // An explicit intent addressed to `MyLocationReceiver`.
        Intent intent = new Intent(context, MyLocationReceiver.class).setAction(action);
        // The value must be `Parcelable` when an extra name is given, or the cast throws; with a
        // null name no extra is added.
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
            // Removes everything up to the last dot, so "a.b.MyLocationService" becomes
            // "MyLocationService"; the queue is drained, so the next call lists only newer starts.
            names.add(intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        return names;
    }

    /** Runs the services stopped and started since the last call as the system does, and lists the running ones. */
    static void runServices(Context context) throws ClassNotFoundException {
        ShadowApplication app = Shadows.shadowOf((Application) context);
        // Stops are handled first, so a service that was stopped and then restarted since the last
        // call gets a new controller and a new `create`.
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        // The looper is drained after every start, so work a service posts during `startCommand`
        // runs before the next intent is handled.
        for (Intent intent; (intent = app.getNextStartedService()) != null; idle()) {
            String name = intent.getComponent().getClassName();
            if (!running.containsKey(name)) running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            java.util.List<ActivityManager.RunningServiceInfo> list = new java.util.ArrayList<ActivityManager.RunningServiceInfo>();
            for (String each : running.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(context.getPackageName(), each);
                list.add(info);
            }
            // The `ActivityManager` shadow is told that every service in `running` is up,
            // including the one about to receive its command, before that command runs.
            Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
            running.get(name).withIntent(intent).startCommand(0, 1);
        }
    }

    /** The fused provider's PendingIntent for the SDK's request with this action, or null while none is registered. */
    static PendingIntent fused(String action) {
        for (PendingIntent request : LocationServices.FusedLocationApi.getRequests().keySet()) {
            // Matches on the action of the intent saved in each `PendingIntent`; the first match
            // wins.
            if (action.equals(Shadows.shadowOf(request).getSavedIntent().getAction())) return request;
        }
        return null;
    }

    /** Rows of the local location table for a member. */
    static java.util.List<CatchLocLocation> rows(Context context, int usn) {
        // Reads through `ApiComm.getLocationInfo` with the arguments 0 and 100.
        return ApiComm.getLocationInfo(context, usn, 0, 100);
    }

    private Host() {
    }
}
