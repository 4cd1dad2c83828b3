package com.quarorix.scanandtype;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that fills itself from the time_unit_list array resource when it is constructed, using
 * the platform's simple item and dropdown layouts, so a layout can declare it without setting an
 * adapter.
 */
public class TimeUnitSpinner extends AppCompatSpinner {

	public TimeUnitSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdapter(context);
	}

	private void initAdapter(Context context) {
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
				.createFromResource(context, R.array.time_unit_list, android.R.layout.simple_spinner_item);

		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(spinnerAdapter);
	}

}
