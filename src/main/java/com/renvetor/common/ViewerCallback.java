package com.renvetor.common;

/** STUB: to be written. */
public interface ViewerCallback {
	void onViewerSelected(String viewer);
	void onDismiss();
}
