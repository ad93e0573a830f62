/*
 * Fetches place data over HTTP and turns the JSON replies into models: a list of nearby places,
 * one place's details, or autocomplete suggestions. Each method hands the URL and the caller's
 * AsyncTask to a new ServiceStub and reads the reply's "status" field. On "OK" it builds its
 * models, working out distances from the position fixed in the constructor. For four known error
 * statuses it returns the status string itself, and it returns null when no reply comes back or
 * the status is some other value. Callers must therefore check the type of the returned Object,
 * and JSON or request exceptions reach them unhandled.
 */
package com.normevik.searcharound.android.controllers;

import android.app.Activity;
import android.os.AsyncTask;

import com.normevik.searcharound.android.models.AutofillPlace;
import com.normevik.searcharound.android.models.PlaceDetails;
import com.normevik.searcharound.android.models.SearchResultsModel;
import com.normevik.searcharound.android.service.ServiceStub;
import com.normevik.searcharound.android.utils.ApplicationConstants;
import com.normevik.searcharound.android.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestController implements ApplicationConstants
{
    private Activity activity;
    private Util util;
    /**
     * Starting point for every distance; set only in the constructor, so the controller keeps
     * measuring from that position even after the device moves.
     */
    private double currentLat;
    private double currentLang;

    public RequestController(Activity activity, double latitude, double longitude)
    {
        this.activity = activity;
        util = new Util();
        currentLat = latitude;
        currentLang = longitude;
    }


    /**
     * Returns an ArrayList of SearchResultsModel on "OK". Each result must have geometry.location,
     * name, id, reference and vicinity; if any of these is missing, a JSONException aborts the
     * whole list.
     */
    public Object doSectionDetailsSearch(String url,AsyncTask<Object, Object, Object> asyncTask) throws Exception
    {
        ServiceStub serviceStub = new ServiceStub(activity);
        
        String response = serviceStub.doHttpGetRequest(url,asyncTask);
        JSONObject responseJsonObject = null;

        if(response != null)
        {
            responseJsonObject = new JSONObject(response);
            String searchResponseCode = responseJsonObject.getString("status");
            // An "OK" reply with an empty results array yields an empty list, not "ZERO_RESULTS".
            if(searchResponseCode.equals("OK"))
            {
                ArrayList<SearchResultsModel> points = new ArrayList<SearchResultsModel>();
                JSONArray resultsJsonArray = responseJsonObject.getJSONArray("results");
                for (int i=0; i < resultsJsonArray.length(); i++)
                {
                    JSONObject singlePlaceJsonObject = (JSONObject)resultsJsonArray.get(i);
                    SearchResultsModel model = new SearchResultsModel();
                    JSONObject locationJsonObject = singlePlaceJsonObject.getJSONObject("geometry").getJSONObject("location");
                    double lat = locationJsonObject.getDouble("lat");
                    double lng = locationJsonObject.getDouble("lng");
                    model.setLattitude(lat);
                    model.setLongitude(lng);
                    // The current position goes first and the place second; this same value is
                    // later shown in rows with a "km" suffix.
                    double distanceFromCurrentLoc = util.getDistanceBetween2GpsCo_ordinatesOnPlanetEarth(currentLat, currentLang, lat, lng);
                    model.setDistanceFromCurrentLocation(distanceFromCurrentLoc);
                    model.setName(singlePlaceJsonObject.getString("name"));
                    model.setId(singlePlaceJsonObject.getString("id"));
                    model.setReference(singlePlaceJsonObject.getString("reference"));
                    if(singlePlaceJsonObject.has("rating"))
                    {
                        // getString turns a numeric rating such as 4.5 into "4.5", which
                        // SearchResultsAdapter later parses back into a float.
                        model.setRating(singlePlaceJsonObject.getString("rating"));
                    }
                    else
                    {
                        // "NA" is the marker that SearchResultsAdapter checks for to hide the
                        // stars and give the address two lines.
                        model.setRating("NA");
                    }
                    if(singlePlaceJsonObject.has("icon"))
                    {
                        model.setIconUrl(singlePlaceJsonObject.getString("icon"));
                    }
                    else
                    {
                        // A missing icon is stored as "NA", the same marker used for a missing
                        // rating.
                        model.setIconUrl("NA");
                    }
                    model.setVicinity(singlePlaceJsonObject.getString("vicinity"));
                    // The token belongs to the whole reply rather than to one place, so every
                    // model in the list carries the same value, or null when the reply has none.
                    String nextPageToken = null;
                    if(responseJsonObject.has("next_page_token"))
                	{
                		nextPageToken = responseJsonObject.getString("next_page_token");
                	}
                    model.setNextPageToken(nextPageToken);
                    points.add(model);
                }
                return points;
            }
            else
            {
                // The statuses are checked one by one; any other value that is not "OK" falls
                // through to the final null.
                if(searchResponseCode.equals("ZERO_RESULTS"))
                {
                    return "ZERO_RESULTS";
                }
                if(searchResponseCode.equals("OVER_QUERY_LIMIT"))
                {
                    return "OVER_QUERY_LIMIT";
                }
                if(searchResponseCode.equals("REQUEST_DENIED"))
                {
                    return "REQUEST_DENIED";
                }
                if(searchResponseCode.equals("INVALID_REQUEST"))
                {
                    return "INVALID_REQUEST";
                }
            }
        }
        return null;
    }

    /**
     * Returns a PlaceDetails built from the single "result" object. Only geometry.location and
     * name are required there; every other field is set to "NA" when it is absent.
     */
    public Object getPlaceDetails(String url,AsyncTask<Object, Object, Object> asyncTask) throws Exception
    {
    	ServiceStub handler = new ServiceStub(activity);
        String response = handler.doHttpGetRequest(url,asyncTask);
    	JSONObject responseJsonObject = null;
        
    	if(response != null)
        {
        	responseJsonObject = new JSONObject(response);
        	String searchResponseCode = responseJsonObject.getString("status");
	        if(searchResponseCode.equals("OK"))
	        {
	        	PlaceDetails placeDetails = new PlaceDetails();
	        	JSONObject resultsJSONObject = responseJsonObject.getJSONObject("result");
	        	JSONObject locationJsonObject = resultsJSONObject.getJSONObject("geometry").getJSONObject("location");
	        	double lat = locationJsonObject.getDouble("lat");
	        	double lng = locationJsonObject.getDouble("lng");
	        	placeDetails.setLat(lat);
	        	placeDetails.setLang(lng);
	        	// The distance is measured from the constructor's position, the same way as for
	        	// search results.
	        	double distance =util.getDistanceBetween2GpsCo_ordinatesOnPlanetEarth(currentLat, currentLang, lat, lng);
	        	placeDetails.setDistanceFromCurrentLocation(distance);
	        	//place details
	        	if(resultsJSONObject.has("formatted_phone_number"))
	        		placeDetails.setFormattedPhNo(resultsJSONObject.getString("formatted_phone_number"));
	        	else
	        		placeDetails.setFormattedPhNo("NA");
	        	
	        	if(resultsJSONObject.has("international_phone_number"))
	        		placeDetails.setInternationalPhNo(resultsJSONObject.getString("international_phone_number"));
	        	else
	        		placeDetails.setInternationalPhNo("NA");
	        	
	        	placeDetails.setName(resultsJSONObject.getString("name"));
	        	
	        	if(resultsJSONObject.has("rating"))
	        		placeDetails.setRating(resultsJSONObject.getString("rating"));
	        	else
	        		placeDetails.setRating("NA");
	        	
	        	if(resultsJSONObject.has("website"))
	        		placeDetails.setWebsite(resultsJSONObject.getString("website"));
	        	else
	        		placeDetails.setWebsite("NA");
	        	
	        	// The formatted address goes into the vicinity field, which holds the address line
	        	// for search results too.
	        	if(resultsJSONObject.has("formatted_address"))
	        		placeDetails.setVicinity(resultsJSONObject.getString("formatted_address"));
	        	else
	        		placeDetails.setVicinity("NA");
	        	
	        	return placeDetails;
	        }
            else
            {
                if(searchResponseCode.equals("ZERO_RESULTS"))
                {
                    return "ZERO_RESULTS";
                }
                if(searchResponseCode.equals("OVER_QUERY_LIMIT"))
                {
                    return "OVER_QUERY_LIMIT";
                }
                if(searchResponseCode.equals("REQUEST_DENIED"))
                {
                    return "REQUEST_DENIED";
                }
                if(searchResponseCode.equals("INVALID_REQUEST"))
                {
                    return "INVALID_REQUEST";
                }
            }
        }
    	return null;
    }

    /**
     * Returns an ArrayList of AutofillPlace, one for each prediction, holding only its description
     * and reference.
     */
    public Object getMatchingPlaces(String url,AsyncTask<Object, Object, Object> asyncTask)throws Exception
    {
        ServiceStub serviceStub = new ServiceStub(activity);
        String response = serviceStub.doHttpGetRequest(url,asyncTask);
        
        JSONObject responseJsonObject = null;
        if(response != null)
        {
            responseJsonObject = new JSONObject(response);
            String searchResponseCode = responseJsonObject.getString("status");
            if(searchResponseCode.equals("OK"))
            {
                // Parsing the array's text again gives a separate JSONArray with the same entries;
                // a reply with no "predictions" field throws here.
                JSONArray resultsJsonArray = new JSONArray(responseJsonObject.get("predictions").toString());

                ArrayList<AutofillPlace> placeModelList = new ArrayList<AutofillPlace>();
                for(int i=0;i<resultsJsonArray.length();i++)
                {
                	AutofillPlace placeModelObject = new AutofillPlace();
                    JSONObject singleJsonObject = (JSONObject)resultsJsonArray.get(i);
                    // get() throws if description or reference is missing, which aborts the whole
                    // suggestion list.
                    String place = singleJsonObject.get("description").toString();
                    String reference = singleJsonObject.get("reference").toString();
                    placeModelObject.setPlaceName(place);
                    placeModelObject.setPlaceReference(reference);
                    placeModelList.add(placeModelObject);
                }
                return placeModelList;
            }
            else
            {
                if(searchResponseCode.equals("ZERO_RESULTS"))
                {
                    return "ZERO_RESULTS";
                }
                if(searchResponseCode.equals("OVER_QUERY_LIMIT"))
                {
                    return "OVER_QUERY_LIMIT";
                }
                if(searchResponseCode.equals("REQUEST_DENIED"))
                {
                    return "REQUEST_DENIED";
                }
                if(searchResponseCode.equals("INVALID_REQUEST"))
                {
                    return "INVALID_REQUEST";
                }
            }
        }
        // As in the other methods, null here means either no reply or a status outside the four
        // handled strings.
        return null;
    }

}
