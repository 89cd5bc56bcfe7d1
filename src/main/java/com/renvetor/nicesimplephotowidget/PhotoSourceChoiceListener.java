package com.renvetor.nicesimplephotowidget;

import android.content.DialogInterface;

import com.renvetor.common.CustomActionChooserAdapter;

/**
 * The choice listener of the 'change photo from' dialog.
 */
class PhotoSourceChoiceListener implements DialogInterface.OnClickListener {
    final CustomActionChooserAdapter adapter;
    final PhotoSourceClickListener parentListener;
    
    /**
     * Create a 'change photo from' dialog listener.
     * @param parentListener The listener that opened the dialog
     * @param adapter The adapter of the choices
     */
    PhotoSourceChoiceListener(PhotoSourceClickListener parentListener, CustomActionChooserAdapter adapter) {
        this.parentListener = parentListener;
        this.adapter = adapter;
    }

    /**
     * The event handler of the 'change photo from' dialog.
     * @param dialog The dialog.
     * @param which The ID.
     */
    public void onClick(DialogInterface dialog, int which) {
        // "which" is the index of the tapped row in the adapter. There is no confirm button: the
        // choice launches immediately and then the dialog closes.
        adapter.launchItem(which);       
        dialog.dismiss();
    }
}
