/*
 * Robolectric tests of the results list that a section search fills: its rows, paging on scroll,
 * sorting, row reuse, icon caching and the messages shown when a search fails. Each test starts at
 * London against the inherited stub server and picks a section through TestSupport.search. Rows
 * are read by building each one through the adapter.
 */
package com.normevik.searcharound.android;

import static com.normevik.searcharound.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.normevik.searcharound.android.TestSupport.PlacesStub;
import com.normevik.searcharound.android.fragments.SearchResultsFragment;
import com.normevik.searcharound.android.imagecache.ImageCache;
import com.normevik.searcharound.android.models.SearchResultsModel;
import com.normevik.searcharound.android.ui.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends WithPlacesStub {
	/**
	 * Builds every row afresh with no view to reuse, so the texts follow the adapter's current
	 * order, not what is on screen.
	 */
	private static List<String> column(ListView list, int viewId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(viewId)).getText().toString());
		return texts;
	}

	@Test
	public void sectionShowsNearbyPlacesWithDistances() {
		// Section 2 gives a first page of 20 rows; the nearest, Thames Bistro, is 0.30km away.
		ListView list = search(startAtLondon(stub), 2);
		assertEquals(20, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Thames Bistro", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("0.30km", ((TextView) row.findViewById(R.id.distanceTextView)).getText().toString());
		assertEquals("10 King Street, London", ((TextView) row.findViewById(R.id.addressTextView)).getText().toString());
	}

	@Test
	public void scrollingToTheBottomLoadsTheNextPageInTheSortBySettingUntilTheLast() {
		// The sort setting is committed before launch, so the first page and each later page are
		// sorted by name.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("sortBy", "Name").commit();
		SearchAroundActivity activity = startAtLondon(stub);
		ListView list = search(activity, 2);
		SearchResultsFragment fragment = results(activity);
		assertNotNull(fragment.nextPageToken);

		// First visible 12 plus 8 visible reaches the total of 20, the bottom of the list; the
		// next page starts loading only once scrolling goes idle.
		fragment.onScroll(list, 12, 8, 20);
		fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The next page adds 3 rows, 23 in all, and clears nextPageToken because it is the last
		// page.
		waitFor(() -> list.getAdapter().getCount() == 23);
		assertNull(fragment.nextPageToken);
		List<String> names = column(list, R.id.nameTextView);
		List<String> sorted = new ArrayList<String>(names);
		java.util.Collections.sort(sorted);
		assertEquals(sorted, names);

		// At the bottom again, 15 + 8 = 23, but with no token nothing loads and the loading footer
		// stays GONE.
		fragment.onScroll(list, 15, 8, 23);
		fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> true);
		assertEquals(23, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.loadingMoreSearchresultsLayout).getVisibility());
	}

	@Test
	public void recreatedResultsStillOpenAPlaceAndLoadTheNextPage() {
		ActivityController<SearchAroundActivity> controller = launchAtLondon(stub);
		search(controller.get(), 2);
		// recreate builds a new activity, whose results must come back with a working item click
		// and paging.
		SearchAroundActivity activity = controller.recreate().get();
		ListView list = waitForResults(activity);
		shadowOf(list).performItemClick(0);
		assertNotNull(shadowOf(activity).getNextStartedActivity());

		results(activity).onScroll(list, 12, 8, 20);
		results(activity).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() == 23);
		assertEquals(View.GONE, activity.findViewById(R.id.loadingMoreSearchresultsLayout).getVisibility());
	}

	@Test
	public void sortByRatingPutsTheHighestFirstAndTheUnratedLast() {
		SearchAroundActivity activity = startAtLondon(stub);
		ListView list = search(activity, 2);
		// Ratings are strings, with "NA" for unrated places. By rank, the rated ones come first in
		// non-increasing order and every row from the first "NA" on is "NA"; firstUnrated > 0
		// requires at least one of each kind.
		shadowOf(activity).clickMenuItem(R.id.sortByRank);
		List<String> ratings = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ratings.add(((SearchResultsModel) list.getAdapter().getItem(i)).getRating());
		int firstUnrated = ratings.indexOf("NA");
		assertTrue(firstUnrated > 0);
		for (int i = 1; i < ratings.size(); i++) {
			if (i < firstUnrated)
				assertTrue(Double.parseDouble(ratings.get(i - 1)) >= Double.parseDouble(ratings.get(i)));
			else
				assertEquals("NA", ratings.get(i));
		}

		// By distance the 20 rows run from 0.30km to 3.72km.
		shadowOf(activity).clickMenuItem(R.id.sortByDistance);
		List<String> distances = column(list, R.id.distanceTextView);
		assertEquals("0.30km", distances.get(0));
		assertEquals("3.72km", distances.get(19));
	}

	@Test
	public void recycledRowOfARatedPlaceShowsNoStarsForAnUnratedOne() {
		ListView list = search(startAtLondon(stub), 2);
		View rated = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, rated.findViewById(R.id.ratingBar).getVisibility());
		assertEquals("NA", ((SearchResultsModel) list.getAdapter().getItem(3)).getRating());
		// Passing the rated row as the view to reuse must return that same view, with its rating
		// bar now hidden because row 3 is unrated.
		View unrated = list.getAdapter().getView(3, rated, list);
		assertSame(rated, unrated);
		assertEquals(View.GONE, unrated.findViewById(R.id.ratingBar).getVisibility());
	}

	@Test
	public void iconIsDownloadedOnceThenReadFromTheCache() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<String> set = new ArrayList<String>();
		WebImageView.WebImageListener listener = new WebImageView.WebImageListener() {
			public void imageSet(String url) {
				set.add(url);
			}

			public void imageFailed(String url) {
				fail("no image for " + url);
			}
		};
		String url;
		try (PlacesStub own = new PlacesStub()) {
			// The nanoTime query makes a URL that no earlier run can have cached, so the first
			// load must reach the server and write the cache file.
			url = own.url + "/icons/bank.png?" + System.nanoTime();
			WebImageView first = new WebImageView(context);
			first.setImageURL(url, listener);
			waitFor(() -> set.size() == 1);
			assertNotNull(first.getDrawable());
			assertTrue(ImageCache.getInstance(context).getCacheFile(url).exists());
		}
		// That stand-in has stopped: only the cache can serve the second view.
		WebImageView second = new WebImageView(context);
		second.setImageURL(url, listener);
		waitFor(() -> set.size() == 2);
		// The cached icon decodes to a width of 32.
		assertEquals(32, second.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void statusesAndALostConnectionShowWhatTheFragmentShows() throws Exception {
		SearchAroundActivity activity = startAtLondon(stub);
		((EditText) activity.findViewById(R.id.keywordEditText)).setText("volcano");
		activity.findViewById(R.id.keywordSearchButton).performClick();
		waitFor(() -> activity.findViewById(R.id.noSearchResultsFoundParent) != null
				&& activity.findViewById(R.id.noSearchResultsFoundParent).getVisibility() == View.VISIBLE);

		// A quota of 0 puts the first request over the limit: an alert dialog opens and the result
		// text shows the queryLimitOver string.
		try (PlacesStub limited = new PlacesStub("20", "0")) {
			SearchAroundActivity over = startAtLondon(limited);
			shadowOf((ListView) over.findViewById(R.id.sectionsListView)).performItemClick(0);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(over.getString(R.string.queryLimitOver),
					((TextView) over.findViewById(R.id.searchOperationResultTextView)).getText().toString());
		}

		Context context = RuntimeEnvironment.getApplication();
		// With no active network, picking a section only shows the noConnectionFound toast; one
		// idle of the looper is enough to see it.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SearchAroundActivity offline = startAtLondon(stub);
		shadowOf((ListView) offline.findViewById(R.id.sectionsListView)).performItemClick(0);
		waitFor(() -> true);
		assertEquals(context.getString(R.string.noConnectionFound), ShadowToast.getTextOfLatestToast());
	}
}
