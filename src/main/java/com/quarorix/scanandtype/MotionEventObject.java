/*
 * Holds one touch point (x, y, action, press time) and converts it to and from JSON, a Bundle and
 * a Parcel, and into a MotionEvent. JSON and Bundle share the same four keys, and the Parcel uses
 * a fixed field order.
 */
package com.quarorix.scanandtype;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.json.JSONObject;

public class MotionEventObject implements Cloneable, Parcelable {

	/**
	 * These keys are used both to read (JSON constructor, fromBundle) and to write (asBundle), so
	 * renaming one changes both sides.
	 */
	private static final String MOTION_EVENT_X = "x";
	private static final String MOTION_EVENT_Y = "y";
	private static final String MOTION_EVENT_ACTION = "action";
	private static final String MOTION_EVENT_PRESSED_TIME = "pressed_time";

	private float x;
	private float y;
	private long pressTime;
	private int action;

	/**
	 * Used only by fromBundle, which fills every field through the setters.
	 */
	private MotionEventObject() {

	}

	public MotionEventObject(float x, float y, long pressTime, int action) {
		this.x = x;
		this.y = y;
		this.pressTime = pressTime;
		this.action = action;
	}

	public MotionEventObject(JSONObject jsonMotionObject) {
		// Missing keys give -1 for x, y and action and the current uptime for the press time.
		setX((float) jsonMotionObject.optDouble(MOTION_EVENT_X, -1));
		setY((float) jsonMotionObject.optDouble(MOTION_EVENT_Y, -1));
		setAction(jsonMotionObject.optInt(MOTION_EVENT_ACTION, -1));
		setPressTime(jsonMotionObject.optLong(MOTION_EVENT_PRESSED_TIME, SystemClock.uptimeMillis()));
	}

	public MotionEventObject(MotionEvent motionEvent) {
		setX(motionEvent.getX());
		setY(motionEvent.getY());
		setAction(motionEvent.getAction());
		// The press time is the uptime when this object is built, not the event's own timestamp.
		setPressTime(SystemClock.uptimeMillis());
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public long getPressTime() {
		return pressTime;
	}

	public void setPressTime(long pressTime) {
		this.pressTime = pressTime;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public Bundle asBundle() {
		Bundle bundle = new Bundle();
		bundle.putFloat(MOTION_EVENT_X, x);
		bundle.putFloat(MOTION_EVENT_Y, y);
		bundle.putInt(MOTION_EVENT_ACTION, action);
		bundle.putLong(MOTION_EVENT_PRESSED_TIME, pressTime);

		return bundle;
	}

	public static MotionEventObject fromBundle(Bundle bundle) {
		MotionEventObject newMotionEventObject = new MotionEventObject();
		newMotionEventObject.setX(bundle.getFloat(MOTION_EVENT_X, -1));
		newMotionEventObject.setY(bundle.getFloat(MOTION_EVENT_Y, -1));
		// Unlike the JSON constructor, a missing press time here defaults to -1.
		newMotionEventObject.setPressTime(bundle.getLong(MOTION_EVENT_PRESSED_TIME, -1));
		newMotionEventObject.setAction(bundle.getInt(MOTION_EVENT_ACTION, -1));
		return newMotionEventObject;
	}

	@Override
	public MotionEventObject clone() {
		// Copies through the four-argument constructor instead of super.clone.
		return new MotionEventObject(this.x, this.y, this.pressTime, this.action);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order x, y, pressTime, action must match the read order in the Parcel
		// constructor.
		dest.writeFloat(x);
		dest.writeFloat(y);
		dest.writeLong(pressTime);
		dest.writeInt(action);
	}

	public static final Parcelable.Creator<MotionEventObject> CREATOR = new Parcelable.Creator<MotionEventObject>() {
		public MotionEventObject createFromParcel(Parcel in) {
			return new MotionEventObject(in);
		}

		public MotionEventObject[] newArray(int size) {
			return new MotionEventObject[size];
		}
	};

	public MotionEventObject(Parcel in) {
		x = in.readFloat();
		y = in.readFloat();
		pressTime = in.readLong();
		action = in.readInt();
	}

	public MotionEvent toMotionEvent() {
		// Down time and event time are both set to now, and metaState is 0; the stored pressTime
		// is not used.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), getAction(), getX(), getY(),
				0);
	}

}
