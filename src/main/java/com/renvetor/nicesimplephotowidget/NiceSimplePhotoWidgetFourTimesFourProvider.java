/*
 * Adds nothing to NiceSimplePhotoWidgetProvider; it only provides a separate class.
 */
package com.renvetor.nicesimplephotowidget;

public class NiceSimplePhotoWidgetFourTimesFourProvider extends NiceSimplePhotoWidgetProvider
{

}
