/*
 * Receiver for ViewerChooserDialog; onDismiss also follows a selection.
 */
package com.renvetor.common;

/**
 * Receives the photo viewer chosen in a ViewerChooserDialog.
 */
public interface ViewerCallback {
	public abstract void onViewerSelected(String viewer);
	public abstract void onDismiss();
}
