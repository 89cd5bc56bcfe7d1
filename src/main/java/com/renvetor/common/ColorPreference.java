/*
 * Preference that stores an int color and shows it as a swatch in its row. A tap opens
 * ColorPickerDialog with the current color and passes a ColorPreferenceCallback that refers back
 * to this preference.
 */
package com.renvetor.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.renvetor.nicesimplephotowidget.R;

/**
 * An int color preference shown as a swatch; a tap opens ColorPickerDialog.
 */
public class ColorPreference extends Preference {
	int color;

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.color_preference_swatch);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A default attribute that is not an int gives 0.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// The default is not written, so nothing is stored until a color is picked.
		color = restorePersistedValue ? getPersistedInt(color) : (Integer)defaultValue;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Each bind paints the swatch from the field, so the row shows the latest color after a
		// rebind.
		view.findViewById(R.id.color_preference_swatch).setBackgroundColor(color);
	}

	@Override
	protected void onClick() {
		new ColorPickerDialog(getContext(), color, new ColorPreferenceCallback(this)).show();
	}

	/**
	 * These overrides only make persistInt and notifyChanged callable from other classes of this
	 * package.
	 */
	@Override
	protected boolean persistInt(int value) {
		return super.persistInt(value);
	}

	@Override
	protected void notifyChanged() {
		super.notifyChanged();
	}
}
