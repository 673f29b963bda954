/*
 * Shows one list row per Marker, with its name in one text view and its coordinates and distance
 * in a second. Each new row view is inflated from a layout and its two text views are cached in a
 * ViewHolderPattern stored as the view's tag, so recycled rows skip the lookups and only get new
 * text. The adapter keeps the caller's list as given, so getCount and getView always read its
 * current contents.
 */
package com.miveRex.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelleRex.R;
import com.miveRex.ui.Marker;

import java.text.DecimalFormat;
import java.util.List;

public class CustomListAdapter extends BaseAdapter {
	private Context ctx;
	private List<Marker> data;
	
	public CustomListAdapter (Context ctx, List<Marker> importeddata) {

		this.ctx=ctx;
		this.data=importeddata;
		
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// The row id is the Marker's own id, not the position.
		return data.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderPattern view_holder;
		
		// A null convertView means there is no recycled row, so a fresh one is inflated and its
		// holder is attached with setTag; otherwise the holder comes back from getTag.
		if(convertView==null) {
			
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate (R.layout.list_item_view_custom_list, parent, false);
			view_holder = new ViewHolderPattern();
			view_holder.tekst_w_layoucie = (TextView) convertView.findViewById(R.id.textView_item_custom);
			view_holder.pointLatLang = (TextView) convertView.findViewById(R.id.textView_item_position);
			convertView.setTag(view_holder);
		}
		else {
			view_holder = (ViewHolderPattern) convertView.getTag();
		}
		view_holder.tekst_w_layoucie.setText(data.get(position).getName());
		view_holder.pointLatLang.setText(setLatLngText(
				 data.get(position).getPhysicalLocation().getLatitude(),
				 data.get(position).getPhysicalLocation().getLongitude(),
				 data.get(position).distanceFromCurrentLocation
				 ));
		
		return convertView;
	}
	
	
	private class ViewHolderPattern{
		TextView tekst_w_layoucie;
		TextView pointLatLang;
	
	}
	
	// Formats coordinates as degrees/minutes with hemisphere letters, plus the distance in km
	private String setLatLngText(Double lat, Double lng, Float distance) {
		// The "#####" pattern drops fractions with rounding, so 29.6 minutes prints as "30".
		DecimalFormat myFormatter = new DecimalFormat("#####");
		Double degLat = Math.floor(Math.abs(lat));
		String directionLat=" ";
		// Direction is chosen from the sign; an exact zero leaves a blank instead of a letter.
		if(lat>0) directionLat = "N"; else if(lat< 0) directionLat = "S";
		// For lat 49.5 the degrees are 49 and the minutes are (49.5 - 49) * 60 = 30, giving
		// "49°30'N".
		String sMinLat = myFormatter.format((Math.abs(lat) - Math.abs(degLat)) * 60);
		String sDegLat = myFormatter.format(Math.abs(degLat));
		
		Double degLng = Math.floor(Math.abs(lng));
		String directionLng=" ";
		if(lng>0) directionLng = "E"; else if(lng< 0) directionLng = "W";
		String sMinLng = myFormatter.format((Math.abs(lng) - Math.abs(degLng)) * 60);
		String sDegLng = myFormatter.format(Math.abs(degLng));
		
		// Distance arrives in metres; 12345 becomes 12.345 and prints as "12.3km" with one
		// decimal.
		Double dDistance = distance/1000.0;
		DecimalFormat df = new DecimalFormat("#####.#");
		
		return sDegLat+"\u00b0"+sMinLat+"'"+directionLat+" "+sDegLng+"\u00b0"+sMinLng+"'"+directionLng+" ("+df.format(dDistance)+"km)";
	}

}
