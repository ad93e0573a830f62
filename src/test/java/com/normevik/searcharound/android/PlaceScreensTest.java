/*
 * Robolectric tests of the screens that follow a search: the results map, one place's details, and
 * favourites, all answered by the PlacesStub server held in the inherited stub field. Most tests
 * start the launcher at London through TestSupport and pick section 2. They then build each
 * following screen from the intent the previous one started, and run the main looper until that
 * screen has loaded. Favourites are checked in two stores at once: default SharedPreferences
 * (FavCount, Name<n>, _id<n>) and the table reached through FavouritesHelper. That helper is
 * shared across tests, so a test that writes rows deletes them before it ends.
 */
package com.normevik.searcharound.android;

import static com.normevik.searcharound.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.normevik.searcharound.android.database.FavDB;
import com.normevik.searcharound.android.database.FavouritesDB_Provider;
import com.normevik.searcharound.android.database.FavouritesHelper;
import com.normevik.searcharound.android.database.FavouritesModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaceScreensTest extends WithPlacesStub {
	/**
	 * Casts whatever view has the id to TextView, so it fails with ClassCastException if the id
	 * names another kind of view.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Finds the map fragment by its layout id in the support fragment manager; a fragment of
	 * another type fails the cast, and a missing one gives NullPointerException.
	 */
	private static GoogleMap map(android.support.v4.app.FragmentActivity activity, int id) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap();
	}

	/**
	 * Counts rows through the same helper instance the app gets from the application context, so
	 * it sees the rows the screens wrote.
	 */
	private static long favouriteRows() {
		return DatabaseUtils.queryNumEntries(FavouritesHelper.getInstance(RuntimeEnvironment.getApplication())
				.getReadableDatabase(), FavouritesModel.getTableName());
	}

	/**
	 * Opens the first result and waits until the favourite button is visible, which is taken as
	 * the sign that the details have loaded; with no connection the button stays GONE, so this
	 * helper would time out after 15 seconds.
	 */
	private static SinglePlaceDetailsActivity openDetails(SearchAroundActivity activity, ListView list) {
		shadowOf(list).performItemClick(0);
		SinglePlaceDetailsActivity details = openStarted(activity, SinglePlaceDetailsActivity.class);
		waitFor(() -> details.findViewById(R.id.favouriteButton).getVisibility() == View.VISIBLE);
		return details;
	}

	@Test
	public void mapShowsAMarkerPerResultWithItsDistanceInTheInfoWindow() {
		SearchAroundActivity activity = startAtLondon(stub);
		search(activity, 2);
		shadowOf(activity).clickMenuItem(R.id.map);
		PlacesMapActivity mapActivity = openStarted(activity, PlacesMapActivity.class);
		GoogleMap map = map(mapActivity, R.id.placesMapFragment);
		// 21 markers, one more than the 20 rows the same section lists in SearchTest.
		assertEquals(21, map.getMarkers().size());
		assertEquals(LONDON_LAT, map.getCameraTarget().latitude, 1e-9);
		// Marker 0 is the nearest result; its info window shows the distance as "0.30km" with no
		// space, while the details screen writes "0.30 km".
		View window = map.showInfoWindow(map.getMarkers().get(0));
		assertEquals("Thames Bistro", ((TextView) window.findViewById(R.id.placeNameInCustomInfo)).getText().toString());
		assertEquals("0.30km", ((TextView) window.findViewById(R.id.distanceInCustomInfo)).getText().toString());
	}

	@Test
	public void resultShowsItsDetailsFromThePlacesService() {
		SearchAroundActivity activity = startAtLondon(stub);
		SinglePlaceDetailsActivity details = openDetails(activity, search(activity, 2));
		assertEquals("Thames Bistro", text(details, R.id.placeNameTextView));
		assertEquals("10 King Street, London, United Kingdom", text(details, R.id.placeAddressTextView));
		assertEquals("+44 20 7946 0100", text(details, R.id.placePhoneTextView));
		assertEquals("http://thamesbistro.example.org", text(details, R.id.placeWebsiteTextView));
		assertEquals("Rating: 3.0", text(details, R.id.placeRatingTextView));
		assertEquals("0.30 km", text(details, R.id.placeDistanceTextView));
		// The details map marks the place itself at 51.510095, not the device at 51.5074.
		Marker marker = map(details, R.id.placeMapFragment).getMarkers().get(0);
		assertEquals(51.510095, marker.getPosition().latitude, 1e-9);
	}

	@Test
	public void detailsOfAnUnknownPlaceOrWithNoConnectionSayWhy() {
		Context context = RuntimeEnvironment.getApplication();
		// This test builds the details screen directly instead of going through startAtLondon, so
		// it must point the app at the server itself.
		stub.pointAppHere();
		Bundle bundle = new Bundle();
		// The screen reads the place reference from a Bundle stored under the extra "bundle"; here
		// it is a reference the server does not know.
		bundle.putString("reference", "no-such-place");
		Intent intent = new Intent(context, SinglePlaceDetailsActivity.class).putExtra("bundle", bundle);
		Robolectric.buildActivity(SinglePlaceDetailsActivity.class, intent).setup();
		waitFor(() -> "No Details Found".equals(ShadowToast.getTextOfLatestToast()));

		// With no active network the toast is checked straight after setup, without waitFor, so
		// the screen reports the lost connection during setup itself and leaves the favourite
		// button hidden.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SinglePlaceDetailsActivity offline = Robolectric.buildActivity(SinglePlaceDetailsActivity.class, intent).setup().get();
		assertEquals(context.getString(R.string.noConnectionFound), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, offline.findViewById(R.id.favouriteButton).getVisibility());
	}

	@Test
	public void sortedFavouriteOpensItsOwnDetails() {
		// Seeds two favourites in storage order, Zeta Bank as Name1 then Alpha Bank as Name2, and
		// commits them before launching so the favourites screen reads them.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		String[] names = { "Zeta Bank", "Alpha Bank" };
		for (int i = 1; i <= 2; i++)
			editor.putString("Name" + i, names[i - 1]).putString("Rating" + i, "4.0");
		editor.putInt("FavCount", 2).commit();
		SearchAroundActivity activity = startAtLondon(stub);
		shadowOf(activity).clickMenuItem(R.id.favourites);
		ListView favourites = waitForResults(activity);
		// After sorting by name Alpha Bank is row 0, but its details intent carries fav_position
		// 1: its zero-based place in storage, not its row in the sorted list.
		shadowOf(activity).clickMenuItem(R.id.sortByName);
		shadowOf(favourites).performItemClick(0);
		SinglePlaceDetailsActivity stored = openStarted(activity, SinglePlaceDetailsActivity.class);
		assertEquals("Alpha Bank", text(stored, R.id.placeNameTextView));
		assertEquals(1, stored.getIntent().getBundleExtra("bundle").getInt("fav_position"));
	}

	@Test
	public void storedFavouritesCanBeReadThroughEitherProvider() {
		Context context = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put(FavouritesModel.COL_LOCATION_ID, "lon-r1");
		values.put(FavouritesModel.COL_NAME, "Thames Bistro");
		// Writes one row through FavouritesDB_Provider, then reads it back through both that
		// provider and FavDB, which must see the same table.
		FavouritesDB_Provider provider = new FavouritesDB_Provider(context);
		provider.insert(FavouritesModel.getTableName(), values);
		// All-null arguments ask for every row and column.
		Cursor cursor = provider.query(FavouritesModel.getTableName(), null, null, null, null, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Thames Bistro", cursor.getString(cursor.getColumnIndex(FavouritesModel.COL_NAME)));
		cursor.close();
		cursor = new FavDB(context).open().query(null, null, null, null, null, null, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.close();
		// The shared helper keeps this test's database for the tests after it.
		provider.delete(null, null);
	}

	@Test
	public void favouriteIsSavedOnceListedOfflineAndRemoved() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		ActivityController<SearchAroundActivity> launcher = launchAtLondon(stub);
		SearchAroundActivity activity = launcher.get();
		SinglePlaceDetailsActivity details = openDetails(activity, search(activity, 2));
		// The second click on the same place is refused with a toast, so storage holds one entry:
		// FavCount 1, _id1 set to the place's reference lon-r1, and one table row.
		details.findViewById(R.id.favouriteButton).performClick();
		details.findViewById(R.id.favouriteButton).performClick();
		assertEquals("This place is in your favourites already", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs.getInt("FavCount", 0));
		assertEquals("lon-r1", prefs.getString("_id1", null));
		assertEquals(1, favouriteRows());

		// The network is cut before going back, so the favourites list and the stored details
		// below, phone number included, come from storage only.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.onBackPressed();
		waitFor(() -> activity.findViewById(R.id.sectionsLayout).getVisibility() == View.VISIBLE);
		shadowOf(activity).clickMenuItem(R.id.favourites);
		ListView favourites = waitForResults(activity);
		assertEquals(1, favourites.getAdapter().getCount());
		shadowOf(favourites).performItemClick(0);
		SinglePlaceDetailsActivity stored = openStarted(activity, SinglePlaceDetailsActivity.class);
		assertEquals("Thames Bistro", text(stored, R.id.placeNameTextView));
		assertEquals("+44 20 7946 0100", text(stored, R.id.placePhoneTextView));

		// On a stored favourite the same button removes it and closes the screen, clearing both
		// the Name1 preference and the table row.
		stored.findViewById(R.id.favouriteButton).performClick();
		assertTrue(stored.isFinishing());
		assertFalse(prefs.contains("Name1"));
		assertEquals(0, favouriteRows());
		// Cycling the launcher through its lifecycle makes the favourites list reload; waitFor
		// with a condition that already holds just idles the main looper once, and the reloaded
		// list is empty.
		launcher.pause().stop().restart().start().resume();
		waitFor(() -> true);
		assertEquals(0, ((ListView) activity.findViewById(R.id.listViewInSearchresultsScreen)).getAdapter().getCount());
	}
}
