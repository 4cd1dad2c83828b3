/*
 * Tests the helper classes through their public methods. MotionEventObject must keep x, y, press
 * time and action through a bundle, a parcel, a clone, JSON and a MotionEvent. LaunchUtils is
 * checked against a context that refuses every start. Utils must find only this package's
 * accessibility service and add it to the secure settings without dropping existing entries.
 * enableAccessibilityService also serves the other test classes, and each call replaces the list
 * of enabled services with its single entry.
 */
package com.quarorix.scanandtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;

/** MotionEventObject, LaunchUtils and Utils. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Lets the accessibility manager list MyAccessibilityService of that package as enabled, as the settings would. */
	static void enableAccessibilityService(Context context, String packageName) throws Exception {
		// The service info takes its package and class from this ResolveInfo, which is how Utils
		// can tell this app's service from another package's.
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.serviceInfo = new ServiceInfo();
		resolveInfo.serviceInfo.packageName = packageName;
		resolveInfo.serviceInfo.name = MyAccessibilityService.class.getName();
		AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		shadowOf(manager).setEnabledAccessibilityServiceList(
				Collections.singletonList(new AccessibilityServiceInfo(resolveInfo, context)));
	}

	private static void assertTouch(MotionEventObject touch, float x, float y, long pressTime, int action) {
		// A delta of 0 demands exact float equality.
		assertEquals(x, touch.getX(), 0f);
		assertEquals(y, touch.getY(), 0f);
		assertEquals(pressTime, touch.getPressTime());
		assertEquals(action, touch.getAction());
	}

	@Test
	public void motionEventObjectCarriesTouchThroughBundleParcelAndClone() {
		MotionEventObject touch = new MotionEventObject(12.5f, 40f, 777L, MotionEvent.ACTION_UP);
		assertTouch(MotionEventObject.fromBundle(touch.asBundle()), 12.5f, 40f, 777L, MotionEvent.ACTION_UP);
		Parcel parcel = Parcel.obtain();
		touch.writeToParcel(parcel, 0);
		// The parcel must be rewound to the start before it is read back.
		parcel.setDataPosition(0);
		assertTouch(MotionEventObject.CREATOR.createFromParcel(parcel), 12.5f, 40f, 777L, MotionEvent.ACTION_UP);
		MotionEventObject copy = touch.clone();
		assertNotSame(touch, copy);
		assertTouch(copy, 12.5f, 40f, 777L, MotionEvent.ACTION_UP);
		Bundle extras = new Bundle();
		extras.putParcelable("touch", new MotionEventObject(1f, 3f, 5L, MotionEvent.ACTION_UP));
		// The object carries no file descriptors, so it can travel in intent extras.
		assertFalse(extras.hasFileDescriptors());
	}

	@Test
	public void motionEventObjectReadsJsonWithDefaultsAndMakesMotionEvent() throws Exception {
		JSONObject json = new JSONObject().put("x", 3.0).put("y", 4.0).put("action", 1).put("pressed_time", 99L);
		assertTouch(new MotionEventObject(json), 3f, 4f, 99L, 1);
		MotionEventObject empty = new MotionEventObject(new JSONObject());
		// Missing JSON keys fall back to -1.
		assertEquals(-1f, empty.getX(), 0f);
		assertEquals(-1, empty.getAction());

		MotionEvent event = new MotionEventObject(5f, 6f, 1L, MotionEvent.ACTION_DOWN).toMotionEvent();
		assertEquals(5f, event.getX(), 0f);
		MotionEventObject back = new MotionEventObject(event);
		assertEquals(6f, back.getY(), 0f);
		assertEquals(MotionEvent.ACTION_DOWN, back.getAction());
	}

	@Test
	public void launchUtilsStartsAndReportsRefusalWithoutThrowing() {
		// A context whose startService throws IllegalStateException and whose startActivity throws
		// SecurityException; all other calls pass through to app.
		ContextWrapper refusing = new ContextWrapper(app) {
			@Override
			public ComponentName startService(Intent service) {
				throw new IllegalStateException("Not allowed to start service");
			}

			@Override
			public void startActivity(Intent intent) {
				throw new SecurityException("refused");
			}
		};
		assertTrue(LaunchUtils.launchService(app, QUARORIXScanner.class));
		// A plain start that succeeds leaves the intent unmarked for foreground.
		assertFalse(LaunchUtils.needForeground(shadowOf(app).getNextStartedService()));
		// Even after the refusal, launchService is expected to return true and a second intent is
		// expected to reach app, since the wrapper overrides only startService and startActivity.
		assertTrue(LaunchUtils.launchService(refusing, QUARORIXScanner.class));
		Intent foreground = shadowOf(app).getNextStartedService();
		assertEquals(QUARORIXScanner.class.getName(), foreground.getComponent().getClassName());
		// The foreground mark must be readable both from the intent and from its extras bundle.
		assertTrue(LaunchUtils.needForeground(foreground) && LaunchUtils.needForeground(foreground.getExtras()));

		assertTrue(LaunchUtils.launchNewActivity(app, MainActivity.class));
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
		assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// A refused activity start is reported as false, not thrown.
		assertFalse(LaunchUtils.launchNewActivity(refusing, MainActivity.class));

		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		assertTrue(LaunchUtils.launchAndBindService(app, new Intent(app, QUARORIXScanner.class), connection));
		assertTrue(LaunchUtils.unbindService(app, connection));
		assertTrue(LaunchUtils.launchBroadcast(app, "com.quarorix.scanandtype.TEST"));
		assertEquals("com.quarorix.scanandtype.TEST", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void utilsSeesOnlyThisAppsServiceAndEnablesIt() throws Exception {
		assertFalse(Utils.isAccessibilityServiceEnabled(app, MyAccessibilityService.class));
		enableAccessibilityService(app, "com.other.app");
		// Another package with the same class name does not count as enabled.
		assertFalse(Utils.isAccessibilityServiceEnabled(app, MyAccessibilityService.class));
		enableAccessibilityService(app, app.getPackageName());
		assertTrue(Utils.isAccessibilityServiceEnabled(app, MyAccessibilityService.class));

		String service = app.getPackageName() + "/" + MyAccessibilityService.class.getName();
		// With nothing enabled before, the setting becomes just this service, and
		// ACCESSIBILITY_ENABLED is set to "1".
		assertTrue(Utils.enableAccessibilityServiceUsingSecureSettings(app, service));
		assertEquals(service, Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
		assertEquals("1", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.other.app/.Reader");
		// An existing entry is kept and this service is appended after a colon, giving
		// "com.other.app/.Reader:" followed by the service name.
		assertTrue(Utils.enableAccessibilityServiceUsingSecureSettings(app, service));
		assertEquals("com.other.app/.Reader:" + service,
				Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));

		// The serial number is expected to come from Build.
		ShadowBuild.setSerial("SN-42");
		assertEquals("SN-42", Utils.getSerialNumber(app));
	}
}
