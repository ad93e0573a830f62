package com.normevik.searcharound.android;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.normevik.searcharound.android.controllers.RequestController;
import com.normevik.searcharound.android.database.FavouritesDB_Provider;
import com.normevik.searcharound.android.database.FavouritesModel;
import com.normevik.searcharound.android.models.PlaceDetails;
import com.normevik.searcharound.android.models.SearchResultsModel;
import com.normevik.searcharound.android.utils.Util;

import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/*
 * Shows one place: loaded from the places service for a search result, or as stored for a
 * favourite. A result can be saved as a favourite, and a favourite removed.
 */
public class SinglePlaceDetailsActivity extends SherlockFragmentActivity implements View.OnClickListener {

	private Bundle bundle;
	private PlaceDetails placeDetails;
	private GoogleMap googleMap;
	private Button favouriteButton;
	private View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_place_details);
		bundle = getIntent().getBundleExtra("bundle");
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.placeMapFragment)).getMap();
		favouriteButton = (Button) findViewById(R.id.favouriteButton);
		favouriteButton.setOnClickListener(this);
		progressBar = findViewById(R.id.detailsProgressBar);

		if (bundle.getBoolean("isFav")) {
			favouriteButton.setText(R.string.removeFromFavourites);
			showDetails((PlaceDetails) bundle.getSerializable("model"));
		} else if (Util.isConnectionAvailable(this)) {
			favouriteButton.setText(R.string.addToFavourites);
			progressBar.setVisibility(View.VISIBLE);
			new GetPlaceDetailsTask().execute("https://maps.googleapis.com/maps/api/place/details/json?reference="
					+ bundle.getString("reference") + "&key=" + getString(R.string.google_api_key) + "&sensor=false");
		} else {
			showToast(getString(R.string.noConnectionFound));
		}
	}

	private void showDetails(PlaceDetails details) {
		placeDetails = details;
		((TextView) findViewById(R.id.placeNameTextView)).setText(details.getName());
		((TextView) findViewById(R.id.placeAddressTextView)).setText(details.getVicinity());
		((TextView) findViewById(R.id.placePhoneTextView)).setText(details.getInternationalPhNo());
		((TextView) findViewById(R.id.placeWebsiteTextView)).setText(details.getWebsite());
		((TextView) findViewById(R.id.placeRatingTextView)).setText("Rating: " + details.getRating());
		((TextView) findViewById(R.id.placeDistanceTextView)).setText(details.getDistanceFromCurrentLocation() + " km");
		LatLng position = new LatLng(details.getLat(), details.getLang());
		googleMap.addMarker(new MarkerOptions().position(position).title(details.getName()));
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
		favouriteButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		FavouritesDB_Provider provider = new FavouritesDB_Provider(this);
		if (bundle.getBoolean("isFav"))
			removeFavourite(prefs, provider);
		else
			saveFavourite(prefs, provider);
	}

	/*
	 * Stores the place as a row and as the numbered keys that SearchResultsFragment reads; the
	 * table refuses a place whose id is saved already
	 */
	private void saveFavourite(SharedPreferences prefs, FavouritesDB_Provider provider) {
		ContentValues values = new ContentValues();
		values.put(FavouritesModel.COL_LOCATION_ID, bundle.getString("locationId"));
		values.put(FavouritesModel.COL_NAME, placeDetails.getName());
		values.put(FavouritesModel.COL_ADDRESS, placeDetails.getVicinity());
		values.put(FavouritesModel.COL_REFERENCE, bundle.getString("reference"));
		values.put(FavouritesModel.COL_RATING, placeDetails.getRating());
		values.put(FavouritesModel.COL_PHNUMS, placeDetails.getInternationalPhNo());
		values.put(FavouritesModel.COL_LOCATION_LATTITUDE, String.valueOf(placeDetails.getLat()));
		values.put(FavouritesModel.COL_LOCATION_LONGITUDE, String.valueOf(placeDetails.getLang()));
		values.put(FavouritesModel.COL_DISTANCE, placeDetails.getDistanceFromCurrentLocation());
		values.put(FavouritesModel.COL_ICON_URL, ((SearchResultsModel) bundle.getSerializable("model")).getIconUrl());
		values.put(FavouritesModel.COL_INTERNATIONAL_PHNUM, placeDetails.getInternationalPhNo());
		values.put(FavouritesModel.COL_WEBSITE, placeDetails.getWebsite());
		if (provider.insert(FavouritesModel.getTableName(), values) == -1) {
			showToast("This place is in your favourites already");
			return;
		}
		int number = prefs.getInt("FavCount", 0) + 1;
		SharedPreferences.Editor editor = prefs.edit();
		for (String column : FavouritesModel.getAllColumns())
			editor.putString(column + number, values.getAsString(column));
		editor.putInt("FavCount", number).commit();
		showToast("Added to your favourites");
	}

	/* Removes the fav_position-th favourite present, counting from 0 and skipping removed numbers */
	private void removeFavourite(SharedPreferences prefs, FavouritesDB_Provider provider) {
		int favCount = prefs.getInt("FavCount", 0);
		int position = bundle.getInt("fav_position");
		for (int i = 1, present = 0; i <= favCount; i++) {
			if (prefs.contains(FavouritesModel.COL_NAME + i) && present++ == position) {
				provider.delete(FavouritesModel.COL_LOCATION_ID + "=?",
						new String[] { prefs.getString(FavouritesModel.COL_LOCATION_ID + i, "") });
				SharedPreferences.Editor editor = prefs.edit();
				for (String column : FavouritesModel.getAllColumns())
					editor.remove(column + i);
				editor.commit();
				showToast("Removed from your favourites");
				finish();
				return;
			}
		}
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/*
	 * Loads the details through RequestController; answers a PlaceDetails, a status, a message
	 * for a connection error, or null
	 */
	private class GetPlaceDetailsTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				RequestController controller = new RequestController(SinglePlaceDetailsActivity.this,
						bundle.getDouble("user_lattitude"), bundle.getDouble("user_longitude"));
				return controller.getPlaceDetails(params[0].toString(), this);
			} catch (UnknownHostException uhe) {
				return "Connection error.\nPlease check your internet connection";
			} catch (ConnectTimeoutException ce) {
				return "Connection Timed out\nPlease try again later";
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			progressBar.setVisibility(View.GONE);
			if (result instanceof PlaceDetails)
				showDetails((PlaceDetails) result);
			else if ("OVER_QUERY_LIMIT".equals(result))
				new AlertDialog.Builder(SinglePlaceDetailsActivity.this).setTitle("Alert")
						.setMessage(R.string.queryLimitIsOverAlertMessage).setCancelable(false)
						.setPositiveButton("Cancel", null).show();
			else if ("ZERO_RESULTS".equals(result))
				showToast("No Details Found");
			else if (result != null)
				showToast(result.toString());
		}
	}
}
