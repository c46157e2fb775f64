/*
 * Shows the saved sessions, with totals across all runs at the top and a list of runs below.
 * onCreateView inflates the layout and stores the activity before calling setViews, which reads
 * both, and then fills the list from the database. Tapping a row looks up the run at that position
 * and replaces the frame with a RunnerScreen for its id. A long press remembers the position and
 * opens a confirmation dialog. Its delete button removes the run from the database and the adapter
 * and recomputes the totals. Each path opens its own RunsDataSource and closes it when done.
 */
package com.cytelix.pedometer.free;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import config.AppConfig;
import config.Utils;

import database.Run;
import database.RunsDataSource;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SessionScreen extends Fragment
{
	public static final String TAG = "Session";
	/**
	 * Static; set on each onCreateView and read by setViews and the dialog code.
	 */
	public static Main activity;
	private View view;
	
	public ListView sessionListView;
	
	/**
	 * Position chosen by the last long press. At -1 the delete button only closes the dialog.
	 */
	public int itemToDelet = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		view = inflater.inflate(R.layout.session_layout, null);		
		activity = (Main) getActivity();	
			
		RunsDataSource db = new RunsDataSource(activity);
		
		db.open();		
		setViews(db.getAllRuns());
		// Hides the activity's GPS indicator while this screen is shown.
		activity.gps_signal.setVisibility(View.INVISIBLE);
		
		ArrayList<Run> runs = db.getAllRuns();
		Collections.sort(runs, new CustomComparator());
		
		sessionListView = (ListView) view.findViewById(R.id.session_list_view);		
		SessionListAdapter adapter = new SessionListAdapter(activity, R.id.session_list_view, db.getAllRuns());		
		sessionListView.setAdapter(adapter);		
		sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			 {
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.drawable.slide_in_left, R.drawable.slide_out_right);
				RunnerScreen runner = new RunnerScreen();
				
				
				RunsDataSource db = new RunsDataSource(activity);		
				db.open();		
				// The run is fetched by list position, so this relies on the database order
				// matching the adapter's rows.
				Run run = db.getRunByPosition(position);	
				db.close();	
				
				runner.setSession(run.get_id());
				
				ft.replace(R.id.frame, runner);				
				ft.commit();
				
				if(activity instanceof Main)				
					activity.setSettingsbtn(View.VISIBLE);
							
			}
		});
		
		sessionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
	        @Override
	        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	        {	            
	            itemToDelet = position;
	            creatSessionDeleteDialog();	            
	           
	            // Returning true consumes the long press, so a normal item click does not also
	            // fire.
	            return true;
	        }
	    });		
		db.close();		
		return view;
	}
	
	public void setViews(ArrayList<Run>runs)
	{
		int sessionsCount = runs.size();
		long totalTime = 0;
		double totalMiles = 0;
		int totalSteps = 0;
		
		for (int i = 0; i < runs.size(); i++)
		{
			totalTime += runs.get(i).getDuration();
			totalMiles += runs.get(i).getTotalMiles();
			totalSteps += runs.get(i).getSteps();
		}
		
		NumberFormat df = NumberFormat.getNumberInstance();
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(2);
				
		// Total time is in milliseconds, so 9,000,000 gives hour 2 and minute 30.
		int hour = (int) (totalTime/3600000);
        int minute = (int) ((totalTime % 3600000) / 60000);
       
        if(Utils.isMetrics(activity))
		{				
			// The distance shown is computed from the summed steps, the same way each row in
			// SessionListAdapter computes it.
			totalMiles = (totalSteps * Utils.getStepMeterConst(activity)) * AppConfig.STEPKILOMETERCONST;
			TextView total_miles_label = (TextView) view.findViewById(R.id.session_text_label_total_miles);
			total_miles_label.setText(R.string.text_label_total_meters);
			TextView total_miles_counter = (TextView) view.findViewById(R.id.session_text_total_miles);
			total_miles_counter.setText(df.format(totalMiles));
		}
		else
		{
			totalMiles = (totalSteps * Utils.getStepMeterConst(activity)) * AppConfig.STEPMILECONST;
			TextView total_miles_label = (TextView) view.findViewById(R.id.session_text_label_total_miles);
			total_miles_label.setText(R.string.text_label_total_miles);
			TextView total_miles_counter = (TextView) view.findViewById(R.id.session_text_total_miles);
			total_miles_counter.setText(df.format(totalMiles));
		}
       
        TextView totalSessions = (TextView) view.findViewById(R.id.session_text_total_sessions);
        totalSessions.setText(""+sessionsCount);
        
        TextView total_steps = (TextView) view.findViewById(R.id.session_text_total_steps);
		total_steps.setText(""+totalSteps);
		
		TextView total_hours = (TextView) view.findViewById(R.id.session_text_total_hours);
		total_hours.setText(""+hour+":"+minute);
	}
	
	@SuppressLint("NewApi")
	public void creatSessionDeleteDialog()
	{
		final Dialog sessionDeleteDialog = new Dialog(activity, R.style.pedo_dialog_theme);
		sessionDeleteDialog.setContentView(R.layout.pedometer_dialog);
		
		int height, width;
    	LinearLayout dialog_layout = (LinearLayout) sessionDeleteDialog.findViewById(R.id.dialog_rel_layout);
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog_layout.getLayoutParams();
    	
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		if (android.os.Build.VERSION.SDK_INT > 12) 
		{
			Point size = new Point();
			display.getSize(size);	
			width  = size.x;
			height = size.y;
		} 
		else
		{
			width  = display.getWidth();
			height = display.getHeight();
		}  	
    	
    	// Margins confine the dialog to the middle 60% of the height and 80% of the width. A 720
    	// by 1280 screen gives 256 px top and bottom and 72 px on each side.
    	params.bottomMargin = height * 20 / 100;
    	params.topMargin = height * 20 / 100;
    	params.leftMargin = width / 10;
    	params.rightMargin = width / 10;
    	
    	TextView tv = (TextView) sessionDeleteDialog.findViewById(R.id.textView1);		 
		tv.setText("Are you sure you want to delete this session ?");
    			
		ImageButton endRun = (ImageButton) sessionDeleteDialog.findViewById(R.id.end_run);
		endRun.setImageResource(R.drawable.pop_up_delete_session_btn_click);
		endRun.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				if(itemToDelet != -1)
				{
					RunsDataSource db = new RunsDataSource(activity);		
					db.open();		
					// The run is looked up by the remembered list position before it is deleted.
					Run run = db.getRunByPosition(itemToDelet);		
					db.deleteRun(run);
					// Totals are recomputed from the database after the delete. Then the same
					// position is removed from the adapter's list and the list is redrawn.
					setViews(db.getAllRuns());
					SessionListAdapter adapter = (SessionListAdapter) sessionListView.getAdapter();						
					adapter.removeItemAt(itemToDelet);						
					adapter.notifyDataSetChanged();
					db.close();					
				}
				sessionDeleteDialog.dismiss();				
			}
		});
		
		ImageButton notEnd = (ImageButton) sessionDeleteDialog.findViewById(R.id.not_end_run);
		notEnd.setImageResource(R.drawable.pop_up_no_delete_session_btn_click);
		notEnd.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{						
				sessionDeleteDialog.dismiss();				
			}
		});	
		
		sessionDeleteDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Back closes the dialog. Returning true for every key consumes all key events, so
				// the dialog's default key handling never runs.
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					sessionDeleteDialog.dismiss();
				}
				return true;
			}
		});
		dialog_layout.setLayoutParams(params);
	    sessionDeleteDialog.show();
	}
	
	/**
	 * Orders runs by date, oldest first.
	 */
	public class CustomComparator implements Comparator<Run> 
	{
	    @Override
	    public int compare(Run first, Run second) 
	    {
	        return first.getDate().compareTo(second.getDate());
	    }
	}
}
