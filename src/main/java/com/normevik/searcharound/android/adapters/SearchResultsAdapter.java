/*
 * Binds place search results to list rows, each showing the name, distance in km, address, a star
 * rating and an icon loaded from a URL. Rows are recycled through a holder kept in the view's tag.
 * Because of that reuse, every bind must reset each view that another place may have changed: the
 * rating bar's visibility, the address line count and the icon.
 */
package com.normevik.searcharound.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.normevik.searcharound.android.R;
import com.normevik.searcharound.android.models.SearchResultsModel;
import com.normevik.searcharound.android.ui.WebImageView;

import java.util.ArrayList;

public class SearchResultsAdapter extends BaseAdapter
{
    /**
     * The caller's own list, kept by reference; the adapter only reads it, so count and rows
     * follow whatever the caller puts in it.
     */
    private ArrayList<SearchResultsModel> searchResponselist;
    private LayoutInflater inflater;
    private int mLastPosition;

    public SearchResultsAdapter(Activity activity, ArrayList<SearchResultsModel> SearchResponsStack)
    {
        this.searchResponselist = SearchResponsStack;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return searchResponselist.size();
    }

    public Object getItem(int position)
    {
        return searchResponselist.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        ViewHolder holder;
        // The tag check also turns away a recycled view whose tag is not a ViewHolder, so such a
        // view is replaced by a freshly inflated row.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) 
        {
        	holder = (ViewHolder) rowView.getTag();
		}
		else 
		{
			rowView = inflater.inflate(R.layout.search_results_list_row, null);
			holder = new ViewHolder();
            holder.nameTV = (TextView) rowView.findViewById(R.id.nameTextView);
            holder.distanceTV = (TextView) rowView.findViewById(R.id.distanceTextView);
            holder.addressTV = (TextView) rowView.findViewById(R.id.addressTextView);
            holder.ratingBar = (RatingBar) rowView.findViewById(R.id.ratingBar);
            holder.placeImage = (WebImageView) rowView.findViewById(R.id.placeImageView);
            // Caching the child lookups in the tag spares a findViewById pass every time this row
            // is bound again.
            rowView.setTag(holder);
		}

        SearchResultsModel model = searchResponselist.get(position);

        holder.nameTV.setText(model.getName());
        
        // The distance is shown as the model returns it, with no rounding here, followed by "km".
        holder.distanceTV.setText(model.getDistanceFromCurrentLocation() + "km");
        // The rating is either the "NA" marker, which RequestController stores when a place has
        // none, or a numeric string such as "4.3", which gives 4.3 stars; any other text makes
        // parseFloat throw.
        String rating = model.getRating();
        if(rating.equals("NA"))
        {
        	// Without a rating the address may take two lines, and a recycled row's stars go.
        	holder.addressTV.setMaxLines(2);
        	holder.ratingBar.setVisibility(View.GONE);
        } 
        else
        {
        	holder.addressTV.setMaxLines(1);
        	holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating(Float.parseFloat(rating));
		}
        holder.addressTV.setText(model.getVicinity());
        
        
        String imageUrl = model.getIconUrl();
        
        if (imageUrl != null) 
        {
        	// Both listener callbacks are empty, so a finished or failed download changes nothing
        	// else in the row.
        	holder.placeImage.setImageURL(imageUrl, new WebImageView.WebImageListener() 
    		{
    			public void imageSet(String url) 
    			{
    			}

    			public void imageFailed(String url) {
    			}
    		});
		}
        else
        {
        	// A recycled row keeps no icon of the place it held before.
        	holder.placeImage.setImageDrawable(null);
        }
        return rowView;
    }
    
    
    /**
     * Holds one row's child views so that a recycled row can be rebound without looking them up
     * again.
     */
    private static class ViewHolder
    {
    	TextView nameTV, distanceTV, addressTV;
    	RatingBar ratingBar;
    	WebImageView placeImage;
    }

}
