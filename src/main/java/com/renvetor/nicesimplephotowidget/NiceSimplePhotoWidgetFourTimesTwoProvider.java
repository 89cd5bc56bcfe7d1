/*
 * Adds nothing to NiceSimplePhotoWidgetProvider; it only provides a separate class.
 */
package com.renvetor.nicesimplephotowidget;

public class NiceSimplePhotoWidgetFourTimesTwoProvider extends NiceSimplePhotoWidgetProvider
{
}
