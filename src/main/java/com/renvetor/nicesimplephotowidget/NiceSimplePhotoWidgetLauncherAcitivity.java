/*
 * Shows the app's help text: four string resources joined by blank lines, made into clickable
 * links. Email links are created only when some installed activity can handle a mail intent, so
 * addresses are not turned into links that nothing could open.
 */
package com.renvetor.nicesimplephotowidget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.List;

public class NiceSimplePhotoWidgetLauncherAcitivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nice_simple_photo_widget_launcher);
		// TextUtils.concat keeps any styling spans from the resources, which a plain String join
		// would lose.
		SpannableString s = new SpannableString(
				TextUtils.concat(
						getText(R.string.howtouse_content),
						"\n\n\n",
						getText(R.string.readme_content),
						"\n\n\n",
						getText(R.string.note),
						"\n\n\n",
						getText(R.string.changelog_content)
				)
		);
		
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@mail.example"));
		PackageManager pm = getPackageManager();
		// Only the number of matches is used, to choose the link types below.
		List<ResolveInfo> mailApps = pm.queryIntentActivities(i, 0);
		if (mailApps.size() > 0)
		{
			Linkify.addLinks(s, Linkify.ALL);
		}
		else
		{
			/* No mail app available: only link web URLs. */
			Linkify.addLinks(s, Linkify.WEB_URLS);
		}
		TextView tv = (TextView)this.findViewById(R.id.launcher_text);
		tv.setText(s);
		// Without a link movement method, taps on the link spans would not open anything.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setTextSize(16);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
