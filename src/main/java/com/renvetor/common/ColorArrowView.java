/*
 * Draws a fixed-height strip with two color swatches and a white triangular arrow between them,
 * sized from the shared picker config. The left swatch shows config.initialColor and the right one
 * config.currentColor, both read on each draw, so code that changes currentColor and invalidates
 * updates the preview. The constructor resets currentColor to initialColor and reads viewWidth,
 * scale and spacing, so those must already be set.
 */
package com.renvetor.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

class ColorArrowView extends View {
	final ColorPickerConfig config;
	Paint fillPaint = new Paint();
	Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float[] hsv = new float[3];

	int swatchLeft, swatchRight;
	int swatchTop, swatchBottom;
	int previewLeft, previewRight;
	int previewTop, previewBottom;

	ColorArrowView(ColorPickerConfig config, Context c) {
		super(c);
		this.config = config;

		// Each swatch gets half the width left after 60 scaled units are set aside; e.g. viewWidth
		// 340 at scale 1 gives (340-60)/2 = 140.
		int width = (int)((config.viewWidth-60*config.scale)/2);

		// calculate "old color", "new color" positions

		swatchLeft = config.spacing;
		swatchRight = config.spacing+width;
		swatchTop = config.spacing;
		swatchBottom = config.spacing+(int)(40*config.scale);

		previewLeft = config.viewWidth-config.spacing-width;
		previewRight = config.viewWidth-config.spacing;
		previewTop = swatchTop;
		previewBottom = swatchBottom;

		config.currentColor = config.initialColor;
		Color.colorToHSV(config.initialColor, hsv);

		// initialize paint class for direct drawing
		fillPaint.setStyle(Paint.Style.FILL);

		arrowPaint.setStrokeWidth(1);
		arrowPaint.setColor(0xffffffff);
		arrowPaint.setStyle(Paint.Style.FILL);
		arrowPaint.setAntiAlias(true);

	}

	private void drawArrow(Canvas c)
	{
		// paint old color
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(config.initialColor);
		c.drawRect(swatchLeft, swatchTop, swatchRight, swatchBottom, fillPaint);

		// paint current color preview
		fillPaint.setColor(config.currentColor);
		c.drawRect(previewLeft, previewTop, previewRight, previewBottom, fillPaint);

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);

		// The arrow tip sits a quarter spacing left of the right swatch at mid-height, and its
		// base, a quarter spacing right of the left swatch, spans a third of spacing above and
		// below.
		path.moveTo(previewLeft - config.spacing / 4, (swatchTop + swatchBottom) / 2);
		path.lineTo(swatchRight + config.spacing / 4, (swatchTop + swatchBottom) / 2 - config.spacing / 3);
		path.lineTo(swatchRight + config.spacing / 4, (swatchTop + swatchBottom) / 2 + config.spacing / 3);
		path.lineTo(previewLeft - config.spacing / 4, (swatchTop + swatchBottom) / 2);
		path.close();

		c.drawPath(path, arrowPaint);
	}

	@Override
	protected void onDraw(Canvas c)
	{
		fillPaint.setShader(null);
		drawArrow(c);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Height is the 40-unit scaled swatch plus one spacing above and below; the measure specs
		// are ignored.
		setMeasuredDimension(config.viewWidth, (int)(40*config.scale)+2*config.spacing);
	}
}
