/*
 * Binds a list of sections to rows of a layout chosen by the caller, each showing the section's
 * name and an icon taken from a drawable resource. Recycled rows are reused through a holder kept
 * in the view's tag.
 */
package com.normevik.searcharound.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.normevik.searcharound.android.R;
import com.normevik.searcharound.android.models.Section;

import java.util.ArrayList;

public class SectionsAdapter extends BaseAdapter {

	private ArrayList<Section> sectionsList;
	private LayoutInflater mInflater;
	/**
	 * The row layout must contain views with the ids categoryText and categoryImage; otherwise the
	 * holder fields are null and binding throws.
	 */
	private int layout;

	public SectionsAdapter(Context c, ArrayList<Section> categoriesList,
			int layout) {
		this.layout = layout;
		this.sectionsList = categoriesList;
		this.mInflater = LayoutInflater.from(c);
	}

	public int getCount() {
		return sectionsList.size();
	}

	public Object getItem(int position) {
		return sectionsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// A recycled row keeps its holder, so only the title and the icon are rebound below.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) rowView.getTag();
		} else {
			rowView = mInflater.inflate(layout, null);
			holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.categoryText);
			holder.icon = ((ImageView) rowView.findViewById(R.id.categoryImage));
			rowView.setTag(holder);
		}

		Section model = sectionsList.get(position);
		holder.title.setText(model.getSectionName());
		// getSectionImage must give a drawable resource id, because it is passed straight to
		// setImageResource.
		holder.icon.setImageResource(model.getSectionImage());
		return rowView;
	}

	private static class ViewHolder {
		TextView title;
		ImageView icon;
	}

}
