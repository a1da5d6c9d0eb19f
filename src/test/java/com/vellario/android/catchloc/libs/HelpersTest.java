/*
 * Checks the SDK's stand-alone helpers: reverse geocoding, map markers and bitmaps, scaled map
 * positions, download paths, app and firmware info, reports, notification preferences and string
 * encryption. One test runs a throwaway local HTTP peer that cuts a chunked reply short, to show
 * that a download which breaks off never ends up at the image's final path. The other tests call
 * straight into `CatchlocLibs` and `CatchLocAPI` on a fresh host, and each test stands on its own.
 */
package com.vellario.android.catchloc.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/** Geocoding and map helpers, app and device info, encryption. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void geocodingAndMapHelpers() throws Exception {
        Context context = Host.app();
        // The StubServer answers these coordinates with fixed addresses, and the helper returns
        // them unchanged.
        assertEquals("Seoul City Hall, Jung-gu, Seoul", CatchlocLibs.getGeoCodeAddress(context, 37.566, 126.979));
        assertEquals("Busan City Hall, Yeonje-gu, Busan", CatchlocLibs.getGeoCodeAddress(context, 35.17, 129.07));

        Bitmap square = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        File file = File.createTempFile("marker", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A marker read from an image file keeps the bitmap at its 20-pixel size; an empty path
        // gives a descriptor with no bitmap.
        BitmapDescriptor fromFile = CatchlocLibs.getMemberMarker(context, file.getPath());
        assertNotNull(fromFile.getBitmap());
        assertEquals(20, fromFile.getBitmap().getWidth());
        assertNull(CatchlocLibs.getMemberMarker(context, "").getBitmap());

        Bitmap rounded = CatchLocAPI.getRoundedCornerBitmap(square, 10);
        assertEquals(20, rounded.getHeight());

        ArrayList<LatLng> points = new ArrayList<LatLng>();
        points.add(new LatLng(37.0, 127.0));
        // With a single point, the scaled position is the midpoint between that point and the
        // target: (37, 127) and (37.002, 127.002) give 37.001.
        CatchLocScaledLocation near = CatchLocAPI.getScaledLocation(points, new LatLng(37.002, 127.002));
        // The far target (35, 129) gives the midpoint (36, 128) and a smaller scale than the near
        // one, because the span to show is wider.
        CatchLocScaledLocation far = CatchLocAPI.getScaledLocation(points, new LatLng(35.0, 129.0));
        assertEquals(37.001, near.Latitude, 1e-9);
        assertEquals(36.0, far.Latitude, 1e-9);
        assertEquals(128.0, far.Longitude, 1e-9);
        assertTrue(near.Scale > far.Scale);

        String path = CatchLocAPI.getImageDownloadPath(context, "face.png", "profile/1");
        assertTrue(path.endsWith("/catchloc/face.png"));
        // An empty file name gives an empty path, not a directory.
        assertEquals("", CatchLocAPI.getImageDownloadPath(context, "", "profile/1"));
    }

    @Test
    public void anInterruptedImageDownloadIsNotKeptAsTheImage() throws Exception {
        Context context = Host.app();
        // Port 0 lets the system choose a free port, which is then built into the URL.
        try (final ServerSocket peer = new ServerSocket(0)) {
            Thread dropping = new Thread(() -> {
                try (Socket client = peer.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads the request headers up to the blank line that ends them before
                    // answering.
                    while (!request.readLine().isEmpty()) { }
                    // Ten bytes of the body, then the connection drops.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes("UTF-8"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            dropping.start();
            String url = "http://127.0.0.1:" + peer.getLocalPort() + "/face.png";
            // Creating the `ImageDownloader` starts the download; `image` is the final path the
            // downloader uses for this URL, and `part` is its ".part" sibling.
            final File image = new File(new ImageDownloader(context, url).convertUrlToFileName(url));
            final File part = new File(image.getPath() + ".part");
            dropping.join();
            // Waits until the download has touched the disk under either name, then gives it a
            // further 200 ms to settle.
            Host.await(() -> image.exists() || part.exists());
            Thread.sleep(200);
            // After a body that broke off after 10 bytes, nothing exists under the final image
            // name.
            assertFalse(image.exists());
        }
    }

    @Test
    public void appFirmwareReportAndPreferences() {
        Context context = Host.app();
        int usn = Host.login(context);
        assertEquals("DEFAULT", CatchLocAPI.getAppInfo(context));
        assertEquals(101, CatchLocAPI.getAppInfo(context, "ANDROID").LastVersionCode);

        assertEquals("1.0.0", CatchLocAPI.getFirmwareInfo(context, "CXB").Version);
        assertTrue(CatchLocAPI.setFirmwareVersionInfo(context, 7, "CXB", "1.2.3").IsOk);
        // A lower version reported later (1.1.9 after 1.2.3) does not replace the higher one.
        CatchLocAPI.setFirmwareVersionInfo(context, 8, "CXB", "1.1.9");
        FirmwareInfo firmware = CatchLocAPI.getFirmwareInfo(context, "CXB");
        assertEquals("1.2.3", firmware.Version);
        // Each part of the version counts in base 255: 1*255*255 + 2*255 + 3 = 65538.
        assertEquals(255 * 255 + 2 * 255 + 3, firmware.VersionCode);
        assertTrue(firmware.FirmwareUrl.endsWith("/firmware/CXB/1.2.3.zip"));

        ApiResult report = CatchLocAPI.setReportServer(context, usn, "Kim", "It works");
        assertTrue(report.IsOk);
        // The report number in the message counts reports on the freshly reset server, so this
        // first one is 1.
        assertEquals("Report 1 received.", report.Message);

        // Notifications start enabled; each of the three switches is then set and read back on its
        // own.
        assertTrue(CatchLocAPI.getNotificationEnable(context));
        CatchLocAPI.setNotificationEnable(context, false);
        CatchLocAPI.setNotificationVibrateEnable(context, false);
        CatchLocAPI.setNotificationSoundEnable(context, true);
        assertEquals(false, CatchLocAPI.getNotificationEnable(context));
        assertEquals(false, CatchLocAPI.getNotificationVibrateEnable(context));
        assertEquals(true, CatchLocAPI.getNotificationSoundEnable(context));
    }

    @Test
    public void encryptionRoundTrip() {
        Context context = Host.app();
        String secret = CatchLocAPI.getEncrypt(context, "37.5/127.0/share");
        assertNotEquals("37.5/127.0/share", secret);
        // The ciphertext is upper-case hex, which is what `getDncrypt` expects as input.
        assertTrue(secret.matches("[0-9A-F]+"));
        assertEquals("37.5/127.0/share", CatchLocAPI.getDncrypt(context, secret));
        // Input that is not hex decrypts to an empty string instead of throwing.
        assertEquals("", CatchLocAPI.getDncrypt(context, "not hex"));
        assertEquals("", CatchLocAPI.getDncrypt(context, CatchlocLibs.setCrypto(context, new GroupInfo(), new MemberInfo())));
    }
}
