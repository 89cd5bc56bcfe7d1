/*
 * ImageView whose single Matrix holds all panning and zooming. setPhotoBitmap resets it and may
 * fit the photo, and zoomIn and zoomOut scale about the view center. onTouchEvent translates for
 * one finger and scales about the fingers' midpoint for two. Every change is pushed with
 * setImageMatrix, which takes effect because the constructor sets the MATRIX scale type.
 */
package com.renvetor.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view whose photo is panned by dragging and zoomed by pinching or by zoomIn and zoomOut.
 */
public class ZoomPanImageView extends ImageView {
	/**
	 * MotionEvent.getPointerCount, or null where the platform has no multi-touch.
	 */
	public static Object multiTouchSupport = null;
	static {
		try {
			// Reflection lookup; the field holds the Method when it exists.
			multiTouchSupport = MotionEvent.class.getMethod("getPointerCount");
		} catch(NoSuchMethodException e) {
		}
	}

	/**
	 * Scale factor of one zoomIn or zoomOut step.
	 */
	static final float ZOOM_STEP = 1.25f;

	final Matrix matrix = new Matrix();
	/**
	 * Set when a fit is requested before the view has a size; onSizeChanged then fits once.
	 */
	boolean fitPending = false;
	float lastX, lastY, lastSpacing;

	public ZoomPanImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows a photo at its own size, or fitted to the view when fit is true; a view that has no size
	 * yet fits the photo once it is laid out.
	 */
	public void setPhotoBitmap(Bitmap bitmap, boolean fit) {
		setImageBitmap(bitmap);
		matrix.reset();
		fitPending = fit;
		if(fit && getWidth() > 0 && getHeight() > 0) {
			fit();
		}
		setImageMatrix(matrix);
	}

	private void fit() {
		fitPending = false;
		Drawable d = getDrawable();
		if(d != null) {
			// CENTER scales uniformly so the whole photo fits, then centers it: a 2000x1000 photo
			// in a 500x500 view scales by 0.25 and sits 125 pixels from the top.
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			setImageMatrix(matrix);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(fitPending && w > 0 && h > 0) {
			fit();
		}
	}

	public void zoomIn() {
		zoom(ZOOM_STEP, getWidth() / 2f, getHeight() / 2f);
	}

	public void zoomOut() {
		zoom(1 / ZOOM_STEP, getWidth() / 2f, getHeight() / 2f);
	}

	private void zoom(float factor, float x, float y) {
		// postScale composes with the current pan and zoom, so steps multiply: two zoomIn calls
		// give 1.5625.
		matrix.postScale(factor, factor, x, y);
		setImageMatrix(matrix);
	}

	private static float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpacing = spacing(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The drag goes on from the finger that stays down.
			int staying = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(staying);
			lastY = event.getY(staying);
			break;
		case MotionEvent.ACTION_MOVE:
			if(event.getPointerCount() > 1) {
				float spacing = spacing(event);
				// A zero spacing would give a zero or infinite factor, so such steps are skipped.
				// Fingers moving from 200 to 250 pixels apart zoom by 1.25.
				if(lastSpacing > 0 && spacing > 0) {
					zoom(spacing / lastSpacing, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
				lastSpacing = spacing;
			} else {
				// Pans by the movement of the single finger since the last event.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		}
		return true;
	}
}
