/*
 * Builds the settings screen and keeps the user's pedometer settings in SharedPreferences.
 * onCreateView inflates the layout, hides the host's GPS indicator, wires each button and restores
 * both toggles from stored preferences. Navigation buttons swap a new fragment into the host's
 * frame with slide animations. The sensitivity, units and tips controls write preferences as soon
 * as they change. The stride dialog converts between the stored metric body values and the chosen
 * display units, previews step size while height is typed, and commits only values that pass its
 * limits.
 */
package com.cytelix.pedometer.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import config.AppConfig;
import config.Utils;

import java.text.NumberFormat;

/**
 * Settings fragment; all of its listeners reach the host through the static activity field instead
 * of calling getActivity() again.
 */
public class SettingsScreen extends Fragment{
	
	/**
	 * Root of the inflated layout, returned from onCreateView.
	 */
	private View view;
	/**
	 * Set by createMoreAppsDialog; each tap on the more-apps button builds a new dialog and
	 * overwrites this field.
	 */
	public Dialog moreAppsDialog;
	/**
	 * Static, so it is shared by every instance of this fragment and reassigned on each
	 * onCreateView; listeners read it when clicked, so they act on whichever host created the
	 * latest view.
	 */
	public static Main activity;
	public static final String TAG = "Settings";
	
	 	@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		 	
		 	// Must be assigned before any listener below fires, since they all go through this
		 	// field.
		 	activity = (Main) getActivity();
		 	// This test compares two string literals and always evaluates false, so the free
		 	// layout is inflated and its update button is wired.
		 	if("free".contains("pro")){
		 		view = inflater.inflate(R.layout.settings_layout_pro, null);
		 	}else{
		 		view = inflater.inflate(R.layout.settings_layout_free, null);
		 		
		 		TextView settings_update_btn = (TextView) view.findViewById(R.id.settings_update_btn);
		 		settings_update_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the store page only when Utils reports a connection; otherwise a
						// toast is shown and nothing starts.
						if(Utils.isOnline(activity)){
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cytelix.pedometer.pro")));
						}else{
							Toast.makeText(activity, "No internet connection.", Toast.LENGTH_LONG).show();
						}
					}
				});
		 	}
			
			// The host's GPS indicator stays hidden while this screen is shown.
			activity.gps_signal.setVisibility(View.INVISIBLE);
			
			TextView settings_home_btn = (TextView) view.findViewById(R.id.settings_home_btn);
			settings_home_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same pattern as the legal and sessions buttons: replace the contents of
					// R.id.frame with a new fragment, animate it, commit, then make the host's
					// settings button visible again.
					FragmentTransaction	trans = activity.getSupportFragmentManager().beginTransaction();
					trans.setCustomAnimations(R.drawable.slide_in_right, R.drawable.slide_out_left);
					trans.replace(R.id.frame, new RunnerScreen());
					trans.commit();
					if (SettingsScreen.activity instanceof Main){
			    		SettingsScreen.activity.setSettingsbtn(View.VISIBLE);
			    	}
				}
			});
			
			activity.gps_signal.setVisibility(View.INVISIBLE);
			
			TextView settings_legal_disclaimer = (TextView) view.findViewById(R.id.settings_legal_disclaimer_btn);
			settings_legal_disclaimer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					FragmentTransaction	trans = activity.getSupportFragmentManager().beginTransaction();
					trans.setCustomAnimations(R.drawable.slide_in_right, R.drawable.slide_out_left);
					trans.replace(R.id.frame, new LegalDesclaimer());
					trans.commit();
					if (SettingsScreen.activity instanceof Main){
			    		SettingsScreen.activity.setSettingsbtn(View.VISIBLE);
			    	}
				}
			});

			TextView settings_help_btn = (TextView) view.findViewById(R.id.settings_help_btn);
			settings_help_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the intro activity as help; CLEAR_TOP brings an existing instance to
					// the front and clears the activities above it instead of stacking a second
					// copy.
					Intent i = new Intent(activity, IntroActvity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			});

			TextView settings_sessions_btn = (TextView) view.findViewById(R.id.settings_sessions_btn);
			settings_sessions_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					FragmentTransaction	trans = activity.getSupportFragmentManager().beginTransaction();
					trans.setCustomAnimations(R.drawable.slide_in_right, R.drawable.slide_out_left);
					trans.replace(R.id.frame, new SessionScreen());
					trans.commit();
					if (SettingsScreen.activity instanceof Main){
			    		SettingsScreen.activity.setSettingsbtn(View.VISIBLE);
			    	}
				}
			});

			TextView settings_sensitivity_btn = (TextView) view.findViewById(R.id.settings_sensitivity_btn);
			settings_sensitivity_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The stored sensitivity constant is mapped to a list index so the dialog
					// opens with the current choice checked.
					int sensitivity = Utils.getSensitivity(activity);
					// Defaults to index 2, "Standard", when the stored value matches none of the
					// five constants.
					int actualSelected = 2;

					if(sensitivity  == AppConfig.VERYHEIGHSENSITIVITY){
						actualSelected = 0;
					}else if(sensitivity  == AppConfig.HEIGHSENSITIVITY){
						actualSelected = 1;
					}else if(sensitivity  == AppConfig.MEDIUMSENSITIVITY){
						actualSelected = 2;
					}else if(sensitivity  == AppConfig.LOWSENSITIVITY){
						actualSelected = 3;
					}else if(sensitivity  == AppConfig.VERYLOWSENSITIVITY){
						actualSelected = 4;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Sensitivity");
					CharSequence[] sensitivityNames = {"Most Sensitive", "More Sensitive", "Standard", "Less Sensitive","Least Sensitive"};
					// Indices 0 to 4 follow the order of sensitivityNames and map to the same
					// constants as the lookup above, so choosing an item saves it at once and
					// closes the dialog.
					builder.setSingleChoiceItems(sensitivityNames, actualSelected, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(whichButton  == 0){
								Utils.setSensitivity(activity, AppConfig.VERYHEIGHSENSITIVITY);
							}else if(whichButton  == 1){
								Utils.setSensitivity(activity, AppConfig.HEIGHSENSITIVITY);
							}else if(whichButton  == 2){
								Utils.setSensitivity(activity, AppConfig.MEDIUMSENSITIVITY);
							}else if(whichButton  == 3){
								Utils.setSensitivity(activity, AppConfig.LOWSENSITIVITY);
							}else if(whichButton  == 4){
								Utils.setSensitivity(activity, AppConfig.VERYLOWSENSITIVITY);
							}
							dialog.dismiss();
						}
					});
					// Cancel has an empty handler, so it just closes the dialog and leaves the
					// stored sensitivity unchanged.
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					builder.create();
					builder.show();



				}
			});

			TextView settings_more_apps_btn = (TextView) view.findViewById(R.id.settings_more_apps_btn);
			settings_more_apps_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The dialog is rebuilt on every tap and needs a connection; without one only
					// a toast appears.
					if(Utils.isOnline(activity)){
						createMoreAppsDialog();
						moreAppsDialog.show();
					}else{
						Toast.makeText(activity, "No internet connection.", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			TextView settings_rate_us_btn = (TextView) view.findViewById(R.id.settings_rate_us_btn);
			settings_rate_us_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(Utils.isOnline(activity)){
						// The store link is built from this app's own package name, so it follows
						// whichever package is installed.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+activity.getApplicationContext().getPackageName())));
					}else{
						Toast.makeText(activity, "No internet connection.", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			
			
			TextView settings_stride_length_btn = (TextView) view.findViewById(R.id.settings_stride_length_btn);
			settings_stride_length_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						createStrideLengthDialog();
				}
			});
			
			
			
			TextView settings_send_feedback_btn = (TextView) view.findViewById(R.id.settings_send_feedback_btn);
			settings_send_feedback_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// Reads this package's info to put the version name into the feedback body.
					PackageInfo pinfo = null;
					try {
						pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
					int versionCode = pinfo.versionCode;
					
						Intent intent = new Intent(Intent.ACTION_SEND);
						// The send intent uses type "plain/text", with a fixed subject and
						// recipient, and is shown through a chooser.
						intent.setType("plain/text");
						intent.putExtra(android.content.Intent.EXTRA_SUBJECT,"App Feedback");
						intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@support.example"});
						// This literal test always evaluates true, so the body names the FREE app;
						// the device line joins model and manufacturer with no separator between
						// them.
						if("free".contains("free")){
							intent.putExtra(android.content.Intent.EXTRA_TEXT,"App Name:Runner's Buddy - Pedometer FREE\nApp Version: "
							+pinfo.versionName
							+"\nDevice Model : "+android.os.Build.MODEL+android.os.Build.MANUFACTURER
											+"\nOS Version : "+"Android "+android.os.Build.VERSION.RELEASE);
						}else{
							intent.putExtra(android.content.Intent.EXTRA_TEXT,"App Name:Runner's Buddy - Pedometer PRO\nApp Version: "
									+pinfo.versionName
									+"\nDevice Model : "+android.os.Build.MODEL+android.os.Build.MANUFACTURER	
									+"\nOS Version : "+"Android "+android.os.Build.VERSION.RELEASE);
						}
						startActivity(Intent.createChooser(intent, "Select email application."));
				}
			});
			
			
			// The toggle's checked state means imperial units; Utils.isMetrics reporting false
			// therefore shows it checked.
			if(!Utils.isMetrics(activity)){
				((ToggleButton) view.findViewById(R.id.settings_units_toggle_buton)).setChecked(true);
				Log.i("checked", "false");
			}else{
				((ToggleButton) view.findViewById(R.id.settings_units_toggle_buton)).setChecked(false);
				Log.i("checked", "true");
			}
			
			((ToggleButton) view.findViewById(R.id.settings_units_toggle_buton)).
				setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The unit choice is written to its own preferences file named by
						// AppConfig.UNITS, under a key with that same name, separate from the
						// AppConfig.PREFS file used by the other settings.
						SharedPreferences.Editor prefs = activity.getBaseContext().getSharedPreferences(
							      AppConfig.UNITS, Context.MODE_PRIVATE).edit();
						
						Log.i("checked", "toggle");
						
						if(isChecked){
							prefs.putString(AppConfig.UNITS, AppConfig.UNITS_IMPERIAL);
							Log.i("checked", "true");
						}else{
							prefs.putString(AppConfig.UNITS, AppConfig.UNITS_METRICS);
							Log.i("checked", "false");	
						}
						
						
						// commit() writes synchronously, so the new unit is stored before this
						// handler returns.
						prefs.commit();
						
						Utils.isMetrics(activity);
					}
			});
			
			
			// For this toggle, checked means tips are turned off.
			if(Utils.isTipsOff(activity)){
				((ToggleButton) view.findViewById(R.id.settings_tips_toggle_buton)).setChecked(true);
			}else{
				((ToggleButton) view.findViewById(R.id.settings_tips_toggle_buton)).setChecked(false);
			}
			
			((ToggleButton) view.findViewById(R.id.settings_tips_toggle_buton)).
				setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Unlike the units toggle, the tips value is stored in the shared
						// AppConfig.PREFS file.
						SharedPreferences.Editor prefs = activity.getSharedPreferences(
							      AppConfig.PREFS, Context.MODE_PRIVATE).edit();
						
						if(isChecked){
							prefs.putString(AppConfig.TIPS, AppConfig.TIPS_OFF);
						}else{
							prefs.putString(AppConfig.TIPS, AppConfig.TIPS_ON);
						}
						
						prefs.commit();
						
					}
			});
			
		return view;
	    }
	 	
	 	
	 	/**
	 	 * Builds a full-screen, untitled dialog whose grid is filled by MoreAppsAdapter; the
	 	 * caller must call show() on moreAppsDialog afterwards.
	 	 */
	 	public void createMoreAppsDialog(){
	 		moreAppsDialog = new Dialog(activity,R.style.AppTheme);
	 		moreAppsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			moreAppsDialog.setContentView(R.layout.more_apps);
			GridView grid= (GridView) moreAppsDialog.findViewById(R.id.more_apps_grid);
			grid.setAdapter(new MoreAppsAdapter(activity));
	 	}
	 	
	 	
	 	/**
	 	 * Stride dialog: fields are prefilled from stored metric values converted to the current
	 	 * units. Save validates, converts back and commits the values with a new step constant.
	 	 * Two text watchers refresh the step-size preview while height is typed.
	 	 */
	 	public void createStrideLengthDialog(){
	 		final Dialog strideLengthDialog = new Dialog(activity,R.style.AppTheme);
	 		strideLengthDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			strideLengthDialog.setContentView(R.layout.custom_stride_length_dialog);
			
			// Weight, metres and centimetres are stored in metric units, as the imperial save path
			// below shows: it divides or multiplies by the conversion constants before writing; 0
			// means not yet set.
			SharedPreferences prefs
            = activity.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE);
			float weight = prefs.getFloat(AppConfig.WEIGTH, 0.0f);
			float meter = prefs.getFloat(AppConfig.M, 0.0f);
			float cm = prefs.getFloat(AppConfig.CM, 0.0f);
			// The current step size is shown with up to two fraction digits, e.g. 0.7 stays "0.7"
			// and 0.7256 becomes "0.73".
			NumberFormat formatter = NumberFormat.getNumberInstance();
			formatter.setMinimumFractionDigits(0);
			formatter.setMaximumFractionDigits(2);
			
			// In metric mode the two height fields hold whole metres and centimetres; the field
			// IDs still say feet and inch.
			if(Utils.isMetrics(activity)){
				
				((TextView) strideLengthDialog.findViewById(R.id.custom_stride_length_dialog_text_label_ft)).setText(" :m,");
				((TextView) strideLengthDialog.findViewById(R.id.custom_stride_length_dialog_text_label_inch)).setText(" :cm");
				((TextView) strideLengthDialog.findViewById(R.id.text_label_custom_dialog_stride_height)).setText("Height :");
				(( TextView) strideLengthDialog.findViewById(R.id.text_label_custom_dialog_stride_weight)).setText("Weight (in Kg):");
				((TextView) strideLengthDialog.findViewById(R.id.text_label_custom_dialog_stride_curent_step_size)).setText("Current step size : " +formatter.format(Utils.getStepMeterConst(activity))+ " meter");
				
				// A stored 0 shows an empty field; otherwise weight is truncated to one decimal,
				// e.g. 72.38 gives (int)723.8 = 723, shown as 72.3.
				if(weight == 0){
					((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_weight)).setText("");
				}else{
					((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_weight)).setText(""+(int) (weight*10)/10f);
				}
				// Metres and centimetres are shown rounded to whole numbers, e.g. a stored 75.4 cm
				// is shown as 75.
				if(meter == 0){
					((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_feet)).setText("");
				}else{
					((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_feet)).setText(""+Math.round(meter));
				}
				if(cm == 0){
					((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_inch)).setText("");
				}else{
					((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_inch)).setText(""+Math.round(cm));
				}
				 
			}else{
				
				((TextView) strideLengthDialog.findViewById(R.id.custom_stride_length_dialog_text_label_ft)).setText(" :ft,");
				((TextView) strideLengthDialog.findViewById(R.id.custom_stride_length_dialog_text_label_inch)).setText(" :inch");
				((TextView) strideLengthDialog.findViewById(R.id.text_label_custom_dialog_stride_height)).setText("Height :");
				(( TextView) strideLengthDialog.findViewById(R.id.text_label_custom_dialog_stride_weight)).setText("Weight (in pound):");
				((TextView) strideLengthDialog.findViewById(R.id.text_label_custom_dialog_stride_curent_step_size)).setText("Current step size : "+ formatter.format((Utils.getStepMeterConst(activity)*AppConfig.METERTOFEET)) + " ft");
				
				// Imperial display converts stored kilograms to pounds by dividing by
				// POUNDSTOKILOGRAM and truncates to one decimal, like the metric weight.
				if(weight == 0){
					((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_weight)).setText("");
				}else{
					((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_weight)).setText((""+(int)(weight/AppConfig.POUNDSTOKILOGRAM*10)/10f));
				
				}
				// Stored metres and centimetres are shown as rounded feet and inches after being
				// multiplied by the conversion constants.
				if(meter == 0){
					((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_feet)).setText("");
				}else{
					((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_feet)).setText((""+Math.round(meter*AppConfig.METERTOFEET)));
				}
				if(cm == 0){
					((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_inch)).setText("");
				}else{
					((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_inch)).setText(""+Math.round(cm*AppConfig.CMTOINCH));
				}
			}
			
			// Save reads the three fields, keeps stored precision for unchanged fields, computes
			// the step constant and commits only if the limits pass.
			ImageButton save_btn = (ImageButton) strideLengthDialog.findViewById(R.id.image_btn_custom_dialog_stride_save);
			save_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// An empty field is left as 0 rather than parsed.
					float height_feet  = 0;
					float height_inch  = 0;
					float weight = 0;
					// Any field that is not a valid number cancels the whole save with a toast,
					// and the dialog stays open.
					try {
						if(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_feet)).getText().toString().length()!=0)
							height_feet = Float.valueOf(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_feet)).getText().toString());
						if(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_inch)).getText().toString().length()!=0)
							height_inch = Float.valueOf(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_inch)).getText().toString());
						if(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_weight)).getText().toString().length()!=0)
							weight = Float.valueOf(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_weight)).getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(activity, "For height and weight you must enter a number." , Toast.LENGTH_LONG).show();
						return;
					}
					
					// The editor and the reader point at the same preferences file; the old values
					// are read before anything is written.
					SharedPreferences.Editor editPrefs = activity.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE).edit();
					SharedPreferences prefs = activity.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE);
					float weightOld = prefs.getFloat(AppConfig.WEIGTH, 0.0f);
					float meterOld = prefs.getFloat(AppConfig.M, 0.0f);
					float cmold = prefs.getFloat(AppConfig.CM, 0.0f);
					// an unchanged rounded field keeps the stored unrounded value
					if(Utils.isMetrics(activity)){
						
						// Example: stored 75.4 cm is shown as 75; if the user leaves 75,
						// height_inch becomes 75.4 again, so opening and saving without edits
						// keeps the stored values unchanged.
						if(Math.round(meterOld)==height_feet){
							height_feet = meterOld;
						}
						editPrefs.putFloat(AppConfig.M, height_feet);
						
						if(Math.round(cmold)==height_inch){
							height_inch = cmold;
						}
						editPrefs.putFloat(AppConfig.CM,height_inch);
						
						// Weight uses the same one-decimal truncation as the display, e.g. stored
						// 72.38 shown as 72.3; an unchanged 72.3 keeps 72.38.
						if(((int) (weightOld*10))/10f== weight){
							editPrefs.putFloat(AppConfig.WEIGTH,weightOld);
						}else{						
							editPrefs.putFloat(AppConfig.WEIGTH,weight);
						}
						
						// The step constant is HEIGHTTOSTEPSIZECONST times total height in metres,
						// with centimetres converted through CMTOM.
						float stepSizeFormula =  AppConfig.HEIGHTTOSTEPSIZECONST*(height_feet+(height_inch*AppConfig.CMTOM));
						
						editPrefs.putFloat(AppConfig.PREFSTEPMETERCONST,stepSizeFormula);
					}else{
						// Imperial fields are compared with the stored values converted to rounded
						// feet and inches; on a match the unrounded converted value is used, and
						// it is converted back to metric before being written.
						if(Math.round(meterOld*AppConfig.METERTOFEET)==height_feet){
							height_feet = meterOld*AppConfig.METERTOFEET;
						}
						editPrefs.putFloat(AppConfig.M, height_feet/AppConfig.METERTOFEET);
						
						if(Math.round(cmold*AppConfig.CMTOINCH)==height_inch){
							height_inch = cmold*AppConfig.CMTOINCH;
						}
						editPrefs.putFloat(AppConfig.CM,height_inch/AppConfig.CMTOINCH);
						
						// Entered pounds are multiplied by POUNDSTOKILOGRAM so weight is always
						// stored in kilograms.
						if((int)(weightOld/AppConfig.POUNDSTOKILOGRAM*10)/10f== weight){
							editPrefs.putFloat(AppConfig.WEIGTH,weightOld);
						}else{						
							editPrefs.putFloat(AppConfig.WEIGTH,weight*AppConfig.POUNDSTOKILOGRAM);
						}
						
						// Feet and inches are converted to metres through their own constants
						// before the same height-to-step multiplier is applied.
						float stepSizeFormula =  AppConfig.HEIGHTTOSTEPSIZECONST*(((height_feet*AppConfig.FEETTOMETERCONST)+(height_inch*AppConfig.INCHTOMETERCONST)));
						editPrefs.putFloat(AppConfig.PREFSTEPMETERCONST,stepSizeFormula);
					}
					
					
					// The limits are checked after the writes are queued; if they fail, nothing is
					// committed and the dialog stays open for correction.
					if(Utils.isMetrics(activity)){
						// Metric limit: metres plus centimetres/100 must not exceed 3.0, and
						// weight must not exceed 300; e.g. 1 m and 250 cm gives 3.5 and is
						// rejected.
						if(((height_feet+((height_inch)/100f))>3.0) || weight >300){
							Toast.makeText(activity, "For height you must select a value less than 3 m, and for weight less than 300 kg." , Toast.LENGTH_LONG).show();
						}
						else{
							editPrefs.commit();
							strideLengthDialog.dismiss();
						}
						}else{
							// Imperial limit: feet plus inches scaled by 0.083333336f must not
							// exceed 10, and entered weight must not exceed 662.
							if(((height_feet+((height_inch)*0.083333336f))>10) || weight >662){
								Toast.makeText(activity, "For height you must select a value less than 10 feet, and for weight less than 661 pounds. " , Toast.LENGTH_LONG).show();
							}
							else{
							editPrefs.commit();
								strideLengthDialog.dismiss();
							}
					}
				}
			});
			
			
			
			// Cancel closes the dialog without writing anything.
			ImageButton cancel_btn = (ImageButton) strideLengthDialog.findViewById(R.id.image_btn_custom_dialog_stride_cancel);
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					strideLengthDialog.dismiss();
				}
			});
			
			
			((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_inch)).addTextChangedListener(new TextWatcher() {
		          
		          @Override
		          public void onTextChanged(CharSequence s, int start, int before, int count) {
		             
		          }
		          
		          @Override
		          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		          }
		          
		          // Called after every edit of the second height field; it re-parses all three
		          // fields and updates only the step-size preview label, without storing anything.
		          @Override
		          public void afterTextChanged(Editable s) {
			        	  
							float height_feet  = 0;
							float height_inch  = 0;
							float weight = 0;
							// A field that does not parse leaves the label showing its last value.
							try {
								if(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_feet)).getText().toString().length()!=0)
									height_feet = Float.valueOf(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_feet)).getText().toString());
								if(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_inch)).getText().toString().length()!=0)
									height_inch = Float.valueOf(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_inch)).getText().toString());
								if(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_weight)).getText().toString().length()!=0)
									weight = Float.valueOf(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_weight)).getText().toString());
							} catch (NumberFormatException e) {
								// a number still being typed, such as a lone separator: the preview waits for it
								return;
							}
							
							// The preview is truncated, not rounded, to one decimal, e.g. 0.729
							// gives (int)7.29 = 7, shown as 0.7; this is coarser than the
							// two-digit initial label.
							if(Utils.isMetrics(activity)){
								float stepSizeFormula =  AppConfig.HEIGHTTOSTEPSIZECONST*(((height_feet+(height_inch/100f))));
								((TextView) strideLengthDialog.findViewById(R.id.text_label_custom_dialog_stride_curent_step_size)).setText("Current step size : " + (int)((stepSizeFormula)*10)/10f + " m");
							}else{
								// The imperial preview scales the typed height in feet by the same
								// multiplier and labels the result in feet.
								float stepSizeFormula =  AppConfig.HEIGHTTOSTEPSIZECONST*(((height_feet+(height_inch*0.083333336f))));
								((TextView) strideLengthDialog.findViewById(R.id.text_label_custom_dialog_stride_curent_step_size)).setText("Current step size : " + (int)((stepSizeFormula)*10)/10f + " ft");
							}

		          }
		});
			
			((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_feet)).addTextChangedListener(new TextWatcher() {
		          
		          @Override
		          public void onTextChanged(CharSequence s, int start, int before, int count) {
		             
		          }
		          
		          @Override
		          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		          }
		          
		          // Same preview as the watcher on the second height field, so editing either
		          // height field refreshes the label; the weight field has no watcher.
		          @Override
		          public void afterTextChanged(Editable s) {

						 
							float height_feet  = 0;
							float height_inch  = 0;
							float weight = 0;
							try {
								if(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_feet)).getText().toString().length()!=0)
									height_feet = Float.valueOf(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_feet)).getText().toString());
								if(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_inch)).getText().toString().length()!=0)
									height_inch = Float.valueOf(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_height_inch)).getText().toString());
								if(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_weight)).getText().toString().length()!=0)
									weight = Float.valueOf(((EditText) strideLengthDialog.findViewById(R.id.edittext_custom_dialog_stride_weight)).getText().toString());
							} catch (NumberFormatException e) {
								// a number still being typed, such as a lone separator: the preview waits for it
								return;
							}
							
							if(Utils.isMetrics(activity)){
								float stepSizeFormula =  AppConfig.HEIGHTTOSTEPSIZECONST*(((height_feet+(height_inch/100f))));
								((TextView) strideLengthDialog.findViewById(R.id.text_label_custom_dialog_stride_curent_step_size)).setText("Current step size : " + (int)((stepSizeFormula)*10)/10f + " m");
							}else{
								float stepSizeFormula =  AppConfig.HEIGHTTOSTEPSIZECONST*(((height_feet+(height_inch*0.083333336f))));
								((TextView) strideLengthDialog.findViewById(R.id.text_label_custom_dialog_stride_curent_step_size)).setText("Current step size : " + (int)((stepSizeFormula)*10)/10f + " ft");
							}

					
							
		          }
		});
			
			// The dialog is shown only after all of its fields and listeners are set up.
			strideLengthDialog.show();
	 	}

}
