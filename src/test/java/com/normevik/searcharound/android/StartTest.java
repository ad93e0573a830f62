/*
 * Robolectric test of the launcher: it lists four sections, and opening one hands the results
 * fragment the section name, the device's coordinates and a favourites flag. The test runs its own
 * PlacesStub, which try-with-resources closes.
 */
package com.normevik.searcharound.android;

import static com.normevik.searcharound.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.normevik.searcharound.android.TestSupport.PlacesStub;
import com.normevik.searcharound.android.fragments.SearchResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheSectionsAndOpensOneAtTheDeviceLocation() throws Exception {
		try (PlacesStub stub = new PlacesStub()) {
			SearchAroundActivity activity = startAtLondon(stub);
			ListView sections = (ListView) activity.findViewById(R.id.sectionsListView);
			assertEquals(4, sections.getAdapter().getCount());
			// Row 3, the last of the four, is ATM.
			View row = sections.getAdapter().getView(3, null, sections);
			assertEquals("ATM", ((TextView) row.findViewById(R.id.categoryText)).getText().toString());

			shadowOf(sections).performItemClick(0);
			waitForResults(activity);
			assertEquals(View.GONE, activity.findViewById(R.id.sectionsLayout).getVisibility());
			SearchResultsFragment fragment = results(activity);
			// Row 0 is Hospital; the arguments carry the device's London coordinates under
			// user_lattitude and user_longitude, and isFav is false.
			assertEquals("Hospital", fragment.getArguments().getString("section"));
			assertEquals(LONDON_LAT, fragment.getArguments().getDouble("user_lattitude"), 1e-9);
			assertEquals(LONDON_LNG, fragment.getArguments().getDouble("user_longitude"), 1e-9);
			assertFalse(fragment.getArguments().getBoolean("isFav"));
		}
	}
}
