package com.normevik.searcharound.android;

import static com.normevik.searcharound.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.normevik.searcharound.android.TestSupport.PlacesStub;
import com.normevik.searcharound.android.fragments.SearchResultsFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private static PlacesStub stub;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = new PlacesStub();
	}

	@AfterClass
	public static void stopStub() {
		stub.close();
	}

	@Test
	public void sectionShowsNearbyPlacesWithDistances() {
		SearchAroundActivity activity = startAtLondon(stub);
		ListView sections = (ListView) activity.findViewById(R.id.sectionsListView);
		shadowOf(sections).performItemClick(2);
		ListView list = waitForResults(activity);
		assertEquals(20, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Thames Bistro", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("0.30km", ((TextView) row.findViewById(R.id.distanceTextView)).getText().toString());
	}
}
