/*
 * Tests how MyLocationReceiver's actions collect positions in the background. It covers a client
 * position being stored, uploaded and rebroadcast, and alarm checks that start the service, which
 * then asks the fused provider or LocationManager. It also covers positions dropped for being
 * zero, inaccurate or too close together, the database upgrade from version 2, the server's
 * schedule options, and service starts from the manager, geofence and boot actions. Host.send
 * delivers an action with a position under an extra key, and Host.rows reads the local location
 * table, which is how most checks see the outcome.
 */
package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Background location collection through MyLocationReceiver's actions. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    /**
     * Extra key under which the fused provider's position travels in the intent.
     */
    private static final String FUSED = "com.google.android.location.LOCATION";

    /**
     * Registers a MESSAGE_ACTION listener that keeps only broadcasts whose Action extra is
     * MSG_LOCATION, so other message broadcasts never change the count.
     */
    private static List<CatchLocLocation> listen(Context context) {
        final List<CatchLocLocation> heard = new ArrayList<CatchLocLocation>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if ("MSG_LOCATION".equals(intent.getStringExtra("Action"))) heard.add(CatchlocLibs.getCatchLocLocation(intent.getExtras()));
            }
        }, new IntentFilter(Common.MESSAGE_ACTION));
        return heard;
    }

    /**
     * Writes the schedule option straight into the preferences for the next LOCATION_CHECK to
     * read. commit writes synchronously, so the value is in place before the broadcast is sent.
     */
    private static void schedule(Context context, String option) {
        context.getSharedPreferences("mypref", 0).edit().putString("SETTING_LOCATION_OPTION_SCHEDULE", option).commit();
    }

    @Test
    public void clientFixIsStoredUploadedAndBroadcast() {
        Context context = Host.app();
        int usn = Host.login(context);
        CatchlocLibs.setLocationInterval(context, 1);
        List<CatchLocLocation> heard = listen(context);

        // One client position yields one local row marked as uploaded and one MSG_LOCATION
        // broadcast whose provider reads fused/net. The server's last location also gets the same
        // longitude and accuracy.
        Host.send(context, MyLocationReceiver.LOCATION_CLIENT, FUSED, Host.fix(37.5665, 126.978, 15));

        List<CatchLocLocation> rows = Host.rows(context, usn);
        assertEquals(1, rows.size());
        assertEquals(37.5665, rows.get(0).Latitude, 1e-9);
        assertTrue("uploaded rows get their reg_date", rows.get(0).RegDate > 0);
        MemberInfo onServer = CatchLocAPI.getMemberInfo(context, usn);
        assertEquals(126.978, onServer.LastLongitude, 1e-9);
        assertEquals(15f, onServer.LastAccuracy, 0.01);
        assertEquals(1, heard.size());
        assertEquals(37.5665, heard.get(0).Latitude, 1e-9);
        assertEquals("fused/net", heard.get(0).Provider);
    }

    /** After the service's request time the fix is in the local table, once, and on the server. */
    private static void assertStoredOnceTheRequestHasRun(Context context, int usn, double latitude, double longitude) {
        // Advancing the main looper by LOCATION_UPDATE_TIME lets the service's delayed request
        // finish, after which exactly one row exists and the server holds the same longitude.
        ShadowLooper.idleMainLooper(Common.SERVER_SETTINGS.LOCATION_UPDATE_TIME, TimeUnit.MILLISECONDS);
        List<CatchLocLocation> rows = Host.rows(context, usn);
        assertEquals(1, rows.size());
        assertEquals(latitude, rows.get(0).Latitude, 1e-9);
        assertEquals(longitude, CatchLocAPI.getMemberInfo(context, usn).LastLongitude, 1e-9);
    }

    @Test
    public void alarmAtTheDefaultIntervalStoresTheFixThatTheServiceAskedFor() throws Exception {
        Context context = Host.app();
        int usn = Host.login(context);
        // A LOCATION_CHECK at the default interval starts the service. runServices runs it, and
        // the service registers the pending intent that the fused provider fires.
        Host.send(context, MyLocationReceiver.LOCATION_CHECK, null, null);
        Host.runServices(context);
        // The position arrives through that pending intent, but nothing is stored until the
        // service's request time has passed.
        Host.fused(MyLocationReceiver.LOCATION_CLIENT).send(context, 0, new Intent().putExtra(FUSED, Host.fix(37.5665, 126.978, 15)));
        Host.idle();
        assertTrue(Host.rows(context, usn).isEmpty());

        assertStoredOnceTheRequestHasRun(context, usn, 37.5665, 126.978);
    }

    @Test
    public void managerEngineStoresTheFixFromLocationManager() throws Exception {
        Context context = Host.app();
        int usn = Host.login(context);
        // With the server's engine set to LOCATION_MANAGER, the service asks the enabled network
        // provider. The simulated position then reaches storage the same way.
        Host.server().setLocationEngine(Common.LOCATION_MANAGER);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Host.send(context, MyLocationReceiver.LOCATION_CHECK, null, null);
        Host.runServices(context);
        Location fix = Host.fix(37.1, 127.1, 40);
        fix.setProvider(LocationManager.NETWORK_PROVIDER);
        Shadows.shadowOf(manager).simulateLocation(fix);

        assertStoredOnceTheRequestHasRun(context, usn, 37.1, 127.1);
    }

    @Test
    public void badFixesAreDropped() {
        Context context = Host.app();
        int usn = Host.login(context);
        CatchlocLibs.setLocationInterval(context, 0);

        // A position at 0,0 is dropped. Of the two schedule-check positions, the one with accuracy
        // 250 is dropped and the one with 30 is kept, so the cutoff lies between them.
        Host.send(context, MyLocationReceiver.LOCATION_CLIENT, FUSED, Host.fix(0, 0, 10));
        Host.send(context, MyLocationReceiver.LOCATION_CHECK_SCHEDULE, FUSED, Host.fix(37.5, 127.0, 250));
        assertTrue(Host.rows(context, usn).isEmpty());

        Host.send(context, MyLocationReceiver.LOCATION_CHECK_SCHEDULE, FUSED, Host.fix(37.5, 127.0, 30));
        assertEquals(1, Host.rows(context, usn).size());
        // A second fix within 8 s of the last one is not stored again.
        Host.send(context, MyLocationReceiver.LOCATION_CLIENT, FUSED, Host.fix(37.6, 127.1, 30));
        assertEquals(1, Host.rows(context, usn).size());
    }

    @Test
    public void upgradeFromVersionTwoKeepsTheStoredSpeeds() {
        Context context = Host.app();
        // Builds a version-2 database by hand, with only usn and speed columns in both tables.
        // Opening it through InnerDBHelper runs the upgrade, which must keep both speeds and add a
        // battery column that reads 0 rather than null.
        SQLiteDatabase old = context.openOrCreateDatabase("com.vellario.android.catchloc.libs", 0, null);
        old.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY AUTOINCREMENT, usn INTEGER, speed FLOAT)");
        old.execSQL("CREATE TABLE location_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, usn INTEGER, speed FLOAT)");
        old.execSQL("INSERT INTO location (usn, speed) VALUES (1, 12.5)");
        old.execSQL("INSERT INTO location_log (usn, speed) VALUES (1, 3.5)");
        old.setVersion(2);
        old.close();

        Cursor cursor = new InnerDBHelper(context).getReadableDatabase()
                .rawQuery("SELECT location.speed, location.battery, location_log.speed FROM location, location_log", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(12.5, cursor.getDouble(0), 1e-9);
        assertFalse(cursor.isNull(1));
        assertEquals(0, cursor.getInt(1));
        assertEquals(3.5, cursor.getDouble(2), 1e-9);
        cursor.close();
    }

    @Test
    public void locationCheckFollowsTheServersScheduleOption() {
        Context context = Host.app();
        int usn = Host.login(context);

        // Option 0 takes no interval under a minute: it is raised to one minute, here and on the server.
        CatchlocLibs.setLocationInterval(context, 0);
        Host.send(context, MyLocationReceiver.LOCATION_CHECK, null, null);
        assertEquals(60000L, CommonUtil.getLocationInterval(context));
        assertEquals(1, CatchLocAPI.getMyInfo(context, true).LocationInterval);

        // Option 0: a check after half the interval starts the service and logs the run.
        Host.startedServices(context);
        Host.send(context, MyLocationReceiver.LOCATION_CHECK, null, null);
        assertTrue(Host.startedServices(context).contains("MyLocationService"));
        // The run is logged in location_log with client_env set to LOCATION_CHECK.
        SQLiteDatabase db = new InnerDBHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT client_env FROM location_log", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("LOCATION_CHECK", cursor.getString(0));
        cursor.close();

        // The option as the server gives it (the SDK asks for it behind the licence check).
        Host.server().setLocationOption(usn, "1");
        assertEquals("1", ApiComm.getLocationOption(context, 1, usn).LocationOptionSchedule);

        // Option 1 (realtime): an interval of a minute or more is set back to realtime on the server.
        schedule(context, "1");
        // Under option 1 the server's interval becomes 0 and the local interval becomes 10000 ms.
        Host.send(context, MyLocationReceiver.LOCATION_CHECK, null, null);
        assertEquals(0, CatchLocAPI.getMyInfo(context, true).LocationInterval);
        assertEquals(10000L, CommonUtil.getLocationInterval(context));

        // Option 2 (off): collection is turned off on the server.
        schedule(context, "2");
        Host.send(context, MyLocationReceiver.LOCATION_CHECK, null, null);
        assertFalse(CatchLocAPI.getMyInfo(context, true).LocationEnable);
    }

    @Test
    public void managerGeofenceAndBootActionsStartTheService() {
        Context context = Host.app();
        Host.login(context);
        Host.startedServices(context);

        // LOCATION_UPDATE keeps the position in MyLocation.mLastLocation, and a 0,0 position
        // leaves the earlier one in place. Neither this action nor the cell update with accuracy
        // 900 starts the service.
        Host.send(context, MyLocationReceiver.LOCATION_UPDATE, "location", Host.fix(37.1, 127.1, 40));
        assertEquals(37.1, MyLocation.mLastLocation.getLatitude(), 1e-9);
        Host.send(context, MyLocationReceiver.LOCATION_UPDATE, "location", Host.fix(0, 0, 40));
        assertEquals(37.1, MyLocation.mLastLocation.getLatitude(), 1e-9);
        Host.send(context, MyLocationReceiver.LOCATION_UPDATE_CELL, "location", Host.fix(37.2, 127.2, 900));
        assertTrue(Host.startedServices(context).isEmpty());

        // The geofence action starts MyLocationService, and the boot broadcast then adds a second
        // start, making two.
        Host.send(context, MyLocationReceiver.LOCATION_GEOFENCE, null, null);
        assertEquals("MyLocationService", Host.startedServices(context).get(0));

        // BOOT_COMPLETED reaches the receiver through its manifest filter.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        Host.idle();
        assertEquals(2, Host.startedServices(context).size());
    }

    @Test
    public void backgroundServiceSchedulesTheCheckAndStartsTheEngine() {
        Context context = Host.app();
        Host.login(context);
        // startBackgroundService queues the service, which the test creates and starts by hand.
        // The service then schedules the LOCATION_CHECK alarm, applies server settings with CLIENT
        // as the first engine and IS_RESET set, and starts MyLocationUpdater.
        CommonUtil.startBackgroundService(context);
        Intent intent = org.robolectric.Shadows.shadowOf((android.app.Application) context).getNextStartedService();
        org.robolectric.Robolectric.buildService(MyLocationService.class, intent).create().startCommand(0, 1);

        android.app.AlarmManager alarm = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        android.app.PendingIntent check = org.robolectric.Shadows.shadowOf(alarm).getNextScheduledAlarm().operation;
        assertEquals(MyLocationReceiver.LOCATION_CHECK, org.robolectric.Shadows.shadowOf(check).getSavedIntent().getAction());
        assertEquals("CLIENT", Common.SERVER_SETTINGS.LOCATION_ENGINE_1ST);
        assertTrue(Common.SERVER_SETTINGS.IS_RESET);
        assertTrue(Host.startedServices(context).contains("MyLocationUpdater"));
    }
}
