/*
 * An empty subclass that reuses all of NiceSimplePhotoWidgetProvider's behavior under its own
 * class name.
 */
package com.renvetor.nicesimplephotowidget;

public class NiceSimplePhotoWidgetSixTimesSixProvider extends NiceSimplePhotoWidgetProvider {

}
