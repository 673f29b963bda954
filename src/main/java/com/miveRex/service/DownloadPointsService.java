/*
 * Loads the area's points, sub-areas and border box into the local database, either from the
 * points web service or from bundled asset XML, and reports the outcome in a broadcast. Each
 * request first records connectivity, the stored points flag and whether the server's version is
 * newer, then picks one source. It uses the assets when offline with nothing stored, the server
 * when online and behind (falling back to the assets), or nothing at all. The database, preference
 * editor and broadcast intent are rebuilt on each request and reach the helpers through fields.
 */
package com.miveRex.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.miveRex.activity.MainActivity;
import com.miveRex.data.DataBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DownloadPointsService extends IntentService {

	public static final String PARAM_IN_MSG = "imsg";
	/**
	 * Boolean extra on the result broadcast: true when a load ran, false when the service chose to
	 * load nothing.
	 */
	public static final String PARAM_OUT_MSG = "omsg";
	
	// Area ID
	private static final String AREA_ID = "7";

	// XML node keys
	static final String KEY_ITEM = "point"; // parent node
	static final String KEY_ID = "id";
	static final String KEY_NAME = "name";
	static final String KEY_LAT = "lat";
	static final String KEY_LNG = "lng";
	static final String KEY_ALTITUDE = "altitude";

	// Max-min lats/lgns
	static final String KEY_MM_ITEM = "pLLMM";
	static final String KEY_MM_LAT_MIN = "pTN";
	static final String KEY_MM_LAT_MAX = "pTX";
	static final String KEY_MM_LNG_MIN = "pGN";
	static final String KEY_MM_LNG_MAX = "pGX";     

	// XML node keys - sub areas
	static final String KEY_S_ITEM = "sArea";
	static final String KEY_S_ID = "sid";
	static final String KEY_S_POINTS = "points";
	static final String KEY_S_NAME = "name";
	static final String KEY_S_LATLNGRAD = "sLatLngRad";
	static final String KEY_S_LATLNGRAD_ID = "id";
	static final String KEY_S_LAT = "lat";
	static final String KEY_S_LNG = "lng";
	static final String KEY_S_RADIUS = "rad";
	
	// XML current version node keys
	static final String KEY_C_ITEM = "Version";
	static final String KEY_C_VERSION_ID = "id";
	
	// URLs
	private static final String URL = 
			"http://points.example/ar/ws.php?type=getAllPoints&aid="+AREA_ID;
	private static final String SUBAREAS_URL = 
			"http://points.example/ar/ws.php?type=getSubAreas&aid="+AREA_ID;
	private static final String CURRENT_VERSION_URL = 
			"http://points.example/ar/ws.php?type=getCurrentVersion&aid="+AREA_ID;

	// DB
	private DataBase db;
	
	// XML parser
	private xmlParser xmlP;
	
	// BroadCast
	private Intent broadcastIntent;
	
	// SharedPreferences
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private final static String log_cat_tag_name = "com.MiveRex.DownloadPointService";
	
	// Vars
	private Integer newVersion = 0;
	private Boolean isOnline = false;
	private Boolean pointsInDb = false;
	private Boolean isCurrentVersion = false;
	
	
	public DownloadPointsService() {
		super("DownloadPointsService");
	}


	@Override
	protected void onHandleIntent(Intent intent) {

		// Variables
		db = new DataBase(this);
		db.open();
		sp = getSharedPreferences(MainActivity.MY_SHARED_PREFERENCES_FILE_NAME, MODE_PRIVATE);
		this.editor = sp.edit();
		broadcastIntent = new Intent();
		broadcastIntent.setAction(ResponseReceiver.ACTION_RESP_DOWNLOAD_POINTS);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Order matters: pointsInDb and isCurrentVersion read sp, assigned just above, and a
		// failed version fetch inside isCurrentVersion overwrites the result of isOnline with
		// false.
		isOnline();
		pointsInDb();
		isCurrentVersion();
		
		Log.d(log_cat_tag_name, "Are points in db: " + Boolean.toString(sp.getBoolean(MainActivity.MY_SHARED_PREFERENCES_POINTS_IN_DB, false)));

		// Offline
		if ( !isOnline & !pointsInDb )
		{
			downloadPoints(false);
			downloadSubAreas(false);
			setDownloadedStatuses(true);
		}
		else if ( isOnline & !isCurrentVersion )
		{
			// If the remote data turns out unreadable, the asset copy is loaded instead, into
			// tables cleared again of what the server gave before the failure.
			try
			{
				// Tables are emptied first so the reload replaces rows instead of adding to them.
				db.clearTables();
				downloadPoints(true);
				downloadSubAreas(true);
			}
			catch(NullPointerException e)
			{
				db.clearTables();
				downloadPoints(false);
				downloadSubAreas(false);			
			}
		
			setDownloadedStatuses(true);
		}
		else
		{
			// Covers online and up to date, and offline with points stored; no data is touched.
			broadcastIntent.putExtra(PARAM_OUT_MSG, false);
		}
		
		// Preferences are committed and the database closed before broadcasting, so a receiver
		// runs after the flag and version are saved.
		this.editor.commit();
		db.close();
		sendBroadcast(broadcastIntent);
	}

	private void downloadPoints(Boolean remote)
	{

		String xml;
		
		// Get all points XML data
		xmlP = new xmlParser();
		if ( remote ) {
			xml = xmlP.getXmlFromUrl(URL);
			Log.d(log_cat_tag_name, "Points from remote location");
		} else {
			Log.d(log_cat_tag_name, "Points from local");
			AssetManager assetManager = getAssets(); 
			InputStream inputStream = null;
			try {
			    inputStream = assetManager.open("points.xml");
			} catch (IOException e) {
			    Log.e("tag", e.getMessage());
			}
			xml = readTextFile(inputStream);
		}
		
		// Make document
		Document doc = xmlP.getDomElement(xml);

		// Get version of points
		Element e2 = doc.getDocumentElement();
		this.newVersion = Integer.parseInt(e2.getAttribute("version")); 

		// Gets and saves points
		NodeList nl = doc.getElementsByTagName(KEY_ITEM);
		// Each point element becomes one row keyed by its id child.
		for (int i = 0; i < nl.getLength(); i++) {

			Element e = (Element) nl.item(i);
			Integer pk = Integer.parseInt(xmlP.getValue(e, KEY_ID));
			String name = xmlP.getValue(e, KEY_NAME);
			Double lat = Double.parseDouble(xmlP.getValue(e, KEY_LAT));
			Double lng = Double.parseDouble(xmlP.getValue(e, KEY_LNG));
			Double altitude = Double.parseDouble(xmlP.getValue(e, KEY_ALTITUDE));

			db.insertPoint(pk, name, lat, lng, altitude);
		}
		
		// Gets and sets borders
		setBorders( doc.getElementsByTagName(KEY_MM_ITEM) );	
		
	}
	
	private void setBorders( NodeList nl )
	{

		// A fresh map replaces the shared static one on every call, so without a border element
		// the map stays empty and the stored border preferences are left as they were.
		MainActivity.AreaBorders = new HashMap<String, Float>();
			
		// Sets borders
		if ( nl.getLength()>0 ) {

			// Only the first border element is read.
			Element e = (Element) nl.item(0);

			MainActivity.AreaBorders.put("LatMin", Float.parseFloat(xmlP.getValue(e, KEY_MM_LAT_MIN)));
			MainActivity.AreaBorders.put("LatMax", Float.parseFloat(xmlP.getValue(e, KEY_MM_LAT_MAX)));
			MainActivity.AreaBorders.put("LngMin", Float.parseFloat(xmlP.getValue(e, KEY_MM_LNG_MIN)));
			MainActivity.AreaBorders.put("LngMax", Float.parseFloat(xmlP.getValue(e, KEY_MM_LNG_MAX)));
			
			for(String key : MainActivity.AreaBorders.keySet()){
				// The map keys double as preference keys; they are saved by the commit in
				// onHandleIntent.
				this.editor.putFloat(key, MainActivity.AreaBorders.get(key));
			}
			Log.d(log_cat_tag_name, "Setting borders");
		}		
	}
	
	private void downloadSubAreas( Boolean remote )
	{
		
		String xml;
		
		// Get sub areas data
		xmlP = new xmlParser();
		if ( remote ) {
			xml = xmlP.getXmlFromUrl(SUBAREAS_URL);
		} else {
			AssetManager assetManager = getAssets(); 
			InputStream inputStream = null;
			try {
			    inputStream = assetManager.open("subarea.xml");
			} catch (IOException e) {
			    Log.e("tag", e.getMessage());
			}
			xml = readTextFile(inputStream);
		}
		Document doc = xmlP.getDomElement(xml);
		NodeList subAreasList = doc.getElementsByTagName(KEY_S_ITEM);

		for (int i = 0; i < subAreasList.getLength(); i++) {

			Element e = (Element) subAreasList.item(i);
			Integer sid = Integer.parseInt(xmlP.getValue(e, KEY_S_ID));
			String name = xmlP.getValue(e, KEY_S_NAME);
			
			// Sub areas latlngs and radiuses
			NodeList subAreasLatLngRadList = e.getElementsByTagName(KEY_S_LATLNGRAD);
			for (int j = 0; j < subAreasLatLngRadList.getLength(); j++) {

				Element e2 = (Element) subAreasLatLngRadList.item(j);
				Integer pk = Integer.parseInt(xmlP.getValue(e2, KEY_S_LATLNGRAD_ID));
				Double lat = Double.parseDouble(xmlP.getValue(e2, KEY_S_LAT));
				Double lng = Double.parseDouble(xmlP.getValue(e2, KEY_S_LNG));
				Integer radius = Integer.parseInt(xmlP.getValue(e2, KEY_S_RADIUS));
				
				db.insertSubArea(pk, sid, name, lat, lng, radius);
			}

			// Sub points
			addSubAreasPoints( sid, xmlP.getValue(e, KEY_S_POINTS) );
		}
		
	}
	
	private void isCurrentVersion()
	{
		// Get current version XML data
		try {
			xmlParser xmlP = new xmlParser();
			String xml = xmlP.getXmlFromUrl(CURRENT_VERSION_URL);
			// Only the first Version element is read.
			Element e = (Element) xmlP.getDomElement(xml).getElementsByTagName(KEY_C_ITEM).item(0);
			Integer version = Integer.parseInt(xmlP.getValue(e, KEY_C_VERSION_ID));
			
			Log.d(MainActivity.LOG_CAT_TAG_NAME, "Current remote version: " + Integer.toString(version));
			Log.d(MainActivity.LOG_CAT_TAG_NAME, "Current local version: " + sp.getInt(MainActivity.MY_SHARED_PREFERENCES_POINTS_CURRENT_VERSION, 0) );
			
			// Only a strictly newer server version triggers a reload: stored 3 against server 4
			// gives false, server 3 gives true. With nothing stored, the default 0 makes any
			// positive server version count as new.
			if( version > sp.getInt(MainActivity.MY_SHARED_PREFERENCES_POINTS_CURRENT_VERSION, 0) )
			{
				this.isCurrentVersion = false;
			}
			else
			{
				this.isCurrentVersion = true;
			}
		}
		catch(NullPointerException e)
		{
			// No connection
			this.setDownloadedStatuses(false);
			// Any NullPointerException while fetching or parsing is treated as no connection;
			// forcing isOnline false sends onHandleIntent to the offline branch or to the
			// do-nothing branch.
			this.isCurrentVersion = false;
			this.isOnline = false;
		}
	
	}
	
	/**
	 * pointsText is a comma list of point ids, e.g. "12,40,7" gives three rows for sub-area sid.
	 * Spaces or an empty entry make Integer.valueOf throw.
	 */
	private void addSubAreasPoints( Integer sid, String pointsText )
	{
		String[] points = pointsText.split(",");
		for(int i=0;i<points.length;i++) {
			db.insertSubAreaPoint(sid, Integer.valueOf(points[i]));
		}
	}
	
	
	private void setDownloadedStatuses(Boolean stat)
	{
		// Only a true argument writes anything: the stored flag, the success extra and the version
		// from the last downloadPoints call.
		if(stat) {
			this.editor.putBoolean(MainActivity.MY_SHARED_PREFERENCES_POINTS_IN_DB, true);
			broadcastIntent.putExtra(PARAM_OUT_MSG, true);
			this.editor.putInt(MainActivity.MY_SHARED_PREFERENCES_POINTS_CURRENT_VERSION, this.newVersion);
		}

	}
	
	// Reads file from assets, and the points server's answers for xmlParser
	static String readTextFile(InputStream inputStream) {
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    byte buf[] = new byte[1024];
	    int len;
	    try {
	        // Copies in 1024-byte chunks until read returns -1; an IOException ends the copy
	        // quietly and whatever was read so far is returned.
	        while ((len = inputStream.read(buf)) != -1) {
	            outputStream.write(buf, 0, len);
	        }
	        outputStream.close();
	        inputStream.close();
	    } catch (IOException e) {
	    }
	    // Decodes the bytes with the platform's default charset.
	    return outputStream.toString();
	}
	
	
	public void isOnline() {
		boolean isConnected = false;

		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as online; no active network gives false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			isConnected = true;
		}

		this.isOnline = isConnected;
	}
		
	public void pointsInDb()
	{
		// Needs sp, which onHandleIntent assigns before calling this.
		this.pointsInDb = sp.getBoolean(MainActivity.MY_SHARED_PREFERENCES_POINTS_IN_DB, false);
	}
	
	
}
