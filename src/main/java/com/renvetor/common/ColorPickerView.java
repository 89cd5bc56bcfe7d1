/*
 * Draws an HSV color picker: a vertical hue bar, a saturation-value square tinted by the current
 * hue, old and new color swatches with an arrow, and markers for the current hue and
 * saturation-value point. The constructor sizes everything from the available screen space and
 * writes viewWidth, viewHeight, scale, spacing and currentColor into the shared config, which
 * ColorArrowView and ColorPaletteView read in their constructors. Touches update hsv and
 * config.currentColor, rebuild the saturation gradient when the hue changes, and invalidate;
 * onDraw then repaints every part from hsv. The square is rendered through an offscreen bitmap
 * when one could be allocated, and directly onto the view canvas otherwise.
 */
package com.renvetor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import org.acra.ACRA;

class ColorPickerView extends View {
	final ColorPickerConfig config;
	Paint fillPaint = new Paint();
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float[] hsv = new float[3];

	/**
	 * Position of the saturation-value marker, recomputed on each drawSaturationMarker call.
	 */
	int selectorX = 0, selectorY = 0;
	int dragMode;

	/**
	 * Hue with full saturation and value, shared by the hue bar rows and the saturation gradient
	 * end color, so each user sets index 0 before use.
	 */
	float[] pureHsv = new float[3];

	LinearGradient valueGradient;
	Shader saturationGradient;
	
	Bitmap cacheBitmap;
	Canvas cacheCanvas;
	boolean hasCache;
	
	int hueLeft, hueRight;
	int hueTop, hueBottom;

	int satLeft, satRight;
	int satTop, satBottom;

	int oldColorLeft, oldColorRight;
	int oldColorTop, oldColorBottom;
	int newColorLeft, newColorRight;
	int newColorTop, newColorBottom;

	ColorPickerView(ColorPickerConfig config, Context c)
	{
		super(c);
		this.config = config;
		
		// estimate available screen space
		int w = config.availableWidth, h = config.availableHeight;

		// With no usable area in the config, the default display size is used instead.
		if (w <= 0 || h <= 0) {
			Display display = ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			w = display.getWidth();
			h = display.getHeight();
		}
		
		// A throwaway OK button is measured only to learn the platform button height, which is
		// floored at config.minButtonHeight.
		Button ok = new Button(c);
		ok.setText("OK");
		ok.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		
		int buttonH = ok.getMeasuredHeight();
				
		if (buttonH < config.minButtonHeight)
			buttonH = config.minButtonHeight;

		// The margin has a floor of 60, and that floor is written back into the config.
		if (config.margin < 60)
			config.margin = 60;

		w -= config.margin;
		// Height reserves two button heights plus the margin; e.g. 800 high with 50-pixel buttons
		// and margin 60 leaves 640.
		h -= (buttonH*2+config.margin);

		// If the margins take all the space, a 200 by 200 area is used so that scale stays
		// positive.
		if (w <= 0 || h <= 0) {
			w = 200;
			h = 200;
		}

		// paint size: 340x340
		// compute display area aspect ratio, determine resize factor
		
		config.viewWidth = 340;
		config.viewHeight = 340;
		// Scale is the smaller of the width and height ratios against the 340 by 340 base; e.g. w
		// 680 and h 510 give 2 from width, then 1.5 from height replaces it, for a 510 by 510
		// view.
		config.scale = (float)w/(float)config.viewWidth;

		if ((float)w/(float)config.viewWidth > (float)h/(float)config.viewHeight)
			config.scale = (float)h/(float)config.viewHeight;

		// The compound assignment truncates the scaled float back to int.
		config.viewWidth *= config.scale;
		config.viewHeight *= config.scale;

		// apply scaling factor to the spacing
		config.spacing = (int)(20*config.scale);

		// compute H bar size and position
		hueLeft = config.spacing;
		hueRight = hueLeft + (int)(40*config.scale);
		hueTop = config.spacing;
		hueBottom = hueTop+(int)(240*config.scale);

		// compute Sat-Value area size and position
		satLeft = hueRight + config.spacing;
		satRight = satLeft + (int)(240*config.scale);
		satTop = hueTop;
		satBottom = hueBottom;

		// Swatch width uses the same formula as ColorArrowView: half of what is left after 60
		// scaled units.
		int width = (int)((config.viewWidth-60*config.scale)/2);

		// calculate "old color", "new color" positions

		oldColorLeft = hueLeft;
		oldColorRight = hueLeft+width;
		// The swatches sit 20 scaled units below the square and are 40 scaled units tall.
		oldColorTop = (int)(satBottom+20*config.scale);
		oldColorBottom = (int)(oldColorTop+40*config.scale);

		newColorLeft = satRight-width;
		newColorRight = satRight;
		newColorTop = oldColorTop;
		newColorBottom = oldColorBottom;

		config.currentColor = config.initialColor;
		Color.colorToHSV(config.initialColor, hsv);
		pureHsv[0] = hsv[0];
		pureHsv[1] = 1;
		pureHsv[2] = 1;

		// initialize paint class for direct drawing
		fillPaint.setStyle(Paint.Style.FILL);

		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16*config.scale);
		textPaint.setTextScaleX(1.2f);

		markerPaint.setStrokeWidth(1);
		markerPaint.setColor(0xffffffff);
		markerPaint.setStyle(Paint.Style.FILL);
		markerPaint.setAntiAlias(true);

		fillPaint.setDither(false);
		
		// The bitmap matches the square's size; on OutOfMemoryError the error is reported silently
		// and the square is drawn directly onto the view canvas.
		try {
			cacheBitmap = Bitmap.createBitmap(satRight-satLeft, satBottom-satTop, Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
			hasCache = true;
		} catch(OutOfMemoryError e) {
			cacheBitmap = null;
			hasCache = false;
			e.printStackTrace();
			ACRA.getErrorReporter().handleSilentException(e);
		}
		
		
		// initialize Sat-Value gradients (vertical white-to-black for value, horizontal white-to-hue for saturation)
		
		if(hasCache)
			valueGradient = new LinearGradient(0, 0, 0, satBottom-satTop, 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
		else
			valueGradient = new LinearGradient(satLeft, satTop, satLeft, satBottom, 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
		
		// Must run after hasCache is decided, because the gradient coordinates depend on it.
		updateSaturationGradient();
	}

	/**
	 * Sets the saturation gradient's end color to the current hue. Like the value gradient,
	 * coordinates are bitmap-local when cached and view coordinates otherwise. A wrong choice
	 * would offset the gradient.
	 */
	void updateSaturationGradient()
	{
		pureHsv[0] = hsv[0];
		if(hasCache)
			saturationGradient = new LinearGradient(0, 0, satRight-satLeft, 0, 0xffffffff, Color.HSVToColor(pureHsv), Shader.TileMode.CLAMP);
		else
			saturationGradient = new LinearGradient(satLeft, satTop, satRight, satTop, 0xffffffff, Color.HSVToColor(pureHsv), Shader.TileMode.CLAMP);
	}

	private void drawOldNewSwatches(Canvas c)
	{

		// paint old color
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(config.initialColor);
		c.drawRect(oldColorLeft, oldColorTop, oldColorRight, oldColorBottom, fillPaint);

		// paint current color preview
		fillPaint.setColor(config.currentColor);
		c.drawRect(newColorLeft, newColorTop, newColorRight, newColorBottom, fillPaint);

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);

		path.moveTo(newColorLeft-config.spacing/4, (oldColorTop+oldColorBottom)/2);
		path.lineTo(oldColorRight+config.spacing/4, (oldColorTop+oldColorBottom)/2-config.spacing/3);
		path.lineTo(oldColorRight+config.spacing/4, (oldColorTop+oldColorBottom)/2+config.spacing/3);
		path.lineTo(newColorLeft-config.spacing/4, (oldColorTop+oldColorBottom)/2);
		path.close();

		c.drawPath(path, markerPaint);
	}

	private void drawHueMarker(Canvas c)
	{
		// Maps hue 0 to 360 onto rows hueTop to hueBottom-1; e.g. a 240-row bar at scale 1 with
		// hue 180 gives 180/360*239+20 = 139 after truncation.
		int y = (int)(hsv[0]/360*(hueBottom-hueTop-1)+hueTop);

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);

		// A right-pointing triangle of fixed 5-pixel size, with its tip just inside the bar's left
		// edge.
		path.moveTo(hueLeft+5, y);
		path.lineTo(hueLeft-5, y-5);
		path.lineTo(hueLeft-5, y+5);
		path.lineTo(hueLeft+5, y);
		path.close();

		c.drawPath(path, markerPaint);

	}

	private void drawSaturationMarker(Canvas c)
	{
		// Saturation runs left to right and value runs from 1 at the top to 0 at the bottom; the
		// -1 keeps the far edge inside the square.
		selectorX = (int)(satLeft+hsv[1]*(satRight-satLeft-1));
		selectorY = (int)(satTop+(1-hsv[2])*(satBottom-satTop-1));

		fillPaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStrokeWidth(2);
		fillPaint.setColor(0xffffffff);
		c.drawCircle(selectorX, selectorY, 6, fillPaint);
		// fillPaint is shared with the fills, so the stroke style set above is replaced with a
		// filled style.
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

	}

	private void drawHueBar(Canvas c)
	{
		// Each row gets one line with hue (row offset)*360/(rows-1), so the first row is 0 and the
		// last is 360.
		float r = hueBottom-hueTop-1;

		for (int y = hueTop; y < hueBottom; y++) {

			pureHsv[0] = (y-hueTop)*360/r;
			fillPaint.setColor(Color.HSVToColor(pureHsv));
			fillPaint.setStrokeWidth(1);
			c.drawLine(hueLeft, y, hueRight, y, fillPaint);
		}
	}

	private void drawSaturationSquare(Canvas c)
	{
		pureHsv[0] = hsv[0];

		// Multiplying the white-to-black value gradient by the white-to-hue saturation gradient
		// yields the saturation-value square.
		ComposeShader shader = new ComposeShader(valueGradient,
				saturationGradient, PorterDuff.Mode.MULTIPLY);

		fillPaint.setShader(shader);

		if(hasCache) {
			// The bitmap is repainted on every draw, then the shader is cleared so that the blit
			// onto the view is not shaded again.
			cacheCanvas.drawRect(0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), fillPaint);
			
			fillPaint.setShader(null);
			
			Rect src = new Rect(0, 0, cacheCanvas.getWidth(), cacheCanvas.getHeight());
			Rect dest = new Rect(satLeft, satTop, satRight, satBottom);
			
			c.drawBitmap(cacheBitmap, src, dest, fillPaint);
		} else {
			c.drawRect(satLeft, satTop, satRight, satBottom, fillPaint);
		}
	}

	/**
	 * Updates hsv only; config.currentColor, the saturation gradient and the display are left as
	 * they were.
	 */
	public void setColor(int color)
	{
		Color.colorToHSV(color, hsv);
	}

	@Override
	protected void onDraw(Canvas c)
	{
		// The square's shader is cleared before the swatches are drawn, and the saturation marker
		// comes after the square so it stays on top of it.
		drawHueBar(c);
		drawHueMarker(c);
		drawSaturationSquare(c);
		fillPaint.setShader(null);
		drawOldNewSwatches(c);
		drawSaturationMarker(c);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(config.viewWidth, config.viewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// dragMode 0 means no drag, 1 means hue bar, 2 means the square. A gesture keeps the mode
		// chosen on its first touch until ACTION_UP or ACTION_CANCEL.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			dragMode = 0;

		if (event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_DOWN) {

			float x = event.getX();
			float y = event.getY();

			if (dragMode == 1 || dragMode == 0) {
				// Touches left of the middle of the gap between bar and square go to the hue bar;
				// at scale 1 the split is x = 60 + 10 = 70.
				if (x < hueRight+config.spacing/2) {

					dragMode = 1;

					// Above the bar clamps to 0 and below it to 360; inside, row offset over
					// rows-1 times 360 matches the mapping in drawHueBar.
					if (y < hueTop)
						hsv[0] = 0.f;
					else if (y >= hueBottom)
						hsv[0] = 360.f;
					else {
						float r = hueBottom-hueTop-1;
						hsv[0] = (y-hueTop)/r*360;
					}

					config.currentColor = Color.HSVToColor(hsv);

					// A new hue needs a new saturation gradient end color.
					updateSaturationGradient();
					
					invalidate();
				}
			}

			// Since the first block sets the mode, a touch that starts in mode 0 enters only one
			// of the two branches.
			if (dragMode == 2 || dragMode == 0) {
				if (x >= hueRight+config.spacing/2) {
					dragMode = 2;
					
					// Outside the square, saturation and value clamp to 0 or 1; e.g. a touch below
					// satBottom gives value 0.
					if (x < satLeft)
						hsv[1] = 0;
					else if (x >= satRight)
						hsv[1] = 1;
					else
						hsv[1] = (x-satLeft)/(float)(satRight-satLeft-1);

					if (y < satTop)
						hsv[2] = 1;
					else if (y >= satBottom)
						hsv[2] = 0;
					else
						hsv[2] = 1-(y-satTop)/(float)(satBottom-satTop-1);

					config.currentColor = Color.HSVToColor(hsv);

					invalidate();
				}
			}
		}
		// Returns true for all events so that the view receives the rest of the gesture.
		return true;
	}
}
