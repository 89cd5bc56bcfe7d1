/*
 * Builds the color dialog. One config object is shared by a picker view on the first page and by
 * an arrow strip plus a palette view on the second, and the dialog copies colors between them when
 * buttons are tapped. The palette is loaded from default preferences in the constructor and
 * written back on every store. OK passes config.currentColor to the listener and then dismisses,
 * which does not run onCancel; Cancel and Back go through cancel, which does run it.
 */
package com.renvetor.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.renvetor.nicesimplephotowidget.R;

/**
 * The color picker, with a second page of saved colors. OK reports the picked color to the
 * listener; Cancel and Back report a dismissal.
 */
class ColorPickerDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * Default preferences key of the palette, in the form serializeColors() writes.
	 */
	static final String PALETTE_KEY = "color_palette";

	final ColorSelectionListener listener;
	/**
	 * Created before the views, since each view's constructor receives it; it carries the initial
	 * color in and the current color out.
	 */
	final ColorPickerConfig config = new ColorPickerConfig();
	final SharedPreferences prefs;
	final ColorPickerView pickerView;
	final ColorArrowView arrowView;
	final ColorPaletteView paletteView;
	final View pickerPage, palettePage;

	ColorPickerDialog(Context context, int color, ColorSelectionListener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.color_picker_dialog);
		setOnCancelListener(this);

		// The room is the screen. The palette page puts the 80-unit arrow strip above the
		// 340-unit palette, so the picker, which sizes all three views, is offered 340/420 of the
		// height.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		config.initialColor = color;
		config.availableWidth = metrics.widthPixels;
		// Multiplying before dividing keeps the int result close: a 1920-pixel tall screen gives
		// 1920*340/420 = 1554.
		config.availableHeight = metrics.heightPixels*340/420;

		pickerView = new ColorPickerView(config, context);
		arrowView = new ColorArrowView(config, context);
		paletteView = new ColorPaletteView(config, context);

		// The first number is the count; the colors follow.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With the default "0" the split yields one field and no color is set, while "2,10,20"
		// sets slot 0 to 10 and slot 1 to 20. The slots filled follow the number of fields after
		// the first, not the first field's value.
		String[] saved = prefs.getString(PALETTE_KEY, "0").split(",");
		for (int i = 1; i < saved.length; i++)
			paletteView.setColorAt(i-1, Integer.parseInt(saved[i]));

		pickerPage = findViewById(R.id.color_picker_page);
		palettePage = findViewById(R.id.color_palette_page);
		((ViewGroup)pickerPage).addView(pickerView);
		((ViewGroup)palettePage).addView(arrowView, 0);
		((ViewGroup)palettePage).addView(paletteView, 1);

		findViewById(R.id.color_picker_ok).setOnClickListener(this);
		findViewById(R.id.color_picker_cancel).setOnClickListener(this);
		findViewById(R.id.color_picker_switch).setOnClickListener(this);
		findViewById(R.id.color_palette_store).setOnClickListener(this);
		findViewById(R.id.color_palette_take).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.color_picker_ok) {
			listener.onColorSelected(config.currentColor);
			dismiss();
		} else if (id == R.id.color_picker_cancel) {
			cancel();
		} else if (id == R.id.color_picker_switch) {
			// The page hidden now is the one shown, and the button is relabelled for the page that
			// the next tap returns to.
			boolean showPalette = palettePage.getVisibility() != View.VISIBLE;
			pickerPage.setVisibility(showPalette ? View.GONE : View.VISIBLE);
			palettePage.setVisibility(showPalette ? View.VISIBLE : View.GONE);
			((Button)v).setText(showPalette ? R.string.color_picker_picker : R.string.color_picker_palette);
		} else if (id == R.id.color_palette_store) {
			// The palette is saved at once, so the color stays even if the dialog is cancelled.
			paletteView.applyOwnerColor();
			paletteView.invalidate();
			// commit writes synchronously before the click handler returns.
			prefs.edit().putString(PALETTE_KEY, paletteView.serializeColors()).commit();
		} else if (id == R.id.color_palette_take) {
			// The taken color becomes the current one, so a later OK reports it.
			config.currentColor = paletteView.getSelectedColor();
			pickerView.setColor(config.currentColor);
			// setColor leaves the square at the old hue, so its gradient is rebuilt as a hue drag does.
			pickerView.updateSaturationGradient();
			arrowView.invalidate();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs for the Cancel button and for Back, never for OK, because dismiss does not cancel.
		listener.onDismissed();
	}
}
