package com.normevik.searcharound.android.models;

/**
 * A kind of place listed on the first screen; its name is the keyword searched for.
 */
public class Section {
	private final String sectionName;
	private final int sectionImage;

	public Section(String sectionName, int sectionImage) {
		this.sectionName = sectionName;
		this.sectionImage = sectionImage;
	}

	public String getSectionName() {
		return sectionName;
	}

	/** A drawable resource id. */
	public int getSectionImage() {
		return sectionImage;
	}
}
