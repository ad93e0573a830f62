package com.normevik.searcharound.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.normevik.searcharound.android.PlacesMapActivity;
import com.normevik.searcharound.android.R;
import com.normevik.searcharound.android.SettingsActivity;
import com.normevik.searcharound.android.SinglePlaceDetailsActivity;
import com.normevik.searcharound.android.adapters.SearchResultsAdapter;
import com.normevik.searcharound.android.controllers.RequestController;
import com.normevik.searcharound.android.models.PlaceDetails;
import com.normevik.searcharound.android.models.SearchResultsModel;
import com.normevik.searcharound.android.utils.ApplicationConstants;
import com.normevik.searcharound.android.utils.Util;

import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.conn.ConnectTimeoutException;

/*
 * Fragment that shows results list(when user chooses a Section from initial screen) and provides 
 * the functionality to load more results if more results are present and view user favourites
 * -Sorts the results content based on user's default sort method
 */

@SuppressLint("DefaultLocale")
public class SearchResultsFragment extends SherlockFragment implements AbsListView.OnScrollListener, ApplicationConstants {

	// instance variables
	private ListView listView; // reference to LiatView in searchResults screen
	private SearchResultsAdapter adapter; // reference to listAdapter of results

	// stores responses for all requests as a arraylist of model object
	// (SearchResultsModel)
	private ArrayList<SearchResultsModel> searchResponseList;
	/**
	 * Filled only for favourites, in their stored order, which favouritesInStoredOrder keeps
	 * while searchResponseList is sorted.
	 */
	private ArrayList<PlaceDetails> fullDetailsModelsList = new ArrayList<PlaceDetails>();
	private ArrayList<SearchResultsModel> favouritesInStoredOrder = new ArrayList<SearchResultsModel>();

	private GetSectionDetailsTask getSectionDetailsTask;
	private OnSearchResultSelectedListener searchResultsSelectedListener;
	/**
	 * Query string without the leading "?". The base URL adds it.
	 */
	private String PARAMS;

	private String selectedSection;

	// scroll state used to detect when the list reaches its bottom
	private int currentFirstVisibleItem;
	private int currentVisibleItemCount;
	private int currentScrollState;
	private int currentItemFromTop, totalItemCount;
	private long radius;

	// Layouts shown while results load or when no results are found
	private LinearLayout progressLayout, loadMorelayout, noResultsFoundLayout;
	private TextView searchResultTextView;
	/**
	 * Static, so it is shared by every instance and reassigned on each onCreateView.
	 */
	private static String placesSearchApiKey;

	/**
	 * Saved and restored with the list and nextPageToken so paging goes on, or stays stopped,
	 * after recreation.
	 */
	private boolean isMaxResultsFound;
	private double lattitude, longitude;
	private SharedPreferences sharedPrefs;
	/**
	 * Null means no further page is available.
	 */
	public String nextPageToken;
	private Tracker tracker;


	/*
	 * Gets the OptionsMenu when in SearchResults screen and inflates the xml
	 * representation of the menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_results_menu, menu);
	}

	/*
	 * Detaches the fragment from host activity and notifies the registered
	 * searchResultsSelectedListener
	 */
	@Override
	public void onDetach() {
		// The listener is notified before super.onDetach while the host is still attached.
		searchResultsSelectedListener.onSearchResultDettached();
		super.onDetach();
	}

	/*
	 * Attaches the fragment to host activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Tells the host activity that this fragment has been attached
		try {
			// The host activity must implement the listener. Otherwise attaching fails with a
			// message naming the activity.
			searchResultsSelectedListener = (OnSearchResultSelectedListener) activity;
			searchResultsSelectedListener.onSearchResultAttached();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSearchResultSelectedListener");
		}
	}

	/*
	 * Clears the permanent menu key flag so the options menu is shown as an
	 * overflow menu in the actionbar
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			ViewConfiguration config = ViewConfiguration.get(getActivity());
			// Reads a private framework field by reflection. Any failure is swallowed, and the
			// menu-key behaviour is then left as it was.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
		}

	}

	/*
	 * Inflates the results layout, initializes the instance variables and
	 * either lists the saved favourites or starts the nearby search
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_results_frag, null);
		// The context must be set before getTracker is used.
		EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
		tracker = EasyTracker.getTracker();
		searchResponseList = new ArrayList<SearchResultsModel>();
		listView = (ListView) view
				.findViewById(R.id.listViewInSearchresultsScreen);
		noResultsFoundLayout = (LinearLayout) view
				.findViewById(R.id.noSearchResultsFoundParent);
		searchResultTextView = (TextView) view
				.findViewById(R.id.searchOperationResultTextView);
		placesSearchApiKey = getActivity().getResources().getString(
				R.string.google_api_key);
		loadMorelayout = (LinearLayout) view
				.findViewById(R.id.loadingMoreSearchresultsLayout);
		progressLayout = (LinearLayout) view
				.findViewById(R.id.progressBarLayoutInSearchresultsScreen);

		Bundle args = getArguments();

		lattitude = args.getDouble("user_lattitude");
		longitude = args.getDouble("user_longitude");

		// if its a Favourite search results creation, the favourites are
		// read from the shared preferences
		if (args.getBoolean("isFav")) {
			SharedPreferences appSharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity()
							.getApplicationContext());

			int favCount = appSharedPrefs.getInt("FavCount", 0);
			if (favCount >= 1)
			{
				// Favourite keys are numbered from 1 to FavCount. Missing numbers are skipped.
				// The lists are appended together, so a position in the stored order maps to the
				// same place in each.
				for (int i = 1; i <= favCount; i++) {
					SearchResultsModel resultModel = new SearchResultsModel();
					PlaceDetails fullDetailsModel = new PlaceDetails();
					if (appSharedPrefs.contains("Name" + i)) {
						fullDetailsModel.setName(appSharedPrefs.getString(
								"Name" + i, ""));
						fullDetailsModel.setDistanceFromCurrentLocation(appSharedPrefs
								.getString("Distance" + i, ""));
						fullDetailsModel.setInternationalPhNo(appSharedPrefs
								.getString("PhNums" + i, ""));
						// A missing coordinate becomes 0. A stored non-numeric string throws
						// NumberFormatException.
						fullDetailsModel.setLang(Double
								.parseDouble(appSharedPrefs.getString(
										"Location_Longitude" + i, "0")));
						fullDetailsModel.setLat(Double
								.parseDouble(appSharedPrefs.getString(
										"Location_Lattitude" + i, "0")));
						fullDetailsModel.setRating(appSharedPrefs.getString(
								"Rating" + i, ""));
						fullDetailsModel.setVicinity(appSharedPrefs.getString(
								"Address" + i, ""));
						// The key spelling must match the one used when the favourite was stored.
						fullDetailsModel.setWebsite(appSharedPrefs.getString(
								"Webiste" + i, ""));

						resultModel.setName(appSharedPrefs.getString("Name"
								+ i, ""));
						resultModel.setReference(appSharedPrefs.getString(
								"Reference" + i, ""));
						resultModel.setRating(appSharedPrefs.getString(
								"Rating" + i, ""));
						resultModel.setLongitude(Double
								.parseDouble(appSharedPrefs.getString(
										"Location_Longitude" + i, "0")));
						resultModel.setLattitude(Double
								.parseDouble(appSharedPrefs.getString(
										"Location_Lattitude" + i, "0")));
						resultModel.setId(appSharedPrefs.getString("_id" + i,
								""));
						resultModel.setIconUrl(appSharedPrefs.getString("IconUrl" + i, ""));
						resultModel.setDistanceFromCurrentLocation(appSharedPrefs
								.getString("Distance" + i, ""));
						resultModel.setVicinity(appSharedPrefs
								.getString("Address" + i, ""));

						searchResponseList.add(resultModel);
						favouritesInStoredOrder.add(resultModel);
						fullDetailsModelsList.add(fullDetailsModel);
					}
				}
				setHasOptionsMenu(true);

			} else {
				showToast("No Favourite Found");
			}

			adapter = new SearchResultsAdapter(getActivity(), searchResponseList);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					SearchResultsModel model = (SearchResultsModel) parent
							.getAdapter().getItem(position);
					tracker.trackEvent("SearchResults Screen","Selected SearchResult Item",model.getName(), 0L);
					// Looked up by the place's stored position, as sorting moves only the shown list.
					int storedPosition = favouritesInStoredOrder.indexOf(model);
					PlaceDetails fullDetailsModel = fullDetailsModelsList
							.get(storedPosition);

					Intent i = new Intent(getActivity(),
							SinglePlaceDetailsActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("isFav", true);
					b.putDouble("user_lattitude", lattitude);
					b.putDouble("user_longitude", longitude);
					b.putInt("fav_position", storedPosition);
					b.putSerializable("model", fullDetailsModel);
					i.putExtra("bundle", b);
					startActivity(i);
				}
			});

		} else {
			// sets a ONSCROLL listener for this listview as this screen will
			// auto-load results
			// when the user scrolls down the list after initial results come-up
			listView.setOnScrollListener(this);
			selectedSection = args.getString("section");
			sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			// The preference value is multiplied by 1000. For example, "5" is sent as radius=5000.
			// A non-integer string throws NumberFormatException.
			radius = Long.parseLong(sharedPrefs.getString("radius",
					getResources().getString(R.string.defaultRadius))) * 1000;
			// toLowerCase uses the default locale, which is why DefaultLocale lint is suppressed.
			PARAMS = "keyword=" + selectedSection.toLowerCase() + "&key="
					+ placesSearchApiKey + "&radius=" + radius + "&sensor=false"
					+ "&location=" + lattitude + "," + longitude;
			
			// A null state means a fresh start and a network request. Otherwise the saved list is
			// shown without fetching.
			if (savedInstanceState == null) {
				// Asynchronous task to fetch search results
				if (Util.isConnectionAvailable(getActivity())) {
					getSectionDetailsTask = new GetSectionDetailsTask();
					getSectionDetailsTask
							.execute(
									"https://maps.googleapis.com/maps/api/place/nearbysearch/json?"
											+ PARAMS, progressLayout, listView);
				} else {
					progressLayout.setVisibility(View.GONE);
					showToast(getResources().getString(
							R.string.noConnectionFound));
				}
			} else {
				// The key must match the one written in onSaveInstanceState.
				searchResponseList = (ArrayList<SearchResultsModel>) savedInstanceState
						.getSerializable("tweetsResponseList");
				adapter = new SearchResultsAdapter(getActivity(), searchResponseList);
				listView.setAdapter(adapter);
				currentItemFromTop = savedInstanceState
						.getInt("currentItemFromTop");
				isMaxResultsFound = savedInstanceState
						.getBoolean("isMaxResultsFound");
				nextPageToken = savedInstanceState.getString("nextPageToken");
				listView.setSelectionFromTop(currentItemFromTop, 0);
				listView.setOnItemClickListener(resultClickListener);
				listView.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
			}

		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(getActivity());
	}

	/*
	 * OPTIONSMENU click listeners for SettingsScreen,MapsView,SortByDistance,
	 * SortByRanking and SortByName
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case R.id.map:
			// creates a mapsview of current responses
			Intent i = new Intent(getActivity(), PlacesMapActivity.class);
			i.putExtra("placesList", searchResponseList);
			// Coordinates are passed here as strings, unlike the doubles used in the details
			// bundles.
			i.putExtra("user_lattitude", lattitude + "");
			i.putExtra("user_longitude", longitude + "");
			startActivity(i);
			break;

		case R.id.sortByDistance:
			// sort the LVcontent by DISTANCE
			sortResultsBy("Distance");
			adapter.notifyDataSetChanged();
			listView.smoothScrollToPosition(0);
			break;

		case R.id.sortByRank:
			// sort the LVcontent by Rating
			sortResultsBy("Rating");
			adapter.notifyDataSetChanged();
			listView.smoothScrollToPosition(0);
			break;
		case R.id.sortByName:
			sortResultsBy("Name");
			adapter.notifyDataSetChanged();
			listView.smoothScrollToPosition(0);
			break;
		}
		// Returns false even when an item was handled.
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		currentFirstVisibleItem = firstVisibleItem;
		currentVisibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
		scrollIsCompleted(this.totalItemCount);
		currentItemFromTop = listView.getFirstVisiblePosition();
	}

	/*
	 * called whenever the scroll state is changed...checks if the scroll of
	 * this listview reached bottom or not and if it reached bottom and if valid
	 * connection is found then new results are loaded which are appended to
	 * existing list
	 */
	private void scrollIsCompleted(int totalItemCount2) {
		// The list is at the bottom when the last visible row is the last item. For example, 20
		// items with first visible 12 and 8 visible gives 12 + 8 = 20. This only triggers once
		// scrolling has stopped.
		if ((this.currentVisibleItemCount > 0)
				&& (this.currentScrollState == SCROLL_STATE_IDLE)
				&& (totalItemCount2 == currentFirstVisibleItem
						+ currentVisibleItemCount)) {
			// Never starts a second page request while one is running. Paging stops once a page
			// arrived without a token.
			if ((getSectionDetailsTask == null
					|| getSectionDetailsTask.getStatus() != AsyncTask.Status.RUNNING)
					&& !isMaxResultsFound) {
				if (Util.isConnectionAvailable(getActivity())) {
					if (loadMorelayout != null) {
						loadMorelayout.setVisibility(View.VISIBLE);
					}
					if (nextPageToken != null) {
						// Rebuilt from the current preferences, so a radius changed in settings
						// applies to the next page.
						radius = Long.parseLong(sharedPrefs.getString("radius",
								getResources().getString(R.string.defaultRadius))) * 1000;
						PARAMS = "keyword=" + selectedSection.toLowerCase() + "&key="
								+ placesSearchApiKey + "&radius=" + radius + "&sensor=false"
								+ "&location=" + lattitude + "," + longitude;
						getSectionDetailsTask = new GetSectionDetailsTask();
						// The fourth argument marks this as a load-more request. doInBackground
						// keeps it only when four params are passed, and onPostExecute then
						// refreshes the existing adapter instead of replacing it.
						getSectionDetailsTask
								.execute(
										"https://maps.googleapis.com/maps/api/place/nearbysearch/json?"
												+ PARAMS+"&pagetoken="+nextPageToken,
										progressLayout, listView, loadMorelayout);
					}
				} else {
					showToast(getResources().getString(
							R.string.noConnectionFound));
				}

			}
		}
	}

	/*
	 * Shows a long toast with the given message on the UI thread
	 */
	private void showToast(final String toastMessage) {
		// Called from doInBackground, so the toast must be posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/*
	 * When the fragment is stopped the analytics tracking is stopped and if
	 * an AsyncTask is running then its cancelled
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
		if (getSectionDetailsTask != null) {
			if (getSectionDetailsTask.getStatus() == AsyncTask.Status.RUNNING) {
				// cancel(true) interrupts the request. onCancelled then hides the loading layouts.
				getSectionDetailsTask.cancel(true);
			}
		}

	}

	/*
	 * Sorts the results content based on mode value and updated the existing
	 * listView content accordingly
	 */
	public void sortResultsBy(String mode) {
		if (mode.equals("Distance")) {
			Collections.sort(searchResponseList,
					new Comparator<SearchResultsModel>() {
						@Override
						public int compare(SearchResultsModel model1,
								SearchResultsModel model2) {
							// Distances are numeric strings or "NA". Any other text makes
							// parseDouble throw. A pair involving "NA" compares as equal.
							if (!model1.getDistanceFromCurrentLocation()
									.equals("NA")
									&& !model2.getDistanceFromCurrentLocation()
											.equals("NA"))
								return Double.compare(Double.parseDouble(model1
										.getDistanceFromCurrentLocation()),
										Double.parseDouble(model2
												.getDistanceFromCurrentLocation()));

							return 0;
						}
					});
		} else if (mode.equals("Rating")) {

			// unrated results are moved to the end of the list
			ArrayList<SearchResultsModel> NA_list = new ArrayList<SearchResultsModel>();
			// Removing at i shifts the next element down into slot i, so i-- makes the loop check
			// that slot again. With ratings [4, NA, NA, 3], both NA entries are caught.
			for (int i = 0; i < searchResponseList.size(); i++) {
				if (searchResponseList.get(i).getRating().equals("NA")) {
					NA_list.add(searchResponseList.remove(i));
					i--;
				}
			}

			// Only numeric ratings remain here. They are sorted ascending and then reversed, so
			// the highest rating comes first. The NA entries are appended afterwards in their
			// original order.
			Collections.sort(searchResponseList,
					new Comparator<SearchResultsModel>() {
						@Override
						public int compare(SearchResultsModel model1,
								SearchResultsModel model2) {
							if (!model1.getRating().equals("NA")
									&& !model2.getRating().equals("NA"))
								return Double.compare(
										Double.parseDouble(model1.getRating()),
										Double.parseDouble(model2.getRating()));

							return 0;
						}
					});
			Collections.reverse(searchResponseList);

			searchResponseList.addAll(NA_list);
		} else if (mode.equals("Name")) {
			Collections.sort(searchResponseList,
					new Comparator<SearchResultsModel>() {
						@Override
						public int compare(SearchResultsModel lhs,
								SearchResultsModel rhs) {
							// Null names compare as equal. String.compareTo is case-sensitive, so
							// "Zoo" sorts before "apple".
							if(lhs.getName() !=null && rhs.getName() !=null) {
								return lhs.getName().compareTo(rhs.getName());
							}
							return 0;
						}
					});
		}

	}

	public void showOverQueryLimitAlertDialog(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		// set title
		alertDialogBuilder.setTitle("Alert");

		// Not cancelable, so only the button closes the dialog.
		alertDialogBuilder.setMessage(msg).setCancelable(false)
				.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are read back in onCreateView when the fragment is recreated.
		outState.putSerializable("tweetsResponseList", searchResponseList);
		outState.putInt("currentItemFromTop", currentItemFromTop);
		outState.putBoolean("isMaxResultsFound", isMaxResultsFound);
		outState.putString("nextPageToken", nextPageToken);
	}

	/*
	 * AsyncTask to send url request to the places search service to fetch results
	 */
	private class GetSectionDetailsTask extends AsyncTask<Object, Object, Object> {

		private ListView list;
		private LinearLayout progress, loadMoreLayoutt;
		private String url;
		private int currentScrollPosition;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progress != null) {
				if (progress.getVisibility() == View.VISIBLE) {
					progress.setVisibility(View.GONE);
					// The task reference is cleared only when a loading layout was showing.
					getSectionDetailsTask = null;
				}
			}
			if (loadMoreLayoutt != null) {
				if (loadMoreLayoutt.getVisibility() == View.VISIBLE) {
					loadMoreLayoutt.setVisibility(View.GONE);
					getSectionDetailsTask = null;
				}
			}
		}

		/*
		 * Returns the parsed results list, "Cancelled" when the task was
		 * cancelled after the request, or null on errors
		 */
		@Override
		protected Object doInBackground(Object... params) {
			url = params[0].toString();
			list = (ListView) params[2];
			progress = (LinearLayout) params[1];
			if (params.length == 4)
				loadMoreLayoutt = (LinearLayout) params[3];

			// Captured so the scroll position can be restored after new rows are added.
			currentScrollPosition = list.getFirstVisiblePosition();
			ArrayList<SearchResultsModel> resultsList = null;
			try {
				RequestController controller = new RequestController(
						getActivity(), lattitude, longitude);
				Object ob = controller.doSectionDetailsSearch(url,
						getSectionDetailsTask);
				// These status strings produce no results. resultsList stays null, so
				// onPostExecute does nothing. INVALID_REQUEST and REQUEST_DENIED only hide the
				// load-more row.
				if (ob != null
						&& ob instanceof String
						&& (ob.toString().equals("ZERO_RESULTS")
								|| ob.toString().equals("INVALID_REQUEST")
								|| ob.toString().equals("OVER_QUERY_LIMIT")
								|| ob.toString().equals("REQUEST_DENIED"))) {

					if (ob.toString().equals("ZERO_RESULTS")) {
						// doInBackground runs off the UI thread, so view changes are posted to it.
						noResultsFoundLayout.post(new Runnable() {
							@Override
							public void run() {
								noResultsFoundLayout
										.setVisibility(View.VISIBLE);
							}
						});
					} else if (ob.toString().equals("OVER_QUERY_LIMIT")) {

						noResultsFoundLayout.post(new Runnable() {
							@Override
							public void run() {
								noResultsFoundLayout
										.setVisibility(View.VISIBLE);
								searchResultTextView.setText(getResources().getString(
				                        R.string.queryLimitOver));
								showOverQueryLimitAlertDialog(getResources().getString(
				                        R.string.queryLimitIsOverAlertMessage));
							}
						});
					}
					if (loadMoreLayoutt != null) {
						if (loadMoreLayoutt.getVisibility() == View.VISIBLE) {
							loadMoreLayoutt.post(new Runnable() {
								@Override
								public void run() {
									loadMoreLayoutt
											.setVisibility(View.GONE);

								}
							});
						}
					}
				} else if (ob != null) {
					resultsList = (ArrayList<SearchResultsModel>) ob;
				}
				// AsyncTask calls onCancelled instead of onPostExecute after cancel, so this value
				// is not shown.
				if (isCancelled())
					return "Cancelled";
				return resultsList;
			} catch (UnknownHostException uhe) {
				showToast("Connection error.\nPlease check your internet connection");
				if (isCancelled())
					return null;
				uhe.printStackTrace();
				return resultsList;
			} catch (ConnectTimeoutException ce) {
				showToast("Connection Timed out\nPlease try again later");
				if (isCancelled())
					return null;
				ce.printStackTrace();
				return resultsList;
			} catch (InterruptedException ie) {
				if (isCancelled())
					return null;
				ie.printStackTrace();
				return resultsList;
			} catch (Exception e) {
				if (isCancelled())
					return null;
				e.printStackTrace();
				return resultsList;
			} finally {
				// Runs on every path, including exceptions, so the spinner never stays visible
				// after the request.
				if (progress.getVisibility() == View.VISIBLE) {
					progress.post(new Runnable() {
						@Override
						public void run() {
							progress.setVisibility(View.GONE);
						}
					});
				}
			}
		}

		/*
		 * After successfully receiving the response appends the model object
		 * results to the results list and sorts it by the user's sort setting
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progress.setVisibility(View.GONE);
			if (loadMoreLayoutt != null)
				loadMoreLayoutt.setVisibility(View.GONE);
			if (result != null && result instanceof ArrayList) {
				ArrayList<SearchResultsModel> response = (ArrayList<SearchResultsModel>) result;
				// The token is read from the first element, so this relies on a non-empty list. A
				// null token means this was the last page.
				nextPageToken = response.get(0).getNextPageToken();
				if (nextPageToken == null)
					isMaxResultsFound = true;
				for (int i = 0; i < response.size(); i++) {
					searchResponseList.add(response.get(i));
				}
				list.setVisibility(View.VISIBLE);
				// The whole list is re-sorted, so a new page merges into the user's chosen order.
				// A value other than "Distance", "Rating" or "Name" leaves the order unchanged.
				sortResultsBy(sharedPrefs.getString("sortBy", getResources()
						.getString(R.string.defaultSortValue)));
				// A first load has no load-more layout and builds the adapter. A load-more load
				// reuses the adapter so the list keeps its rows.
				if (loadMoreLayoutt != null && adapter != null) {
					adapter.notifyDataSetChanged();
					loadMoreLayoutt.setVisibility(View.GONE);
				} else {
					adapter = new SearchResultsAdapter(getActivity(), searchResponseList);
					list.setAdapter(adapter);
				}
				setHasOptionsMenu(true); // now show the options menu in
											// actionbar

				if (currentScrollPosition != 0)
					list.setSelectionFromTop(currentScrollPosition + 1, 0);

				list.setOnItemClickListener(resultClickListener);
			}
		}
	}

	/*
	 * Click listener for each item in the listView that takes
	 * user to details screen of that Location
	 */
	private final AdapterView.OnItemClickListener resultClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			SearchResultsModel model = (SearchResultsModel) parent
					.getAdapter().getItem(position);
			String reference = model.getReference();
			tracker.trackEvent("SearchResults Screen","Selected SearchResult Item",model.getName(), 0L);
			Intent i = new Intent(getActivity(),
					SinglePlaceDetailsActivity.class);
			Bundle b = new Bundle();
			b.putDouble("user_lattitude", lattitude);
			b.putDouble("user_longitude", longitude);
			b.putString("reference", reference);
			b.putString("locationId", model.getId());
			b.putSerializable("model", model);
			i.putExtra("bundle", b);
			startActivity(i);
		}
	};

	// Host activity MUST implement this callback
	public interface OnSearchResultSelectedListener {
		void onSearchResultAttached();

		void onSearchResultDettached();
	}

}
