/*
 * Callback contract for a chosen color, passed as an int, and for dismissal.
 */
package com.renvetor.common;

public interface ColorSelectionListener {
	public abstract void onColorSelected(int color);
	public abstract void onDismissed();
}
