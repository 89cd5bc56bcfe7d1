/*
 * Plain holder that ColorPickerDialog creates once and hands to its three views, which share and
 * update these fields.
 */
package com.renvetor.common;

/**
 * Colors and sizes shared by the picker dialog and its views; the views write back their layout.
 */
class ColorPickerConfig {
	int initialColor, currentColor;
	int availableWidth, availableHeight, minButtonHeight, margin;
	int viewWidth, viewHeight, spacing;
	float scale;
}
