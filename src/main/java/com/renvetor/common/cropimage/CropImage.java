package com.renvetor.common.cropimage;

import android.app.Activity;

/** STUB: to be written (crop screen). */
public class CropImage extends Activity {
}
