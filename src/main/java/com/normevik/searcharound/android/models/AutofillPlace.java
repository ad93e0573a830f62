package com.normevik.searcharound.android.models;

/**
 * One location suggestion: the text shown in the dropdown and the reference that loads its
 * details.
 */
public class AutofillPlace {
	private String placeName, placeReference;

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getPlaceReference() {
		return placeReference;
	}

	public void setPlaceReference(String placeReference) {
		this.placeReference = placeReference;
	}
}
