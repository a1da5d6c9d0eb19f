/*
 * Checks how the SDK starts, stops and schedules background location collection.
 * `startLocationService` is followed through its refusals in order: no providers, no API key, no
 * licence. The interval and the enable flag are then shown to reach both the fused request and the
 * stored preferences. `Host.runServices` carries out the service starts and stops that each call
 * queues, so the fused request reflects the latest settings. Some steps call `CommonUtil` directly
 * to reach what lies behind the licence check, which the server refuses.
 */
package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Location service control. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    /**
     * Turns the GPS and network providers on or off together, since the first refusal depends on
     * the providers being available.
     */
    private static void providers(Context context, boolean on) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    @Test
    public void startLocationServiceIsRefusedWithoutProviderOrLicence() {
        Context context = Host.app();
        Host.login(context);
        providers(context, false);
        // With both providers off, the check fails before the API key is looked at.
        assertEquals("NO_LOCATION_AGREE", CatchlocLibs.startLocationService(context, 1, "G").Code);

        providers(context, true);
        assertEquals("NOT_SET_API_KEY", CatchlocLibs.startLocationService(context, 1, "G").Code);

        // A partner key kept from an earlier start reaches the licence check, which the licence server refuses.
        context.getSharedPreferences("mypref", 0).edit().putString("PARTNER_API_KEY", Host.PARTNER_KEY).commit();
        // Drains the service starts queued during login, so the check below sees only what the
        // refused start queued.
        Host.startedServices(context);
        assertEquals("NO_CATHCLOC_LICENSE", CatchlocLibs.startLocationService(context, 1, "G").Code);
        // A start refused for lack of a licence queues no service.
        assertTrue(Host.startedServices(context).isEmpty());
    }

    @Test
    public void stopLocationServiceTurnsCollectionOff() {
        Context context = Host.app();
        Host.login(context);
        CommonUtil.startBackgroundService(context);
        CatchlocLibs.stopLocationService(context);

        assertFalse(CommonUtil.getLocationEnable(context));
        java.util.List<String> stopped = new java.util.ArrayList<String>();
        android.content.Intent intent;
        while ((intent = Shadows.shadowOf((android.app.Application) context).getNextStoppedService()) != null) {
            stopped.add(intent.getComponent().getClassName());
        }
        assertTrue(stopped.contains(MyLocationService.class.getName()));
    }

    /**
     * Interval of the fused request registered with the `LOCATION_CHECK_SCHEDULE` action.
     */
    private static long scheduledInterval() {
        return LocationServices.FusedLocationApi.getRequests().get(Host.fused(MyLocationReceiver.LOCATION_CHECK_SCHEDULE)).getInterval();
    }

    @Test
    public void intervalChangesAndRestartsReachTheBackgroundRequest() throws Exception {
        Context context = Host.app();
        Host.login(context);
        CatchlocLibs.setLocationInterval(context, 3);
        Host.runServices(context);
        // The interval is set in minutes and registered in milliseconds: 3 * 60000 = 180000.
        assertEquals(180000L, scheduledInterval());
        CatchlocLibs.setLocationInterval(context, 12);
        Host.runServices(context);
        // Changing the interval to 12 replaces the request's interval after the services run
        // again: 720000.
        assertEquals(720000L, scheduledInterval());

        CatchlocLibs.stopLocationService(context);
        Host.runServices(context);
        // Stopping the service removes the scheduled request altogether.
        assertNull(Host.fused(MyLocationReceiver.LOCATION_CHECK_SCHEDULE));
        // What startLocationService does behind the licence check, which the stand-in licence server refuses.
        CommonUtil.setLocationEnable(context, true);
        CommonUtil.startBackgroundService(context);
        Host.runServices(context);
        // After a restart the request comes back with the last interval, 720000, which shows that
        // the interval was kept across the stop.
        assertEquals(720000L, scheduledInterval());
    }

    @Test
    public void intervalAndEnableTimeReachPreferencesAndServer() {
        Context context = Host.app();
        int usn = Host.login(context);

        CatchlocLibs.setLocationInterval(context, 5);
        assertEquals(5, CatchlocLibs.getLocationInterval(context));
        // The preference keeps milliseconds, 5 * 60000 = 300000, and the member record on the
        // server keeps 5.
        assertEquals(300000L, CommonUtil.getLocationInterval(context));
        assertEquals(5, CatchLocAPI.getMyInfo(context, true).LocationInterval);

        assertTrue(CatchLocAPI.setLocationInterval(context, usn, 0).IsOk);
        // An interval of 0 sent through the API is stored as 10000 ms, not as 0.
        assertEquals(10000L, CommonUtil.getLocationInterval(context));
        // Another member's usn is refused.
        assertFalse(CatchLocAPI.setLocationInterval(context, usn + 1, 3).IsOk);

        CatchlocLibs.setLocationEnableTime(context, 1234L);
        assertEquals(1234L, CatchlocLibs.getLocationEnableTime(context));
        CatchlocLibs.setWifiEnableOption(context, 1);
        // Reading the member (here for the pin code) leaves the option as set.
        CatchlocLibs.getMemberPincode(context);
        // The option is read straight from the "mypref" preferences, where it stays 1 after the
        // member has been read.
        assertEquals(1, context.getSharedPreferences("mypref", 0).getInt("SETTING_WIFI_ENABLE_OPTION", 0));
    }
}
