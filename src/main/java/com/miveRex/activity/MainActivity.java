/*
 * Runs the main screen, which starts the point download service, holds a screen wake lock while in
 * the foreground, starts GPS tracking and shows an ad banner. A receiver for download broadcasts
 * lives from onStart to onStop. When a location is delivered to onGPSReadyStartARActivity, it is
 * tested against a lat/lng bounding box and then against the subarea radii. Depending on the
 * result, the list and AR buttons are faded and disabled or restored, and their clicks open the
 * next screens with the matched subarea id. Location, fix state and borders are static, so they
 * outlive one activity instance and are reused by onResume.
 */
package com.miveRex.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelleRex.R;
import com.miveRex.data.LocalDataSource;
import com.miveRex.service.DownloadPointsService;
import com.miveRex.service.GPSTracker;
import com.miveRex.service.ResponseReceiver;
import com.miveRex.ui.objects.Subarea;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends ActionBarActivity {
	public static final String LOG_CAT_TAG_NAME="com.MiveRex.activity.MainActivity";
	public static final String INTENT_SUBAREA_ID_EXTRA_NAME = "subareaId";
	public static final String INTENT_POINT_ID_EXTRA_NAME = "pointId";
	/**
	 * Private preferences file read by setBorders under the keys LatMin, LatMax, LngMin and
	 * LngMax.
	 */
	public static final String MY_SHARED_PREFERENCES_FILE_NAME = "com.MiveRex.SharedPreferences";
	public static final String MY_SHARED_PREFERENCES_POINTS_CURRENT_VERSION = "PointsCurrentVersionInDB";
	public static final String MY_SHARED_PREFERENCES_POINTS_IN_DB = "PointsInDB";
	public static final String MY_SHARED_PREFERENCES_LATLNG_MINMAX = "AreaBordersLatLng";
	
	
	private SharedPreferences sp; 
	/**
	 * Filled once per process by setBorders and null before that; checkMaxDistanceFromPoints reads
	 * it with the keys LatMin, LatMax, LngMin and LngMax.
	 */
	public static Map<String, Float> AreaBorders = null; 			
	
	/**
	 * Here it only appears in log text; the actual closeness test is the AreaBorders box.
	 */
	private static final Double MAX_DISTANCE_FROM_POINTS = 30000.0;
	
	//GPS control
	private GPSTracker gpsTracker;
    /**
     * Read by onResume to rerun the checks and by the GPS icon animation listener to decide
     * whether to keep blinking.
     */
    public static Boolean gpsPositionFixed = false;
    public static Location currentLocation = null;

    //Buttons control
    private ImageView showPointsListButton;
    private ImageView showARButton;
    private ImageView showGPSStatusButton;
    private Animation animButtons;
    private Animation animButtonsBack;
    private Animation animGPSButton;
    
    //Download service control
    private ResponseReceiver receiver;
    
    //Additional variables
    public static String status=null;
    
    /**
     * Result of the last box check; while false, onStart keeps the buttons faded and unclickable.
     */
    private Boolean pointsCloserThenMinimum = false;
	/**
	 * True while the fade-out animation is applied, so each fade or restore animation plays only
	 * when the state actually changes.
	 */
	private Boolean buttonsFadeStatus = false;
	
	private Subarea currentSubarea = null; //if in subarea this can contain Subarea object
	
	public TextView statusTextView=null;
	
	//ADS
	private AdView adView;
	private final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
		
	//Set wakelock
	protected static PowerManager.WakeLock wakeLock = null;
	
	
		
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
				
		
		
		//start dwonload service
		Intent msgIntent = new Intent(this, DownloadPointsService.class);
		// A new start request is sent on every onCreate.
		msgIntent.putExtra(DownloadPointsService.PARAM_IN_MSG, "tekst");
		startService(msgIntent);
			
		//Set status view
		statusTextView = (TextView) findViewById(R.id.status);
		
		
		//Get wakelock
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Created here, acquired in onResume and released in onPause, so the screen stays on only
        // while this activity is in the foreground.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DoNotDimScreen");
		
		
		// Create an instance of GPSTracker and start activity if GPS is on
		//---GPS Initialisation---//
		gpsTracker = new GPSTracker(this);
		gpsTracker.startActivity=true;
		
		// check if GPS enabled     
        if(gpsTracker.canGetLocation()){
        	
        }else{
        	// can't get location
        	// GPS or Network is not enabled
        	// Ask user to enable GPS/network in settings
        	gpsTracker.showSettingsAlert();
        }
		//---end GPS Initialisation---//
		
        
        //---Ads---//
                
        // Create the adView
        adView = new AdView(this);
        // The banner is added to myBannerLinearLayout and its pause, resume and destroy calls
        // follow the activity lifecycle below.
        adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		
		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = (LinearLayout) findViewById(R.id.myBannerLinearLayout);
		layout.addView(this.adView);

		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		
		//---end Ads---//
        
        
	}

    @Override
    protected void onStart(){
    	
    	super.onStart();
    	
    	//---DownloadService Initialisation---//
    	IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP_DOWNLOAD_POINTS);
        // Paired with unregisterReceiver in onStop, so download broadcasts are handled only
        // between onStart and onStop.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ResponseReceiver();
        registerReceiver(receiver, filter);
    	//---end DownloadService initialisation---//
        
        setButtons();
        
        // Starts the GPS icon blinking; the listener set in setButtons restarts it at each end
        // until a fix is recorded.
        if(!gpsPositionFixed) { showGPSStatusButton.startAnimation(animGPSButton); }
        
        
        if(!pointsCloserThenMinimum) {
        	// On the first start buttonsFadeStatus is false, so the buttons fade out here until a
        	// location passes the box check.
        	pointsFurtherThenMinimum();
        }

        // setBorders reads sp, so a location must not be handled before onStart has run; onResume
        // always follows onStart.
        sp = getSharedPreferences(MY_SHARED_PREFERENCES_FILE_NAME, MODE_PRIVATE);        
        
    }  
    
   @Override
   protected void onResume(){
	   super.onResume();
	   //resume ads
	   adView.resume();
	   wakeLock.acquire();
	   // Reuses the stored location so the borders, subarea and button state are recomputed when
	   // the screen returns.
	   if ( gpsPositionFixed && currentLocation!=null) {
		   onGPSReadyStartARActivity(currentLocation);
       } 
   }
   
   @Override
   protected void onPause(){
	   adView.pause();
	   super.onPause();
	   wakeLock.release();
   }
   
   @Override
   protected void onStop(){
    	super.onStop();  
    	// unregisterReceiver throws IllegalArgumentException for a receiver that is not
    	// registered; that case is only logged.
    	try{
    		unregisterReceiver(receiver);
    	}
    	catch (IllegalArgumentException e){
    		Log.d(LOG_CAT_TAG_NAME, "Register not registed. Fix me");
    	}
    }
   
   @Override
   protected void onDestroy() {
	   //ads
	   adView.destroy();
	   
	   super.onDestroy();  
       // Stop using GPS listener Calling this function will stop using GPS in your app
       gpsTracker.stopUsingGPS();
	   
   }
    
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
       getMenuInflater().inflate(R.menu.main, menu);
       return super.onCreateOptionsMenu(menu);
   }
   
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       // Handle item selection
       switch ( item.getItemId() ) {
       case R.id.action_about:
           	Intent aboutIntent = new Intent(this, AboutActivity.class);
    		startActivity(aboutIntent);
       		return true;
       default:
           return super.onOptionsItemSelected(item);
       }
   }
    
    
    public void onGPSReadyStartARActivity(Location location) {
    	// Stores the location in the shared static field, then the steps below use it in order:
    	// borders, box check, subarea lookup and button state.
    	currentLocation=location;
    	
    	String statusTextViewString="Zielony przycisk \u2013 wszystkie punkty, niebieski \u2013 wybrane punkty.";
    	statusTextView.setText(statusTextViewString);
    	
    	//get min/max lat/lng in area
		setBorders();

        //check if position is not more then MAX_DISTANCE_FROM_POINTS from all points
		//------------STEP 1: CHECK ALL POINTS BORDERS--------------
	    //Check if current location is in terms of all points in DB
    	pointsCloserThenMinimum = checkMaxDistanceFromPoints(location);
    	//---------END CHECK ALL POINTS BORDERS----------------------
        	
    	//------------STEP 2: CHECK SUBAREA BORDERS-----------------
    	if (pointsCloserThenMinimum) {
    		Log.d(LOG_CAT_TAG_NAME, "Points are closer then "+MAX_DISTANCE_FROM_POINTS);
    		//Get all Subareas from LocalDatabase  
        	LocalDataSource LDS = new LocalDataSource(getApplicationContext(), getResources());
        	// Subareas are read from the local database again on each location that passes the box
        	// check.
        	List<Subarea> subareas = LDS.getSubareas();

    		//Check if we are in specific subarea
			currentSubarea = checkSubareaRadius(location,subareas);
	
        	//Make Points list /AR button active
        	pointsCloserThenMinimum();
        	
        	
        } else { //if points are not easy to find
        	//Deactivate list view and AR buttons
        	statusTextView.setText(getResources().getString(R.string.status_to_far));
        	pointsFurtherThenMinimum();
        	Log.d(LOG_CAT_TAG_NAME, "Points are further then "+MAX_DISTANCE_FROM_POINTS);
        }
        Log.d("pointsCloserThenMinimum", Boolean.toString(pointsCloserThenMinimum));
    
    }
    
    private Boolean checkMaxDistanceFromPoints(Location location) {
    	// The comparisons are strict, so a point on a border counts as outside; with the default
    	// borders, 49.3, 19.9 is inside and 48.9, 19.9 is not.
    	return ( (location.getLongitude() < AreaBorders.get("LngMax")) && ( location.getLongitude() > AreaBorders.get("LngMin")) && (location.getLatitude() < AreaBorders.get("LatMax")) && ( location.getLatitude() > AreaBorders.get("LatMin")) );
    }

    private Subarea checkSubareaRadius(Location location, List<Subarea> subareas) {
    	for ( int i=0; i<subareas.size(); i++ ) {
	        	if ((subareas.get(i)).isInsideRadius(location)) {
	        		Log.d("Main activity","Inside subarea "+subareas.get(i).getName());
	        		return subareas.get(i);
	        	}
    	}
    	// Only the first subarea in list order whose radius contains the location is returned.
    	return null;
    }
    
    
    private void pointsFurtherThenMinimum() {
    	if (!buttonsFadeStatus)	{
			//Hide Images
    		showPointsListButton.startAnimation(animButtons);
			showARButton.startAnimation(animButtons);
			buttonsFadeStatus = true;
    	}
		showPointsListButton.setClickable(false);
		// The fade animation uses fill-after, so the buttons look faded and are also made
		// unclickable.
		showARButton.setClickable(false);
    	
    }
    
    private void pointsCloserThenMinimum(){
    	if (buttonsFadeStatus) {
    		showPointsListButton.startAnimation(animButtonsBack);
    		showARButton.startAnimation(animButtonsBack);
    		buttonsFadeStatus = false;
    	}
    	showPointsListButton.setClickable(true);
    	// Clickability is set on every call, even when no animation is needed.
    	showARButton.setClickable(true);
    }
    
    
    public void arIconClick(View v){
     	Intent arIntent = new Intent(this, AugmentedRealityMain.class);
     	
     	if ( currentSubarea != null ) 
     	{
     		Log.d(LOG_CAT_TAG_NAME, "We are inside subarea: "+currentSubarea.getName());
     		// Sends getSid(), as listViewIconClick does, since points are filtered by sid.
     		arIntent.putExtra(INTENT_SUBAREA_ID_EXTRA_NAME, currentSubarea.getSid());
     	}
     	
     	Log.d(LOG_CAT_TAG_NAME, "arIconClick clicked");
    	startActivity(arIntent);
    }
    
    
    public void listViewIconClick(View v){
    	Intent listIntent = new Intent(this, PointsList.class);
    	
    	if ( currentSubarea != null ) 
     	{
    		Log.d(LOG_CAT_TAG_NAME, "We are inside subarea: "+currentSubarea.getName());
    		listIntent.putExtra(INTENT_SUBAREA_ID_EXTRA_NAME, currentSubarea.getSid());
     	}
    	
    	Log.d(LOG_CAT_TAG_NAME, "listViewIconClick clicked");
    	startActivity(listIntent);
    }
    
    private void setBorders() {
    	// Loaded only while the static map is null, so preference changes made later are not
    	// picked up in the same process.
    	if (AreaBorders==null) {
    		AreaBorders = new HashMap<String, Float>();
    	  	// When the preferences hold no value, the defaults give a box of latitude 49.00 to
    	  	// 50.52 and longitude 18.70 to 20.40.
    	  	AreaBorders.put("LatMin",sp.getFloat("LatMin", (float) 49.00));
    	  	AreaBorders.put("LatMax",sp.getFloat("LatMax", (float) 50.52));
    	  	AreaBorders.put("LngMin",sp.getFloat("LngMin", (float) 18.70));
    	  	AreaBorders.put("LngMax",sp.getFloat("LngMax", (float) 20.40));
    	}
    	
  	
    	
    }
    
	private void setButtons(){
		//Buttons initialisation
		showPointsListButton = (ImageView) findViewById(R.id.listViewIcon);
		showARButton = (ImageView) findViewById(R.id.arViewIcon);
		showGPSStatusButton = (ImageView) findViewById(R.id.gpsStatusIcon);
		
		animButtons = AnimationUtils.loadAnimation(this, R.anim.alpha); //create buttons animations
		// Fill-after keeps each animation's end state on the view, which is how the faded look
		// persists.
		animButtons.setFillAfter(true);
		animButtonsBack = AnimationUtils.loadAnimation(this, R.anim.alphaback);
    	animButtonsBack.setFillAfter(true);
    	animGPSButton = AnimationUtils.loadAnimation(this, R.anim.alphagps);
    	animGPSButton.setFillAfter(true);
    	animGPSButton.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// Keep blinking the GPS icon until a position is fixed
			@Override
			public void onAnimationEnd(Animation animation) {
				// The blinking loop ends on its own once gpsPositionFixed becomes true.
				if (!gpsPositionFixed) {
					showGPSStatusButton.startAnimation(animGPSButton);
				}
			}
		});
	}
    
	
}
