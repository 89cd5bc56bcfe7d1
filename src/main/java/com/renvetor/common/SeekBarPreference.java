/*
 * Preference that keeps an int between minValue and maxValue, read from XML attributes, and draws
 * a row with a text value and a slider whose progress is the value minus minValue. Each bind
 * refreshes the text and points valueView at the new row. It also attaches a TextEditClickListener
 * to the text and a SeekBarChangeListener to the slider, both of which hold this preference.
 */
package com.renvetor.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvetor.nicesimplephotowidget.R;

/**
 * An int preference shown as a slider with its value beside it; tapping the value lets it be typed.
 */
public class SeekBarPreference extends Preference {
	/**
	 * value is the stored number in its own units, not slider progress.
	 */
	int minValue, maxValue, interval, value;
	String textBeforeValue, textAfterValue;
	TextView valueView;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.seek_bar_preference);

		// android:max and the custom minValue, interval and texts; a missing text shows as "".
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
		// When an attribute is absent the defaults are max 100, min 0 and interval 1.
		maxValue = a.getInt(R.styleable.SeekBarPreference_android_max, 100);
		minValue = a.getInt(R.styleable.SeekBarPreference_minValue, 0);
		interval = a.getInt(R.styleable.SeekBarPreference_interval, 1);
		textBeforeValue = a.getString(R.styleable.SeekBarPreference_textBeforeValue);
		textAfterValue = a.getString(R.styleable.SeekBarPreference_textAfterValue);
		a.recycle();
		if (textBeforeValue == null)
			textBeforeValue = "";
		if (textAfterValue == null)
			textAfterValue = "";
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A default attribute that is not an int falls back to minValue.
		return a.getInt(index, minValue);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// The default is not written, so nothing is stored until the user changes the value.
		value = restorePersistedValue ? getPersistedInt(value) : (Integer)defaultValue;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		valueView = (TextView)view.findViewById(R.id.seek_bar_preference_value);
		// With textAfterValue "%" and value 75 the row reads "75%".
		valueView.setText(textBeforeValue+String.valueOf(value)+textAfterValue);
		valueView.setOnClickListener(new TextEditClickListener(this));

		// The listener is set after the progress, so binding a recycled row stores nothing.
		SeekBar seekBar = (SeekBar)view.findViewById(R.id.seek_bar_preference_bar);
		seekBar.setOnSeekBarChangeListener(null);
		// With minValue 10 and maxValue 50 the slider runs from 0 to 40, and a value of 25 sits at
		// 15.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(value - minValue);
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
	}

	/**
	 * These overrides only make the methods callable from the listener classes of this package.
	 */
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
