/*
 * Stores a picked color into a ColorPreference, persists it as an int and notifies the preference;
 * dismissal does nothing.
 */
package com.renvetor.common;

class ColorPreferenceCallback implements ColorSelectionListener {
	final ColorPreference preference;
	
	ColorPreferenceCallback(ColorPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onColorSelected(int color) {

		preference.color = color;
		preference.persistInt(preference.color);
		preference.notifyChanged();
	}

	@Override
	public void onDismissed() {
	}
}
