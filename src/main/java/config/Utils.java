package config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytelix.pedometer.free.R;

import database.Run;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import plistparser.App;

/**
 * Static helpers shared across the app, mostly preference access and the tips dialog.
 */
public class Utils {
	/**
	 * 
	 * @param b
	 *            - the bundle you want to cast as string
	 * @param key
	 *            - the key you want to retrieve
	 * @param def
	 *            - the default value for the key if not set
	 * @return the desired string
	 */
	public static String getBundleString(Bundle b, String key, String def) {
		// A missing key or a stored null both yield def.
		String s = b.getString(key);
		if (s != null)
			return s;
		else
			return def;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connection still being set up also counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if prefs return null or not
	 * 
	 * @return true or false
	 */
	public static boolean isNullPrefs(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(AppConfig.PREFS,
				Context.MODE_PRIVATE);
		if (preferences != null) {
			return false;
		} else
			return true;
	}

	/**
	 * Returns true if the current unit setting is metrics
	 * @return	current unit setting is metrics or imperial
	 */
	public static boolean isMetrics(Context context){
		 boolean state;
		 
		 SharedPreferences sf = context.getSharedPreferences(AppConfig.UNITS, Context.MODE_PRIVATE);
		 Log.i(AppConfig.UNITS,sf.getString(AppConfig.UNITS, AppConfig.UNITS_IMPERIAL));
		 
		 // Any stored value containing "metric" counts as metric; a missing value means imperial.
		 if (sf.getString(AppConfig.UNITS, AppConfig.UNITS_IMPERIAL).contains(AppConfig.UNITS_METRICS)){
			 state = true;
			 Log.i("chack state", "metrics");
		 }
		 else {
			 state = false;
			 Log.i("chack state", "imperial");
		 }
		 return state;
	}
	
	public static boolean isTipsOff(Context context){
		SharedPreferences sf = context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE);
		// Missing value means tips are on.
		if (sf.getString(AppConfig.TIPS, AppConfig.TIPS_ON).contains(AppConfig.TIPS_OFF)){
			return true;
		}
		else return false;
	}

	public static int getSensitivity(Context context){
		SharedPreferences preferences = context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE);
		return preferences.getInt(AppConfig.SENSITIVITYPREFS, AppConfig.MEDIUMSENSITIVITY);
	}
	/**
	 * 
	 * Broadcasts the new value for sensitivity and saves the value into app preferences
	 * 
	 */
	public static void setSensitivity(Context context, int sensitivity){
		
		
		// Receivers should take the value from the "sensitivity" extra, since the preference is
		// written after the broadcast.
		if (AppConfig.VERSION.contains("free")) {
			Intent i = new Intent(AppConfig.SENSITIVITY_SETTINGS_FREE);
			i.putExtra("sensitivity", sensitivity);
			context.sendBroadcast(i);
		} else {
			Intent i = new Intent(AppConfig.SENSITIVITY_SETTINGS_PRO);
			i.putExtra("sensitivity", sensitivity);
			context.sendBroadcast(i);
		}
		
		
		SharedPreferences sf = context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		
		editor.putInt(AppConfig.SENSITIVITYPREFS, sensitivity);
		editor.commit();
		
		
	}

	public final static float getStepMeterConst(Context context){
		SharedPreferences sf = context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE);
		
		// Missing, zero or negative stored values fall back to 0.75 m.
		if (sf.getFloat(AppConfig.PREFSTEPMETERCONST, 0) > 0)
			return sf.getFloat(AppConfig.PREFSTEPMETERCONST, 0);
		else 
			return AppConfig.STEPMETERCONST;
	}
	
	/**
	 * Clears the temporary Run preference
	 * @param context
	 */
	public final static void clearTemporaryState(Context context){
		// A zero date reads back in getTemporaryRun as the current time.
		SharedPreferences sf = context.getSharedPreferences(AppConfig.TEMPORARYRUN, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putInt("steps", 0);
		editor.putString("speeds", "");
		editor.putLong("duration", 0);
		editor.putLong("date", 0);
		editor.commit();
	}
	/**
	 * Retrieves a Run object containing all the information stored temporary.
	 * @param context
	 * @return a Run object or null if the preferences are unavailable
	 */
	public final static Run getTemporaryRun(Context context){
		SharedPreferences sf = context.getSharedPreferences(AppConfig.TEMPORARYRUN, Context.MODE_PRIVATE);
		Run run = null;
		if (sf != null){
			int steps = sf.getInt("steps", 0);
			String speeds = sf.getString("speeds", "");
			long duration = sf.getLong("duration", 0);
			long savedDate = sf.getLong("date", 0);
			Date startDate = new Date();
			// No saved start time keeps the current time.
			if (savedDate != 0){
				startDate.setTime(savedDate);
			}
			// Speeds are stored as one string and converted back to an array here.
			run = new Run(steps, Run.getSpeedArray(speeds),duration,startDate);
		}
		return run;
	}
	
	/**
	 * Saves the temporary data in the shared preferences
	 * @param context
	 * @param run 
	 */
	public final static void setTemporaryRun(Context context, Run run){
		SharedPreferences sf = context.getSharedPreferences(AppConfig.TEMPORARYRUN, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putInt("steps", run.getSteps());
		editor.putString("speeds", Run.getSpeedArray(run.getSpeeds()));
		editor.putLong("duration", run.getDuration());
		editor.putLong("date", run.getDate().getTime());
		editor.commit();
	}

    // for speeding up the loading when showing tips
    public static LruCache<String, Bitmap> imageMap;
    
    public static void showTipsDialog(final Activity context) {
    	
    	final SharedPreferences preferences = context.getSharedPreferences(
    			context.getString(R.string.PREFS), Context.MODE_PRIVATE);
    	
    	// Created once and kept for the life of the process.
    	if (imageMap == null) {
	  		// In kilobytes, matching sizeOf. Example: a 96 MB heap gives 98,304 KB, so the cache
	  		// holds 8,192 KB.
	  		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	  		
	  		// Use 1/12th of the available memory for this memory cache.
	  		final int cacheSize = maxMemory / 12;
	  		               
	  		// Example: a 100x100 ARGB_8888 bitmap is 400 * 100 / 1024 = 39 KB.
	  		imageMap = new LruCache<String, Bitmap>(cacheSize) {
	  			@Override
	  			protected int sizeOf(String key, Bitmap bitmap) {
	  			// The cache size will be measured in kilobytes rather than
	  			// number of items.
	  			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
  			}
  		};
	}
    	
	  Type appType = new TypeToken<App>() {
	  }.getType();
	  Type arrayListType = new TypeToken<ArrayList<App>>() {
	  }.getType();
	
	  Gson gson = new Gson();
	  
	  final String tip = preferences.getString("tip", "");
	  final String quote = preferences.getString("quote", "");
	  final App featuredApp = gson.fromJson(preferences.getString("featuredApp", ""), appType);
	  // An empty stored list means no more-apps items are added.
	  final ArrayList<App> apps = gson.fromJson(preferences.getString("apps", "[]"), arrayListType);
	  
	  final Dialog tipsDialog = new Dialog(context, R.style.pedo_dialog_theme);
    tipsDialog.setContentView(R.layout.tips);
    
    // Keeps the keyboard from opening for the email field as the dialog appears.
    tipsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    
    // close button
    Button closeBtn = (Button) tipsDialog.findViewById(R.id.closebtn);
    closeBtn.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
            tipsDialog.dismiss();
        }
    });
    
    //send e-mail button
    Button register = (Button) tipsDialog.findViewById(R.id.send_email);
    
    final EditText text = (EditText) tipsDialog.findViewById(R.id.email);
    
    // RegisterClickListener: starts the Spinner and the RegisterRunnable
    // RegisterRunnable: makes the actual web call
    // ResultDialogClickListener; closes the tips dialog, stores the fact that the user is already registered
    // ResultDialogRunnable: creates the UI dialog
    
    // only display the featured app once the user has registered
    if(preferences.contains("REGISTERED")) {
      register.setVisibility(View.GONE);
    	text.setVisibility(View.GONE);
    	
      RelativeLayout bottom = (RelativeLayout) tipsDialog.findViewById(R.id.bottom);
      bottom.setBackgroundResource(R.drawable.bg_tips_bottom_registered);
    	
    	TextView label = (TextView) tipsDialog.findViewById(R.id.label);
    	label.setVisibility(View.VISIBLE);
    	
    	TextView registered_txt = (TextView) tipsDialog.findViewById(R.id.text_registered);
    	registered_txt.setText(featuredApp.getDesc());
    	registered_txt.setVisibility(View.VISIBLE);
    	
    	TextView app_name_tv = (TextView) tipsDialog.findViewById(R.id.big_app_name);
    	app_name_tv.setText(featuredApp.getName());
    	app_name_tv.setVisibility(View.VISIBLE);
    	
    	ImageView img = (ImageView) tipsDialog.findViewById(R.id.app_image);
    	
    	// Cache hit shows the icon at once; otherwise it is loaded on a new thread.
    	if (imageMap.get(featuredApp.getImage()) == null) {
    		Thread t1 = new Thread(new FeaturedImageLoader(featuredApp, img));
        t1.start();
      } else {
    	img.setImageBitmap(imageMap.get(featuredApp.getImage()));
      }
    	// Shown now; the bitmap arrives later on a cache miss.
    	img.setVisibility(View.VISIBLE);
    	
    	// add listener to featured app area
    	bottom.setOnClickListener(new OnClickListener() {
    		
    		@Override
        public void onClick(View v) {
        	// NO_HISTORY keeps the opened store page off the back stack.
        	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(featuredApp.getUrl()))
        			.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        }
      });
    }
    
    // send email to getresponse for registering
    register.setOnClickListener(new RegisterClickListener(context, text, closeBtn, preferences) );
    
    // tip text
    TextView tip_tv = (TextView) tipsDialog.findViewById(R.id.tips);
    tip_tv.setText(tip);
              
    // Lets the text scroll inside its own bounds.
    tip_tv.setMovementMethod(new ScrollingMovementMethod());
    tip_tv.setOnTouchListener(new OnTouchListener() {
           @Override
           public boolean onTouch(View v, MotionEvent event) {
                   // Stops parent views taking the gesture so the text can scroll; released on
                   // ACTION_UP.
                   v.getParent().requestDisallowInterceptTouchEvent(true);
                   // The mask drops the pointer-index bits so multi-touch events still match.
                   switch (event.getAction() & MotionEvent.ACTION_MASK){
                       case MotionEvent.ACTION_UP:
                           v.getParent().requestDisallowInterceptTouchEvent(false);
                           break;
                   }
                   // Returning false lets the TextView handle the scroll itself.
                   return false;
           }
    });
          
    // quote text
    TextView quote_tv = (TextView) tipsDialog.findViewById(R.id.quotes);
    quote_tv.setText(quote);
      
    quote_tv.setMovementMethod(new ScrollingMovementMethod());
    quote_tv.setOnTouchListener(new OnTouchListener() {
           @Override
           public boolean onTouch(View v, MotionEvent event) {
                   v.getParent().requestDisallowInterceptTouchEvent(true);
                   switch (event.getAction() & MotionEvent.ACTION_MASK){
                       case MotionEvent.ACTION_UP:
                           v.getParent().requestDisallowInterceptTouchEvent(false);
                           break;
                   }
                   return false;
           }
    });
            
    // more apps
    LinearLayout linLay = (LinearLayout) tipsDialog.findViewById(R.id.horizontal_apps);
    
    // inflate one view for each app
    for (int i = 0; i < apps.size(); i++) {
    	// Each item gets a placeholder icon until its own download finishes.
    	View app = context.getLayoutInflater().inflate(R.layout.more_apps_item, null);
    	
    	TextView app_name_tv = (TextView) app.findViewById(R.id.app_name);
    	app_name_tv.setText(apps.get(i).getName());
    	
    	ImageView img = (ImageView) app.findViewById(R.id.app_image);
    			
    	// placeholder icon: pro icon for the pro version, free icon for the free version
    	if (AppConfig.VERSION.contains("free"))
    		img.setImageResource(R.drawable.pedometer_icon);
    	else
    		img.setImageResource(R.drawable.pedometer_icon_pro);
    	
    	// a separate thread loads the icon for each app
    	final int index = i;
      if (imageMap.get(apps.get(index).getImage()) == null) {
      	Thread t1 = new Thread(new AppImageLoader(apps, index, img));
        t1.start();
      } else {
    	  img.setImageBitmap(imageMap.get(apps.get(index).getImage()));
      }
    	
		    	      	
    	img.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(index).getUrl()))
    					.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
    		}
    	});
    	
    	// spacing between the app items
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	
    	// Pixels, not dp.
    	params.rightMargin = 25;
    	app.setLayoutParams(params);
    	
    	linLay.addView(app);
    }
        
    // show the dialog
    tipsDialog.show();
  }
    
  /**
   * Can be called from a worker thread; the dialog is built on the UI thread.
   */
  static void showResult(String message, Activity activity, Button closeBtn, SharedPreferences prefs) {
    Runnable run = new ResultDialogRunnable(activity, message, closeBtn, prefs);
  	activity.runOnUiThread(run);
  }
  
  /*
   * Email validation method - see if the entered value is an email or not
   */
  public static boolean isValidEmailAddress(String email) {
    // Both parsing and validate() signal a bad address with AddressException.
    boolean result = true;
    try {
    	InternetAddress emailAddr = new InternetAddress(email);
      emailAddr.validate();
    } catch (AddressException e) {
    	result = false;
    }
    return result;
  }
 
  // converts px to dp
  public static float convertPixelsToDp(float px, Context context){
      Resources resources = context.getResources();
      DisplayMetrics metrics = resources.getDisplayMetrics();
      // Example: 100 px at 320 dpi gives 100 / 2 = 50 dp.
      float dp = px / (metrics.densityDpi / 160f);
      return dp;
  }
  
  /**
	 * Disables support alerts
	 * @param context
	 */
	public final static void disableSupportMessages(Context context){
		// The preference file and the key share one name.
		SharedPreferences sf = context.getSharedPreferences(AppConfig.SUPPORTMESSAGESPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		

		editor.putBoolean(AppConfig.SUPPORTMESSAGESPREF, false);
		editor.commit();
	}
	
	/**
	 * Returns whether support alerts are enabled
	 * @param context
	 */
	public static boolean isSupportMessagesEnabled(Context context){
		SharedPreferences sf = context.getSharedPreferences(AppConfig.SUPPORTMESSAGESPREF, Context.MODE_PRIVATE);
		
		// Enabled unless disableSupportMessages has run.
		return sf.getBoolean(AppConfig.SUPPORTMESSAGESPREF, true);
	}
	
}
