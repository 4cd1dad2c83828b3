/*
 * Tests StopConditionPanel and TimeUnitSpinner inside a blank AppCompatActivity. The radios are
 * indexed 0, 1 and 2, matching getStopConditionChecked, which returns -1 before any choice.
 * enterTimeInDialog goes through the time dialog the way a user would. The tests cover recording
 * the choice, the time and the cycles, presetting all three, and lock, after which neither a radio
 * click nor the time text changes anything.
 */
package com.quarorix.scanandtype;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private AppCompatActivity screen;
	private StopConditionPanel panel;
	private RadioButton[] radios;

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// Built with null attributes, as code would create it.
		panel = new StopConditionPanel(screen, null);
		screen.setContentView(panel);
		radios = new RadioButton[]{panel.findViewById(R.id.run_indefinitely_radio),
				panel.findViewById(R.id.time_radio), panel.findViewById(R.id.cycle_radio)};
	}

	private void enterTimeInDialog(String time) {
		panel.findViewById(R.id.time_count_text).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's custom frame holds the view given to it; its first child is the time
		// EditText.
		ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
		((EditText) custom.getChildAt(0)).setText(time);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the OK click's posted work so the panel has stored the time before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recordsTheChoiceTheTimeAndTheCycles() {
		assertEquals(-1, panel.getStopConditionChecked());
		radios[1].performClick();
		assertEquals(1, panel.getStopConditionChecked());
		radios[2].performClick();
		assertEquals(2, panel.getStopConditionChecked());
		// The radios are exclusive: choosing cycles unchecks time.
		assertFalse(radios[1].isChecked());

		enterTimeInDialog("45");
		assertEquals(45, panel.getTimeCountValue());
		assertEquals("45", ((TextView) panel.findViewById(R.id.time_count_text)).getText().toString());

		EditText cycles = panel.findViewById(R.id.number_of_cycles_edit);
		cycles.setText("7");
		assertEquals(7, panel.getNumberOfCycles());
		cycles.setText("");
		// An empty entry, and 0 as well, are read as 1 cycle.
		assertEquals(1, panel.getNumberOfCycles());
		cycles.setText("0");
		assertEquals(1, panel.getNumberOfCycles());
	}

	@Test
	public void presetShowsAllAndLockRefusesChanges() {
		// Arguments in order: choice index, time value, number of cycles.
		panel.setStopCondition(0, 30, 5);
		assertEquals(0, panel.getStopConditionChecked());
		assertEquals("30", ((TextView) panel.findViewById(R.id.time_count_text)).getText().toString());
		assertEquals(5, panel.getNumberOfCycles());

		panel.lock();
		radios[2].performClick();
		assertEquals(0, panel.getStopConditionChecked());
		assertTrue(radios[0].isChecked());
		assertFalse(radios[2].isChecked());
		// Clears earlier dialogs, so a null latest dialog proves the locked time text opened none.
		ShadowDialog.reset();
		panel.findViewById(R.id.time_count_text).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(30, panel.getTimeCountValue());
	}

	@Test
	public void timeUnitSpinnerListsTheTimeUnits() {
		SpinnerAdapter units = new TimeUnitSpinner(screen, null).getAdapter();
		String[] shown = new String[units.getCount()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = units.getItem(i).toString();
		}
		// The adapter lists the time-unit string array in the same order.
		assertArrayEquals(screen.getResources().getStringArray(R.array.time_unit_list), shown);
	}
}
