/*
 * Drives the push path from both ends. Registration with the push service is checked, along with
 * its report to the server. Messages arrive as the receive broadcast; MyLocationReceiver handles
 * them by changing settings, storing chat rows and rebroadcasting to MESSAGE_ACTION listeners. The
 * restart request is checked, and so is sending group messages through the server. The push and
 * receive helpers build and deliver a message in the JSON form the receiver parses, and every test
 * logs in first, because handling and chat rows depend on the logged-in usn.
 */
package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Push registration, received messages, group messages and chat rows. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** A "msg" as the push service delivers it. */
    private static String push(int type, String message, int mode, int groupSn, int usn, String name) throws Exception {
        // Every key the parser reads is filled, strings empty and numbers zero, so messages differ
        // only in the arguments the tests vary. Both dates get the same fixed value, which is
        // later compared with parseDate's result.
        JSONObject json = new JSONObject();
        for (String key : new String[] {"group_name", "to_name", "phone", "to_phone", "message_notify", "img_name", "attach_name",
                "provider", "location_crypto", "message_response", "link", "link_name"}) {
            json.put(key, "");
        }
        for (String key : new String[] {"to_usn", "action_usn", "latitude", "longitude", "accuracy", "speed"}) json.put(key, 0);
        json.put("reg_date", "2026-12-01 10:20:30").put("location_date", "2026-12-01 10:20:30");
        return json.put("message_type", type).put("message", message).put("mode", mode).put("group_sn", groupSn).put("usn", usn)
                .put("name", name).toString();
    }

    private static void receive(Context context, String msg) {
        // The intent is limited to the app's package so it reaches the receiver registered in the
        // manifest. Idling afterwards lets the receiver, and anything it posts, run before the
        // test checks.
        context.sendBroadcast(new Intent(MyLocationReceiver.GCM_RECEIVE).setPackage(context.getPackageName()).putExtra("msg", msg));
        Host.idle();
    }

    @Test
    public void registrationReachesTheServer() throws Exception {
        final Context context = Host.app();
        // Push is enabled with a sender id before the member logs in and before registration is
        // started below.
        CatchlocLibs.setGcmPushService(context, true, "SENDER-1");
        assertTrue(CatchlocLibs.isGcmPushService(context));
        Host.login(context);

        // No id yet: registration starts and its broadcast sends the id to the server.
        GcmService.setStartGcmRegister(context);
        // Idling lets the registration broadcast reach the SDK. It stores the id and sends it to
        // the server, as the three matching ids show.
        Host.idle();
        final String id = GCMRegistrar.getRegistrationId(context);
        assertTrue(id.length() > 0);
        assertEquals(id, GcmService.getGcmRegID(context));
        assertEquals(id, CatchLocAPI.getMyInfo(context, true).RegId);

        // An id already held and registered is sent once for a member who has another one on the server.
        Host.loginAs(context, "device-2");
        // The new member starts with an empty RegId locally, so the test polls with await until
        // the sent id appears in the stored member info.
        assertEquals("", Auth.getMyInfo(context).RegId);
        GcmService.setStartGcmRegister(context);
        Host.await(() -> id.equals(Auth.getMyInfo(context).RegId));
        assertEquals(id, CatchLocAPI.getMyInfo(context, true).RegId);
    }

    @Test
    public void receivedMessagesAreHandledStoredAndBroadcast() throws Exception {
        Context context = Host.app();
        int usn = Host.login(context);
        final List<CatchLocMessageInfo> heard = new ArrayList<CatchLocMessageInfo>();
        final List<MessageInfo> full = new ArrayList<MessageInfo>();
        // The listener keeps each rebroadcast in two shapes, the short CatchLocMessageInfo and the
        // full MessageInfo, both read from the same extras.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(CatchlocLibs.getCatchLocMessageInfo(intent.getExtras()));
                full.add(CatchLocAPI.getMessageInfo(intent.getExtras()));
            }
        }, new IntentFilter(Common.MESSAGE_ACTION));

        // Interval messages carry minutes as text, so "3" becomes 3 × 60000 = 180000 ms. Turning
        // collection off then resets the interval to 10000 ms, and a member status of 4 is kept in
        // the preferences and starts MyLocationService.
        receive(context, push(Common.MSG_LOCATION_INTERVAL_SET, "3", 0, 0, 1, "admin"));
        assertEquals(180000L, CommonUtil.getLocationInterval(context));
        receive(context, push(Common.MSG_LOCATION_ENABLE_SET, "N", 0, 0, 1, "admin"));
        assertFalse(CommonUtil.getLocationEnable(context));
        assertEquals(10000L, CommonUtil.getLocationInterval(context));
        receive(context, push(Common.MSG_LOCATION_MEMBER_STATUS_SET, "4", 0, 0, 1, "admin"));
        assertEquals(4, context.getSharedPreferences("mypref", 0).getInt("SETTING_LOCATION_MEMBER_STATUS", 0));
        assertTrue(Host.startedServices(context).contains("MyLocationService"));

        receive(context, push(Common.MSG_NOTICE, "Notice text", 0, 7, 1, "admin"));
        receive(context, push(Common.MSG_GROUP, "Hello from Lee", 0, 7, 555, "Lee"));
        receive(context, push(Common.MSG_GROUP, "My own line", 0, 7, usn, "Me"));
        receive(context, push(Common.MSG_UPDATE_PROFILE, "|[EXEC_APP_FUNC_GROUP_CONFIRM]|", 0, 7, 555, "Lee"));
        receive(context, push(Common.MSG_UPDATE_PROFILE, "|[EXEC_APP_FUNC_GROUP_OUT]|", 0, 7, 555, "Lee"));

        // All eight messages are rebroadcast, including the three settings ones, so the notice
        // sits at index 3 and the first group message at index 4.
        assertEquals(8, heard.size());
        assertEquals(Common.MSG_NOTICE, heard.get(3).MessageType);
        assertEquals("Notice text", heard.get(3).Message);
        assertEquals("Lee", heard.get(4).Name);
        assertEquals(7, full.get(4).GroupSn);
        assertEquals(CommonUtil.parseDate("2026-12-01 10:20:30"), heard.get(4).RegDate);

        MemberInfo lee = new MemberInfo();
        lee.Usn = 555;
        lee.Name = "Lee";
        ArrayList<MemberInfo> family = new ArrayList<MemberInfo>();
        family.add(lee);
        // Only the five group-7 messages became chat rows. The family list supplies the sender's
        // name, rows from another member get the left background and the logged-in member's own
        // row gets the right one. The two profile-update messages become join and leave rows.
        List<Chatting> chat = CatchLocAPI.getChattingData(context, 0, 7, usn, 0, family, 50, "");
        assertEquals(5, chat.size());
        assertEquals("Notice text", chat.get(0).Message);
        assertEquals("Lee", chat.get(1).Name);
        assertEquals(Common.COLOR_CHAT_BG_LEFT, chat.get(1).BgColor);
        assertEquals(Common.COLOR_CHAT_BG_RIGHT, chat.get(2).BgColor);
        assertEquals("Lee님이 입장", chat.get(3).Message);
        assertEquals("Lee님이 퇴장", chat.get(4).Message);
        // Filtering by message type returns only the notice, the text filter matches only the
        // member's own line, and a limit of 2 caps the result at two rows.
        assertEquals(1, CatchLocAPI.getChattingData(context, Common.MSG_NOTICE, 7, usn, 0, family, 50, "").size());
        assertEquals(1, CatchLocAPI.getChattingData(context, 0, 7, usn, 0, family, 50, "own").size());
        assertEquals(2, CatchLocAPI.getChattingData(context, 0, 7, usn, 0, family, 2, "").size());
    }

    @Test
    public void restartRequestEchoesAndWakesTheSdk() throws Exception {
        Context context = Host.app();
        Host.login(context);
        receive(context, push(Common.MSG_RESTART_SERVICE, "", 0, 0, 1, "admin"));

        // A restart request starts CatchLocActivity with the TYPE extra WAKEUP_OFF.
        Intent wake = Shadows.shadowOf((Application) context).getNextStartedActivity();
        assertEquals(CatchLocActivity.class.getName(), wake.getComponent().getClassName());
        assertEquals("WAKEUP_OFF", wake.getStringExtra("TYPE"));
        // A second request within 3 s is ignored.
        receive(context, push(Common.MSG_RESTART_SERVICE, "", 0, 0, 1, "admin"));
        assertEquals(null, Shadows.shadowOf((Application) context).getNextStartedActivity());
    }

    @Test
    public void groupMessagesAreStoredByTheServer() throws Exception {
        Context context = Host.app();
        Host.login(context);
        CatchLocMessageInfo notice = new CatchLocMessageInfo();
        notice.Message = "SOS";
        // The message goes out with no type set, and sendMessageGroup fills in 18002 on the same
        // object, where the check below sees it.
        CatchLocResult sent = CatchlocLibs.sendMessageGroup(context, notice);
        assertTrue(sent.IsOk);
        assertEquals(18002, notice.MessageType);
        assertTrue(CatchLocAPI.sendMessageGroup(context, notice).IsOk);

        // A group must exist before a text can go to it. Its GroupSn comes from the member's first
        // family group, and the server numbers stored messages from 1.
        assertTrue(CatchlocLibs.setCreateGroup(context, "W", "Chat", 0, 5, 0, 0, 0).IsOk);
        int groupSn = CatchLocAPI.getMyFamilyGroup(context, true).get(0).GroupSn;
        MessageInfo text = new MessageInfo();
        text.GroupSn = groupSn;
        text.Message = "hello";
        CatchLocResult textResult = CatchLocAPI.sendMessageGroup(context, text);
        assertTrue(textResult.IsOk);
        assertEquals("Message 1 stored.", textResult.Message);

        File image = File.createTempFile("chat", ".jpg");
        Files.write(image.toPath(), new byte[] {1, 2, 3, 4});
        MessageInfo withImage = new MessageInfo();
        withImage.GroupSn = groupSn;
        withImage.Message = "look";
        // The image overload uploads the attachment, which can then be read back from
        // ATTACH_SERVER_ADDR under the group number and file name; all four written bytes come
        // back.
        CatchLocResult imageResult = CatchLocAPI.sendMessageGroup(context, image, image, withImage);
        assertEquals("Message 2 stored.", imageResult.Message);
        try (InputStream in = new URL(Common.ATTACH_SERVER_ADDR + "/attach/" + groupSn + "/" + image.getName()).openStream()) {
            assertEquals(4, in.readAllBytes().length);
        }

        // Not a member of that group: refused.
        text.GroupSn = groupSn + 100;
        assertFalse(CatchLocAPI.sendMessageGroup(context, text).IsOk);

        // The previous date is a plain stored value and reads back exactly as it was set.
        CatchLocAPI.setPrevDate(context, 1234L);
        assertEquals(1234L, CatchLocAPI.getPrevDate(context));
    }
}
