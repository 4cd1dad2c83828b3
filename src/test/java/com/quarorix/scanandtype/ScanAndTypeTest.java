/*
 * End-to-end checks of the scan path: a tap on the floating button starts QUARORIXScanner, preview
 * frames are fed in, and the text lands in the focused field of another activity, followed by the
 * Tab and Enter steps. setUp builds that front activity with two fields and gives the
 * accessibility service its window as the active root. tapFloatingButton drives the main screen
 * with an interval of 50 ms, so Tab is expected at 50 ms and Enter at 100 ms after the text.
 * frame() builds an NV21 frame with a QR code drawn into the luminance plane.
 */
package com.quarorix.scanandtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanAndTypeTest {

	/**
	 * Frames must match the preview size the scanner reads from the camera parameters, because
	 * onPreviewFrame sizes the luminance source from it.
	 */
	private static final int WIDTH = 640;
	private static final int HEIGHT = 480;

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MyAccessibilityService> accessibility;
	private EditText first;
	private EditText second;
	/**
	 * Counts editor actions on the second field; it stands for Enter reaching that field.
	 */
	private int enterPresses;

	/** Another app in front: two fields, the first focused, its window live for the accessibility service. */
	@Before
	public void setUp() throws Exception {
		// Lists the service as enabled so the app finds it on.
		UtilitiesTest.enableAccessibilityService(app, app.getPackageName());
		// Lets startScan open the camera.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		Activity front = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout fields = new LinearLayout(front);
		fields.setOrientation(LinearLayout.VERTICAL);
		first = new EditText(front);
		second = new EditText(front);
		// The pre-increment makes the result always true, so each action is counted and reported
		// as handled.
		second.setOnEditorActionListener((v, actionId, event) -> ++enterPresses > 0);
		fields.addView(first);
		fields.addView(second);
		front.setContentView(fields);
		// The first field holds input focus, so findFocusedField returns it.
		first.requestFocus();
		View decor = front.getWindow().getDecorView();
		decor.getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
		AccessibilityNodeInfo root = decor.createAccessibilityNodeInfo();
		// Lets searches and actions on this node reach the live views in this process, so
		// focusSearch and performAction change the real EditTexts.
		root.setQueryFromAppProcessEnabled(decor, true);
		// create() runs onCreate, which sets the static instance typeText needs.
		accessibility = Robolectric.buildService(MyAccessibilityService.class).create();
		shadowOf(accessibility.get()).setRootInActiveWindow(root);
	}

	@After
	public void tearDown() {
		// Clears the static instance and any pending posted steps so they do not leak into the
		// next test.
		accessibility.destroy();
	}

	/** A camera preview frame (NV21) holding a QR code of the text, or a blank one for null. */
	private static byte[] frame(String text) throws Exception {
		// NV21 is a full-size luminance plane plus half as many chroma bytes: 640×480 = 307200,
		// plus 153600, gives 460800.
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		// Only the luminance plane is made white; the chroma bytes stay 0 because the decoder
		// reads luminance only.
		Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 255);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					// Offsets 170 and 90 center the 300-pixel code: (640 − 300) / 2 = 170 and (480
					// − 300) / 2 = 90; dark modules are 0.
					frame[(y + 90) * WIDTH + x + 170] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return frame;
	}

	/**
	 * Starts the floating button from the main screen with the boxes ticked as given, taps it, and returns
	 * the scanner as Android would create it for the intent that the tap sent.
	 */
	private QUARORIXScanner tapFloatingButton(boolean tab, boolean enter) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.interval_time_edit)).setText("50");
		((CheckBox) main.findViewById(R.id.checkBox_sendTAB)).setChecked(tab);
		((CheckBox) main.findViewById(R.id.checkBox_sendEnter)).setChecked(enter);
		main.findViewById(R.id.enable_single_mode_button).performClick();
		List<View> windows = ActivitiesTest.windows(app);
		// Taps the newest window, which is the floating button.
		windows.get(windows.size() - 1).performClick();
		List<Intent> started = shadowOf(app).getAllStartedServices();
		Intent scan = started.get(started.size() - 1);
		// The scanner is built with the tap's intent, so onStartCommand sees ACTION_SCAN and opens
		// the camera.
		QUARORIXScanner scanner = Robolectric.buildService(QUARORIXScanner.class, scan).create().startCommand(0, 1).get();
		// Stops the button before any frame arrives; the tests still expect Tab and Enter
		// afterwards, so the settings made at the start click stay in effect.
		main.findViewById(R.id.enable_single_mode_button).performClick();
		return scanner;
	}

	@Test
	public void scannedCodeIsTypedThenTabAndEnter() throws Exception {
		QUARORIXScanner scanner = tapFloatingButton(true, true);

		// A blank frame decodes to nothing, so the camera must stay open.
		shadowOf(scanner.camera).invokePreviewCallback(frame(null));
		assertNotNull(scanner.camera);
		// Decoding releases the camera and types right away, before the looper runs.
		shadowOf(scanner.camera).invokePreviewCallback(frame("4006381333931"));
		assertNull(scanner.camera);
		assertEquals("4006381333931", first.getText().toString());
		assertTrue(first.isFocused());

		// At 50 ms the Tab step moves focus to the second field; Enter, scheduled at 100 ms, has
		// not run yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(second.isFocused());
		assertEquals(0, enterPresses);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(1, enterPresses);
	}

	@Test
	public void withoutTabAndEnterOnlyTypes() throws Exception {
		QUARORIXScanner scanner = tapFloatingButton(false, false);
		shadowOf(scanner.camera).invokePreviewCallback(frame("no keys"));
		// 200 ms is well past both step times, yet with both boxes off nothing was posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("no keys", first.getText().toString());
		assertTrue(first.isFocused());
		assertEquals(0, enterPresses);
	}

	@Test
	public void cameraThatCannotOpenGivesToastAndTypesNothing() {
		// Denied permission leaves the camera closed, so startScan only shows the toast.
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		QUARORIXScanner scanner = tapFloatingButton(true, true);
		assertNull(scanner.camera);
		assertEquals(app.getString(R.string.camera_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals("", first.getText().toString());
	}

	@Test
	public void noFocusedFieldOrNoServiceTypesNothing() {
		// A null root makes findFocusedField return null; the destroy below then clears the
		// instance, so both calls return early.
		shadowOf(accessibility.get()).setRootInActiveWindow(null);
		MyAccessibilityService.typeText("lost");
		accessibility.destroy();
		MyAccessibilityService.typeText("lost");
		assertEquals("", first.getText().toString());
	}
}
