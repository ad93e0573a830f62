/*
 * Fills the body of a map marker's info window with the marker's title and its snippet plus "km",
 * while the map keeps its default window frame.
 */
package com.normevik.searcharound.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.normevik.searcharound.android.R;

public class CustomMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Inflated once and refilled on every call, so all markers share this single view.
     */
    private final View myContentsView;

    public CustomMapInfoWindowAdapter(LayoutInflater inflater) {
        myContentsView = inflater.inflate(R.layout.custom_info, null);
    }

    @Override
    public View getInfoContents(Marker marker) {

        TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.placeNameInCustomInfo));
        tvTitle.setText(marker.getTitle());
        TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.distanceInCustomInfo));
        tvSnippet.setText(marker.getSnippet() + "km");

        return myContentsView;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // Returning null makes the map draw its default frame and then ask getInfoContents for the
        // body.
        return null;
    }
}
