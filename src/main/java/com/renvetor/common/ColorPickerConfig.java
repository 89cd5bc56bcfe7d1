package com.renvetor.common;

/** STUB: to be written. */
class ColorPickerConfig {
	int initialColor, currentColor;
	int availableWidth, availableHeight, minButtonHeight, margin;
	int viewWidth, viewHeight, spacing;
	float scale;
}
