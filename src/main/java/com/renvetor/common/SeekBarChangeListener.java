/*
 * Maps seek bar progress onto a SeekBarPreference value clamped to minValue through maxValue and
 * snapped to interval, then persists accepted values and updates the value label.
 */
package com.renvetor.common;

import android.widget.SeekBar;

class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final SeekBarPreference preference;
	
	SeekBarChangeListener(SeekBarPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress is an offset from minValue; e.g. min 10, interval 5 and progress 13 give 23,
		// and 23/5 = 4.6 rounds to 5, giving 25.
		int newValue = preference.minValue + progress;

		if (newValue > preference.maxValue)
			newValue = preference.maxValue;
		else if (newValue < preference.minValue)
			newValue = preference.minValue;
		else if (preference.interval != 1 && newValue % preference.interval != 0)
			newValue = Math.round(((float)newValue) / preference.interval)
					* preference.interval;
	
		// change rejected, revert to the previous value
		if (!preference.callChangeListener(newValue)) {
			seekBar.setProgress(preference.value - preference.minValue);
			preference.persistInt(preference.value);
			return;
		}

		// change accepted, store it
		preference.persistInt(newValue);
		preference.value = newValue;
		preference.valueView.setText(preference.textBeforeValue+String.valueOf(newValue)+preference.textAfterValue);
	}
	
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// notifyChanged runs once per drag, when the touch ends, not on each progress step.
		preference.notifyChanged();
	}


}
