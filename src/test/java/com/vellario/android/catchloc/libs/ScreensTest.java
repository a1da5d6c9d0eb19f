/*
 * Robolectric tests that drive three screens through their views and check the results in
 * preferences, on the server reached through CatchLocAPI, and on the GoogleMap the location screen
 * draws on. The helpers find views by resource name, read which drawable a background came from,
 * and confirm the newest dialog. Status screen actions need a confirmation and finish after the
 * click returns, so each click is followed by confirm() and a Host.await on the expected end
 * state. Broadcasts are delivered only when the main looper runs, hence Host.idle() after each
 * send.
 */
package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The wake-up, status operator and location view screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Resolves the id by name at run time through CommonUtil.getResourceId rather than through a
     * generated R class.
     */
    private static View view(android.app.Activity activity, String id) {
        return activity.findViewById(CommonUtil.getResourceId(activity, "id", id));
    }

    /**
     * Robolectric's shadow records the drawable resource a background was inflated from, so
     * buttons are compared against the gray and green button drawables.
     */
    private static int background(android.app.Activity activity, String id) {
        return Shadows.shadowOf(view(activity, id).getBackground()).getCreatedFromResId();
    }

    /**
     * The status screen's buttons act only after this positive button is pressed on their
     * confirmation dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void wakeUpScreenStartsTheServiceOrShowsForThreeSeconds() {
        Context context = Host.app();
        // WAKEUP_OFF only starts MyLocationService, the first service recorded, and finishes
        // during setup(); an Intent with no TYPE extra finishes too.
        CatchLocActivity off = Robolectric.buildActivity(CatchLocActivity.class,
                new Intent(context, CatchLocActivity.class).putExtra("TYPE", "WAKEUP_OFF")).setup().get();
        assertTrue(off.isFinishing());
        assertEquals("MyLocationService", Host.startedServices(context).get(0));
        assertTrue(Robolectric.buildActivity(CatchLocActivity.class).setup().get().isFinishing());

        CatchLocActivity shown = Robolectric.buildActivity(CatchLocActivity.class,
                new Intent(context, CatchLocActivity.class).putExtra("TYPE", "WAKEUP_ON")).setup().get();
        assertFalse(shown.isFinishing());
        assertTrue(Shadows.shadowOf(shown).getContentView() instanceof android.widget.FrameLayout);
        // The WAKEUP_ON screen stays open until three seconds of posted main-looper work have run.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void statusOperatorSendsChangesAndShowsNotices() throws Exception {
        final Context context = Host.app();
        final int usn = Host.login(context);
        // With push off the defaults checked below follow: message section hidden, status section
        // shown, the on button green, interval position 3.
        GcmService.setGcmPushEnable(context, false);
        final StatusOperatorActivity screen = Robolectric.buildActivity(StatusOperatorActivity.class).setup().get();

        assertEquals(context.getString(CommonUtil.getResourceId(context, "string", "catchloclibs_string_001")) + "(" + Auth.getName(context) + ")",
                ((TextView) view(screen, "text_title")).getText().toString());
        assertEquals(View.GONE, view(screen, "layout_location_message").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "layout_location_status").getVisibility());
        int gray = CommonUtil.getResourceId(context, "drawable", "catchloclibs_button_round_gray");
        int green = CommonUtil.getResourceId(context, "drawable", "catchloclibs_button_round_green");
        assertEquals(green, background(screen, "btn_location_on"));
        assertEquals(3, ((Spinner) view(screen, "spinner_location_interval")).getSelectedItemPosition());

        view(screen, "btn_location_status_3").performClick();
        confirm();
        // Both conditions are needed: the server holding status 3 and the button having left gray.
        Host.await(() -> CatchLocAPI.getMemberInfo(context, usn).ObjectStatus == 3 && background(screen, "btn_location_status_3") != gray);
        assertEquals(green, background(screen, "btn_location_status_3"));
        assertEquals(gray, background(screen, "btn_location_status_1"));
        assertEquals(3, context.getSharedPreferences("mypref", 0).getInt("SETTING_LOCATION_MEMBER_STATUS", 0));

        // Turning location off clears both the local flag and the server's LocationEnable.
        view(screen, "btn_location_off").performClick();
        confirm();
        Host.await(() -> background(screen, "btn_location_off") == green);
        assertFalse(CommonUtil.getLocationEnable(context));
        assertFalse(CatchLocAPI.getMemberInfo(context, usn).LocationEnable);

        ((Spinner) view(screen, "spinner_location_interval")).setSelection(1);
        // Spinner position 1 is sent as interval 1 and kept locally as 60000 ms; the button, not
        // the selection, triggers the change.
        view(screen, "btn_location_interval").performClick();
        confirm();
        Host.await(() -> CommonUtil.getLocationInterval(context) == 60000L);
        assertEquals(1, CatchLocAPI.getMemberInfo(context, usn).LocationInterval);

        // The notice fills the message text and date and carries its point on to the location
        // view.
        MessageInfo notice = new MessageInfo();
        notice.MessageType = Common.MSG_NOTICE;
        notice.Message = "Come home";
        notice.Latitude = 37.5;
        notice.Longitude = 127.0;
        notice.RegDate = 1700000000000L;
        CommonUtil.sendBroadcastMessage(context, notice);
        Host.idle();
        assertEquals("Come home", ((TextView) view(screen, "text_message")).getText().toString());
        assertEquals(CommonUtil.setDateToDisp(context, 1700000000000L, 16), ((TextView) view(screen, "text_message_date")).getText().toString());
        view(screen, "btn_location_view").performClick();
        // Robolectric only records started activities, so the Intent is read back; its Latitude is
        // the notice's 37.5.
        Intent opened = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(LocationViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(37.5, opened.getDoubleExtra("Latitude", 0), 1e-9);

        view(screen, "btn_close").performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void statusOperatorSectionsFollowTheMemberType() {
        Context context = Host.app();
        Host.login(context);
        // Push is on here, unlike the previous test; TAXI then hides the interval section and
        // shows messages, TRUCK hides the status buttons.
        GcmService.setGcmPushEnable(context, true);
        // The test relies on getMyInfo returning the same object that the next screen reads.
        Auth.getMyInfo(context).Type = "TAXI";
        StatusOperatorActivity taxi = Robolectric.buildActivity(StatusOperatorActivity.class).setup().get();
        assertEquals(View.GONE, view(taxi, "layout_location_interval").getVisibility());
        assertEquals(View.VISIBLE, view(taxi, "layout_location_message").getVisibility());
        Auth.getMyInfo(context).Type = "TRUCK";
        StatusOperatorActivity truck = Robolectric.buildActivity(StatusOperatorActivity.class).setup().get();
        assertEquals(View.GONE, view(truck, "layout_location_status").getVisibility());
        assertEquals(View.VISIBLE, view(truck, "layout_location_interval").getVisibility());
    }

    @Test
    public void locationViewShowsBothPointsAndFollowsTheOwnFix() {
        Context context = Host.app();
        Host.login(context);
        CatchlocLibs.setLocationInterval(context, 1);
        MyLocationService.setMyLocation(context, Host.fix(37.4979, 127.0276, 10), false);
        CatchlocLibs.startLocationUpdate(context);
        // Robolectric records startService calls without running them, so the updater is built
        // from the recorded Intent and given one start command.
        Robolectric.buildService(MyLocationUpdater.class, Shadows.shadowOf((android.app.Application) context).getNextStartedService())
                .create().startCommand(0, 1);
        MyLocationUpdater.mLastLocation = null;
        Intent intent = new Intent(context, LocationViewActivity.class).putExtra("Latitude", 37.5665).putExtra("Longitude", 126.978)
                .putExtra("Accuracy", 50f).putExtra("Name", "Target").putExtra("Message", "Here").putExtra("RegDate", 1700000000000L);
        ActivityController<LocationViewActivity> controller = Robolectric.buildActivity(LocationViewActivity.class, intent).setup();
        LocationViewActivity screen = controller.get();
        GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager()
                .findFragmentById(CommonUtil.getResourceId(context, "id", "map_location"))).getMap();

        // Marker 0 is the target from the extras, marker 1 the own fix; the two snippets prove
        // that order.
        assertEquals(2, map.getMarkers().size());
        Marker target = map.getMarkers().get(0);
        Marker mine = map.getMarkers().get(1);
        assertEquals("Target", target.getTitle());
        assertEquals("Seoul City Hall, Jung-gu, Seoul", target.getSnippet());
        assertEquals("Gangnam Station, Gangnam-gu, Seoul", mine.getSnippet());
        // The target's circle takes the Accuracy extra, 50 m.
        assertEquals(50.0, map.getCircles().get(0).getRadius(), 1e-9);
        assertEquals(30.0, map.getCircles().get(1).getRadius(), 1e-9);
        assertEquals("Here", ((TextView) view(screen, "text_message")).getText().toString());
        // The points are about 8.8 km apart (0.0686° latitude, 0.0496° longitude), so the km form
        // is expected.
        String distance = ((TextView) view(screen, "location_distance")).getText().toString();
        assertTrue(distance, distance.matches("Distance : [0-9]+km"));
        // The camera frames both points.
        assertEquals((37.5665 + 37.4979) / 2, map.getCameraTarget().latitude, 1e-9);
        assertTrue(map.getCameraZoom() < 17);

        // A MSG_LOCATION broadcast moves marker 1 in place rather than adding a marker.
        Intent fix = new Intent(Common.MESSAGE_ACTION).putExtra("Action", "MSG_LOCATION").putExtra("Latitude", 37.5667)
                .putExtra("Longitude", 126.9782).putExtra("Accuracy", 5f);
        context.sendBroadcast(fix);
        Host.idle();
        assertEquals(37.5667, mine.getPosition().latitude, 1e-9);
        // The own fix's circle is redrawn, not added: one for the target, one for the own fix.
        assertEquals(2, map.getCircles().size());
        // The new own fix is about 28 m from the target, so metres replace km.
        assertTrue(((TextView) view(screen, "location_distance")).getText().toString().endsWith("m"));

        assertTrue(com.google.android.gms.location.LocationServices.FusedLocationApi.getRequests().containsKey(MyLocationUpdater.mPendingIntent));
        view(screen, "btn_ok").performClick();
        assertTrue(screen.isFinishing());
        // finish() alone runs no lifecycle under Robolectric; the controller must drive pause,
        // stop and destroy before the updater's PendingIntent is removed from the shared fused
        // provider.
        controller.pause().stop().destroy();
        assertFalse(com.google.android.gms.location.LocationServices.FusedLocationApi.getRequests().containsKey(MyLocationUpdater.mPendingIntent));
    }
}
