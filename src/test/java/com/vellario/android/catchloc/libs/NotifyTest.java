/*
 * Exercises the location-notification API: the per-member schedule list that CatchLocAPI keeps
 * locally, notifications sent about other members and read back by status, and changing a bought
 * notify item on the server. Each test starts from Host.app() and logs in before any server call.
 * The schedule helper builds the ScheduleInfo values that the first and third tests feed in and
 * then compare against.
 */
package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Location notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    /**
     * Weekday, start and end are always 0x7f, 540 and 1080, and only Usn, GroupSn, the enable flag
     * and the interval vary, so a test can see whether a later MODIFY for the same Usn keeps or
     * replaces those fields.
     */
    private static ScheduleInfo schedule(int usn, int groupSn, boolean enable, int interval) {
        ScheduleInfo info = new ScheduleInfo();
        info.Usn = usn;
        info.GroupSn = groupSn;
        info.ScheduleEnable = enable;
        info.ScheduleInterval = interval;
        info.ScheduleWeekday = 0x7f;
        info.ScheduleStart = 540;
        info.ScheduleEnd = 1080;
        return info;
    }

    @Test
    public void settingsAreModifiedRemovedOrAppended() {
        Context context = Host.app();
        CatchLocAPI.setNotifyLocationSetting(context, schedule(1, 1, true, 10), "MODIFY");
        CatchLocAPI.setNotifyLocationSetting(context, schedule(2, 1, false, 20), "MODIFY");
        // Two MODIFY calls with distinct Usn values append two entries. With false the getter
        // counts both entries, the disabled one included; with true it returns only the enabled
        // one.
        assertEquals(2, CatchLocAPI.getNotifylocationSetting(context, false).size());
        assertEquals(1, CatchLocAPI.getNotifylocationSetting(context, true).size());

        // MODIFY with an Usn already held replaces that entry in place instead of appending, so
        // the list stays at two. The second position now carries interval 30, and its start is
        // still 540 from the helper.
        CatchLocAPI.setNotifyLocationSetting(context, schedule(2, 1, true, 30), "MODIFY");
        List<ScheduleInfo> all = CatchLocAPI.getNotifylocationSetting(context, true);
        assertEquals(2, all.size());
        assertEquals(30, all.get(1).ScheduleInterval);
        assertEquals(540, all.get(1).ScheduleStart);

        // DELETE removes the entry whose Usn matches, whatever the other fields passed. The reset
        // that follows clears the list entirely.
        CatchLocAPI.setNotifyLocationSetting(context, schedule(1, 1, true, 10), "DELETE");
        assertEquals(1, CatchLocAPI.getNotifylocationSetting(context, false).size());
        CatchLocAPI.resetNotifyLocationSetting(context);
        assertTrue(CatchLocAPI.getNotifylocationSetting(context, false).isEmpty());
    }

    @Test
    public void notificationsFromTheServersMembers() {
        Context context = Host.app();
        // Three logins build the members. The first uploads a position with a one-minute interval,
        // the second never reports one, and the last stays logged in as the member asking for
        // notifications.
        int walker = Host.loginAs(context, "device-walker");
        CatchlocLibs.setLocationInterval(context, 1);
        MyLocationService.setMyLocation(context, Host.fix(37.5665, 126.9780, 12), false);
        int silent = Host.loginAs(context, "device-silent");
        Host.loginAs(context, "device-watcher");

        ApiResult located = CatchLocAPI.setNotifyLocation(context, 5, walker);
        assertTrue(located.IsOk);
        assertTrue(located.Message.startsWith("Location notification 2"));
        assertTrue(located.Message.endsWith("\n\nCurrent location: Seoul City Hall, Jung-gu, Seoul"));
        // A member with no stored position still gets a successful notification, whose message
        // ends with the returned Code and a no-location note. A usn 1000 past that member's is
        // refused.
        ApiResult unknown = CatchLocAPI.setNotifyLocation(context, 5, silent);
        assertTrue(unknown.Message.endsWith("\n\n" + unknown.Code + " has no recent location."));
        assertFalse(CatchLocAPI.setNotifyLocation(context, 5, silent + 1000).IsOk);

        // Status R returns both sent notifications in the order the checks expect: the one without
        // a position, marked N, ahead of the located one, marked C, which carries the stored
        // latitude.
        List<NotifyLocationInfo> unread = CatchLocAPI.getNotifyLocation(context, 0, 0, "R", 10);
        assertEquals(2, unread.size());
        assertEquals("N", unread.get(0).Status);
        assertEquals("C", unread.get(1).Status);
        assertEquals(37.5665, unread.get(1).Latitude, 1e-9);
        // Passing 5 and the walker's usn narrows the read to that member's single notification.
        assertEquals(1, CatchLocAPI.getNotifyLocation(context, 5, walker, "", 10).size());
        // After reset, R returns nothing while C returns both, so reset changes the notifications'
        // status rather than deleting them.
        CatchLocAPI.resetNotifyLocation(context);
        assertTrue(CatchLocAPI.getNotifyLocation(context, 0, 0, "R", 10).isEmpty());
        assertEquals(2, CatchLocAPI.getNotifyLocation(context, 0, 0, "C", 10).size());
    }

    @Test
    public void notifyItemIsModifiedOnTheServer() {
        Context context = Host.app();
        Host.login(context);
        // Before any purchase, item number 1 is rejected. The order must be marked paid on the
        // server before setDirectBuyAddItem adds the item to the inventory, whose first entry then
        // supplies the real BuySn.
        assertFalse(CatchLocAPI.setModifyLocationNotifyItem(context, 1, "Y", 5, 6, "Y", "540", "1080", "10", "127").IsOk);
        Host.server().markOrderPaid("ORDER-9");
        CatchLocAPI.setDirectBuyAddItem(context, "notify", "3", "ORDER-9", "", "", 3300, "", "W", "", "", "0");
        int buySn = CatchLocAPI.getMyItemInventory(context).get(0).BuySn;
        CatchLocResult changed = CatchLocAPI.setModifyLocationNotifyItem(context, buySn, "Y", 5, 6, "Y", "540", "1080", "10", "127");
        assertTrue(changed.IsOk);
        assertEquals("Notify item " + buySn + " changed.", changed.Message);
        // The local schedule follows the server's answer.
        ScheduleInfo local = CatchLocAPI.getNotifylocationSetting(context, true).get(0);
        // The changed item's values flow back into the first local schedule: Usn takes the 6
        // passed after the 5, and the end becomes 1080 from the string "1080".
        assertEquals(6, local.Usn);
        assertEquals(1080, local.ScheduleEnd);
    }
}
