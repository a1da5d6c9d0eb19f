/*
 * Walks family groups against the StubServer: create, invite, request, confirm, rename, leave and
 * recreate, plus the GPER and KEYCO device adds. Several members share one context by switching
 * the device id through `Host.loginAs`, so every call after a switch acts as the new member. The
 * invite token made by `setCrypto` for one member is what another member passes to
 * `setGroupInvite`. `only` backs every read of the group list and fails the test unless exactly
 * one group comes back.
 */
package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

/** Groups, invitations and the GPER/KEYCO family adds. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /**
     * Asserts that the list holds exactly one group and returns it, so a test fails at the read
     * rather than later with a wrong group.
     */
    private static GroupInfo only(List<GroupInfo> groups) {
        assertEquals(1, groups.size());
        return groups.get(0);
    }

    @Test
    public void createInviteConfirmRenameAndLeave() {
        Context context = Host.app();
        int master = Host.login(context);
        CatchLocResult created = CatchlocLibs.setCreateGroup(context, "U", "Family", 3600000L, 5, 50, 37.5, 127.0);
        assertTrue(created.IsOk);
        // The result code carries the group token, which is longer than 32 characters.
        assertTrue("the group token", created.Code.length() > 32);
        GroupInfo group = only(CatchLocAPI.getMyFamilyGroup(context, true));
        assertEquals("Family", group.GroupName);
        assertEquals(master, group.MasterUsn);
        assertEquals(group.GroupSn, CatchLocAPI.getGroupInfo(context, group.GroupSn).GroupSn);
        // Builds the encrypted invite from the group and the master's own info; the second member
        // redeems it below.
        String invite = CatchlocLibs.setCrypto(context, group, Auth.getMyInfo(context));

        int member = Host.loginAs(context, "device-2");
        assertTrue(CatchLocAPI.setGroupInvite(context, invite, 10, 37.5, 127.0).IsOk);
        // The same invite from the same member is refused the second time, so a request cannot be
        // duplicated.
        assertFalse("a second request is refused", CatchLocAPI.setGroupInvite(context, invite, 10, 37.5, 127.0).IsOk);
        assertEquals(master, only(CatchLocAPI.getMyFamilyGroupRequested(context)).InviteUsn);
        // The request alone does not make the member part of the group; `setGroupConfirm` does,
        // after which the family list holds two members.
        assertTrue(CatchLocAPI.getMyFamilyGroup(context, true).isEmpty());
        assertTrue(CatchLocAPI.setGroupConfirm(context, group.GroupSn).IsOk);
        assertEquals(2, only(CatchLocAPI.getMyFamilyGroup(context, true)).FamilyList.size());

        assertTrue(CatchLocAPI.setGroupRename(context, group.GroupSn, "Home", "Family", member, member, "renamed").IsOk);
        assertTrue(CatchLocAPI.setGroupValidDate(context, group.GroupSn, 7200L).IsOk);
        assertTrue(CatchLocAPI.setLocationMode(context, group.GroupSn, member, Common.LOCATION_MODE_OPEN, 10, 37.5, 127.0).IsOk);
        GroupInfo renamed = only(CatchLocAPI.getMyFamilyGroup(context, true));
        assertEquals("Home", renamed.GroupName);
        // The valid date was set as 7200 and reads back as 7200000, a factor of 1000 between what
        // is set and what is read.
        assertEquals(7200000L, renamed.ValidDate);
        // The member's entry sits at index 1 of the family list, after the master's.
        assertEquals(Common.LOCATION_MODE_OPEN, renamed.FamilyList.get(1).Mode);
        // getGroupInfo reads the cached list until it is asked again.
        assertEquals("Home", CatchLocAPI.getGroupInfo(context, group.GroupSn).GroupName);

        assertTrue(CatchLocAPI.setGroupOut(context, group.GroupSn).IsOk);
        assertTrue(CatchLocAPI.getMyFamilyGroup(context, true).isEmpty());
        // After leaving, the group is gone both from the list and from `getGroupInfo`.
        assertNull(CatchLocAPI.getGroupInfo(context, group.GroupSn));
        assertFalse("only the master recreates", CatchLocAPI.setGroupRecreate(context, group.GroupSn, 10, 37.5, 127.0).IsOk);
    }

    @Test
    public void shareInviteLinkLetsAnotherMemberAsk() throws Exception {
        Context context = Host.app();
        Host.login(context);
        CatchlocLibs.setCreateGroup(context, "U", "Trip", 0, 5, 0, 0, 0);
        GroupInfo group = only(CatchLocAPI.getMyFamilyGroup(context, true));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CatchLocAPI.sendShareInviteMessage(activity, "SMS", group.GroupSn, group.GroupName, "Join", "Come along");
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the message, a blank line, and then a short link under
        // `ATTACH_SERVER_ADDR` and "/s/".
        assertTrue(text.startsWith("Come along\n\n" + Common.ATTACH_SERVER_ADDR + "/s/"));

        HttpURLConnection link = (HttpURLConnection) new URL(text.substring(text.indexOf("http"))).openConnection();
        // Redirects are not followed, so the Location header of the short link can be read and
        // checked directly.
        link.setInstanceFollowRedirects(false);
        String target = link.getHeaderField("Location");
        assertTrue(target.startsWith(Common.URL_INVITE_SNS + "?type=SMS&invite_crypto="));
        // 14 is the length of "invite_crypto=", so the substring starts at the URL-encoded token,
        // which is then decoded.
        String crypto = URLDecoder.decode(target.substring(target.indexOf("invite_crypto=") + 14), "UTF-8");

        Host.loginAs(context, "device-3");
        // A third device redeems the token taken from the link and sees the "Trip" group among its
        // requested groups.
        assertTrue(CatchLocAPI.setGroupInvite(context, crypto, 10, 37.5, 127.0).IsOk);
        assertEquals("Trip", only(CatchLocAPI.getMyFamilyGroupRequested(context)).GroupName);
    }

    @Test
    public void recreateAndFamilyDeviceAdds() throws Exception {
        Context context = Host.app();
        int master = Host.login(context);
        CatchlocLibs.setCreateGroup(context, "U", "Old", 0, 5, 0, 0, 0);
        int old = only(CatchLocAPI.getMyFamilyGroup(context, true)).GroupSn;
        assertTrue(CatchLocAPI.setGroupRecreate(context, old, 10, 37.5, 127.0).IsOk);
        int renewed = only(CatchLocAPI.getMyFamilyGroup(context, true)).GroupSn;
        // Recreating gives the group a new serial number in place of the old one.
        assertTrue(renewed != old);

        File thumb = File.createTempFile("tag", ".png");
        assertTrue(CatchLocAPI.setFamilyAddGper(context, 1, 0, renewed, "Old", master, "Tracker", "GPER", 5001, "Bag", "DEV-1", "pw",
                thumb, thumb).IsOk);
        // The added tag can be looked up by its BLE serial and type.
        assertEquals("GPER", CatchLocAPI.getBleDeviceInfo(context, 5001, "GPER").Type);

        // KEYCO: a new group for the tag, which another member asks to join and accepts.
        assertTrue(ApiComm.setFamilyAddKeyco(context, 0, 0, master, "Me", "KEYCO", 6001, "Keys", thumb, thumb, 37.5, 127.0, 10, "gps").IsOk);
        GroupInfo keyco = null;
        // Picks the group named "Keys" from the master's groups to build its invite.
        for (GroupInfo g : CatchLocAPI.getMyFamilyGroup(context, true)) if (g.GroupName.equals("Keys")) keyco = g;
        String invite = CatchlocLibs.setCrypto(context, keyco, Auth.getMyInfo(context));
        int other = Host.loginAs(context, "device-4");
        CatchLocAPI.setGroupInvite(context, invite, 10, 37.5, 127.0);
        assertTrue(CatchLocAPI.setFamilyAcceptKeyco(context, keyco.GroupSn, other, master, System.currentTimeMillis()).IsOk);
        // Accepting the same member a second time is refused.
        assertFalse(CatchLocAPI.setFamilyAcceptKeyco(context, keyco.GroupSn, other, master, System.currentTimeMillis()).IsOk);
        // The accepted member's only group is the KEYCO group, not the master's recreated group.
        assertEquals("Keys", only(CatchLocAPI.getMyFamilyGroup(context, true)).GroupName);
    }
}
