// Stand-in for the Google Maps Android API's SupportMapFragment (not served; a renderer): a
// support-v4 Fragment with a plain grey view in place of the map, whose getMap() hands the
// GoogleMap stand-in.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setBackgroundColor(Color.LTGRAY);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
