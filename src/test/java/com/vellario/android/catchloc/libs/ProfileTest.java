/*
 * Checks that member profile changes round-trip through the server: the name, a profile image
 * uploaded and downloaded again, join details, the user hash key and withdrawal. The public
 * CatchLocAPI setters stay refused while the licence carries no partner number. The tests
 * therefore call ApiComm directly with 0 for that number, then read the results back through the
 * public getters.
 */
package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Member profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Test
    public void nameAndProfileImageGoThroughTheServer() throws Exception {
        Context context = Host.app();
        final int usn = Host.login(context);
        // The public calls stay behind the licence's partner number; behind it, the ApiComm calls.
        assertFalse(CatchLocAPI.setMemberName(context, "Kim").IsOk);
        assertTrue(ApiComm.setMemberName(context, 0, usn, "Kim").IsOk);
        // getMyInfo with false returns the cached member, which still lacks the new name. With
        // true it refetches from the server and also updates the value that getMemberName returns
        // afterwards.
        assertNotEquals("Kim", CatchLocAPI.getMyInfo(context, false).Name);
        assertEquals("Kim", CatchLocAPI.getMyInfo(context, true).Name);
        assertEquals("Kim", CatchLocAPI.getMemberInfo(context, usn).Name);
        assertEquals("Kim", CatchlocLibs.getMemberName(context));

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File image = File.createTempFile("face", ".png");
        Files.write(image.toPath(), png);
        // The same file is sent for both image arguments. The image name, a path built from the
        // usn and a local marker path then come back in the member info.
        assertTrue(ApiComm.setProfileUpdate(context, 0, usn, "Kim", true, image, image, null, null).IsOk);
        final MemberInfo me = CatchLocAPI.getMyInfo(context, true);
        assertEquals(image.getName(), me.ImgName);
        assertEquals("profile/" + usn, me.Path);
        final File local = new File(me.ImgMarker);
        // The marker file is downloaded in the background, so the test waits until its length
        // matches the seven bytes sent before comparing contents.
        Host.await(() -> local.length() == png.length);
        assertArrayEquals(png, Files.readAllBytes(local.toPath()));
        assertEquals(me.ImgMarker, CatchLocAPI.getImageDownloadPath(context, me.ImgName, me.Path));
    }

    @Test
    public void joinHashAndWithdraw() {
        Context context = Host.app();
        int usn = Host.login(context);
        assertTrue(ApiComm.setJoinProcess(context, 0, "KAKAO", "kim@example", "Kim", "REG-1", "").IsOk);
        MemberInfo me = CatchLocAPI.getMyInfo(context, true);
        assertEquals("kim@example", me.UserID);
        assertEquals("REG-1", me.RegId);

        // The key is 40 characters long and is the same on repeated calls for the logged-in usn,
        // while any other usn gets an empty string.
        String hash = CatchLocAPI.getUserHashKey(context, usn + "");
        assertEquals(40, hash.length());
        assertEquals(hash, CatchLocAPI.getUserHashKey(context, usn + ""));
        assertEquals("", CatchLocAPI.getUserHashKey(context, (usn + 1) + ""));

        // A position is stored first so the check after withdrawal can show that the member's
        // local rows are removed. A second withdrawal fails because the local usn is then -1.
        MyLocationService.setMyLocation(context, Host.fix(37.5, 127.0, 10), false);
        assertTrue(CatchlocLibs.setWithdrawClientMember(context).IsOk);
        assertEquals(0, CatchLocAPI.getMemberInfo(context, usn).Usn);
        assertTrue(Host.rows(context, usn).isEmpty());
        assertEquals(-1, Auth.getUsnLocal(context));
        assertFalse(CatchlocLibs.setWithdrawClientMember(context).IsOk);
    }
}
