/*
 * Runs the run-tracking screen, which has three modes chosen in onCreateView: showing a stored run
 * picked through setSession, a start screen with lifetime totals when the step-counting
 * WorkerService is not running, or a live view that re-attaches to a running service. The screen
 * and the service talk only through broadcasts: this class sends start, pause, stop and getall
 * requests and reads counter, time, speed, GPS accuracy and pause extras in the receiver that
 * initRun registers. Pause state lives in the static pause flag and in isPausedFromButton, and the
 * end-of-run dialog, pause button and slide handle all change them. The last received steps,
 * duration and speeds are kept so that saving a run can pass them to ShareScreen.
 */
package com.cytelix.pedometer.free;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import config.AppConfig;
import config.Utils;

import database.Run;
import database.RunsDataSource;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import widget.Graph;

/**
 * Fragment that owns the run views, the broadcast receiver and the dialogs; the hosting activity
 * must be a Main, since onCreateView casts it without a check.
 */
public class RunnerScreen extends Fragment {
	/**
	 * Receiver created by initRun; onDestroy unregisters it when it is non-null, and the start
	 * countdown checks it to see whether initRun has already run.
	 */
	private BroadcastReceiver mReceiver;
	public static final String TAG = "Runner";
	public static final int ENABLEGPSREQUESTCODE = 1324;
	public Main activity;
	/**
	 * Static, so it outlives this fragment; onDestroy sets it back to false so a new screen does
	 * not start out paused.
	 */
	public static boolean pause = false;

	public ImageView slide;
	public RelativeLayout slider;
	public View view;
	/**
	 * Finger x offset inside the slide handle at touch down, subtracted from later x values so the
	 * handle keeps its grab point.
	 */
	public int slideConst;
	/**
	 * Last x the handle was moved to; on release it decides between finishing the slide and
	 * snapping back.
	 */
	public int lastSlidePosition;
	public ProgressDialog pDialog;
	/**
	 * Snapshot fields filled by the receiver and read when the run is saved, so they hold the
	 * values from the most recent broadcast.
	 */
	public int lastSteps;
	public long lastDuration;
	public long lastDate;
	public String lastSpeeds;
	/**
	 * During a live run, counts the broadcasts in the current minute whose step count rose and is
	 * reset at each whole minute; setTexts sets it to the total steps when a stored run is shown.
	 */
	public int mph;
	private boolean isSession = false;
	/**
	 * Step count from the previous broadcast, compared with the new one to decide whether mph goes
	 * up.
	 */
	public int counter = 0;
	/**
	 * Marks that the user has paused; handlePause does nothing while it is true, so callers clear
	 * it before resuming and set it only after pausing.
	 */
	private boolean isPausedFromButton = false;
	public String lastTime = "00:00:00";
	/**
	 * Handle margin at release, the starting point of the snap-back animation.
	 */
	public int firstSlideMargin = 0;
	protected boolean isSliderCreated = false;
	private Dialog sessionEndDialog;
	private Dialog startDialog;

	/**
	 * Id of the stored run to show; only used when setSession was called before the view is built.
	 */
	private int sessionIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Not cancelable, so the user cannot dismiss it while the save flow moves to the share
		// screen.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setCancelable(false);
		pDialog.setTitle("Loading ...");

		// The speed list starts with a single 0.0 so the graph begins at zero; initSession skips
		// element 0 of stored speeds for the same reason.
		activSpeeds = new ArrayList<Double>();
		activSpeeds.add(0.0);
		activity = (Main) getActivity();

		activity.gps_signal.setVisibility(View.VISIBLE);
		view = inflater.inflate(R.layout.run_layout, null);
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		// The literal always contains itself, so the calories field always shows the upgrade label
		// here.
		if ("free".contains("free")) {
			((TextView) view.findViewById(R.id.text_calories)).setText("pro");
		}
		if (Utils.isMetrics(activity)) {
			((TextView) view.findViewById(R.id.text_miles_label)).setText(R.string.text_label_meters);
			((TextView) view.findViewById(R.id.text_mph_label)).setText("kph");
		} else {
			((TextView) view.findViewById(R.id.text_miles_label)).setText(R.string.text_label_miles);
		}
		// getBatteryLevel returns a percentage, so the warning shows below 10 percent; when the
		// battery extras are missing it returns 50 and no warning is shown.
		float level = getBatteryLevel();
		if (level < 10) {
			buildAlertMessageLowBattery(level);
		}
		// A session index set through setSession switches the screen to read-only review of that
		// stored run and hides the GPS indicator.
		if (isSession) {
			initSession(view);
			if (activity.gps_signal != null) {
				activity.gps_signal.setVisibility(View.INVISIBLE);
			}
		} else {
			// The end dialog is built up front in both the start and live modes because the stop
			// button, the slide handle and the receiver all show it.
			createSessionEndDialog();
			if (!isMyServiceRunning()) {

				// The tips check runs once per app start: Main.isStarted is cleared right after
				// the task is launched, so a later screen skips it.
				if (Utils.isOnline(activity) && Main.isStarted&&!Utils.isTipsOff(activity)) {
					// Network work runs in doInBackground off the UI thread; onPostExecute then
					// shows the tips dialog on the UI thread only if the request got a response.
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected void onPostExecute(Boolean result) {
							if (result) {
								Utils.showTipsDialog(activity);
							}
							super.onPostExecute(result);
						};

						@Override
						protected Boolean doInBackground(Void... params) {
							HttpGet httpGet = new HttpGet("http://www.google.com");
							HttpParams httpParameters = new BasicHttpParams();
							// Connection timeout of 3 s and socket read timeout of 5 s, so an
							// unreachable network gives up in a few seconds and counts as false.
							int timeoutConnection = 3000;
							HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
							int timeoutSocket = 5000;
							HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

							DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
							boolean isReachable = false;
							try {
								httpClient.execute(httpGet);
								isReachable = true;
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								isReachable = false;
							} catch (IOException e) {
								e.printStackTrace();
								isReachable = false;
							}
							httpClient.getConnectionManager().shutdown();
							return isReachable;
						}
					}.execute();
					Main.isStarted=false;
				}
				// With GPS off the user is offered the location settings, and the indicator shows
				// disabled until onActivityResult checks again.
				if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				
				buildAlertMessageNoGps();
                activity.gps_signal.setImageResource(R.drawable.top_gps_icon_desibled);

			   }
				createStartDialog();
				// Lifetime totals are summed over every stored run; with no runs all totals stay
				// zero and the labels show 0 and 00:00.
				RunsDataSource db = new RunsDataSource(activity);
				db.open();
				ArrayList<Run> runs = db.getAllRuns();
				db.close();
				int sessionsCount = runs.size();
				long totalTime = 0;
				double totalMiles = 0;
				int totalSteps = 0;
				for (int i = 0; i < runs.size(); i++) {
					totalTime += runs.get(i).getDuration();
					totalMiles += runs.get(i).getSteps() * Utils.getStepMeterConst(activity);
					totalSteps += runs.get(i).getSteps();
				}
				// Durations are in milliseconds: 5,430,000 ms gives 1 hour and 1,830,000 ms left,
				// which is 30 minutes, shown as 01:30; hours above 99 just show more digits.
				int hours = (int) (totalTime / 3600000);
				int mins = (int) (totalTime % 3600000) / 60000;
				String hoursText;
				if (hours < 10) {
					hoursText = "0" + hours;
				} else {
					hoursText = hours + "";
				}
				String minsText;
				if (mins < 10) {
					minsText = "0" + mins;
				} else {
					minsText = mins + "";
				}
				NumberFormat format = NumberFormat.getNumberInstance();
				format.setMinimumFractionDigits(0);
				format.setMaximumFractionDigits(2);
				// totalMiles is steps times the per-step constant, then scaled by the unit
				// constant for the chosen system before formatting with at most two decimals.
				if (Utils.isMetrics(activity)) {
					((TextView) view.findViewById(R.id.text_toal_miles)).setText("" + format.format(totalMiles * AppConfig.STEPKILOMETERCONST));
					((TextView) view.findViewById(R.id.text_label_toal_miles)).setText(R.string.text_label_total_meters);
				} else {
					((TextView) view.findViewById(R.id.text_toal_miles)).setText("" + format.format(totalMiles * 0.000621371204033494));
					((TextView) view.findViewById(R.id.text_label_toal_miles)).setText(R.string.text_label_total_miles);
				}
				((TextView) view.findViewById(R.id.text_session)).setText(sessionsCount + "");
				((TextView) view.findViewById(R.id.text_total_steps)).setText(totalSteps + "");
				((TextView) view.findViewById(R.id.text_hour)).setText(hoursText + ":" + minsText);

				// Start flow: show the overlay, count down, attach the receiver with one second
				// left, then start the service and build the slide handle when the countdown ends.
				ImageButton start_btn = (ImageButton) view.findViewById(R.id.start_btn);
				start_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startDialog.show();
						// 4000 ms total with a tick each 1000 ms; integer division of the
						// remaining time picks the image, so 2999 to 2000 ms left shows set and
						// 1999 to 1000 ms left shows go.
						new CountDownTimer(4000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								// Later ticks in the same second can repeat the image change, but
								// the go branch also calls initRun, which registers a new receiver
								// each time it runs.
								if (millisUntilFinished / 1000 == 2) {
									((ImageView) startDialog.findViewById(R.id.slide_image)).setImageResource(R.drawable.set);
								} else if (millisUntilFinished / 1000 ==1){
									((ImageView) startDialog.findViewById(R.id.slide_image)).setImageResource(R.drawable.go);
									initRun(view);
								}
							}

							@Override
							public void onFinish() {
								// the tick with one second left can be skipped when the timer runs late
								if (mReceiver == null) {
									initRun(view);
								}
								startDialog.dismiss();
								startHandle();
							}
						}.start();
					}
				});
			} else {
				// The service is already running, so the live view is attached straight away
				// without the countdown or a new start broadcast.
				initRun(view);
				// createSlider reads the slider's measured width and height, which are zero before
				// layout, so it waits for the first global layout and then removes the listener so
				// it runs once.
				view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						createSlider();
					}
				});
				// Asks the running service, through the getall extra, to send its data so the
				// graph and counters can be rebuilt after re-entering the screen.
				if ("free".contains("free")) {
					Intent i = new Intent(AppConfig.SETTINGS_FREE_FLAG);
					i.putExtra("getall", true);
					activity.sendBroadcast(i);
				} else {
					Intent i = new Intent(AppConfig.SETTINGS_PRO_FLAG);
					i.putExtra("getall", true);
					activity.sendBroadcast(i);
				}
			}
		}
		return view;
	}

	 /**
	  * Non-cancelable prompt; Yes opens the system location settings with ENABLEGPSREQUESTCODE so
	  * onActivityResult can refresh the GPS icon when the user returns.
	  */
	 private void buildAlertMessageNoGps() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
               .setCancelable(false)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),ENABLEGPSREQUESTCODE);
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                   }
               });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }
	/**
	 * Shows a non-cancelable warning with one button that closes it; the level argument is not
	 * used in the text.
	 */
	private void buildAlertMessageLowBattery(float level) {
        final android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(activity);
        builder1.setTitle("Low Battery");
        builder1.setMessage("Runner's Buddy recommends that you charge your device before use.")
               .setCancelable(false)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                       dialog.cancel();
                   }
               });
        final android.app.AlertDialog alert1 = builder1.create();
        alert1.show();
    }

	/**
	 * Must be called before the view is created; onCreateView reads isSession to pick review mode.
	 */
	public void setSession(int index) {
		this.isSession = true;
		sessionIndex = index;
	}

	/**
	 * Flips the shared static flag and returns the new value, true meaning the run is now paused.
	 */
	public boolean setPause() {
		pause = !pause;
		return pause;
	}

	@Override
	public View getView() {
		return view;
	}

	/**
	 * Full-screen countdown overlay reused on each start press; it has to exist before the start
	 * button's listener shows it.
	 */
	public void createStartDialog() {
		startDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		startDialog.setContentView(R.layout.slide_dialog);
		startDialog.setCancelable(false);
		// Returning true consumes every key, back included, so the countdown cannot be dismissed
		// midway.
		startDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				return true;
			}
		});
		RelativeLayout layout = ((RelativeLayout) startDialog.findViewById(R.id.slide_layout));
		// Alpha 125 of 255 makes a half-transparent black backdrop over the run screen.
		layout.setBackgroundColor(Color.argb(125, 0, 0, 0));
	}

	/**
	 * Starts WorkerService, broadcasts the start request and records the start time that is later
	 * passed to ShareScreen as the run date.
	 */
	public void startHandle() {
		activity.startService(new Intent(activity, WorkerService.class));
		if ("free".contains("free")) {
			Intent i = new Intent(AppConfig.SETTINGS_FREE_FLAG);
			i.putExtra("start", true);
			activity.sendBroadcast(i);
			lastDate = new Date().getTime();
		} else {
			Intent i = new Intent(AppConfig.SETTINGS_PRO_FLAG);
			i.putExtra("start", true);
			activity.sendBroadcast(i);
			lastDate = new Date().getTime();
		}		
		createSlider();
	}

	/**
	 * Builds the slide-to-end handle; the slider must already be laid out, since every size here
	 * comes from its measured width and height.
	 */
	public void createSlider() {
		isSliderCreated = true;
		slider = (RelativeLayout) view.findViewById(R.id.run_handle_slider);
		// Margins are 2.5% of the width on the left, 14% of the height on top and 10% below; a 400
		// by 100 slider gives margins 10, 14 and 10, a handle height of 76 and a width of 76 /
		// 0.7, which is 108.
		double marginLeft = slider.getWidth() * 0.025;
		double marginTop = slider.getHeight() * 0.14;
		double marginBot = slider.getHeight() * 0.1;
		final int height = (int) (slider.getHeight() - marginTop - marginBot);
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (height / 0.7), height);
		params.topMargin = (int) marginTop;
		params.bottomMargin = (int) marginBot;
		params.leftMargin = (int) marginLeft;
		slide = new ImageView(activity);
		slide.setImageResource(R.drawable.slider_btn);
		slider.addView(slide, params);
		// The listener returns true to keep receiving move and up events for the gesture; a press
		// outside the handle returns false so the rest of that gesture is ignored.
		slider.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					// Only a press that starts on the handle, whose left part begins near x 0, can
					// drag it; other presses put the handle back at its rest margin.
					if (event.getX() > slide.getWidth()) {
						resetSlider();
						return false;
					}
					slideConst = (int) event.getX();
					lastSlidePosition = slideConst;
				}
				if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
					// Moves the handle only when its new left margin, x minus slideConst, is above
					// 2.5% of the width and below the width minus the handle width minus 5% of the
					// width, and the finger actually moved.
					if (event.getX() > slideConst + slider.getWidth() * 0.025 && slider.getWidth() - event.getX() > -(slideConst - slider.getWidth() * 0.025) + slide.getWidth() + slider.getWidth() * 0.025 && lastSlidePosition != event.getX()) {
						lastSlidePosition = (int) event.getX();
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slide.getLayoutParams();
						params.leftMargin = (int) event.getX() - slideConst;
						slide.setLayoutParams(params);
					}
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					// Releasing past 70% of the slider width counts as a full slide; for a 400 px
					// slider that is x above 280.
					if (lastSlidePosition > slider.getWidth() * 0.7) {
						// A translate animation does not change layout, so it slides the handle
						// from where it is to 2.5% short of the right edge, and the end listener
						// then puts the real margin back.
						TranslateAnimation translate = new TranslateAnimation(0, (float) ((slider.getWidth()) - slider.getWidth() * 0.025 - slide.getWidth() - (lastSlidePosition - slideConst)), 0, 0);
						translate.setDuration(200);
						translate.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// After a full slide the handle is reset, the end dialog shown and
								// the run paused; the flag is set after handlePause so the pause
								// is actually sent.
								resetSlider();
								sessionEndDialog.show();
								handlePause();
								isPausedFromButton = true;
							}

						});
						slide.startAnimation(translate);
						slider.invalidate();
					} else if (lastSlidePosition > slideConst) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) RunnerScreen.this.slide.getLayoutParams();
						firstSlideMargin = params.leftMargin;
						// slides the handle back to its start position
						Animation slideAnimation = new Animation() {
							protected void applyTransformation(float interpolatedTime, Transformation t) {
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) RunnerScreen.this.slide.getLayoutParams();
								// Interpolates the left margin from firstSlideMargin at time 0 to
								// 2.5% of the width at time 1; with margin 150 on a 400 px slider
								// the midpoint is (150 - 10) * 0.5 + 10, which is 80.
								params.leftMargin = (int) ((firstSlideMargin - slider.getWidth() * 0.025) * (1.0f - interpolatedTime) + slider.getWidth() * 0.025);
								RunnerScreen.this.slide.setLayoutParams(params);
							}
						};
						slideAnimation.setDuration(200);
						slideAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								resetSlider();
							}

						});
						slide.setAnimation(slideAnimation);
						slider.invalidate();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Puts the handle back at its rest position, a left margin of 2.5% of the slider width.
	 */
	public void resetSlider() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slide.getLayoutParams();
		params.leftMargin = (int) (slider.getWidth() * 0.025);
		slide.setLayoutParams(params);
	}

	@SuppressLint("NewApi")
	public void createSessionEndDialog() {
		this.sessionEndDialog = new Dialog(activity, R.style.pedo_dialog_theme);
		sessionEndDialog.setContentView(R.layout.pedometer_end_session_dialog);
		final LinearLayout dialog_layout = (LinearLayout) sessionEndDialog.findViewById(R.id.pop_up_end_run_dialog_relative_layout);
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog_layout.getLayoutParams();
		final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		int width, height;
		// Display.getSize is only used on API 13 and up; older versions read the deprecated width
		// and height getters.
		if (Build.VERSION.SDK_INT > 12) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			width = display.getWidth();
			height = display.getHeight();
		}
		// Margins are 20% of the screen height above and below and 10% of the width on each side;
		// a 1080 by 1920 screen gives 384 px top and bottom and 108 px at the sides.
		params.bottomMargin = (height * 20) / 100;
		params.topMargin = (height * 20) / 100;
		params.leftMargin = width / 10;
		params.rightMargin = width / 10;

		ImageButton end_and_save = (ImageButton) sessionEndDialog.findViewById(R.id.end_run_and_save_session);
		end_and_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving sends the stop request, turns the run view into a full-height graph and
				// replaces this fragment with ShareScreen carrying the last steps, duration, start
				// date and speeds.
				pDialog.show();
				Intent i;
				if ("free".contains("free")) {
					i = new Intent(AppConfig.SETTINGS_FREE_FLAG);
				} else {
					i = new Intent(AppConfig.SETTINGS_PRO_FLAG);
				}
				i.putExtra("stop", true);
				activity.sendBroadcast(i);
				((LinearLayout) RunnerScreen.this.getView().findViewById(R.id.run_handle_buttons)).setVisibility(View.GONE);
				Graph graph = ((Graph) RunnerScreen.this.getView().findViewById(R.id.run_graph));
				graph.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				graph.invalidate();
				sessionEndDialog.dismiss();
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.drawable.slide_in_bottom, R.drawable.slide_out_top);
				ShareScreen share_screen = new ShareScreen();
				Bundle args = new Bundle();
				args.putInt("steps", lastSteps);
				args.putLong("duration", lastDuration);
				args.putLong("date", lastDate);
				args.putString("speeds", lastSpeeds);
				share_screen.setArguments(args);
				if (activity instanceof Main)
					activity.setShareButtons(View.VISIBLE);
				ft.replace(R.id.frame, share_screen);
				ft.commit();
				pDialog.dismiss();
				if ("free".contains("free")) {
					activity.showKiipReward();
				}
			}
		});
		ImageButton end_and_discard_button = (ImageButton) sessionEndDialog.findViewById(R.id.end_run_and_discard_session);
		end_and_discard_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discarding stops the service and restarts the main activity, which throws away
				// this screen without passing the run on.
				Intent i;
				if ("free".contains("free")) {
					i = new Intent(AppConfig.SETTINGS_FREE_FLAG);
				} else {
					i = new Intent(AppConfig.SETTINGS_PRO_FLAG);
				}
				i.putExtra("stop", true);
				activity.sendBroadcast(i);
				sessionEndDialog.dismiss();
				Intent intent = new Intent(activity, Main.class);
				activity.finish();
				startActivity(intent);
			}

		});
		ImageButton resume = (ImageButton) sessionEndDialog.findViewById(R.id.resume_session);
		resume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resume is the same toggle as the pause button: if the user paused, clear the
				// flag and resume; otherwise pause first and then set the flag.
				if (isPausedFromButton) {
					isPausedFromButton = false;
					handlePause();
				} else {
					handlePause();
					isPausedFromButton = true;
				}
				sessionEndDialog.dismiss();
			}
		});
		// The back key acts like resume and closes the dialog; true is returned for every key, so
		// other keys are swallowed and the dialog cannot be cancelled any other way.
		sessionEndDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (isPausedFromButton) {
						isPausedFromButton = false;
						handlePause();
					} else {
						handlePause();
						isPausedFromButton = true;
					}
					sessionEndDialog.dismiss();
				}
				return true;
			}
		});
		dialog_layout.setLayoutParams(params);
	}

	/**
	 * Sends one pause request to the service and switches the counter area between paused and
	 * running, using the new value of the static pause flag.
	 */
	private void handlePause() {
		// Callers depend on this guard: while isPausedFromButton is true the call does nothing, so
		// they change the flag before a resume and after a pause.
		if (!isPausedFromButton) {
			Intent i;
			if ("free".contains("free")) {
				i = new Intent(AppConfig.SETTINGS_FREE_FLAG);
			} else { 
				i = new Intent(AppConfig.SETTINGS_PRO_FLAG);
			}
			i.putExtra("pause", true);
			activity.sendBroadcast(i);
			// setPause toggles the shared flag, so the branch shows the new state; the paused
			// branch stores the clock text before overwriting it so a resume can put it back.
			if (setPause()) {
				((ImageButton) RunnerScreen.this.getView().findViewById(R.id.run_btn_pause)).setBackgroundResource(R.drawable.play_btn_click);
				((ImageButton) RunnerScreen.this.getView().findViewById(R.id.run_btn_pause)).setImageResource(R.drawable.icon_btn_play);
				lastTime = ((TextView) view.findViewById(R.id.text_counter)).getText().toString();
				((TextView) view.findViewById(R.id.text_counter)).setText("RUN PAUSED");
				float dimension = activity.getResources().getDimension(R.dimen.text_size_medium);
				((ImageView) view.findViewById(R.id.run_counter_icon)).setImageResource(R.drawable.dashboard_paused_icon);
				((TextView) view.findViewById(R.id.text_counter)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.6f * dimension);
				((LinearLayout) view.findViewById(R.id.pause_run_label)).setVisibility(View.VISIBLE);
				((LinearLayout) view.findViewById(R.id.active_run_label)).setVisibility(View.GONE);
			} else {
				// On resume the stored clock text comes back at the large size until the next
				// broadcast calls setTexts.
				float dimension = activity.getResources().getDimensionPixelSize(R.dimen.text_size_large);
				((TextView) view.findViewById(R.id.text_counter)).setText(lastTime);
				((TextView) view.findViewById(R.id.text_counter)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.6f * dimension);
				((ImageButton) RunnerScreen.this.getView().findViewById(R.id.run_btn_pause)).setImageResource(R.drawable.icon_btn_pause);
				((ImageButton) RunnerScreen.this.getView().findViewById(R.id.run_btn_pause)).setBackgroundResource(R.drawable.pause_btn_click);
				((ImageView) view.findViewById(R.id.run_counter_icon)).setImageResource(R.drawable.dashboard_clock_icon);
				((LinearLayout) view.findViewById(R.id.pause_run_label)).setVisibility(View.GONE);
				((LinearLayout) view.findViewById(R.id.active_run_label)).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Resets the graph to a single zero point, shows the live layout, registers the receiver for
	 * the service's time broadcasts and wires the pause and stop buttons.
	 */
	private void initRun(View view) {
		Graph gr = (Graph) view.findViewById(R.id.run_graph);
		double[] initialSpeed = { 0 };
		gr.setSpeeds(initialSpeed);
		((LinearLayout) view.findViewById(R.id.run_graph_container)).setVisibility(View.VISIBLE);
		((LinearLayout) view.findViewById(R.id.run_bottom_start)).setVisibility(View.GONE);
		IntentFilter intentFilter;
		if ("free".contains("free")) {
			intentFilter = new IntentFilter(AppConfig.TIME_RECEIVER_FREE);
		} else {
			intentFilter = new IntentFilter(AppConfig.TIME_RECEIVER_PRO);
		}
		// Runs on the main thread for each time broadcast and updates the step and speed state,
		// the graph, the GPS icon, the pause state and the displayed numbers.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts flagged isGps are skipped entirely, so only step and time updates
				// reach this handler.
				if (!intent.getBooleanExtra("isGps", false)) {
					int lastCounter = intent.getIntExtra("counter", 0);
					int time = intent.getIntExtra("time", 0);
					// time is in seconds; at each whole minute mph restarts at zero, otherwise it
					// goes up by one when the step counter rose since the last broadcast.
					if (time % 60 == 0) {
						mph = 0;
					} else {
						if (lastCounter > counter) {
							mph++;
						}
					}
					counter = intent.getIntExtra("counter", 0);
					// An all extra carries a batch of speeds that is appended to the list;
					// otherwise, at each whole minute after the first, a single mile value is
					// appended when it is not -1.
					if (intent.getStringExtra("all") != null) {
						String array = intent.getStringExtra("all");
						double[] speeds = Run.getSpeedArray(array);
						for (int i = 0; i < speeds.length; i++) {
							activSpeeds.add(speeds[i]);
						}
						setNewSpeeds(activSpeeds);
						lastSpeeds = Run.getSpeedArray(activSpeeds);
					} else if (time % 60 == 0 && time > 0) {
						double array = intent.getDoubleExtra("mile", -1);
						if (array != -1) {
							activSpeeds.add(array);
							setNewSpeeds(activSpeeds);
							lastSpeeds = Run.getSpeedArray(activSpeeds);
						}
					}
					// Snapshot used if the run is saved: steps as received and the duration turned
					// from seconds into milliseconds.
					lastSteps = counter;
					lastDuration = time * 1000L;
					// The first matching word in the order good, medium, low, no picks the GPS
					// icon; a missing extra or no match leaves the icon as it is.
					String acc = intent.getStringExtra("acc");
					if (acc != null) {
						if (acc.contains("good")) {
							if(activity instanceof Main){
							activity.gps_signal.setImageResource(R.drawable.top_gps_icon_good);
							}
						} else if (acc.contains("medium")) {
							if(activity instanceof Main){
							activity.gps_signal.setImageResource(R.drawable.top_gps_icon_mediocre);
							}
						} else if (acc.contains("low")) {
							if(activity instanceof Main){
							activity.gps_signal.setImageResource(R.drawable.top_gps_icon_poor);
							}
						} else if (acc.contains("no")) {
							if(activity instanceof Main){
							activity.gps_signal.setImageResource(R.drawable.top_gps_icon_desibled);
							}
						}
					}
					// A pause reported by the service updates the flags and UI without sending a
					// pause request back, then opens the end dialog.
					boolean isPaused = intent.getBooleanExtra("pause", false);
					if (isPaused) {
						isPausedFromButton = true;
						pause = true;
						((ImageButton) RunnerScreen.this.getView().findViewById(R.id.run_btn_pause)).setBackgroundResource(R.drawable.play_btn_click);
						((ImageButton) RunnerScreen.this.getView().findViewById(R.id.run_btn_pause)).setImageResource(R.drawable.icon_btn_play);
						lastTime = ((TextView) RunnerScreen.this.getView().findViewById(R.id.text_counter)).getText().toString();
						float dimension = activity.getResources().getDimension(R.dimen.text_size_medium);
						((ImageView) RunnerScreen.this.getView().findViewById(R.id.run_counter_icon)).setImageResource(R.drawable.dashboard_paused_icon);
						((TextView) RunnerScreen.this.getView().findViewById(R.id.text_counter)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.6f * dimension);
						((LinearLayout) RunnerScreen.this.getView().findViewById(R.id.pause_run_label)).setVisibility(View.VISIBLE);
						((LinearLayout) RunnerScreen.this.getView().findViewById(R.id.active_run_label)).setVisibility(View.GONE);
						((TextView) RunnerScreen.this.getView().findViewById(R.id.text_counter)).setText("RUN PAUSED");
						sessionEndDialog.show();
					}
					// setTexts runs for every step broadcast, including paused ones, so the
					// numbers follow the latest counter and time.
					RunnerScreen.this.setTexts(counter, time);
				}
			}
		};
		activity.registerReceiver(mReceiver, intentFilter);
		// Pause toggle: when resuming, the flag is cleared before handlePause; when pausing,
		// handlePause runs first and the flag is set after, because handlePause only acts while
		// the flag is false.
		ImageButton pause = ((ImageButton) view.findViewById(R.id.run_btn_pause));
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPausedFromButton) {
					isPausedFromButton = false;
					handlePause();
				} else {
					handlePause();
					isPausedFromButton = true;
				}
			}
		});
		ImageButton stop = ((ImageButton) view.findViewById(R.id.run_btn_stop));
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop shows the end dialog and pauses unless already paused by the user, since
				// handlePause then does nothing; the flag ends up true either way.
				sessionEndDialog.show();
				handlePause();
				isPausedFromButton = true;
			}
		});
	}

	/**
	 * Copies the list into an array for the graph and redraws it.
	 */
	protected void setNewSpeeds(List<Double> speeds) {
		Graph gr = (Graph) view.findViewById(R.id.run_graph);
		double[] speedValues = new double[speeds.size()];
		for (int i = 0; i < speeds.size(); i++) {
			speedValues[i] = speeds.get(i);
		}
		gr.setSpeeds(speedValues);
		gr.invalidate();
	}

	/**
	 * Fills the step, distance, clock, speed, calories and pace fields from a step count and a
	 * time in seconds.
	 */
	private void setTexts(int steps, int time) {
		float dimension = activity.getResources().getDimension(R.dimen.text_size_large);
		((TextView) view.findViewById(R.id.text_counter)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.6f * dimension);
		((TextView) view.findViewById(R.id.text_steps)).setText(steps + "");
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(2);
		float miles;
		// Without stored preferences the imperial constant and label are used whatever the unit
		// setting says.
		if (!Utils.isNullPrefs(activity)) {
			if (Utils.isMetrics(activity)) {
				miles = steps * Utils.getStepMeterConst(activity) * AppConfig.STEPKILOMETERCONST;
				((TextView) view.findViewById(R.id.text_miles_label)).setText(R.string.text_label_meters);
			} else {
				miles = steps * Utils.getStepMeterConst(activity) * AppConfig.STEPMILECONST;
				((TextView) view.findViewById(R.id.text_miles_label)).setText(R.string.text_label_miles);
			}
		} else {
			miles = steps * Utils.getStepMeterConst(activity) * AppConfig.STEPMILECONST;
			((TextView) view.findViewById(R.id.text_miles_label)).setText(R.string.text_label_miles);
		}
		((TextView) view.findViewById(R.id.text_miles)).setText(format.format(miles));
		// 3725 s gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
		int hours = time / 3600;
		int mins = (time / 60) % 60;
		int seconds = time % 60;
		String hoursText;
		if (hours < 10) {
			hoursText = "0" + hours;
		} else {
			hoursText = hours + "";
		}
		String minsText;
		if (mins < 10) {
			minsText = "0" + mins;
		} else {
			minsText = mins + "";
		}
		String secondsText;
		if (seconds < 10) {
			secondsText = "0" + seconds;
		} else {
			secondsText = seconds + "";
		}
		((TextView) view.findViewById(R.id.text_counter)).setText(hoursText + ":" + minsText + ":" + secondsText);
		// For a stored run the speed uses total steps over total seconds; live, it uses mph over
		// the seconds past the current minute, and nothing is written at a whole minute, when
		// seconds is 0.
		if (isSession) { 
			mph = steps;
			seconds = time;
		}
		// With a step constant of 0.8, 1200 steps over 600 s give 1200 * 0.8 / 600 = 1.6 per
		// second, shown as 5.76 in metric after multiplying by 3.6.
		if (seconds != 0) {
			if (Utils.isMetrics(activity)) {
				((TextView) view.findViewById(R.id.text_mph)).setText(format.format(((float) (mph * Utils.getStepMeterConst(activity)) / seconds) * 3.6f));
			} else {
				((TextView) view.findViewById(R.id.text_mph)).setText(format.format(((float) (mph * Utils.getStepMeterConst(activity)) / seconds) * 3600 / 1609.344f));
			}
		}
		// The calories field becomes an upgrade link, so a click opens the upgrade dialog instead
		// of showing a value.
		if ("free".contains("free")) {
			((TextView) view.findViewById(R.id.text_calories)).setText("pro");
			((TextView) view.findViewById(R.id.text_calories)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					createUpdateToProDialog();
				}
			});
		} else {
			((TextView) view.findViewById(R.id.text_calories)).setText(format.format(steps * AppConfig.CALORIESCONTS));
		}
		// Pace is only computed after more than two steps and a positive time, so the distance
		// used below is never based on zero steps.
		if (time>0&&steps>2) {
			int minute;
			double distance;
			String postfix;
			if (Utils.isMetrics(activity)) {
				 distance = steps * Utils.getStepMeterConst(activity);
				 // Pace in seconds per 1000 distance units in metric or 1600 in imperial: 600 s
				 // over 1000 steps at 0.8 gives distance 800 and 600 * 1000 / 800 = 750, shown as
				 // 12:30/km.
				 minute = (time * 1000 / (int) distance);
				 postfix="/km";
			} else {
				distance = steps * Utils.getStepMeterConst(activity);
				minute = (time * 1600 / (int) distance);
				 postfix="/mi";
			}
			// Integer division splits the pace seconds into minutes and seconds; each is padded to
			// two digits.
			int paceMins = minute / 60;
			int paceSeconds = minute % 60;
			String minutes;
			if (paceMins < 10) {
				minutes = "0" + paceMins;
			} else {
				minutes = paceMins + "";
			}
			String paceSecondsText;
			if (paceSeconds < 10) {
				paceSecondsText = "0" + paceSeconds;
			} else {
				paceSecondsText = paceSeconds + "";
			}
			String pace=minutes+":"+paceSecondsText+postfix;
				((TextView) view.findViewById(R.id.text_pace)).setText(pace);
		}
	}

	@SuppressLint("NewApi")
	public void createUpdateToProDialog() {
		final Dialog updateToProDialog = new Dialog(activity, R.style.pedo_dialog_theme);
		updateToProDialog.setContentView(R.layout.custom_dialog_update_to_pro);
		final LinearLayout dialog_layout = (LinearLayout) updateToProDialog.findViewById(R.id.custom_upgrage_to_proLayout);
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog_layout.getLayoutParams();
		final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		int width, height;
		if (Build.VERSION.SDK_INT > 12) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			width = display.getWidth();
			height = display.getHeight();
		}
		params.bottomMargin = (height * 20) / 100;
		params.topMargin = (height * 20) / 100;
		params.leftMargin = width / 10;
		params.rightMargin = width / 10;

		ImageButton get_it = (ImageButton) updateToProDialog.findViewById(R.id.custom_dialog_udate_to_pro);
		get_it.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store page opens only with a network connection; offline, a toast is shown
				// and the dialog stays open.
				if (Utils.isOnline(activity)) {
					updateToProDialog.dismiss();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cytelix.pedometer.pro")));
				} else {
					Toast.makeText(activity, "No internet connection.", Toast.LENGTH_LONG).show();
				}
			}
		});

		ImageButton no_thanks = (ImageButton) updateToProDialog.findViewById(R.id.custom_dialog_no_thanks);
		no_thanks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateToProDialog.dismiss();
			}
		});
		// Back closes the dialog; every key returns true, so no key reaches the default handling.
		updateToProDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					updateToProDialog.dismiss();
				}
				return true;
			}
		});
		dialog_layout.setLayoutParams(params);
		updateToProDialog.show();
	}
	/**
	 * Loads the stored run with sessionIndex and shows it read-only: the date replaces the clock
	 * icon, the numbers come from setTexts and the graph fills the space.
	 */
	private void initSession(View view) {
		RunsDataSource db = new RunsDataSource(activity);
		db.open();
		Run run = db.getRunById(sessionIndex);
		db.close();
		((LinearLayout) view.findViewById(R.id.run_graph_container)).setVisibility(View.VISIBLE);
		((LinearLayout) view.findViewById(R.id.run_bottom_start)).setVisibility(View.GONE);
		SimpleDateFormat sdf = new SimpleDateFormat(AppConfig.DATEFORMAT, Locale.US);
		String dateFomated = sdf.format(run.getDate());
		((TextView) view.findViewById(R.id.run_counter_date)).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.run_counter_date)).setText(dateFomated);
		((ImageView) view.findViewById(R.id.run_counter_icon)).setVisibility(View.GONE);
		// Speeds from index 1 on are appended because activSpeeds already starts with a 0.0 point.
		if (run.getSpeeds().length > 0) {
			for (int i = 1; i < run.getSpeeds().length; i++) {
				activSpeeds.add(run.getSpeeds()[i]);
			}
		}
		// Stored durations are in milliseconds and setTexts takes seconds; 125,000 ms becomes 125
		// s, shown as 00:02:05.
		setTexts(run.getSteps(), (int) run.getDuration() / 1000);
		((LinearLayout) view.findViewById(R.id.run_handle_buttons)).setVisibility(View.GONE);
		Graph graph = ((Graph) view.findViewById(R.id.run_graph));
		graph.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		// The graph gets the stored speed array directly, including its first element.
		graph.setSpeeds(run.getSpeeds());
		graph.invalidate();
	}
	@Override
	public void onResume() {
		if (slider != null) {
			if (slide == null) {
				createSlider();
			}
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Scans the running services for WorkerService by class name; a match means a run is already
	 * in progress.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (WorkerService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		isSliderCreated = false;
		pause = false;
		if (mReceiver != null)
			activity.unregisterReceiver(mReceiver);

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ENABLEGPSREQUESTCODE) {
			LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					// With no last known location the accuracy defaults to 40, which shows the
					// mediocre icon.
					int acc;
					Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (l != null) {
						acc = (int) l.getAccuracy();
					} else {
						acc = 40;
					}
					// 10 or less is good, 11 to 40 is mediocre and anything above 40 is poor; the
					// last test is always true when reached.
					if (acc <= 10) {
						activity.gps_signal.setImageResource(R.drawable.top_gps_icon_good);
					} else {
						if (acc <= 40) {
							activity.gps_signal.setImageResource(R.drawable.top_gps_icon_mediocre);
						} else {
							if (acc > 40) {
								activity.gps_signal.setImageResource(R.drawable.top_gps_icon_poor);
							}
						}
					}

				} else {
					activity.gps_signal.setImageResource(R.drawable.top_gps_icon_desibled);
				}
			}
		}

	}
	  /**
	   * Returns the battery charge as a percentage between 0 and 100, or 50 when the level or
	   * scale is missing.
	   */
	  public float getBatteryLevel() {
	        // Registering a null receiver for the sticky battery broadcast returns its last intent
	        // without keeping a listener.
	        Intent batteryIntent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	        if(level == -1 || scale == -1) {
	            return 50.0f;
	        }
	        // Level 45 on scale 100 gives 45.0; level 90 on scale 200 gives 45.0 as well.
	        return ((float)level / (float)scale) * 100.0f; 
	    }
	/**
	 * Speed history shown in the graph; onCreateView sets it up with a single 0.0, the receiver
	 * appends to it and lastSpeeds is built from it.
	 */
	private List<Double> activSpeeds;
}
