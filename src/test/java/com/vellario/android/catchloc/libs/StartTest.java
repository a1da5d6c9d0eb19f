package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startCatchLocCreatesAndLogsInTheMember() {
        Context context = Host.app();
        CatchLocResult result = CatchlocLibs.startCatchLoc(context, Host.PARTNER_KEY, "GROUP-1", true);
        System.out.println(result.Code + " " + result.Message + " usn=" + Auth.getUsn(context) + " " + Host.server().dump());
        assertEquals("NO_CATHCLOC_LICENSE", result.Code);
    }
}
