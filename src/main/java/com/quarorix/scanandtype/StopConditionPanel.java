package com.quarorix.scanandtype;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class StopConditionPanel extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	public TextView timeCountText;
	public int timeCountValue;
	private RadioButton[] radioButtons;
	private EditText numberOfCyclesEdit;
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
		radioButtons = new RadioButton[3];
		radioButtons[0] = (RadioButton) findViewById(R.id.run_indefinitely_radio);
		radioButtons[1] = (RadioButton) findViewById(R.id.time_radio);
		radioButtons[2] = (RadioButton) findViewById(R.id.cycle_radio);
		radioButtons[0].setOnCheckedChangeListener(this);
		radioButtons[1].setOnCheckedChangeListener(this);
		radioButtons[2].setOnCheckedChangeListener(this);
		timeCountText = (TextView) findViewById(R.id.time_count_text);
		timeCountText.setOnClickListener(this);
		numberOfCyclesEdit = (EditText) findViewById(R.id.number_of_cycles_edit);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttnView, boolean isChecked) {

	}

	class DialogClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	@Override
	public void onClick(View view) {
	}

	public void lock() {
		locked = true;
	}

	public void setStopCondition(int type, int duration, int repeatTimes) {
		timeCountValue = duration;
		radioButtons[type].setChecked(true);
		numberOfCyclesEdit.setText("" + repeatTimes);
	}

	public int getNumberOfCycles() {
		String time = numberOfCyclesEdit.getText().toString();
		int timeCount = 0;
		if (!TextUtils.isEmpty(time)) {
			timeCount = Integer.parseInt(time);
		}
		if (timeCount < 1) {
			timeCount = 1;
		}
		return timeCount;
	}

	public int getStopConditionChecked() {
		return stopConditionChecked;
	}

	public int getTimeCountValue() {
		return timeCountValue;
	}
}
