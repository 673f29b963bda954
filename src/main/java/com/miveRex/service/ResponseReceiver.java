/*
 * Logs whether a points load ran, by reading the boolean result extra on the broadcast that
 * DownloadPointsService sends.
 */
package com.miveRex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miveRex.activity.MainActivity;

public class ResponseReceiver extends BroadcastReceiver {

	public static final String ACTION_RESP_DOWNLOAD_POINTS =
			"com.myMountains.intent.action.DOWNLOADED_POINTS";
			
	@Override
	public void onReceive(Context context, Intent intent) {

		if (ResponseReceiver.ACTION_RESP_DOWNLOAD_POINTS.equals(intent.getAction())) {
		    // A missing extra counts as not downloaded.
		    if( intent.getBooleanExtra(DownloadPointsService.PARAM_OUT_MSG, false) ) {
		        Log.d(MainActivity.LOG_CAT_TAG_NAME, "Points downloaded");
		    }
		    else {
		    	Log.d(MainActivity.LOG_CAT_TAG_NAME, "Points not downloaded");
		    }

		}
		
	}

}
