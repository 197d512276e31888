/*
 * Robolectric tests for check-in by QR code from the personal tab. The first test drives the whole
 * path: tapping scan starts the capture activity, a synthetic preview frame encoding the school's
 * code is fed to the camera until that activity finishes, and its result is handed back to home,
 * which must send one check-in carrying the key. The second test skips the camera and hands home
 * scan results directly, checking that a URL is refused with a toast and that JSON of another type
 * is not sent. Both tests find their check-in by a key made unique with System.nanoTime.
 */
package com.android.hcbb.forstudent.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;
import com.android.hcbb.forstudent.ui.activities.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class HomeMyFragmentTest extends AppTestSupport {

    @Test
    public void scanningTheSchoolsCodeChecksInWithItsKey() throws Exception {
        HomeActivity home = openMyTab();
        String key = "door-" + System.nanoTime();
        String code = "{\"type\":\"tkdSys\",\"key\":\"" + key + "\"}";
        Intent scan = tapScan(home);
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        SurfaceView surface = (SurfaceView) capture.findViewById(R.id.id_sv_activity_mipca_capture);
        // Calling surfaceCreated on every callback registered on the fake holder plays the part of
        // the surface appearing, and must happen before the private mCamera field is read below.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(surface.getHolder()));
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        byte[] frame = frame(camera.getParameters().getPreviewSize(), code);
        // Frames are fed repeatedly until the capture activity finishes with its result.
        idleUntil("scan result", () -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return capture.isFinishing();
        });
        // The capture result is delivered against the scan intent so home takes it as the answer
        // to its own request.
        shadowOf(home).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idleUntil("check-in on the server", () -> checkIns(key) == 1);
    }

    @Test
    public void otherCodesAreRefusedAndNotSent() {
        HomeActivity home = openMyTab();
        int before = SchoolServer.get().list("attendance").size();
        // A plain URL is not the school's JSON and must produce the refusal toast.
        shadowOf(home).receiveResult(tapScan(home), Activity.RESULT_OK, new Intent().putExtra("result", "http://x.example/"));
        waitForToast("抱歉，请扫描指定的二维码");
        // JSON of another type is dropped; only the school's code is sent
        String key = "door-" + System.nanoTime();
        String code = "{\"type\":\"tkdSys\",\"key\":\"" + key + "\"}";
        for (String scanned : new String[]{"{\"type\":\"other\",\"key\":\"x\"}", code}) {
            shadowOf(home).receiveResult(tapScan(home), Activity.RESULT_OK, new Intent().putExtra("result", scanned));
        }
        idleUntil("check-in on the server", () -> checkIns(key) == 1);
        // The total rises by exactly one, so the other-type code sent before the valid one added
        // nothing.
        assertEquals(before + 1, SchoolServer.get().list("attendance").size());
    }

    /**
     * Returns the intent the scan button started so a result can be delivered against it.
     */
    private static Intent tapScan(HomeActivity home) {
        home.findViewById(R.id.id_bt_fragment_index_me_scan).performClick();
        return nextStarted(home, MipcaActivityCapture.class);
    }

    /** An NV21 preview frame showing the text as a black-on-white QR code. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // The QR code is drawn as a square as wide as the shorter side, in the frame's top left
        // corner.
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luma plane followed by chroma at half size, hence width times
        // height times 3/2 bytes; a 640 by 480 preview gives 460800 bytes, rows 0 to 479 being
        // luma.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            int x = i % size.width, y = i / size.width;
            // Bytes past the luma plane get 128, neutral chroma; luma inside the square is 0 where
            // the code has a module and 255 elsewhere, as is all luma outside the square.
            frame[i] = (byte) (y >= size.height ? 128 : x < side && y < side && code.get(x, y) ? 0 : 255);
        }
        return frame;
    }

    private static long checkIns(String key) {
        // Records without a key field are skipped first because get would return null for them and
        // getAsString would throw.
        return SchoolServer.get().list("attendance").stream().filter(a -> a.has("key"))
                .filter(a -> key.equals(a.get("key").getAsString()) && a.get("uName").getAsString().equals("zhangwei")).count();
    }
}
