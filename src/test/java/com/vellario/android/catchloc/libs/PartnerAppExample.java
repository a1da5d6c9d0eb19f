/*
 * Walks through a partner app's start-up end to end and prints each result rather than asserting
 * it. The steps are the licence start, the member key and usn, the background service started by
 * setting an interval, two positions delivered to the receiver, and finally what was stored
 * locally and on the server. A failure shows only as an exception.
 */
package com.vellario.android.catchloc.libs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The example: a partner app's start under Robolectric with the stand-in server. Run it with
 * mvn -B -q test -Dtest=PartnerAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerAppExample {
    @Test
    public void run() throws Exception {
        Context context = Host.app();
        System.out.println("Stand-in server: " + Host.server().getBaseUrl());

        CatchLocResult start = CatchlocLibs.startCatchLoc(context, Host.PARTNER_KEY, "GROUP-1", true);
        System.out.println("member key: " + CatchlocLibs.getMemberKey(context));
        System.out.println("usn: " + Auth.getUsn(context));
        System.out.println("start: " + start.Code + " - " + start.Message);

        // Behind the licence check: the partner app asks for a 1 minute interval and starts the background service.
        CatchlocLibs.setLocationInterval(context, 1);
        // setLocationInterval queues a service start. The queued Intent is taken from the
        // application shadow and run through create and startCommand by hand, because Robolectric
        // does not run started services on its own.
        Intent service = Shadows.shadowOf((Application) context).getNextStartedService();
        Robolectric.buildService(MyLocationService.class, service).create().startCommand(0, 1);

        // Two fixes, as the fused location provider delivers them to the receiver (at least 8 s apart).
        sendFix(context, 37.5665, 126.9780, 12);
        // The 8.1 s pause keeps the second position outside the 8 s window in which a newer
        // position is not stored again.
        Thread.sleep(8100);
        sendFix(context, 37.4979, 127.0276, 20);

        // A row whose RegDate is above zero counts as uploaded; any other row is still waiting to
        // be sent.
        for (CatchLocLocation row : ApiComm.getLocationInfo(context, Auth.getUsn(context), 0, 10)) {
            System.out.println("stored: " + row.Latitude + "," + row.Longitude + " accuracy " + row.Accuracy + " " + row.Provider
                    + (row.RegDate > 0 ? " uploaded" : " waiting"));
        }
        MemberInfo onServer = CatchLocAPI.getMemberInfo(context, Auth.getUsn(context));
        System.out.println("server's last location: " + onServer.LastLatitude + "," + onServer.LastLongitude
                + " accuracy " + onServer.LastAccuracy + " - " + CatchlocLibs.getGeoCodeAddress(context, onServer.LastLatitude, onServer.LastLongitude));
    }

    /**
     * Builds a position the way the fused provider delivers it, under the extra key the receiver
     * reads. It then idles the main looper so the broadcast is handled before the method returns.
     */
    private static void sendFix(Context context, double latitude, double longitude, float accuracy) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        Intent intent = new Intent(context, MyLocationReceiver.class);
        intent.setAction(MyLocationReceiver.LOCATION_CLIENT);
        intent.putExtra("com.google.android.location.LOCATION", location);
        context.sendBroadcast(intent);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
