/*
 * Lets the user pick a place on a map and returns its latitude, longitude and name to the calling
 * activity. The check box picks how coordinates are found. When it is checked, typing queries the
 * Places autocomplete service for suggestions, and choosing or searching a suggestion fetches its
 * coordinates from the Places details service. When it is unchecked, the Find button geocodes the
 * typed text with Geocoder. Both paths set selectedLocation and its coordinates on the UI thread
 * and drop a marker on the map, and Done returns them only when all three are set. The latest
 * autocomplete task is kept in getMatchingPlacesTask, and a running one is cancelled before a new
 * one starts, when the text is emptied and when the screen stops.
 */
package com.normevik.searcharound.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.normevik.searcharound.android.controllers.RequestController;
import com.normevik.searcharound.android.models.AutofillPlace;
import com.normevik.searcharound.android.service.ServiceStub;
import com.normevik.searcharound.android.utils.ApplicationConstants;
import com.normevik.searcharound.android.utils.Util;

import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class EnterLocationActivity extends SherlockFragmentActivity implements View.OnClickListener,ApplicationConstants {
	
	/**
	 * Starting point handed in by the caller. A value of 0 means the extra was absent, because 0
	 * is the default passed to getDoubleExtra.
	 */
	private double prevLang,prevLat;	
	private ActionBar actionBar;
	private GoogleMap googleMap;
	private Button doneButton,searchButton;
	/**
	 * The chosen place. A null name or a zero coordinate means nothing is chosen, and Done then
	 * returns no result. These fields are written only on the UI thread.
	 */
	public String selectedLocation;
	private ProgressBar progressWheelOfLocation;
	private AutoCompleteTextView locationAutoField;
	private double selectedLocationLang,selectedLocationLat;
	private CheckBox checkBox; 
	/**
	 * Suggestions from the most recent completed autocomplete lookup. The search path uses it to
	 * map a typed name back to a place reference.
	 */
	private ArrayList<AutofillPlace> matchingLocationsList;
	private ArrayAdapter<String> locationAutoFillTextViewAdapter;
	/**
	 * Holds the newest autocomplete task. It is set to null when that task posts its result.
	 */
	private GetMatchingPlacesTask getMatchingPlacesTask; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_location_screen);

		// sets the customize action bar on top
		setActionBar();
		
		// get the previous lat,lang sent by the calling activity
		Intent i=getIntent();
		// The caller sends and reads these keys, including the "lattitude" spelling, so they must
		// not be renamed on one side only.
		prevLang=i.getDoubleExtra("user_longitude", 0);
		prevLat=i.getDoubleExtra("user_lattitude",0);
		
		
		/** initializing the map */
		try
		{
			// If this fails, the screen still runs without a map. Every later map call checks
			// googleMap for null.
			initilizeMap();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		/** getting views from the layout */
		locationAutoField=(AutoCompleteTextView) findViewById(R.id.locationAutoCompleteTextView);
		progressWheelOfLocation=(ProgressBar) findViewById(R.id.progressWheelOfLocation);
		
		searchButton=(Button) findViewById(R.id.searchButtonInCreateNewRequestScreen);
		doneButton=(Button) findViewById(R.id.doneButton);
		
		/** setting click listeners */
		doneButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		
		
		checkBox=(CheckBox)findViewById(R.id.autoFillCheckBox);
		// The button label also serves as the mode flag. onClick compares it against exactly
		// "Search" and "Find", so any change to these strings must be made in both places.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				if(isChecked)
				{
					searchButton.setText("Search");
					locationAutoField.setHint("Start typing location");
				}
				else
				{
					searchButton.setText("Find");
					locationAutoField.setHint("Enter location");
				}

			}
		});
		
		
		locationAutoField.addTextChangedListener(locationAutoFieldWatcher);
		// Shows the suggestion dropdown as soon as one character is typed, once an adapter is set.
		locationAutoField.setThreshold(1);
		
		
		locationAutoField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Choosing a suggestion replaces the text with the place name, and the watcher sees
			// that change. If the name's length is a multiple of three, a dot is appended. For
			// example, "Rome" has length 4 and is left alone, but "Oslo" (4) is fine while "Bern"
			// is 4 and "Nice" is 4, whereas "Paris" (5) is kept and "Lyon" (4) is kept, and a
			// 6-letter name becomes 7 characters, so no new lookup starts.
			// locationSearchButtonClicked strips the dot again.
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				String location=locationAutoField.getText().toString().trim();
				if(location.length()%3==0)
					locationAutoField.setText(location+".");
				locationSearchButtonClicked();
			}
		});
		
		// To always show the overflow menu in the ActionBar
		try 
		{
		    // Forces the framework's private permanent-menu-key flag to false, so the overflow
		    // menu shows even on devices that have a hardware menu key. Any failure is ignored and
		    // only loses that effect.
		    ViewConfiguration config = ViewConfiguration.get(this);
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) 
		    {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} 
		catch (Exception e) {}
		
	}
	
	/**
	 * Decides when autocomplete lookups start and clears the selection when the field is emptied.
	 */
	private TextWatcher locationAutoFieldWatcher=new TextWatcher() 
	{
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		public void afterTextChanged(Editable locationEditable) 
		{
			String enteredLocation=locationAutoField.getText().toString().trim();
			// With the field empty, a running lookup is cancelled and its suggestions dropped.
			// With no lookup running, the selection is cleared only in Find mode.
			if(enteredLocation.length()<1)
			{
				if(getMatchingPlacesTask!=null && getMatchingPlacesTask.getStatus()==AsyncTask.Status.RUNNING)
				{
					getMatchingPlacesTask.cancel(true);
					progressWheelOfLocation.setVisibility(View.GONE);
					selectedLocationLat=0;
					selectedLocationLang=0;
					selectedLocation=null;
					locationAutoFillTextViewAdapter=null;
					locationAutoField.setAdapter(locationAutoFillTextViewAdapter);
				}
				else
				{
					if(!checkBox.isChecked()) //checkBox Unchecked
					{
						selectedLocationLat=0; 
						selectedLocationLang=0; 
						selectedLocation=null;
					}
				}
				
			}

			else
			{
				// Lookups start only at trimmed lengths 3, 6, 9 and so on, not on every keystroke.
				// Typing "Lon" starts one, "Lond" and "Londo" do not, and "London" starts another.
				if(enteredLocation.length()%3==0)
				{
					if(Util.isConnectionAvailable(EnterLocationActivity.this))
					{
						
						if(checkBox.isChecked())
						{
							// Cancels the older running lookup first, so its suggestions cannot
							// arrive after the newer ones. The field then points at the newest
							// task.
							if(getMatchingPlacesTask!=null && getMatchingPlacesTask.getStatus()==AsyncTask.Status.RUNNING)
							{
								getMatchingPlacesTask.cancel(true);
								progressWheelOfLocation.setVisibility(View.GONE);
							}
							getMatchingPlacesTask=new GetMatchingPlacesTask();
							getMatchingPlacesTask.execute(enteredLocation);
						}
						
					}
					else
					{
						if(checkBox.isChecked())
							showToast(getResources().getString(R.string.noConnectionFound));
					}

				}
			}
		}
	};
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.map_types_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Map-type items have no effect until the map exists. The home item is checked separately
		// below.
		if (googleMap != null) {
			switch (item.getItemId()) {
			case R.id.normal:
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
			case R.id.terrain:
				googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				break;
			case R.id.hybrid:
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
			case R.id.satelite:
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;
			default:
				break;
			}
		}

		if (android.R.id.home == item.getItemId()) {
			// Leaving through the home button finishes without calling setResult, so the caller
			// gets no location.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	private void locationSearchButtonClicked() {
		
		String locationName=locationAutoField.getText().toString().trim();
		
		// Removes the dot that the suggestion click may have appended, so the name can match the
		// stored place names.
		if(locationName.endsWith("."))
			locationName=locationName.substring(0, locationName.length()-1);
		
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(locationAutoField.getWindowToken(), 0);
		
		// Without a suggestion list there is nothing to resolve. A non-empty list with no matching
		// name does nothing.
		if(matchingLocationsList!=null && locationName.length()>=1)
		{
			boolean flag=false;
			int index=0;
			// Matching ignores case and does not stop at the first hit, so if two suggestions
			// share a name, the later index is used.
			for(int i=0;i<matchingLocationsList.size();i++)
			{
				AutofillPlace placeModelObject=matchingLocationsList.get(i);
				if(placeModelObject.getPlaceName().equalsIgnoreCase(locationName))
				{
					flag=true;
					index=i;
				}
			}
			if(flag==true)
			{
				AutofillPlace placeModelObject=matchingLocationsList.get(index);
				String ref=placeModelObject.getPlaceReference();
				String placeName=placeModelObject.getPlaceName();

				if(Util.isConnectionAvailable(this))
				{
					// The old selection is cleared before the details request starts. Until the
					// request succeeds, Done finishes without a result instead of returning the
					// previous place.
					selectedLocationLat=0; 
					selectedLocationLang=0; 
					selectedLocation=null;

					GetSelectedLocationDetailsTask getSelectedLocationDetailsTask=new GetSelectedLocationDetailsTask();
					getSelectedLocationDetailsTask.execute(ref,placeName);
				}
				else
				{
					//No Internet Connection
					showToast(getResources().getString(R.string.noConnectionFound));
				}
			}
		}
		else if(matchingLocationsList==null)
			showToast("No Location Found");
		
	}//End of locationSearchButtonClicked()
	
	
	/**
	 * Builds a dialog that cannot be cancelled, so only its single button dismisses it. It must be
	 * called on the UI thread, which is why the autocomplete task posts it with runOnUiThread.
	 */
	public void showOverQueryLimitAlertDialog(String msg)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Alert");
		alertDialogBuilder
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog=alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * function to load map. If map is not created it will create it for you
	 * */
	private void initilizeMap() 
	{
		// Does nothing if the map already exists. If Play Services are missing, it shows the
		// platform's error dialog and leaves googleMap null.
		if (googleMap == null) 
		{
			// Check whether Google Play Services are available
	        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
	 
	        // Showing status   
	        if(status!=ConnectionResult.SUCCESS){ // Google Play Services are not available
	            int requestCode = 10;
	            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
	            dialog.show();

	        }
	        else // Google Play Services are available
	        {
	        	googleMap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.mapFragment)).getMap();
	 
				// check if map is created successfully or not
				if (googleMap != null) 
				{
					googleMap.clear();
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					googleMap.setMyLocationEnabled(true);
					UiSettings uiSettings=googleMap.getUiSettings();
					uiSettings.setZoomControlsEnabled(true);
					uiSettings.setZoomGesturesEnabled(true);
					uiSettings.setCompassEnabled(true);
					uiSettings.setRotateGesturesEnabled(true);

					// Centres on the caller's point. With no point given (0,0), the zoom level is
					// 1, which shows most of the world. A real point gets street-level zoom 15.
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(prevLat, prevLang)));
					if(prevLang!=0 && prevLat!=0)
						googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
					else
						googleMap.animateCamera(CameraUpdateFactory.zoomTo(1));
				}
	        }
		}
		
	}
	
	/** method to set the customize actionbar on top */
	private void setActionBar()
	{
		actionBar=getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setLogo(R.drawable.search_around_launcher_icon);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Called before the menu is built. The up arrow it enables is handled in
		// onOptionsItemSelected.
		actionBar.setTitle(getResources().getString(R.string.editLocation));
		actionBar.setDisplayShowTitleEnabled(true);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(googleMap!=null)
			googleMap.clear();
	}
	
	/**
	 * Both buttons are routed here. The search button's behaviour follows its current label, which
	 * the check box sets.
	 */
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.searchButtonInCreateNewRequestScreen:
			
			if(searchButton.getText().toString().equals("Search"))
			{
				locationSearchButtonClicked();
			}
			
			else if(searchButton.getText().toString().equals("Find"))
			{
				InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(locationAutoField.getWindowToken(), 0);
				
				final String enteredAddress=locationAutoField.getText().toString().trim();
				
				// An empty field in Find mode does nothing, not even a message.
				if(enteredAddress.length()>=1)
				{
					if(Util.isConnectionAvailable(this))
					{
						new Thread(new Runnable() 
						{
							public void run() 
							{
								try
								{
									Geocoder coder=new Geocoder(EnterLocationActivity.this);
									List<Address> address;
									// Asks for up to 5 matches and keeps the first. The fields are
									// written, and the map touched, on the UI thread, where Done
									// reads them, hence runOnUiThread.
									address=coder.getFromLocationName(enteredAddress,5);
									if(address != null && address.size()>=1)
									{
										final Address location=address.get(0);
										runOnUiThread(new Runnable() {
											public void run() {
												selectedLocationLat=location.getLatitude();
												selectedLocationLang=location.getLongitude();
												selectedLocation=enteredAddress;
												if(googleMap!=null)
												{
													googleMap.clear();
													googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(selectedLocationLat, selectedLocationLang)));
													googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
													googleMap.addMarker(new MarkerOptions().position(new LatLng(selectedLocationLat,selectedLocationLang)));
												}
											}
										});
											
									}
									else
									{
										// Like the toast below, this is posted to the UI thread by
										// showToast, so it can be called from this worker thread.
										showToast("Couldn't find this location");
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
									showToast("Couldn't find this location");
								}

							}
						}).start();
						
					}
					else
						showToast("Please check your internet connection");
				}
				
				
				
			}
			break;

		case R.id.doneButton:
			// All three values must be set. A place at exactly latitude 0 or longitude 0 counts as
			// unset. Otherwise the activity finishes without calling setResult.
			if(selectedLocation!=null && selectedLocationLat!=0 && selectedLocationLang!=0)
			{
				Intent i = new Intent();
				i.putExtra("user_lattitude", selectedLocationLat);
				i.putExtra("user_longitude", selectedLocationLang);
				i.putExtra("userAddress", selectedLocation);
				// The extra keys, spelling included, must match what the calling activity reads
				// and sends.
				setResult(RESULT_OK, i);
			}
			
			finish();
			break;

		default:
			break;
		}

	}//End of onClick()
	
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		// Matches the watcher's empty-field branch: a lookup still running when the screen stops
		// is cancelled, and the selection and suggestions are cleared.
		if(getMatchingPlacesTask!=null && getMatchingPlacesTask.getStatus()==AsyncTask.Status.RUNNING)
		{
			getMatchingPlacesTask.cancel(true);
			progressWheelOfLocation.setVisibility(View.GONE);
			selectedLocationLat=0;
			selectedLocationLang=0;
			selectedLocation=null;
			locationAutoFillTextViewAdapter=null;
			locationAutoField.setAdapter(locationAutoFillTextViewAdapter);
		}
	}
	
	/**
	 * Autocomplete lookup. It takes the typed text as params[0] and posts a list of AutofillPlace
	 * or null to onPostExecute.
	 */
	private class GetMatchingPlacesTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressWheelOfLocation.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Object doInBackground(Object... params) 
		{

			String enteredLocation=params[0].toString();
			
			// The text is URI-encoded and the API key comes from resources. The spaces replacement
			// below only affects the literal parts of the URL.
			String url="https://maps.googleapis.com/maps/api/place/autocomplete/json?input="+Uri.encode(enteredLocation)+"&key="+getResources().getString(R.string.google_api_key)+"&sensor=false";
			
			Object responseObject=null;
			ArrayList<AutofillPlace> matchingPlacesList=null;
			try
			{
				// If a country code is stored in default shared preferences, suggestions are
				// limited to that country. Otherwise no limit is added.
				String countryCode=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("countryCode", null);
				if(countryCode!=null)
				{
					url+="&components=country:"+countryCode;
				}
				RequestController controller=new RequestController(EnterLocationActivity.this, 0, 0); 
				responseObject=controller.getMatchingPlaces(url.replace(" ", "+"),getMatchingPlacesTask);
				
				// The controller returns either a status string or the parsed list. ZERO_RESULTS
				// shows a fixed message, OVER_QUERY_LIMIT opens the dialog, and the other two
				// statuses are shown as raw text. In all four cases the returned list stays null.
				if(responseObject!=null &&  responseObject instanceof String && 
					(responseObject.toString().equals("ZERO_RESULTS") || responseObject.toString().equals("INVALID_REQUEST") || 
					responseObject.toString().equals("OVER_QUERY_LIMIT") || responseObject.toString().equals("REQUEST_DENIED")))
				{
					if(responseObject.toString().equals("ZERO_RESULTS"))
						showToast("No Locations Found");
					else if(responseObject.toString().equals("OVER_QUERY_LIMIT"))
					{
						runOnUiThread(new Runnable() {
							public void run() {
								showOverQueryLimitAlertDialog(getResources().getString(R.string.queryLimitIsOverAlertMessage));
							}
						});
						
					}
					else
						showToast(responseObject.toString());
				}
				else if(responseObject!=null)
					matchingPlacesList=(ArrayList<AutofillPlace>) responseObject;
				
				// A cancelled task does not reach onPostExecute, so this return value is never
				// shown.
				if(isCancelled()) return "Cancelled";
			}
			catch(UnknownHostException uhe)
			{
				showToast("Connection error.\nPlease check your internet connection");
				if(isCancelled()) return null;
				uhe.printStackTrace();
			}
			catch(ConnectTimeoutException ce)
			{
				showToast("Connection Timed out\nPlease try again later");
				if(isCancelled()) return null;
				ce.printStackTrace();
			}
			catch(InterruptedException ie)
			{
				if(isCancelled()) return null;
				ie.printStackTrace();
			}
			catch(Exception e)
			{
				if(isCancelled()) return null;
				e.printStackTrace();
			}
			// If any exception is caught, this returns null, and onPostExecute then only hides the
			// keyboard.
			return matchingPlacesList;
		}

		@Override
		protected void onPostExecute(Object matchingLocationsArrayList) 
		{
			super.onPostExecute(matchingLocationsArrayList);
			progressWheelOfLocation.setVisibility(View.GONE);
			
			// Fills the dropdown with the place names in the same order as matchingLocationsList.
			// That shared order is what lets the search path find a suggestion by name.
			if(matchingLocationsArrayList!=null && matchingLocationsArrayList instanceof ArrayList)
			{
				matchingLocationsList=(ArrayList<AutofillPlace>) matchingLocationsArrayList;
				
				String[] locationsArray=new String[matchingLocationsList.size()];
				for(int i=0;i<matchingLocationsList.size();i++)
				{
					locationsArray[i]=matchingLocationsList.get(i).getPlaceName();
				}
				locationAutoFillTextViewAdapter=new ArrayAdapter<String>(EnterLocationActivity.this, R.layout.autofill_item_layout, R.id.autofill_item_textview ,locationsArray);
				locationAutoField.setAdapter(locationAutoFillTextViewAdapter);
				// The watcher is detached while the text is rewritten. Otherwise setText would
				// fire it at the same length that started this lookup. For example, "Lon" has
				// length 3, so it would start a new lookup, and this would repeat endlessly.
				locationAutoField.removeTextChangedListener(locationAutoFieldWatcher);
				locationAutoField.setText(locationAutoField.getText().toString().trim());
				// setText moves the cursor to the start. This puts it back at the end so typing
				// can continue.
				locationAutoField.setSelection(locationAutoField.getText().toString().trim().length());
				locationAutoField.addTextChangedListener(locationAutoFieldWatcher);
			}
			else
			{
				//To hide the Keyboard
				InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(locationAutoField.getWindowToken(), 0);
			}
			
			// Lets the watcher and onStop see that no lookup is pending.
			getMatchingPlacesTask=null;
		}
	}
	
	
	/**
	 * Resolves a chosen suggestion's reference to coordinates. It takes the reference and place
	 * name as params[0] and params[1].
	 */
	private class GetSelectedLocationDetailsTask extends AsyncTask<Object, Object, Object>
	{
		String locationDetailsResponse=null;
		/**
		 * Carries the name from doInBackground to onPostExecute, where it becomes
		 * selectedLocation.
		 */
		String selectedPlaceName=null;
		
		@Override
		protected Object doInBackground(Object... params) 
		{
			Object result=null;
			String ref=params[0].toString();
			selectedPlaceName=params[1].toString();
			
			// Unlike the autocomplete URL, spaces are removed here rather than turned into "+".
			String url="https://maps.googleapis.com/maps/api/place/details/json?reference="+ref+"&key="+getResources().getString(R.string.google_api_key)+"&sensor=false";
			try
			{
				locationDetailsResponse=new ServiceStub(EnterLocationActivity.this).doHttpGetRequest(url.replace(" ", ""), getMatchingPlacesTask);
				// When the request fails, the response stays null, so onPostExecute changes
				// nothing and the selection stays cleared.
				if(isCancelled()) return result;
			}
			catch(UnknownHostException uhe)
			{
				showToast("Connection error.\nPlease check your internet connection");
				if(isCancelled()) return result;
				uhe.printStackTrace();
			}
			catch(ConnectTimeoutException ce)
			{
				showToast("Connection Timed out\nPlease try again later");
				if(isCancelled()) return result;
				ce.printStackTrace();
			}
			catch(InterruptedException ie)
			{
				if(isCancelled()) return result;
				ie.printStackTrace();
			}
			catch(Exception e)
			{
				if(isCancelled()) return result;
				e.printStackTrace();
			}
			result=locationDetailsResponse;
			return result;
		}

		@Override
		protected void onPostExecute(Object detailsResponse) 
		{
			if(detailsResponse!=null && detailsResponse instanceof String)
			{
				try
				{
					JSONObject responseJsonObject=new JSONObject(detailsResponse.toString());
					String status=responseJsonObject.get("status").toString();
					// Only an "ok" status (any case) is used. Its coordinates are read from
					// result.geometry.location.lat and lng. Any other status or a malformed body
					// leaves the cleared selection as it is.
					if(status.equalsIgnoreCase("ok"))
					{
						JSONObject jsonObject=new JSONObject(responseJsonObject.get("result").toString());
						
						JSONObject locationJsonObject=(JSONObject) jsonObject.get("geometry");
						locationJsonObject=(JSONObject) locationJsonObject.get("location");
						
						selectedLocationLat=Double.parseDouble(locationJsonObject.get("lat").toString());
						selectedLocationLang=Double.parseDouble(locationJsonObject.get("lng").toString());
						selectedLocation=selectedPlaceName;
						
						if(googleMap!=null)
						{
							googleMap.clear();
							googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(selectedLocationLat, selectedLocationLang)));
							googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
							googleMap.addMarker(new MarkerOptions().position(new LatLng(selectedLocationLat,selectedLocationLang)));
						}
						
						
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Posts the toast to the UI thread, so the background task methods and the geocoding thread
	 * can call it directly.
	 */
	protected void showToast(final String msg) 
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				Toast.makeText(EnterLocationActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
