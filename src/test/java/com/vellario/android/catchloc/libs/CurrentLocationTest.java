/*
 * Checks that the SDK's location updates reach the fused provider and how the last known location
 * is chosen. `runUpdater` starts the update service the way the system would, using the intent
 * that `startLocationUpdate` queued. The first test delivers a fix through the registered client
 * `PendingIntent` and follows it into the last location and the stored rows. The second test shows
 * that a fix from the device's `LocationManager` wins over the stored fix.
 */
package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Current and last location. */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationTest {
    /**
     * Starts the `MyLocationUpdater` service by hand, because Robolectric only records the start
     * request. It takes the intent queued by `startLocationUpdate` and runs `create` and then
     * `startCommand` on the service.
     */
    private static void runUpdater(Context context) {
        CatchlocLibs.startLocationUpdate(context);
        Intent intent = Shadows.shadowOf((android.app.Application) context).getNextStartedService();
        // `startCommand(0, 1)` passes no flags and start id 1, which is the same as a first system
        // start.
        Robolectric.buildService(MyLocationUpdater.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void locationUpdateDeliversFixesThroughTheFusedProvider() throws Exception {
        Context context = Host.app();
        int usn = Host.login(context);
        // Sets an interval of 1 before the updater runs, so the request it registers carries that
        // interval.
        CatchlocLibs.setLocationInterval(context, 1);
        runUpdater(context);
        // Starts the update a second time after the service is already running; the count check
        // below shows there are exactly two fused requests after both starts.
        CatchlocLibs.startLocationUpdate(context);

        PendingIntent client = null;
        // Picks, from every `PendingIntent` the fused provider holds, the one whose saved intent
        // has the `LOCATION_CLIENT` action; the other request has a different action.
        for (PendingIntent p : LocationServices.FusedLocationApi.getRequests().keySet()) {
            if (MyLocationReceiver.LOCATION_CLIENT.equals(Shadows.shadowOf(p).getSavedIntent().getAction())) client = p;
        }
        assertEquals(2, LocationServices.FusedLocationApi.getRequests().size());
        // Sends the fix the way the fused provider delivers one, in the
        // `com.google.android.location.LOCATION` extra of the intent.
        client.send(context, 0, new Intent().putExtra("com.google.android.location.LOCATION", Host.fix(37.55, 126.99, 8)));
        // Delivery runs on the main looper, so the looper is drained before the stored state is
        // read.
        Host.idle();

        assertEquals(37.55, CatchlocLibs.getMyLastLocation(context).getLatitude(), 1e-9);
        // One fix delivered gives exactly one row in the member's local location table.
        assertEquals(1, Host.rows(context, usn).size());
        CatchlocLibs.stopLocationUpdate(context);
        // Stopping the update removes one of the two requests and leaves the other registered.
        assertEquals(1, LocationServices.FusedLocationApi.getRequests().size());
    }

    @Test
    public void lastLocationComesFromTheDeviceElseFromTheStoredFix() {
        Context context = Host.app();
        int usn = Host.login(context);
        // A fresh host with no fix stored and none on the device gives a null last location.
        assertNull(CatchlocLibs.getMyLastLocation(context));
        runUpdater(context);

        // No fix on the device: the last stored one.
        CatchlocLibs.setLocationInterval(context, 1);
        // Stores a fix with accuracy 25 through `MyLocationService`; the `false` argument is
        // passed as it stands.
        MyLocationService.setMyLocation(context, Host.fix(35.1796, 129.0756, 25), false);
        // Clears the updater's cached fix, so `getLastLocation` cannot answer from memory and must
        // fall back to the stored fix.
        MyLocationUpdater.mLastLocation = null;
        CatchLocLocation stored = CatchlocLibs.getLastLocation(context);
        assertEquals(35.1796, stored.Latitude, 1e-9);
        // The same stored fix can also be read per member through `CatchLocAPI` by usn, here
        // checked by its longitude.
        assertEquals(129.0756, CatchLocAPI.getLastLocation(context, usn).Longitude, 1e-9);

        // The device's own fix wins.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Gives the shadowed `LocationManager` its own last fix with accuracy 5, newer and more
        // precise than the stored one.
        Shadows.shadowOf(manager).simulateLocation(Host.fix(33.4996, 126.5312, 5));
        CatchLocLocation device = CatchlocLibs.getLastLocation(context);
        assertEquals(33.4996, device.Latitude, 1e-9);
        assertTrue(device.Accuracy <= 5);
    }
}
