/*
 * Robolectric tests of the settings and about screens. The first changes the radius and country
 * code, then checks that the next section search and the location suggestions follow them. The
 * second reads the links in the about text and closes the screen.
 */
package com.normevik.searcharound.android;

import static com.normevik.searcharound.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.normevik.searcharound.android.TestSupport.PlacesStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {

	@SuppressWarnings("deprecation")
	@Test
	public void settingsChangeTheRadiusOfTheNextSearchAndTheCountryOfSuggestions() throws Exception {
		try (PlacesStub stub = new PlacesStub()) {
			SearchAroundActivity launcher = startAtLondon(stub);
			shadowOf(launcher).clickMenuItem(R.id.settings);
			SettingsActivity settings = openStarted(launcher, SettingsActivity.class);
			// The radius defaults to "5"; setting "1" cuts section 2 from the 20 results seen in
			// SearchTest to 4.
			ListPreference radius = (ListPreference) settings.findPreference("radius");
			assertEquals("5", radius.getValue());
			radius.setValue("1");
			((EditTextPreference) settings.findPreference("countryCode")).setText("GB");
			// Finishing settings returns to the launcher, whose next search must use the new
			// radius.
			settings.finish();

			assertEquals(4, search(launcher, 2).getAdapter().getCount());

			launcher.onBackPressed();
			shadowOf(launcher).clickMenuItem(R.id.editLocation);
			// Edit location is started for a result, so its intent comes from the for-result
			// queue, and the screen is built from that intent.
			Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
			EnterLocationActivity edit = Robolectric.buildActivity(EnterLocationActivity.class, request).setup().get();
			((AutoCompleteTextView) edit.findViewById(R.id.locationAutoCompleteTextView)).setText("Par");
			waitFor(() -> "No Locations Found".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void aboutShowsItsTwoLinksAndOkClosesIt() {
		// No server is started here; the about screen makes no request.
		SearchAroundActivity launcher = Robolectric.setupActivity(SearchAroundActivity.class);
		shadowOf(launcher).clickMenuItem(R.id.about);
		AboutActivity about = openStarted(launcher, AboutActivity.class);
		Spanned text = (Spanned) ((TextView) about.findViewById(R.id.aboutTextView)).getText();
		// The text must hold exactly two links, a mail link first and a store link second.
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals(2, links.length);
		assertEquals("mailto:feedback@example.com", links[0].getURL());
		assertEquals("market://details?id=com.normevik.searcharound.android", links[1].getURL());
		about.findViewById(R.id.okButtonInHelpScreen).performClick();
		assertTrue(about.isFinishing());
	}
}
