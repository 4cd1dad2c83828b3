/*
 * Compound view for choosing when a run stops: run indefinitely, stop after a time count, or stop
 * after a number of cycles. The three radio buttons work as one exclusive group that
 * onCheckedChanged manages by hand. Tapping the time text opens a number dialog that updates
 * timeCountValue. lock() freezes both interactions, and callers read the result through the
 * getters.
 */
package com.quarorix.scanandtype;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class StopConditionPanel extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	public TextView timeCountText;
	public int timeCountValue;
	private RadioButton[] radioButtons;
	private EditText numberOfCyclesEdit;
	/**
	 * Stays -1 until a radio button is checked; after that it is 0, 1 or 2, matching the order of
	 * radioButtons.
	 */
	private int stopConditionChecked = -1;
	private Context context;

	private boolean locked = false;

	public StopConditionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.panel_stop_condition, this);
		// Index 0 is run indefinitely, 1 is time and 2 is cycles; setStopCondition uses its type
		// argument as this index, so type must be 0 to 2.
		radioButtons = new RadioButton[3];
		radioButtons[0] = findViewById(R.id.run_indefinitely_radio);
		radioButtons[1] = findViewById(R.id.time_radio);
		radioButtons[2] = findViewById(R.id.cycle_radio);
		radioButtons[0].setOnCheckedChangeListener(this);
		radioButtons[1].setOnCheckedChangeListener(this);
		radioButtons[2].setOnCheckedChangeListener(this);
		timeCountText = findViewById(R.id.time_count_text);
		timeCountText.setOnClickListener(this);
		numberOfCyclesEdit = findViewById(R.id.number_of_cycles_edit);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The setChecked(false) calls in the loop below call back into this method with isChecked
		// false and return here, which keeps the recursion from going further.
		if (!isChecked) {
			return;
		}
		if (locked) {
			// When locked, a new check is undone, so the earlier selection and
			// stopConditionChecked stay as they were.
			buttonView.setChecked(false);
			return;
		}
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i] == buttonView) {
				stopConditionChecked = i;
			} else {
				radioButtons[i].setChecked(false);
			}
		}
	}

	class DialogClickListener implements DialogInterface.OnClickListener {
		private final EditText timeEdit;

		DialogClickListener(EditText timeEdit) {
			this.timeEdit = timeEdit;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String time = timeEdit.getText().toString();
			// An empty field leaves timeCountValue and the text unchanged.
			if (!TextUtils.isEmpty(time)) {
				timeCountValue = Integer.parseInt(time);
				timeCountText.setText("" + timeCountValue);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (locked) {
			return;
		}
		EditText timeEdit = new EditText(context);
		timeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		timeEdit.setText("" + timeCountValue);
		new AlertDialog.Builder(context)
				.setTitle(R.string.time_count)
				.setView(timeEdit)
				.setPositiveButton(android.R.string.ok, new DialogClickListener(timeEdit))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public void lock() {
		locked = true;
	}

	public void setStopCondition(int type, int duration, int repeatTimes) {
		timeCountValue = duration;
		timeCountText.setText("" + duration);
		// setChecked goes through onCheckedChanged, which records the type and unchecks the
		// others; once lock() has been called, the check is undone, so this has to run before
		// locking.
		radioButtons[type].setChecked(true);
		numberOfCyclesEdit.setText("" + repeatTimes);
	}

	public int getNumberOfCycles() {
		String cycles = numberOfCyclesEdit.getText().toString();
		int numberOfCycles = 0;
		if (!TextUtils.isEmpty(cycles)) {
			numberOfCycles = Integer.parseInt(cycles);
		}
		// Empty text, 0 or a negative count is raised to 1; for example "" gives 1, "0" gives 1
		// and "5" gives 5.
		if (numberOfCycles < 1) {
			numberOfCycles = 1;
		}
		return numberOfCycles;
	}

	public int getStopConditionChecked() {
		return stopConditionChecked;
	}

	public int getTimeCountValue() {
		return timeCountValue;
	}
}
