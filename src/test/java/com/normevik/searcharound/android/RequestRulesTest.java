/*
 * Checks the status strings RequestController returns for Places requests the server refuses or
 * cannot answer, and that ServiceStub gives nothing to a cancelled task. Requests keep the public
 * Places URL prefix, and pointAppHere writes the setting that ServiceStub reads.
 */
package com.normevik.searcharound.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.AsyncTask;

import com.normevik.searcharound.android.TestSupport.PlacesStub;
import com.normevik.searcharound.android.controllers.RequestController;
import com.normevik.searcharound.android.service.ServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The replies that RequestController and ServiceStub hand to the screens, for each status. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest extends WithPlacesStub {
	private static final String PLACE = "https://maps.googleapis.com/maps/api/place/";
	@Test
	public void eachStatusComesBackAsItsName() throws Exception {
		stub.pointAppHere();
		// Any activity serves as the controller's context; AboutActivity runs no search of its
		// own.
		Activity activity = Robolectric.setupActivity(AboutActivity.class);
		RequestController controller = new RequestController(activity, TestSupport.LONDON_LAT, TestSupport.LONDON_LNG);
		// Each failure comes back as its status name: no key gives REQUEST_DENIED, no location or
		// a spent page token gives INVALID_REQUEST, and an unknown reference or Paris limited to
		// GB gives ZERO_RESULTS.
		assertEquals("REQUEST_DENIED", controller.doSectionDetailsSearch(PLACE + "nearbysearch/json?keyword=bank&radius=5000&location=51.5,-0.12", null));
		assertEquals("INVALID_REQUEST", controller.doSectionDetailsSearch(PLACE + "nearbysearch/json?keyword=bank&key=k&radius=5000", null));
		assertEquals("INVALID_REQUEST", controller.doSectionDetailsSearch(PLACE + "nearbysearch/json?key=k&pagetoken=used", null));
		assertEquals("ZERO_RESULTS", controller.getPlaceDetails(PLACE + "details/json?reference=none&key=k", null));
		assertEquals("ZERO_RESULTS", controller.getMatchingPlaces(PLACE + "autocomplete/json?input=Paris&key=k&components=country:GB", null));
		// The arguments are a page size of 20 and a quota of 1 request, so the first autocomplete
		// call gets a reply and the second gets OVER_QUERY_LIMIT.
		try (PlacesStub limited = new PlacesStub("20", "1")) {
			limited.pointAppHere();
			assertNotNull(controller.getMatchingPlaces(PLACE + "autocomplete/json?input=Paris&key=k", null));
			assertEquals("OVER_QUERY_LIMIT", controller.getMatchingPlaces(PLACE + "autocomplete/json?input=Paris&key=k", null));
		}
	}

	@Test(expected = InterruptedException.class)
	public void cancelledTaskGetsNoReply() throws Exception {
		stub.pointAppHere();
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}
		};
		// The task is cancelled before the request, and the test passes only if doHttpGetRequest
		// then throws InterruptedException.
		task.cancel(true);
		new ServiceStub(Robolectric.setupActivity(AboutActivity.class)).doHttpGetRequest(PLACE + "details/json?reference=lon-r1&key=k", task);
	}
}
