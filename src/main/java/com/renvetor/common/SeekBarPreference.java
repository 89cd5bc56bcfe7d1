package com.renvetor.common;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.TextView;

/** STUB: to be written. */
public class SeekBarPreference extends Preference {
	int minValue = 0, maxValue = 100, interval = 1, value;
	String textBeforeValue = "", textAfterValue = "";
	TextView valueView;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistInt(int value) {
		return super.persistInt(value);
	}

	@Override
	protected boolean callChangeListener(Object newValue) {
		return super.callChangeListener(newValue);
	}

	@Override
	protected void notifyChanged() {
		super.notifyChanged();
	}
}
