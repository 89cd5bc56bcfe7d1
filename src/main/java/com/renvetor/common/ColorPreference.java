package com.renvetor.common;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/** STUB: to be written. */
public class ColorPreference extends Preference {
	int color;

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistInt(int value) {
		return super.persistInt(value);
	}

	@Override
	protected void notifyChanged() {
		super.notifyChanged();
	}
}
