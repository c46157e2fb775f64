/*
 * Hosts the pedometer's main screen: one container (R.id.frame) that swaps a runner, session,
 * settings, share or legal fragment, with a top bar of save, delete, settings and GPS-signal
 * buttons. onAttachFragment records which fragment is showing and which came before it, and
 * onBackPressed reads those two tags to decide where back leads. A finished run is saved by
 * putting its data into the launch intent's "bundle" extra, setting "Save" to true and restarting
 * the activity, so onCreate reads it and stores it through RunsDataSource. Once three runs are
 * stored, the save goes through an upgrade dialog instead. The lifecycle methods also open and
 * close analytics sessions, update the GPS icon, and set a reminder alarm on destroy.
 */
package com.cytelix.pedometer.free;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.sbstrm.appirater.Appirater;

import config.AppConfig;
import config.Utils;

import database.Run;
import database.RunsDataSource;

import java.util.Calendar;
import java.util.Date;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

public class Main extends BaseActivity {

	/**
	 * Fragment fields are filled in onAttachFragment and onCreate, and onAttachFragment uses them
	 * to remove the previous screen.
	 */
	public RunnerScreen runnerScreen;
	public TextView topBarTextShare;
	public ImageButton btnDelete, btnSave, btnSettings;
	public LegalDesclaimer legalDisclaimer;
	public ImageView topBarText;
	/**
	 * curentFragment holds the tag of the showing fragment ("Runner", "Share", "Settings",
	 * "Session" or "legal"), and lastFragment holds the tag it had before the most recent attach.
	 * Both are matched with contains, not equals.
	 */
	public String curentFragment = "Runner";
	public String lastFragment = "Runner";
	/**
	 * Static, so it is shared by every instance. It is set true on each create and cleared when
	 * the activity was launched with extras or is handling a save.
	 */
	public static boolean isStarted;
	public ImageButton gps_signal;
	public ShareScreen shareScreen;
	public SessionScreen sessionScreen;
	public int counter;
	public SettingsScreen settingsScreen;
	/**
	 * The run waiting to be stored. The save, upgrade and proceed paths read it without a null
	 * check, so setRunToSave has to come first.
	 */
	private Run runToSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isStarted = true;
		setContentView(R.layout.main);
		plistparser.FeedParser.parse(this);

		if ("free".contains("free")) {

			// Builds a non-test ad request and loads it into the banner view. The other branch
			// hides the banner.
			AdRequest adRequest = new AdRequest();
			adRequest.setTesting(false);
			AdView adview = (AdView) findViewById(R.id.ad);
			adview.loadAd(adRequest);

		} else {
			AdView adview = (AdView) findViewById(R.id.ad);
			adview.setVisibility(View.GONE);

		}
		// Reports one more launch to the rating prompt library, which decides on its own whether
		// to ask for a rating.
		Appirater.appLaunched(this);

		topBarText = (ImageView) findViewById(R.id.top_bar_text);
		topBarTextShare = (TextView) findViewById(R.id.top_bar_text_share);
		gps_signal = (ImageButton) findViewById(R.id.top_bar_gps_signal);

		if (getIntent().getExtras() != null) {
			
			isStarted = false;

		}

		// First creation, as opposed to a restore after the activity was recreated.
		if (savedInstanceState == null) {

			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null
					&& getIntent().getExtras().getBoolean("Save", false)) {

				// The session screen is shown at once, whether the run is stored now or only after
				// the upgrade dialog.
				sessionScreen = new SessionScreen();
				isStarted = false;
				getSupportFragmentManager().beginTransaction()
						.add(R.id.frame, sessionScreen).commit();
				Bundle args = bundle.getBundle("bundle");
				// Rebuilds the run from the "bundle" extra written by the save dialog. A missing
				// key gives 0 steps, 0 duration, an empty speeds string and a date of 0 ms, which
				// is the epoch.
				Run run = new Run(args.getInt("steps", 0),
						Run.getSpeedArray(Utils.getBundleString(args,
								"speeds", "")), args
								.getLong("duration", 0), new Date(args
								.getLong("date", 0)));

				setRunToSave(run);

				
				// The run count is read before the new run is added. With 2 stored runs the run is
				// saved, making 3, and the next save reaches the dialog.
				RunsDataSource dataSource = new RunsDataSource(this);
				dataSource.open();
				// the free version asks to upgrade once three runs are stored
				if ("free".contains("free")
						&& dataSource.getAllRuns().size() >= 3) {

					dataSource.close();
					// The data source is closed first because the dialog's proceed button opens
					// its own one to store the run.
					creatSessionSaveOrUpdateToProDialog();

				} else {
					
					dataSource.createRun(runToSave.getSteps(),
							runToSave.getSpeeds(), runToSave.getDuration(),
							runToSave.getDate().getTime());
					dataSource.close();
					// stored: a recreated screen has no run left to save
					getIntent().putExtra("Save", false);
				}
			

			} else {
				// Normal launch with no pending save: the runner screen fills the frame.
				runnerScreen = new RunnerScreen();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.frame, runnerScreen).commit();

			}

		} else {
			// Recreation after a configuration change or process restore. The fragment manager
			// puts back the fragments it held, so this branch adds none.
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null
					&& getIntent().getExtras().getBoolean("Save", false)) {
				// the session screen is restored with the activity
				isStarted = false;
				Bundle args = bundle.getBundle("bundle");
				Run run = new Run(args.getInt("steps", 0),
						Run.getSpeedArray(Utils.getBundleString(args,
								"speeds", "")), args
								.getLong("duration", 0), new Date(args
								.getLong("date", 0)));
				setRunToSave(run);
				
				// "Save" is still true only if the earlier upgrade dialog was never confirmed, so
				// that dialog is shown again.
				if ("free".contains("free")) {
					creatSessionSaveOrUpdateToProDialog();
				} else {
					RunsDataSource dataSource = new RunsDataSource(this);
					dataSource.open();

					dataSource.createRun(runToSave.getSteps(),
							runToSave.getSpeeds(), runToSave.getDuration(),
							runToSave.getDate().getTime());
					dataSource.close();
					
				}

			} else if (getSupportFragmentManager().findFragmentById(R.id.frame) instanceof RunnerScreen) {
				// Re-links the field to the restored runner fragment, because the new instance
				// starts with it null.
				runnerScreen = (RunnerScreen) getSupportFragmentManager()
						.findFragmentById(R.id.frame);
			}
		}

		btnSettings = (ImageButton) findViewById(R.id.top_bar_menu_btn);

		btnSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Replacing the frame attaches the new SettingsScreen, and onAttachFragment then
				// sets curentFragment to "Settings" with the previous tag as lastFragment.
				// onBackPressed relies on that.
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.setCustomAnimations(R.drawable.slide_in_left,
						R.drawable.slide_out_right);
				ft.replace(R.id.frame, new SettingsScreen());
				ft.commit();
				btnSettings.setVisibility(View.INVISIBLE);
			}
		});

		btnDelete = (ImageButton) findViewById(R.id.top_bar_delet_btn);
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				creatSessionDeleteDialog();
			}
		});

		btnSave = (ImageButton) findViewById(R.id.top_bar_save_btn);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				creatSessionSaveDialog();
			}
		});

	}

	
	/**
	 * Returns the device's ANDROID_ID string, read through the activity's content resolver.
	 */
	public String getId() {
		String android_id = Settings.System.getString(
				super.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return android_id;
	}

	/**
	 * Asks for confirmation, then discards the current session by restarting the activity with
	 * "Save" and "isStarted" set to false. With "Save" false, onCreate opens the runner screen
	 * rather than saving anything.
	 */
	@SuppressLint("NewApi")
	public void creatSessionDeleteDialog() {

		final Dialog sessionDeleteDialog = new Dialog(Main.this,
				R.style.pedo_dialog_theme);
		sessionDeleteDialog.setContentView(R.layout.pedometer_dialog);

		LinearLayout dialog_layout = (LinearLayout) sessionDeleteDialog
				.findViewById(R.id.dialog_rel_layout);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog_layout
				.getLayoutParams();

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int height, width;

		// Display.getSize exists from API 13. Older releases fall back to the deprecated getWidth
		// and getHeight.
		if (Build.VERSION.SDK_INT > 12) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			height = display.getHeight();
			width = display.getWidth();
		}

		// Margins are a share of the screen: on a 720x1280 screen, top and bottom are 1280*20/100
		// = 256 px and left and right are 720/10 = 72 px.
		params.bottomMargin = height * 20 / 100;
		params.topMargin = height * 20 / 100;
		params.leftMargin = width / 10;
		params.rightMargin = width / 10;

		TextView text = (TextView) sessionDeleteDialog
				.findViewById(R.id.textView1);
		text.setText("Are you sure you want to delete this session ?");
		ImageButton endRun = (ImageButton) sessionDeleteDialog
				.findViewById(R.id.end_run);
		endRun.setImageResource(R.drawable.pop_up_delete_session_btn_click);
		endRun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The same intent is reused, so its other extras survive. finish before
				// startActivity replaces this instance rather than stacking a second one.
				Intent i = getIntent();
				i.putExtra("Save", false);
				i.putExtra("isStarted", false);
				sessionDeleteDialog.dismiss();
				finish();
				startActivity(i);

			}
		});

		ImageButton notEnd = (ImageButton) sessionDeleteDialog
				.findViewById(R.id.not_end_run);
		notEnd.setImageResource(R.drawable.pop_up_no_delete_session_btn_click);
		notEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sessionDeleteDialog.dismiss();
			}
		});

		// The listener returns true for every key, so the dialog consumes all key events. Back
		// dismisses it and other keys do nothing.
		sessionDeleteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					sessionDeleteDialog.dismiss();
				}

				return true;
			}
		});

		dialog_layout.setLayoutParams(params);
		sessionDeleteDialog.show();
	}

	/**
	 * Asks whether to keep the finished run. On confirm it passes the run on through the intent
	 * and a restart, and onCreate does the actual storing.
	 */
	@SuppressLint("NewApi")
	public void creatSessionSaveDialog() {

		final Dialog sessionSaveDialog = new Dialog(Main.this,
				R.style.pedo_dialog_theme);
		sessionSaveDialog.setContentView(R.layout.pedometer_dialog);

		LinearLayout dialog_layout = (LinearLayout) sessionSaveDialog
				.findViewById(R.id.dialog_rel_layout);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog_layout
				.getLayoutParams();

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int height, width;

		if (Build.VERSION.SDK_INT > 12) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			height = display.getHeight();
			width = display.getWidth();
		}

		params.bottomMargin = height * 20 / 100;
		params.topMargin = height * 20 / 100;
		params.leftMargin = width / 10;
		params.rightMargin = width / 10;

		TextView text = (TextView) sessionSaveDialog
				.findViewById(R.id.textView1);

		text.setText("Save session ?");
		ImageButton endRun = (ImageButton) sessionSaveDialog
				.findViewById(R.id.end_run);
		endRun.setImageResource(R.drawable.pop_up_save_session_btn_click);
		endRun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Packs the same keys that onCreate reads back. Speeds travel as the string
				// Run.getSpeedArray produces, and the date travels as epoch milliseconds.
				Intent i = getIntent();
				i.putExtra("Save", true);

				Bundle b = new Bundle();
				b.putInt("steps", runToSave.getSteps());
				b.putLong("duration", runToSave.getDuration());
				b.putLong("date", runToSave.getDate().getTime());
				b.putString("speeds",
						Run.getSpeedArray(runToSave.getSpeeds()));

				i.putExtra("bundle", b);

				sessionSaveDialog.dismiss();
				// After the restart, savedInstanceState is null and "Save" is true, so the
				// fresh-launch branch of onCreate stores the run or shows the upgrade dialog.
				finish();
				startActivity(i);

			}
		});

		ImageButton notEnd = (ImageButton) sessionSaveDialog
				.findViewById(R.id.not_end_run);
		notEnd.setImageResource(R.drawable.pop_up_cancel_save_session_btn_click);
		notEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sessionSaveDialog.dismiss();
			}
		});
		sessionSaveDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					sessionSaveDialog.dismiss();
				}

				return true;
			}
		});

		dialog_layout.setLayoutParams(params);
		sessionSaveDialog.show();
	}

	/**
	 * Shown when the free-version run limit is reached. It offers to open the pro listing, to
	 * store the run anyway, or to cancel. If cancelled, "Save" stays true, so a recreation shows
	 * the dialog again.
	 */
	@SuppressLint("NewApi")
	public void creatSessionSaveOrUpdateToProDialog() {

		final Dialog sessionSaveOrUpdateToProDialog = new Dialog(Main.this,
				R.style.AppTheme);
		sessionSaveOrUpdateToProDialog
				.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sessionSaveOrUpdateToProDialog
				.setContentView(R.layout.pedometer_dialog_upgrade_to_pro);

		RelativeLayout dialog_layout = (RelativeLayout) sessionSaveOrUpdateToProDialog
				.findViewById(R.id.dialog_update_to_pro_rel_layout);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog_layout
				.getLayoutParams();


		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int height, width;

		if (Build.VERSION.SDK_INT > 12) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			height = display.getHeight();
			width = display.getWidth();
		}
		// The dialog is centred with tenth-of-screen margins on each side. On 720x1280 that is 128
		// px top and bottom and 72 px left and right.
		params.gravity = Gravity.CENTER;
		params.bottomMargin = height / 10;
		params.topMargin = height / 10;
		params.leftMargin = width / 10;
		params.rightMargin = width / 10;

		ImageButton updateToPro = (ImageButton) sessionSaveOrUpdateToProDialog
				.findViewById(R.id.upgrade_dialog_upgrade_btn);
		updateToPro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a connection, a toast is shown and the dialog stays open. With one, the
				// store page opens in a viewer and the dialog closes.
				if (Utils.isOnline(Main.this)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id=com.cytelix.pedometer.pro"));
					startActivity(intent);
					sessionSaveOrUpdateToProDialog.dismiss();
				} else {
					Toast.makeText(Main.this, "No internet connection.",
							Toast.LENGTH_LONG).show();

				}

			}
		});

		ImageButton proceed = (ImageButton) sessionSaveOrUpdateToProDialog
				.findViewById(R.id.upgrade_dialog_procced_btn);
		proceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

					// save

				RunsDataSource dataSource = new RunsDataSource(
						Main.this);
				dataSource.open();
				dataSource.createRun(runToSave.getSteps(),
						runToSave.getSpeeds(), runToSave.getDuration(),
						runToSave.getDate().getTime());
				dataSource.close();
				// Clearing "Save" keeps a later recreation of the activity from storing the run or
				// showing this dialog again.
				getIntent().putExtra("Save", false);

				// Removes the current session fragment and puts a fresh SessionScreen in the frame
				// after the run is stored.
				getSupportFragmentManager().beginTransaction()
						.remove(sessionScreen).commit();
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.replace(R.id.frame, new SessionScreen());
				ft.commit();
				sessionSaveOrUpdateToProDialog.dismiss();
			}
		});

		ImageButton cancelBtn = (ImageButton) sessionSaveOrUpdateToProDialog
				.findViewById(R.id.upgrade_dialog_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sessionSaveOrUpdateToProDialog.dismiss();
			}
		});

		sessionSaveOrUpdateToProDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					sessionSaveOrUpdateToProDialog.dismiss();
				}

				return true;
			}
		});

		dialog_layout.setLayoutParams(params);
		sessionSaveOrUpdateToProDialog.show();
	}
	
	

	/**
	 * Must be called before any dialog or save path reads runToSave.
	 */
	public void setRunToSave(Run runToSave) {
		this.runToSave = runToSave;

	}

	/**
	 * Toggles the top bar between two sets: VISIBLE shows delete and save and hides the GPS and
	 * settings buttons with GONE. Any other value is given to delete and save, and GPS and
	 * settings are shown.
	 */
	public void setShareButtons(int show) {
		ImageButton delete = (ImageButton) findViewById(R.id.top_bar_delet_btn);
		delete.setVisibility(show);
		ImageButton save = (ImageButton) findViewById(R.id.top_bar_save_btn);
		save.setVisibility(show);
		int otherVisibility;
		if (show == View.VISIBLE) {
			otherVisibility = View.GONE;
		} else {
			otherVisibility = View.VISIBLE;
		}
		ImageButton gps = (ImageButton) findViewById(R.id.top_bar_gps_signal);
		gps.setVisibility(otherVisibility);
		ImageButton settings = (ImageButton) findViewById(R.id.top_bar_menu_btn);
		settings.setVisibility(otherVisibility);
	}

	public void setSettingsbtn(int visible) {
		btnSettings.setVisibility(visible);			

	}

	/**
	 * Back navigation is driven by the two tags. Runner goes back to Session if that was the
	 * previous screen, and otherwise gets the default behaviour of finishing. Share asks to delete
	 * the session, and Session and legal slide to Settings.
	 */
	@Override
	public void onBackPressed() {

		if (curentFragment.contains("Runner")) {

			if (lastFragment.contains("Session")) {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.setCustomAnimations(R.drawable.slide_in_right,
						R.drawable.slide_out_left);
				ft.replace(R.id.frame, new SessionScreen());
				ft.commit();
				btnSettings.setVisibility(View.VISIBLE);
				ImageButton gps = (ImageButton) findViewById(R.id.top_bar_gps_signal);
				gps.setVisibility(View.INVISIBLE);

			} else {
				super.onBackPressed();
			}

		} else if (curentFragment.contains("Share")) {
			// Leaving the share screen by back goes through the delete dialog, which restarts the
			// activity if confirmed.
			creatSessionDeleteDialog();
		} else if (curentFragment.contains("Settings")) {

			// From Settings, back leads to a new RunnerScreen. The GPS icon is visible only when
			// Settings was opened from the runner. If lastFragment is "Share" or "Settings", no
			// branch matches and back does nothing.
			if (lastFragment.contains("Runner")) {

				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.setCustomAnimations(R.drawable.slide_in_right,
						R.drawable.slide_out_left);
				ft.replace(R.id.frame, new RunnerScreen());
				ft.commit();
				topBarTextShare.setVisibility(View.GONE);
				btnSettings.setVisibility(View.VISIBLE);
				ImageButton gps = (ImageButton) findViewById(R.id.top_bar_gps_signal);
				gps.setVisibility(View.VISIBLE);

			} else if (lastFragment.contains("Session") || lastFragment.contains("legal")) {
				// Both tags lead to the runner as well, but with the GPS icon kept invisible.
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.setCustomAnimations(R.drawable.slide_in_right,
						R.drawable.slide_out_left);
				ft.replace(R.id.frame, new RunnerScreen());
				ft.commit();
				topBarTextShare.setVisibility(View.GONE);
				btnSettings.setVisibility(View.VISIBLE);
				ImageButton gps = (ImageButton) findViewById(R.id.top_bar_gps_signal);
				gps.setVisibility(View.INVISIBLE);
				
			}

		} else if (curentFragment.contains("Session")) {
			
			// Back from the session list opens Settings, sliding in from the left as the settings
			// button does.
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.drawable.slide_in_left,
					R.drawable.slide_out_right);
			ft.replace(R.id.frame, new SettingsScreen());
			ft.commit();
			btnSettings.setVisibility(View.INVISIBLE);
			ImageButton gps = (ImageButton) findViewById(R.id.top_bar_gps_signal);
			gps.setVisibility(View.INVISIBLE);	
			
		} else if (curentFragment.contains("legal")) {
			
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.drawable.slide_in_left,
					R.drawable.slide_out_right);
			ft.replace(R.id.frame, new SettingsScreen());
			ft.commit();
			btnSettings.setVisibility(View.INVISIBLE);
			ImageButton gps = (ImageButton) findViewById(R.id.top_bar_gps_signal);
			gps.setVisibility(View.INVISIBLE);
			
		}

	}

	/**
	 * Called whenever a fragment attaches, which is when a replace or add is carried out. It
	 * shifts the current tag into lastFragment, removes the previously tracked non-runner fragment
	 * in a separate transaction, and records the new fragment and its tag.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		// Must run before the type checks below overwrite curentFragment, or the previous screen
		// would be lost.
		lastFragment = curentFragment;
		// A runner fragment is never removed here. Replaced runner screens are left to the replace
		// transaction itself.
		if (!lastFragment.contains("Runner")) {
			if (lastFragment.contains("Share")) {
				getSupportFragmentManager().beginTransaction()
						.remove(shareScreen).commit();
			} else if (lastFragment.contains("Settings")) {
				getSupportFragmentManager().beginTransaction()
						.remove(settingsScreen).commit();
			} else if (lastFragment.contains("Session")) {
				getSupportFragmentManager().beginTransaction()
						.remove(sessionScreen).commit();
			}
		}

		// Exactly one of these checks matches for the known screen types. Any other fragment type
		// leaves curentFragment unchanged, so lastFragment ends up equal to it.
		if (fragment instanceof RunnerScreen) {
			runnerScreen = (RunnerScreen) fragment;
			curentFragment = "Runner";

		}

		if (fragment instanceof ShareScreen) {
			shareScreen = (ShareScreen) fragment;
			curentFragment = "Share";

		}

		if (fragment instanceof SettingsScreen) {
			settingsScreen = (SettingsScreen) fragment;
			curentFragment = "Settings";

		}

		if (fragment instanceof SessionScreen) {
			sessionScreen = (SessionScreen) fragment;
			curentFragment = "Session";

		}
		
		if (fragment instanceof LegalDesclaimer) {
			legalDisclaimer = (LegalDesclaimer) fragment;
			curentFragment = "legal";

		}

		super.onAttachFragment(fragment);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop, so the two calls bracket the
		// visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	/**
	 * Each time the activity is destroyed, schedules a one-shot broadcast to LongTimeAlertReceiver
	 * at now + AppConfig.LONGTIMEALERTINTERVAL. Request code 0 with FLAG_UPDATE_CURRENT reuses one
	 * PendingIntent, so a later destroy moves the alarm rather than adding another. RTC does not
	 * wake the device.
	 */
	@Override
	public void onDestroy() {

		AlarmManager mgr = (AlarmManager) getBaseContext().getSystemService(
				Context.ALARM_SERVICE);
		Intent i = new Intent(getBaseContext(), LongTimeAlertReceiver.class);
		i.putExtra("alarm", "ok");
		PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(), 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar myCal = Calendar.getInstance();
		myCal.setTimeInMillis(new Date().getTime() + AppConfig.LONGTIMEALERTINTERVAL);
		mgr.set(AlarmManager.RTC, myCal.getTimeInMillis(), pi);

		super.onDestroy();

	}

	@Override
	public void onStop() {
		super.onStop();
		// Always stop the flurry session

		FlurryAgent.onEndSession(this);

	}

	@Override
	public void onResume() {
		super.onResume();

		// The GPS icon is refreshed only when the activity resumes, not while it runs.
		LocationManager locationManager = (LocationManager) Main.this
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {

			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			
				// With no last fix, the accuracy defaults to 40. The cast drops the fraction, so
				// 40.9 m counts as 40 and shows mediocre, while 41 m shows poor. 10 m or better
				// shows good.
				int acc = 0;
				if (location != null) {
					acc = (int) location.getAccuracy();
				} else {
					acc = 40;
				}
				if (acc <= 10) {
					gps_signal.setImageResource(R.drawable.top_gps_icon_good);
				}

				else if (acc <= 40) {
					gps_signal
							.setImageResource(R.drawable.top_gps_icon_mediocre);
				}

				else if (acc > 40) {

					gps_signal.setImageResource(R.drawable.top_gps_icon_poor);

				}

			} else {

				// The GPS provider is turned off, so the disabled icon is shown.
				gps_signal.setImageResource(R.drawable.top_gps_icon_desibled);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reports a finished-session moment to the reward library. On success the reward is handed to
	 * onPoptart, and a failure is ignored.
	 */
	public void showKiipReward() {

		Kiip.getInstance().saveMoment("Finishing a session !", new Kiip.Callback() {

			// Called upon KiipMoment Success
			@Override
			public void onFinished(Kiip kp, Poptart reward) {
				Main.this.onPoptart(reward);

			}

			// Called upon KiipMoment Failure
			@Override
			public void onFailed(Kiip kp, Exception exception) {

			}
		});
	}

}
