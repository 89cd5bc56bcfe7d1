package com.renvetor.common;

/** Receives the photo viewer chosen in a ViewerChooserDialog. */
public interface ViewerCallback {
	void onViewerSelected(String viewer);
	void onDismiss();
}
