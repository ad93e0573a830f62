package com.normevik.searcharound.android;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.normevik.searcharound.android.adapters.CustomMapInfoWindowAdapter;
import com.normevik.searcharound.android.models.SearchResultsModel;

import java.util.ArrayList;

/*
 * Shows the search results on a map, one marker per place with its distance, around the user
 */
public class PlacesMapActivity extends SherlockFragmentActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.places_map);
		ArrayList<SearchResultsModel> places = (ArrayList<SearchResultsModel>) getIntent().getSerializableExtra("placesList");
		LatLng user = new LatLng(Double.parseDouble(getIntent().getStringExtra("user_lattitude")),
				Double.parseDouble(getIntent().getStringExtra("user_longitude")));

		GoogleMap googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.placesMapFragment)).getMap();
		googleMap.setInfoWindowAdapter(new CustomMapInfoWindowAdapter(getLayoutInflater()));
		for (SearchResultsModel place : places) {
			googleMap.addMarker(new MarkerOptions().position(new LatLng(place.getLattitude(), place.getLongitude()))
					.title(place.getName()).snippet(place.getDistanceFromCurrentLocation()));
		}
		googleMap.addMarker(new MarkerOptions().position(user).title(getString(R.string.yourLocation)).snippet("0.00"));
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(user));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(13));
	}
}
