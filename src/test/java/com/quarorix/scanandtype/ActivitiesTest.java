/*
 * Robolectric tests of the main screen and the accessibility-settings prompt, judged by what they
 * start, show, toast and store. windows() also serves ScanAndTypeTest, which finds the floating
 * button as the last view added. The toggle test checks one start/stop cycle: the button is added
 * and removed, the interval and checkbox settings are copied into MyAccessibilityService and
 * saved, and the inputs are locked while running. The prompt tests cover both cases: the service
 * off, where OK opens the system settings, and the service on, where the activity closes at once.
 */
package com.quarorix.scanandtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	/** The windows shown, the floating button last once it shows. */
	static List<View> windows(Context context) {
		// Runs posted main-thread work first, so any window added by it is already counted.
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow window manager keeps views in the order they were added, so the newest is
		// last.
		return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	@Test
	public void showsSavedIntervalAsksPermissionsAndStartsScanner() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// With fresh preferences the field shows 1000, the same as MyAccessibilityService's
		// default interval.
		assertEquals("1000", ((EditText) activity.findViewById(R.id.interval_time_edit)).getText().toString());
		assertTrue(((ToggleButton) activity.findViewById(R.id.enable_single_mode_button)).isChecked());
		// getNextStartedActivity returns the most recently started first, here the
		// overlay-permission settings screen.
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.CAMERA));
		assertEquals(QUARORIXScanner.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void toggleShowsThenRemovesFloatingButtonWithTheSettings() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText interval = activity.findViewById(R.id.interval_time_edit);
		CheckBox tab = activity.findViewById(R.id.checkBox_sendTAB);
		ToggleButton toggle = activity.findViewById(R.id.enable_single_mode_button);
		// Clears what launch started, so the check below sees only what the toggle starts.
		shadowOf(activity).clearNextStartedActivities();
		interval.setText("0");
		tab.setChecked(true);

		toggle.performClick();
		// The service is not enabled in this test, so the toggle is expected to start the settings
		// prompt through the application context.
		assertEquals(OpenAccessibilitySettingsActivity.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please allow SCANANDTYPE"));
		List<View> windows = windows(activity);
		View button = windows.get(windows.size() - 1);
		assertEquals(activity.getString(R.string.scan), ((Button) button).getText().toString());
		assertTrue(MyAccessibilityService.bOverLayEnable && MyAccessibilityService.bSendTab);
		assertFalse(MyAccessibilityService.bSendEnter);
		// An entry of 0 is expected to become 100, both in the static field and in the saved
		// preference.
		assertEquals(100, MyAccessibilityService.iSleepInterval);
		assertEquals(100, activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("CLICK_INTERVAL", 0));
		// Inputs are locked while the button is shown.
		assertFalse(interval.isEnabled() || tab.isEnabled());
		assertEquals(activity.getString(R.string.stop), toggle.getText().toString());

		toggle.performClick();
		// The second click removes the very view that the first click added.
		assertFalse(windows(activity).contains(button));
		assertFalse(MyAccessibilityService.bOverLayEnable);
		assertTrue(interval.isEnabled() && tab.isEnabled());
		assertEquals(activity.getString(R.string.start), toggle.getText().toString());

		// A non-numeric entry followed by start and stop is expected to leave an interval of 10.
		interval.setText("abc");
		toggle.performClick();
		toggle.performClick();
		assertEquals(10, MyAccessibilityService.iSleepInterval);
	}

	@Test
	public void okOpensAccessibilitySettingsAndCloses() {
		OpenAccessibilitySettingsActivity activity = Robolectric.buildActivity(OpenAccessibilitySettingsActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work before checking what started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closesAtOnceWhenServiceEnabled() throws Exception {
		// With the service listed as enabled before creation, no dialog appears and the activity
		// finishes at once.
		UtilitiesTest.enableAccessibilityService(RuntimeEnvironment.getApplication(), "com.quarorix.scanandtype");
		OpenAccessibilitySettingsActivity activity = Robolectric.buildActivity(OpenAccessibilitySettingsActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(activity.isFinishing());
	}
}
