package com.normevik.searcharound.android.models;

import com.normevik.searcharound.android.utils.Util;

import java.io.Serializable;

/**
 * The details of one place, loaded from the places service or read back from a favourite.
 */
public class PlaceDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name, vicinity, rating, website, formattedPhNo, internationalPhNo;
	private String distanceFromCurrentLocation;
	private double lat, lang;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVicinity() {
		return vicinity;
	}

	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setFormattedPhNo(String formattedPhNo) {
		this.formattedPhNo = formattedPhNo;
	}

	public String getInternationalPhNo() {
		return internationalPhNo;
	}

	public void setInternationalPhNo(String internationalPhNo) {
		this.internationalPhNo = internationalPhNo;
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

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLang() {
		return lang;
	}

	public void setLang(double lang) {
		this.lang = lang;
	}
}
