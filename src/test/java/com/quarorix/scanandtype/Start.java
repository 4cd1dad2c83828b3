/*
 * Prints MainActivity's screen as text: Robolectric creates the activity, and print walks its
 * content view depth first. Each line shows the view's class, its id entry name, any text, any
 * checked state and a disabled mark. Children are indented two spaces per level. The loop then
 * drains the activities started at launch, newest first, and prints the service started.
 */
package com.quarorix.scanandtype;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): Robolectric creates MainActivity as Android would and this prints what its screen shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void mainScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== " + activity.getTitle() + " ==");
		print(activity.findViewById(android.R.id.content), "");
		// Each call removes the activity it returns, so the loop stops at null once all are
		// printed.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
			System.out.println("activity started (latest first): " + started.getAction());
		}
		System.out.println("service started: " + shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			// The entry name is the id without its package and type prefix.
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		if (view instanceof CompoundButton) {
			line += ((CompoundButton) view).isChecked() ? " [checked]" : " [unchecked]";
		}
		System.out.println(line + (view.isEnabled() ? "" : " (disabled)"));
		// Recurses into groups only, so leaf views end the walk.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
