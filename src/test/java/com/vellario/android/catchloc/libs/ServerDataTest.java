/*
 * Robolectric tests of server-backed data after a Host login: paid item delivery, a member's
 * location history and its local copy, the date from which a member's locations are requested, and
 * geofence settings. Each checks both what the calls return and what they leave in the mypref
 * preferences or on the Host server.
 */
package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Shop and items, location history, server geofence settings. */
@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {
    @Test
    public void shopItemsAndBilling() {
        Context context = Host.app();
        Host.login(context);
        List<CatchLocShopInfo> w = CatchlocLibs.getGoodsList(context, 0, "W");
        assertEquals(2, w.size());
        assertEquals(1, CatchlocLibs.getGoodsList(context, 2, "W").size());
        assertTrue(CatchlocLibs.getGoodsList(context, 3, "W").isEmpty());
        assertEquals(3, CatchLocAPI.getChargeProductList(context, "101").size());

        // An order the server has not marked paid is refused with NOT_PAID and adds nothing to the
        // inventory.
        CatchLocResult unpaid = CatchLocAPI.setDirectBuyAddItem(context, "famy_1", "3", "ORDER-1", "", "", 9900, "", "K", "", "", "0");
        assertFalse(unpaid.IsOk);
        assertEquals("NOT_PAID", unpaid.Code);
        assertTrue(CatchLocAPI.getMyItemInventory(context).isEmpty());
        Host.server().markOrderPaid("ORDER-2");
        // Once ORDER-2 is marked paid the same call succeeds, and the goods number passed as "3"
        // comes back as GoodsSn 3.
        assertTrue(CatchLocAPI.setDirectBuyAddItem(context, "famy_1", "3", "ORDER-2", "", "", 9900, "", "K", "", "", "0").IsOk);
        assertEquals(3, CatchLocAPI.getMyItemInventory(context).get(0).GoodsSn);

        // Tokens are 40 characters and differ between two calls with the same arguments.
        CatchLocResult token = CatchLocAPI.getServerToken(context, "BILLING", "x");
        assertTrue(token.IsOk);
        assertEquals(40, token.Code.length());
        assertFalse(token.Code.equals(CatchLocAPI.getServerToken(context, "BILLING", "x").Code));
    }

    @Test
    public void memberLocationWindowIsStoredLocally() throws Exception {
        Context context = Host.app();
        int other = Host.loginAs(context, "device-walker");
        CatchlocLibs.setLocationInterval(context, 1);
        MyLocationService.setMyLocation(context, Host.fix(37.1, 127.1, 10), false);
        MyLocationService.mUsn = 0;
        MyLocationService.setMyLocation(context, Host.fix(37.2, 127.2, 10), false);
        Thread.sleep(1100); // the server's window ends at the current second
        int me = Host.loginAs(context, "device-watcher");

        // History is oldest first: the second fix, 37.2, comes last.
        List<CatchLocLocation> history = CatchLocAPI.getMemberLocation(context, other, 0, 1);
        assertEquals(2, history.size());
        assertEquals(37.2, history.get(1).Latitude, 1e-9);
        // getMemberLocation also stores the window locally; getLocationInfo's last argument caps
        // the count, 10 giving both rows and 1 giving one.
        List<CatchLocLocation> local = CatchLocAPI.getLocationInfo(context, other, 0, 10);
        assertEquals(2, local.size());
        // A repeat replaces the window rather than adding to it.
        CatchLocAPI.getMemberLocation(context, other, 0, 1);
        assertEquals(2, CatchLocAPI.getLocationInfo(context, other, 0, 10).size());
        assertEquals(1, CatchLocAPI.getLocationInfo(context, other, 0, 1).size());
        // The latest InDate is kept per member in preferences, and a local read starting there
        // returns nothing, so the start time is exclusive.
        long lastIn = history.get(1).InDate;
        assertEquals(lastIn, context.getSharedPreferences("mypref", 0).getLong("LAST_REQUEST_PROTECT_LOCATION_TIME_" + other, 0));
        assertTrue(CatchLocAPI.getLocationInfo(context, other, lastIn, 10).isEmpty());
        assertTrue(me != other);
    }

    @Test
    public void lastLocationDateTakesTheLatestDateWithinTenDays() {
        Context context = Host.app();
        int me = Host.login(context);
        long now = System.currentTimeMillis();
        GroupInfo group = new GroupInfo();
        group.FamilyList = new ArrayList<MemberInfo>();
        MemberInfo invited = new MemberInfo();
        invited.Usn = 42;
        invited.RegDate = now - 3 * 86400000L;
        MemberInfo mine = new MemberInfo();
        mine.Usn = me;
        mine.RegDate = now - 4 * 86400000L;
        group.FamilyList.add(invited);
        group.FamilyList.add(mine);

        // Nothing newer than ten days: ten days ago.
        CatchLocAPI.setAppInstallTime(context, now - 20 * 86400000L);
        // With no group and the install 20 days back, the result is ten days (864000000 ms) before
        // the call; 5 s of tolerance covers the clock moving.
        long clamped = CatchLocAPI.getLastLocationtDate(context, null, 7);
        assertTrue(Math.abs(clamped - (System.currentTimeMillis() - 864000000L)) < 5000);

        CatchLocAPI.setAppInstallTime(context, now - 5 * 86400000L);
        assertEquals(now - 5 * 86400000L, CatchLocAPI.getAppInstallTime(context));
        // Candidates are the install time (5 days back), the own RegDate (4) and 42's RegDate (3);
        // the latest, 3 days back, is expected.
        assertEquals(now - 3 * 86400000L, CatchLocAPI.getLastLocationtDate(context, group, 42));
        context.getSharedPreferences("mypref", 0).edit().putLong("LAST_REQUEST_PROTECT_LOCATION_TIME_42", now - 86400000L).commit();
        // A stored request time 1 day back is later still, so it is taken.
        assertEquals(now - 86400000L, CatchLocAPI.getLastLocationtDate(context, group, 42));
        // Member 7 is not in the group, so the own RegDate, 4 days back, is the latest.
        assertEquals(now - 4 * 86400000L, CatchLocAPI.getLastLocationtDate(context, group, 7));
    }

    @Test
    public void geofenceSettingsOnTheServer() {
        Context context = Host.app();
        int usn = Host.login(context);
        // GeofenceSn 0 creates a setting; the second boolean becomes CheckOut, false for Home.
        assertTrue(CatchLocAPI.setGeofenceSetting(context, usn, 0, 3, usn, "Home", 150, true, false, 37.5, 127.0).IsOk);
        assertTrue(CatchLocAPI.setGeofenceSetting(context, usn, 0, 3, usn, "School", 80, true, true, 37.6, 127.1).IsOk);
        List<GeofenceInfo> list = CatchLocAPI.getGeofenceList(context, usn);
        assertEquals(2, list.size());
        assertEquals("Home", list.get(0).GeofenceName);
        assertFalse(list.get(0).CheckOut);
        assertEquals(80, list.get(1).Radius);

        // An existing GeofenceSn updates that setting in place: the name changes and the count
        // stays 2.
        assertTrue(CatchLocAPI.setGeofenceSetting(context, usn, list.get(0).GeofenceSn, 3, usn, "House", 200, true, true, 37.5, 127.0).IsOk);
        assertEquals("House", CatchLocAPI.getGeofenceList(context, usn).get(0).GeofenceName);
        // Each geofence also appears as a GEOFENCE member setting with its name in Value01.
        List<MemberSettings> settings = CatchLocAPI.getMemberSettings(context, usn);
        assertEquals(2, settings.size());
        assertEquals("GEOFENCE", settings.get(0).SettingType);
        assertEquals("House", settings.get(0).Value01);

        assertTrue(CatchLocAPI.removeGeofenceSetting(context, usn, list.get(1).GeofenceSn).IsOk);
        // Removing the same GeofenceSn again fails.
        assertFalse(CatchLocAPI.removeGeofenceSetting(context, usn, list.get(1).GeofenceSn).IsOk);
        assertEquals(1, CatchLocAPI.getGeofenceList(context, usn).size());
    }
}
