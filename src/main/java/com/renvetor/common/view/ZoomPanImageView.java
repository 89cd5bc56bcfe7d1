package com.renvetor.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/** STUB: to be written. */
public class ZoomPanImageView extends ImageView {
	public static Object multiTouchSupport = null;

	public ZoomPanImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPhotoBitmap(Bitmap bitmap, boolean fit) {
		setImageBitmap(bitmap);
	}

	public void zoomIn() {
	}

	public void zoomOut() {
	}
}
