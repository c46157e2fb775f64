/*
 * Renders each stored Run as a list row showing its date, its duration as hours and minutes, its
 * distance and its step count. The list given to the constructor is kept both by ArrayAdapter and
 * in runs, so removeItemAt changes what the adapter shows; the caller then has to call
 * notifyDataSetChanged. Distance is the step count times a step length constant times a unit
 * constant. The unit constant is chosen by whether metric units are set.
 */
package com.cytelix.pedometer.free;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import config.AppConfig;
import config.Utils;

import database.Run;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class SessionListAdapter extends ArrayAdapter<Run>
{
    private Activity context;
    private ArrayList<Run> runs;
    
    public SessionListAdapter(Activity context, int resource, ArrayList<Run> run)
    {
        super(context, resource, run);
        this.context = context;
        // Same list object as the one handed to super, so removals here change ArrayAdapter's
        // count too.
        this.runs = run;
    }
    
    public void removeItemAt(int position)
    {
    	runs.remove(position);
    }
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {    	
    	LayoutInflater inflater = null;

        if(convertView == null)
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false keeps the row's XML layout params without
			// adding the row to the list.
			convertView = inflater.inflate(R.layout.session_row, parent, false);				
        }
        
        View v = context.getCurrentFocus();
		if(v != null)
		{
			v.clearFocus();
		}
		NumberFormat df = NumberFormat.getNumberInstance();
		df.setMinimumFractionDigits(0);
		// Up to two decimals with no forced zeros, so in an English locale 1.5 shows as "1.5" and
		// 3 as "3".
		df.setMaximumFractionDigits(2);
        		
		TextView date = (TextView) convertView.findViewById(R.id.session_list_date);		
		
		Date runDate = new Date(runs.get(position).getDate().getTime());
		String dateFomated = "";
		
		// The pattern comes from AppConfig. The US locale fixes month and day names, while the
		// device time zone sets the clock time.
		SimpleDateFormat sdf = new SimpleDateFormat(AppConfig.DATEFORMAT, java.util.Locale.US);
		
		sdf.setTimeZone(TimeZone.getDefault());       
        dateFomated = sdf.format(runDate);
		
		date.setText(dateFomated);
		
		TextView hours = (TextView) convertView.findViewById(R.id.session_list_hours);
		
		// Duration is in milliseconds: 5,430,000 gives hour 1 and minute 1,830,000 / 60,000 = 30,
		// shown as "01:30".
		int hour = (int) runs.get(position).getDuration()/3600000;
        int minute = (int) ( (runs.get(position).getDuration() % 3600000) / 60000);
        String hourStr = (hour < 10) ? "0"+ hour : hour +"";
        String minutString = (minute < 10) ? "0" + minute : minute+"";
		
		hours.setText(hourStr+":"+minutString);
		
		float miles = 0.0f;
		
		int steps = runs.get(position).getSteps();
		
		if(Utils.isMetrics(context))
		{				
			// Both branches use the same step length; only the unit constant and the label differ.
			miles = (steps * Utils.getStepMeterConst(context)) * AppConfig.STEPKILOMETERCONST;
			TextView miles_counter_label = (TextView) convertView.findViewById(R.id.text_session_row_label_miles);
			miles_counter_label.setText(R.string.text_label_total_meters);
		}
		else
		{
			miles = (steps * Utils.getStepMeterConst(context)) * AppConfig.STEPMILECONST;
			TextView miles_counter_label = (TextView) convertView.findViewById(R.id.text_session_row_label_miles);
			miles_counter_label.setText(R.string.text_label_total_miles);
		}
		
		TextView miles_counter = (TextView) convertView.findViewById(R.id.session_list_miles);
		miles_counter.setText(df.format(miles));
		
		TextView steps_counter = (TextView) convertView.findViewById(R.id.session_list_steps);
		steps_counter.setText(runs.get(position).getSteps()+"");
      
        return convertView;
    }
}
