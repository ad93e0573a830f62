package com.normevik.searcharound.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.normevik.searcharound.android.fragments.SearchResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSectionsAndOpensResults() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(51.5);
		loc.setLongitude(-0.12);
		loc.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(loc);

		SearchAroundActivity activity = Robolectric.setupActivity(SearchAroundActivity.class);
		ListView sections = (ListView) activity.findViewById(R.id.sectionsListView);
		assertEquals(4, sections.getAdapter().getCount());
		shadowOf(sections).performItemClick(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		SearchResultsFragment f = (SearchResultsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.resultsContainer);
		assertNotNull(f);
		assertEquals("Hospital", f.getArguments().getString("section"));
		assertEquals(51.5, f.getArguments().getDouble("user_lattitude"), 1e-9);
	}
}
