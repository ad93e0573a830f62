package com.normevik.searcharound.android;

import static com.normevik.searcharound.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class EditLocationTest extends WithPlacesStub {
	private static EnterLocationActivity openAtLondon() {
		stub.pointAppHere();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterLocationActivity.class)
				.putExtra("user_lattitude", LONDON_LAT).putExtra("user_longitude", LONDON_LNG);
		return Robolectric.buildActivity(EnterLocationActivity.class, intent).setup().get();
	}

	private static GoogleMap map(EnterLocationActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
	}

	@Test
	public void pickedSuggestionIsReturnedAndTheNextSearchStartsThere() {
		SearchAroundActivity launcher = startAtLondon(stub);
		shadowOf(launcher).clickMenuItem(R.id.editLocation);
		Intent request = shadowOf(launcher).peekNextStartedActivityForResult().intent;
		EnterLocationActivity edit = Robolectric.buildActivity(EnterLocationActivity.class, request).setup().get();
		AutoCompleteTextView field = (AutoCompleteTextView) edit.findViewById(R.id.locationAutoCompleteTextView);
		field.setText("Par");
		waitFor(() -> field.getAdapter() != null);
		assertEquals("Paris, France", field.getAdapter().getItem(0));

		field.setText("Paris, France");
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		waitFor(() -> edit.selectedLocation != null);
		assertEquals(1, map(edit).getMarkers().size());
		edit.findViewById(R.id.doneButton).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals(48.8566, result.getDoubleExtra("user_lattitude", 0), 1e-9);
		assertEquals("Paris, France", result.getStringExtra("userAddress"));

		shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, result);
		ListView list = search(launcher, 2);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(48.8566, results(launcher).getArguments().getDouble("user_lattitude"), 1e-9);
	}

	/**
	 * The host's geocoder. Robolectric's own ShadowGeocoder answers only the listener form, on the
	 * Geocoder instance that the test holds, while the activity makes its own and asks the blocking form.
	 */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			return addresses.subList(0, Math.min(maxResults, addresses.size()));
		}
	}

	@Test
	@Config(shadows = HostGeocoder.class)
	public void foundAddressIsReturned() {
		EnterLocationActivity edit = openAtLondon();
		Address address = new Address(Locale.UK);
		address.setLatitude(51.5033);
		address.setLongitude(-0.1196);
		HostGeocoder.addresses = Arrays.asList(address);
		((CheckBox) edit.findViewById(R.id.autoFillCheckBox)).setChecked(false);
		Button find = (Button) edit.findViewById(R.id.searchButtonInCreateNewRequestScreen);
		assertEquals("Find", find.getText().toString());
		((AutoCompleteTextView) edit.findViewById(R.id.locationAutoCompleteTextView)).setText("Westminster Bridge Road");
		find.performClick();
		waitFor(() -> map(edit).getMarkers().size() == 1);
		edit.findViewById(R.id.doneButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals(-0.1196, shadowOf(edit).getResultIntent().getDoubleExtra("user_longitude", 0), 1e-9);
	}

	@Test
	public void doneWithNothingChosenReturnsNoResult() {
		EnterLocationActivity edit = openAtLondon();
		((CheckBox) edit.findViewById(R.id.autoFillCheckBox)).setChecked(false);
		edit.findViewById(R.id.searchButtonInCreateNewRequestScreen).performClick();
		edit.findViewById(R.id.doneButton).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
		assertNull(shadowOf(edit).getResultIntent());
	}

	@Test
	public void mapTypeMenuSetsTheTypeAndHomeClosesWithNoResult() {
		EnterLocationActivity edit = openAtLondon();
		shadowOf(edit).clickMenuItem(R.id.terrain);
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(edit).getMapType());
		shadowOf(edit).clickMenuItem(android.R.id.home);
		assertTrue(edit.isFinishing());
		assertNull(shadowOf(edit).getResultIntent());
	}
}
