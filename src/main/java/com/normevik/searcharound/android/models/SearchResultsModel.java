package com.normevik.searcharound.android.models;

import com.normevik.searcharound.android.utils.Util;

import java.io.Serializable;

/**
 * One place of a nearby search. The distance is kept as the text that the list shows before "km"
 * and that sorting parses.
 */
public class SearchResultsModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name, id, reference, rating, iconUrl, vicinity, nextPageToken;
	private String distanceFromCurrentLocation;
	private double lattitude, longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getVicinity() {
		return vicinity;
	}

	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}

	public String getNextPageToken() {
		return nextPageToken;
	}

	public void setNextPageToken(String nextPageToken) {
		this.nextPageToken = nextPageToken;
	}

	public String getDistanceFromCurrentLocation() {
		return distanceFromCurrentLocation;
	}

	/** Kilometres, kept with two decimals. */
	public void setDistanceFromCurrentLocation(double distance) {
		this.distanceFromCurrentLocation = Util.formatDistance(distance);
	}

	/** The stored text of a favourite, kept as it is. */
	public void setDistanceFromCurrentLocation(String distance) {
		this.distanceFromCurrentLocation = distance;
	}

	public double getLattitude() {
		return lattitude;
	}

	public void setLattitude(double lattitude) {
		this.lattitude = lattitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
