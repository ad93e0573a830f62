/*
 * Shows a title-less About screen whose text, built from HTML, lists the app's features and ends
 * with a feedback mailto link and a store rating link; the OK button closes the screen.
 */
package com.normevik.searcharound.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

public class AboutActivity extends Activity implements OnClickListener{

	private TextView aboutTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		findViewById(R.id.okButtonInHelpScreen).setOnClickListener(this);
		aboutTV =	(TextView)findViewById(R.id.aboutTextView);
		aboutTV.setLinksClickable(true);
		// Without this movement method the anchor spans would render but not respond to taps.
		aboutTV.setMovementMethod(LinkMovementMethod.getInstance());
		// The mail address comes from a string resource, and the rating link uses getPackageName,
		// so it always targets the installed package's own store page.
		aboutTV.setText(Html.fromHtml("Explore places around you and the details with <b>SearchAround</b> Android App.<br/>" +
				"&#8226; This app searches for places around user, anywhere in the world as well. <br/>" +
				"&#8226; This app automatically detects user location and lets user search nearby places like Hospitals," +
				" Banks, Restaurants, ATM or any place which user wants to search.<br/>&#8226; User can see more details" +
				" of a particular place like Name, PhNo, Web url, Rating, Distance from current location and Map.<br/>" +
				"&#8226; User can save any of his favourite places so that he can access the favourite place details in offline mode also.<br/>" +
				"&#8226; This app lets user change his current location by entering the address or selecting on Map.<br/>" +
				"&#8226; Also provides the weather temperature in current location.<br/>" +
				"&#8226; User can change the default settings of app in <b>Settings</b> screen.<br/>&#8226; Feedback : <a href=\"mailto:"+getResources().getString(R.string.feedBackMailAddress)+"\">Help us to help you</a>" +
				"<br/>&#8226; Rate this App : <a href=\"market://details?id="+getPackageName()+"\">Here</a><br/>"));
	}

	@Override
	public void onClick(View v) {
		// The activity is registered only on the OK button, but the id check keeps other views
		// from closing it.
		if(v.getId()==R.id.okButtonInHelpScreen){
			finish();
		}
	}
	
}
