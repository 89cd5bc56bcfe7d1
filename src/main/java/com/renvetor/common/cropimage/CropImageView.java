/*
 * Custom view that CropImage fills through its package fields bitmap and crop. onMeasure shrinks
 * the view to the photo's aspect ratio, and onDraw stretches the bitmap over the whole view and
 * shades around the rectangle. onTouchEvent picks what to drag on press and applies later movement
 * in fractions of the view. Because the view's size equals the drawn photo, the same fractions
 * serve as photo fractions.
 */
package com.renvetor.common.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo fitted to the view's size with a crop rectangle over it. Dragging an edge or
 * corner resizes the rectangle, dragging inside it moves it.
 */
public class CropImageView extends View {
	/**
	 * The smallest width and height of the rectangle, as a fraction of the photo.
	 */
	static final float MIN_SIZE = 0.05f;
	/**
	 * Edges this many pixels from a touch are grabbed.
	 */
	final float touchSlop = 24 * getResources().getDisplayMetrics().density;

	Bitmap bitmap;
	/**
	 * The crop rectangle in fractions (0 to 1) of the photo's width and height.
	 */
	final RectF crop = new RectF(0, 0, 1, 1);
	Paint paint = new Paint();
	/**
	 * Grabbed edges: 1 left, 2 top, 4 right, 8 bottom; 15 moves the whole rectangle.
	 */
	int grab;
	float lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view takes the photo's shape, so its own bounds are the photo's bounds.
		float scale = Math.min(MeasureSpec.getSize(widthMeasureSpec) / (float) bitmap.getWidth(),
				MeasureSpec.getSize(heightMeasureSpec) / (float) bitmap.getHeight());
		// If 1000x800 is offered for a 2000x1000 bitmap, the scale is min(0.5, 0.8) = 0.5 and the
		// view is 1000x500.
		setMeasuredDimension((int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), null);
		// Dims everything outside the rectangle, then outlines it.
		Path outside = new Path();
		// Even-odd fill makes the inner rectangle a hole, so only the area outside it is shaded.
		outside.setFillType(Path.FillType.EVEN_ODD);
		outside.addRect(0, 0, w, h, Path.Direction.CW);
		RectF r = new RectF(crop.left * w, crop.top * h, crop.right * w, crop.bottom * h);
		outside.addRect(r, Path.Direction.CW);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawPath(outside, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(r, paint);
	}

	private static float clamp(float v, float min, float max) {
		return Math.max(min, Math.min(max, v));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are turned into fractions of the view so they compare directly with crop.
		float x = event.getX() / getWidth();
		float y = event.getY() / getHeight();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float tx = touchSlop / getWidth();
			float ty = touchSlop / getHeight();
			boolean inX = x > crop.left - tx && x < crop.right + tx;
			boolean inY = y > crop.top - ty && y < crop.bottom + ty;
			// The nearer edge of each pair wins when the rectangle is small.
			grab = 0;
			// Example: with left 0.40, right 0.45 and slop 0.05, a touch at x 0.43 is 0.03 from
			// left and 0.02 from right, so the right edge (4) is grabbed. A corner sets one bit of
			// each pair, as in 1|2 = 3.
			if (inY && Math.abs(x - crop.left) < tx && Math.abs(x - crop.left) <= Math.abs(x - crop.right)) {
				grab |= 1;
			} else if (inY && Math.abs(x - crop.right) < tx) {
				grab |= 4;
			}
			if (inX && Math.abs(y - crop.top) < ty && Math.abs(y - crop.top) <= Math.abs(y - crop.bottom)) {
				grab |= 2;
			} else if (inX && Math.abs(y - crop.bottom) < ty) {
				grab |= 8;
			}
			// A press inside, away from every edge, moves the whole rectangle; a press outside
			// leaves grab 0, so later moves change nothing.
			if (grab == 0 && crop.contains(x, y)) {
				grab = 15;
			}
		} else {
			float dx = x - lastX;
			float dy = y - lastY;
			if (grab == 15) {
				// The shift is clamped so the rectangle stays inside 0..1: at left 0.1, a dx of
				// -0.3 moves it by only -0.1.
				crop.offset(clamp(dx, -crop.left, 1 - crop.right), clamp(dy, -crop.top, 1 - crop.bottom));
			} else {
				// Each edge stops MIN_SIZE short of its opposite edge and at the photo border.
				if ((grab & 1) != 0)
					crop.left = clamp(crop.left + dx, 0, crop.right - MIN_SIZE);
				if ((grab & 4) != 0)
					crop.right = clamp(crop.right + dx, crop.left + MIN_SIZE, 1);
				if ((grab & 2) != 0)
					crop.top = clamp(crop.top + dy, 0, crop.bottom - MIN_SIZE);
				if ((grab & 8) != 0)
					crop.bottom = clamp(crop.bottom + dy, crop.top + MIN_SIZE, 1);
			}
			invalidate();
		}
		// Updated on every event, the press included, so each move applies only the change since
		// the last event.
		lastX = x;
		lastY = y;
		return true;
	}
}
