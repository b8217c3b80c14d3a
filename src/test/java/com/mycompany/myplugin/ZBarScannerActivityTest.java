/*
 * Checks the barcode scanner activity on synthetic camera frames, and the test activity that
 * starts a scan and broadcasts the outcome. A QR code is drawn into a white preview frame and fed
 * through the camera's preview callback. The scanner must then finish with the decoded text and
 * type code, and release the camera when paused. The test activity is given a success result and a
 * cancel result, and each must become a broadcast.
 */
package com.mycompany.myplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ZBarScannerActivityTest {

	// an NV21 preview frame: white, with the code drawn in its luminance plane
	private static byte[] frame(Camera.Size size, BitMatrix code) {
		// NV21 holds a full luminance plane followed by half as many chroma bytes. A 640 by 480
		// preview therefore needs 460800 bytes, of which the first 307200 are luminance.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// A null code skips the loop and leaves a blank frame. Pixel (x, y) of the code sits at y
		// times width plus x, in the frame's top-left corner.
		for (int y = 0; code != null && y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					frame[y * size.width + x] = 0;
				}
			}
		}
		return frame;
	}

	@Test
	public void aFrameWithABarcodeReturnsItsTextAndZBarType() throws Exception {
		ActivityController<ZBarScannerActivity> controller = Robolectric.buildActivity(ZBarScannerActivity.class).setup();
		ZBarScannerActivity scanner = controller.get();
		Camera camera = scanner.mCamera;
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A blank frame must not end the scan.
		shadowOf(camera).invokePreviewCallback(frame(size, null));
		assertFalse(scanner.isFinishing());

		// Using the shorter side keeps the square code inside the frame in both directions.
		int side = Math.min(size.width, size.height);
		shadowOf(camera).invokePreviewCallback(frame(size,
				new QRCodeWriter().encode("RX-1234567", BarcodeFormat.QR_CODE, side, side)));
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		Intent result = shadowOf(scanner).getResultIntent();
		assertEquals("RX-1234567", result.getStringExtra(ZBarConstants.SCAN_RESULT));
		assertEquals(64, result.getIntExtra(ZBarConstants.SCAN_RESULT_TYPE, 0));

		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void testActivityBroadcastsTheScanOrNone() {
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		Intent scan = shadowOf(test).getNextStartedActivityForResult().intent;
		assertEquals(ZBarScannerActivity.class.getName(), scan.getComponent().getClassName());
		// A result with type code 13 must come out in the broadcast as the name ean13, and a
		// cancel with no data is broadcast as none.
		shadowOf(test).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra(ZBarConstants.SCAN_RESULT, "0123456789012").putExtra(ZBarConstants.SCAN_RESULT_TYPE, 13));
		TestActivity cancelled = Robolectric.buildActivity(TestActivity.class).setup().get();
		shadowOf(cancelled).receiveResult(scan, Activity.RESULT_CANCELED, null);

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(TestActivity.BROADCAST_BARCODE, sent.get(0).getAction());
		assertEquals("0123456789012", sent.get(0).getStringExtra(TestActivity.SCAN_RESULT));
		assertEquals("ean13", sent.get(0).getStringExtra(TestActivity.SCAN_RESULT_TYPE));
		assertEquals("none", sent.get(1).getStringExtra(TestActivity.SCAN_RESULT));
		assertTrue(test.isFinishing());
	}
}
