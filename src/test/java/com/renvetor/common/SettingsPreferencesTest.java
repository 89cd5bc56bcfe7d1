/*
 * Uses the widget's settings screen the way a user does. openSettings registers a widget, stores
 * an 8 by 8 PNG as its photo and opens NiceSimplePhotoWidgetPreferenceActivity for that widget id.
 * The helpers find keyed preferences, lay out their rows, send touch sequences and read the
 * widget's background image. The opacity tests check three things: the stored value, the label
 * beside the slider and the alpha of the drawn fill. The colour tests drive ColorPickerDialog
 * through its hue and saturation picker, its palette store and take buttons, and OK, cancel and
 * back.
 */
package com.renvetor.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetor.nicesimplephotowidget.NiceSimplePhotoWidgetPreferenceActivity;
import com.renvetor.nicesimplephotowidget.NiceSimplePhotoWidgetProvider;
import com.renvetor.nicesimplephotowidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesTest {
	/**
	 * The id the shadow widget manager assigned. Every preference key used here starts with it and
	 * an underscore.
	 */
	int id;
	SharedPreferences prefs;
	ActivityController<NiceSimplePhotoWidgetPreferenceActivity> controller;
	ListView list;

	@Before
	public void openSettings() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(NiceSimplePhotoWidgetProvider.class, R.layout.nice_simple_photo_widget);
		File photo = new File(app.getFilesDir(), "p.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Stored before the activity opens, so the screen starts with a photo already set for this
		// widget.
		prefs.edit().putString(id + "_photo_source", photo.getPath()).commit();
		controller = Robolectric.buildActivity(NiceSimplePhotoWidgetPreferenceActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
		list = controller.get().getListView();
	}

	Preference pref(String key) {
		return controller.get().findPreference(id + "_" + key);
	}

	View row(String key) {
		// A null convertView makes getView build a new row, so each call shows the preference's
		// current state.
		View v = pref(key).getView(null, list);
		// The row gets a fixed width of 480 pixels so the seek bar inside has a width. The height
		// is left to the row.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		return v;
	}

	/** DOWN at the first point, MOVE through the middle ones, UP at the last. */
	static void drag(View v, float... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			// xy is read in x,y pairs. With one pair only a DOWN is sent, with two pairs a DOWN
			// and an UP, and any middle pairs become MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The event time is the array index, so each event is later than the one before.
			MotionEvent e = MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0);
			v.dispatchTouchEvent(e);
			// Recycled after dispatch because obtain takes events from a shared pool.
			e.recycle();
		}
	}

	/** The frame fill pixel of the widget, redrawn as leaving the settings screen makes it. */
	int widgetFill() throws Exception {
		// The pause stands for leaving the screen. Idling lets the work the pause queued finish
		// before the background file is opened.
		controller.pause();
		ShadowLooper.idleMainLooper();
		FileInputStream in = controller.get().openFileInput(id + "_background.png");
		// Only the top-left pixel is read. The tests compare it as the frame fill.
		int pixel = BitmapFactory.decodeStream(in).getPixel(0, 0);
		in.close();
		return pixel;
	}

	int stored(String key) {
		// Returns -1 when the key was never written, which separates a default from a stored
		// value.
		return prefs.getInt(id + "_" + key, -1);
	}

	/** The stored frame opacity and the value its row shows. */
	String opacity() {
		// Joined as stored,shown. For example, 42 stored with the row reading 42% gives "42,42%".
		return stored("photo_frame_opacity") + "," + ((TextView)row("photo_frame_opacity").findViewById(R.id.seek_bar_preference_value)).getText();
	}

	@Test
	public void draggingTheFrameOpacitySliderStoresTheValueTheWidgetDrawsWith() throws Exception {
		// Before any change nothing is stored, yet the row shows 70%. The fill alpha 0xB2 is 178,
		// which is 70 percent of 255 rounded down.
		assertEquals("-1,70%", opacity());
		assertEquals(0xB2, widgetFill() >>> 24);
		// widgetFill left the activity paused, so it is resumed before the row is touched again.
		controller.resume();
		View bar = row("photo_frame_opacity").findViewById(R.id.seek_bar_preference_bar);
		float y = bar.getHeight() / 2f;
		// The drag starts in the middle, moves to 60 percent, then ends 200 pixels past the right
		// end. The slider must clamp to its maximum of 100.
		drag(bar, bar.getWidth() / 2f, y, bar.getWidth() * 0.6f, y, bar.getWidth() + 200, y, bar.getWidth() + 200, y);
		assertEquals("100,100%", opacity());
		// At full opacity the fill alpha is 0xFF. The colour part is the frame colour, which this
		// test leaves unchanged.
		assertEquals(0xFF64C7DE, widgetFill());
	}

	String typeValue(String text, int button) {
		// Clicking the value text beside the slider opens a dialog whose view is the EditText the
		// text is typed into.
		row("photo_frame_opacity").findViewById(R.id.seek_bar_preference_value).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText)shadowOf(dialog).getView()).setText(text);
		dialog.getButton(button).performClick();
		// Runs the dialog button's handling before the stored value is read.
		ShadowLooper.idleMainLooper();
		return opacity();
	}

	@Test
	public void typingTheValueSetsItEmptyOrCancelChangesNothing() {
		// The three calls run in order on one screen. 42 is stored first, then an empty entry
		// leaves 42, and cancel after typing 13 also leaves 42.
		assertEquals("42,42%", typeValue("42", AlertDialog.BUTTON_POSITIVE));
		assertEquals("42,42%", typeValue("", AlertDialog.BUTTON_POSITIVE));
		assertEquals("42,42%", typeValue("13", AlertDialog.BUTTON_NEGATIVE));
	}

	@Test
	public void typedNumbersAreClampedToTheSliderRange() {
		// 150 is above the range and becomes 100, and -5 is below it and becomes 0, in both the
		// store and the label.
		assertEquals("100,100%", typeValue("150", AlertDialog.BUTTON_POSITIVE));
		assertEquals("0,0%", typeValue("-5", AlertDialog.BUTTON_POSITIVE));
	}

	ColorPickerDialog openColorPicker() {
		Preference color = pref("photo_frame_color");
		// The colour row is found in the list and clicked there, because that item click is what
		// opens the picker dialog.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == color)
				list.performItemClick(null, i, i);
		ShadowLooper.idleMainLooper();
		// The most recent dialog is cast to the picker, so the cast fails if some other dialog
		// opened last.
		return (ColorPickerDialog)ShadowDialog.getLatestDialog();
	}

	static void click(ColorPickerDialog d, int id) {
		d.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Drags the hue bar from its middle to past its end, and the square from corner to corner. */
	static void pick(ColorPickerDialog d, float squareX, float squareY) {
		ColorPickerView v = d.pickerView;
		// x stays one pixel inside the hue bar's left edge. The MOVE and the UP both land 50
		// pixels below the bar.
		drag(v, v.hueLeft + 1, (v.hueTop + v.hueBottom) / 2, v.hueLeft + 1, v.hueBottom + 50, v.hueLeft + 1, v.hueBottom + 50);
		// Begins 5 pixels inside the square's bottom-left corner. Callers pass end points outside
		// the square, so the pick must clamp to the nearest corner.
		drag(v, v.satLeft + 5, v.satBottom - 5, squareX, squareY, squareX, squareY);
	}

	@Test
	public void draggingInThePickerThenOkStoresTheColorTheWidgetFillUses() throws Exception {
		ColorPickerDialog d = openColorPicker();
		// Ends 50 pixels right of and above the square. Together with the hue drag, the stored
		// result must be opaque red, 0xFFFF0000.
		pick(d, d.pickerView.satRight + 50, d.pickerView.satTop - 50);
		click(d, R.id.color_picker_ok);
		assertEquals(0xFFFF0000, stored("photo_frame_color"));
		assertEquals(0xFFFF0000, ((ColorDrawable)row("photo_frame_color").findViewById(R.id.color_preference_swatch).getBackground()).getColor());
		d = openColorPicker();
		// This pick ends below the square and is then cancelled, so the stored colour must still
		// be red.
		pick(d, d.pickerView.satRight + 50, d.pickerView.satBottom + 50);
		click(d, R.id.color_picker_cancel);
		assertEquals(0xFFFF0000, stored("photo_frame_color"));
		// The fill pixel joins the stored red with the unchanged 70 percent alpha, 0xB2.
		assertEquals(0xB2FF0000, widgetFill());
	}

	static void selectCell5(ColorPickerDialog d) {
		click(d, R.id.color_picker_switch);
		// Switches to the palette, touches down 3/8 across and 3/10 down, and lifts at 0,0. Both
		// tests that call this use the same fractions.
		drag(d.paletteView, d.config.viewWidth * 3 / 8, d.config.viewHeight * 3 / 10, 0, 0);
	}

	@Test
	public void theLastPixelsOfThePaletteSelectTheBottomRightCell() {
		ColorPickerDialog d = openColorPicker();
		click(d, R.id.color_picker_switch);
		// Touches down on the last pixel in each direction, at width-1 and height-1.
		drag(d.paletteView, d.config.viewWidth - 1, d.config.viewHeight - 1, 0, 0);
		click(d, R.id.color_palette_take);
		click(d, R.id.color_picker_ok);
		assertEquals(0xFFCCFFFF, stored("photo_frame_color"));
	}

	@Test
	public void aStoredCellIsKeptAndTakingItBackThenOkStoresIt() {
		ColorPickerDialog d = openColorPicker();
		pick(d, d.pickerView.satRight + 50, d.pickerView.satTop - 50);
		selectCell5(d);
		click(d, R.id.color_palette_store);
		// Back closes the dialog without OK, so no colour is stored. The palette cell stored just
		// before must still be there when the dialog reopens.
		d.onBackPressed();
		assertEquals(-1, stored("photo_frame_color"));
		d = openColorPicker();
		selectCell5(d);
		click(d, R.id.color_palette_take);
		click(d, R.id.color_picker_switch);
		ColorPickerView v = d.pickerView;
		// Draws the picker off-screen at its configured size so the colours shown in the square
		// can be read.
		Bitmap shown = Bitmap.createBitmap(v.config.viewWidth, v.config.viewHeight, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shown));
		// The middle of the saturation square shows the hue of the taken cell, red.
		float[] hsv = new float[3];
		Color.colorToHSV(shown.getPixel((v.satLeft + v.satRight) / 2, (v.satTop + v.satBottom) / 2), hsv);
		// A hue of 0 within one degree counts as red.
		assertEquals(0, hsv[0], 1);
		click(d, R.id.color_picker_ok);
		// OK after taking the cell stores the red picked in the first dialog.
		assertEquals(0xFFFF0000, stored("photo_frame_color"));
	}
}
