/*
 * Robolectric tests of CatchlocLibs.startCatchLoc: a start refused for lack of a licence or a
 * partner key still keeps the member it creates on the Host server, and later starts reuse it.
 * Identity is read back through Auth, CatchlocLibs and the mypref preferences, and members are
 * counted in the server's dump.
 */
package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SDK start and identity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startCreatesTheMemberOnceAndStopsAtTheLicence() {
        Context context = Host.app();
        // Both starts are refused, but the first creates the member and the second only replaces
        // the group key.
        CatchLocResult first = CatchlocLibs.startCatchLoc(context, Host.PARTNER_KEY, "GROUP-1", true);
        int usn = Auth.getUsn(context);
        CatchLocResult second = CatchlocLibs.startCatchLoc(context, Host.PARTNER_KEY, "GROUP-2", true);

        assertEquals("NO_CATHCLOC_LICENSE", first.Code);
        assertFalse(first.IsOk);
        assertTrue(usn > 0);
        assertEquals(usn, Auth.getUsn(context));
        // One "usn": key in the dump means one member after two starts.
        assertEquals(1, Host.server().dump().split("\"usn\":").length - 1);
        assertEquals(CatchlocLibs.getMemberKeyDefault(context), CatchlocLibs.getMemberKey(context));
        // The ints go to the double overload here, so a key of 38 to 42 characters passes.
        assertEquals(40, CatchlocLibs.getMemberKey(context).length(), 2);
        assertEquals("GROUP-2", CatchlocLibs.getGroupKey(context));
        assertTrue(CatchlocLibs.isCatchLocLogin(context));
        assertEquals(usn, context.getSharedPreferences("mypref", 0).getInt("MEMBER_USN", 0));
        // A refused start leaves no partner identity behind.
        assertEquals("", CatchlocLibs.getPartnerKey(context));
        assertEquals("", CatchlocLibs.getPartnerName(context));
        assertEquals("", CatchlocLibs.getPartnerID(context));
        // The 9-character pin code is stored on the server too.
        assertEquals(9, CatchlocLibs.getMemberPincode(context).length());
        assertTrue(Host.server().dump().contains("\"pin_code\":\"" + CatchlocLibs.getMemberPincode(context) + "\""));
        assertEquals("NO_CATHCLOC_LICENSE", second.Code);

        // An existing member started without location collection keeps it off.
        CatchlocLibs.startCatchLoc(context, Host.PARTNER_KEY, "GROUP-2", false);
        assertFalse(CommonUtil.getLocationEnable(context));
        // A login from the cache fills the member's CatchLoc info as the server's login did.
        Auth.LoginProcess(context, true);
        assertEquals(CatchlocLibs.getMemberKey(context), Auth.getMyCatchlocInfo(context).MemberID);
    }

    @Test
    public void startWithoutPartnerKeyIsRefused() {
        Context context = Host.app();
        // An empty partner key is refused with NOT_SET_API_KEY, yet a member number is still set.
        CatchLocResult result = CatchlocLibs.startCatchLoc(context, "", "GROUP-1", true);

        assertEquals("NOT_SET_API_KEY", result.Code);
        assertTrue(Auth.getUsn(context) > 0);
        // With no partner key stored, the status manager does not log in again.
        Auth.LoginProcess(context, false);
        CatchlocLibs.openStatusManager(context);
        assertEquals("", CatchlocLibs.getPartnerKey(context));
    }
}
