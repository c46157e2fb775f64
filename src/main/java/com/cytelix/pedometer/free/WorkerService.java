/*
 * Runs a step-counting session as a foreground service. An accelerometer step detector raises a
 * shared step count, a one-second timer counts active seconds, and location fixes add up the
 * metres walked. Each tick and each step broadcasts the count and elapsed seconds. Every sixtieth
 * tick also closes a per-minute distance entry, taken from GPS or from steps, reports GPS accuracy
 * and saves the run so it can be restored. A static pause flag is read or flipped by the timer,
 * the step listener, the settings receiver and the notification button receiver, and onDestroy
 * resets the static counters and removes every registration.
 */
package com.cytelix.pedometer.free;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import config.AppConfig;
import config.Utils;

import database.Run;

import detectors.StepDetector;
import detectors.StepListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also serves as its own LocationListener, so the fixes requested in getLocation arrive in
 * onLocationChanged on the main looper.
 */
public class WorkerService extends Service implements LocationListener {
    public static final String TAG = "WorkerService";
    public static final String PAUSE_ACTION = "pause";
    public static final String PLAY_ACTION = "play";
    public static Context context = null;
    protected Timer timer;
    /**
     * Steps in the current run. It is static so the static notification helpers can print it in
     * their subtext; onDestroy sets it back to zero, and restoring a saved run can overwrite it.
     */
    public static int counter = 0;
    BroadcastReceiver sensorReceiver;
    protected StepListener listener;
    protected StepDetector step;
    protected SensorManager mSensorManager;
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver sensitivityReceiver;
    private PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent arg0) {
        stopSelf();
        return null;
    }

    /**
     * Seconds the timer has counted while not paused; it is multiplied by 1000 when saved as the
     * run duration and compared with the saved duration divided by 1000 on restore.
     */
    protected int timerCount = 0;

    @Override
    public void onCreate() {

        // A partial wake lock keeps the CPU running with the screen off so the timer and sensor
        // callbacks keep firing; it is only created here and is acquired in onStartCommand.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                WorkerService.class.getName());
        // Start of the run in epoch milliseconds, sent with each minute broadcast and saved with
        // the temporary run; a restored run replaces it.
        date = new Date().getTime();
        isStart = true;
        // Starts location updates at once so a fix and its accuracy may already exist by the first
        // minute tick.
        getLocation();
        pause = false;
        context = this;
        speeds = new JSONArray();
        IntentFilter filter;
        // The literal test is true, so the free settings action is the one this service listens
        // on; the same test picks the free action, icon and notification id throughout the class.
        if ("free".contains("free")) {
            filter = new IntentFilter(AppConfig.SETTINGS_FREE_FLAG);
        } else {
            filter = new IntentFilter(AppConfig.SETTINGS_PRO_FLAG);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One broadcast can carry several flags; pause, stop and getall are each checked
                // in turn, so an intent carrying both pause and stop ends with pause false.
                boolean isPause = intent.getBooleanExtra("pause", false);
                if (isPause) {
                    // Toggles rather than sets, so a second pause broadcast resumes the run; the
                    // notification is then rebuilt to offer Resume when paused and Pause when
                    // running.
                    pause = !pause;

                    sendNotification(pause, context);
                }
                boolean isStop = intent.getBooleanExtra("stop", false);
                if (isStop) {
                    pause = false;

                    // Stops the tick and step sources before stopSelf so no further counts arrive
                    // while the service shuts down; onDestroy repeats both calls.
                    timer.cancel();
                    mSensorManager.unregisterListener(step);

                    stopSelf();
                }
                boolean isGetAll = intent.getBooleanExtra("getall", false);
                // Answers with the full state, including the per-minute distance list as JSON
                // text, so a screen opened mid-run can redraw everything at once.
                if (isGetAll) {
                    Intent timeIntent;
                    if ("free".contains("free")) {
                        timeIntent = new Intent(AppConfig.TIME_RECEIVER_FREE);
                    } else {
                        timeIntent = new Intent(AppConfig.TIME_RECEIVER_PRO);
                    }
                    timeIntent.putExtra("counter", WorkerService.counter);
                    timeIntent.putExtra("all", speeds.toString());
                    timeIntent.putExtra("time", timerCount);
                    timeIntent.putExtra("pause", pause);
                    getApplicationContext().sendBroadcast(timeIntent);

                }
            }
        };
        startStepDetector();
        registerReceiver(mReceiver, filter);
        // Below API 16 the old Notification constructor and setLatestEventInfo are used; from 16
        // on, firstNotification builds one with a Pause action.
        if (Build.VERSION.SDK_INT < 16) {
            Notification note;
            if ("free".contains("free")) {
                note = new Notification(
                        R.drawable.pedometer_icon,
                        "Run started",
                        System.currentTimeMillis());
            } else {
                note = new Notification(
                        R.drawable.pedometer_icon_pro,
                        "Run started",
                        System.currentTimeMillis());
            }


            Intent i = new Intent(this, Main.class);

            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pi = PendingIntent.getActivity(this, 0,
                    i, 0);

            note.setLatestEventInfo(this, "Runner's Buddy",
                    "Every moment counts",
                    pi);


            // FLAG_NO_CLEAR keeps the user from swiping away the ongoing run notification.
            note.flags |= Notification.FLAG_NO_CLEAR;

            // This id matches the one the builder helpers post under, so their notify calls
            // replace this notification instead of adding a second one.
            startForeground(123456, note);
        } else {
            int notId;
            if ("free".contains("free")) {
                notId = 123456;
            } else {
                notId = 654321;
            }

            // startForeground takes the built notification directly; later updates go through
            // NotificationManager.notify with the same id.
            startForeground(notId, firstNotification(this));
        }
    }

    /**
     * Posts the running-state notification, whose button sends PAUSE_ACTION to myBroad. It clears
     * the static pause flag first, so a call always leaves the run counting.
     */
    @SuppressLint("NewApi")
    public static void createPauseNotification(Context context) {
        pause = false;
        int icon;
        int notId;
        if ("free".contains("free")) {
            icon = R.drawable.pedometer_icon;
            notId = 123456;
        } else {
            icon = R.drawable.pedometer_icon_pro;
            notId = 654321;
        }
        Intent notificationIntent = new Intent(context, Main.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier content intent with this request code, so
        // tapping the notification opens Main with the activities above it cleared.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notId, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // The action button and the full-screen intent share this broadcast, and myBroad tells
        // pause from play only by its action string.
        Intent myIntent = new Intent(context, myBroad.class);
        myIntent.setAction(PAUSE_ACTION);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 121212, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Resources res = context.getResources();
        Notification.Builder builder = new Notification.Builder(context);

        // The subtext shows the live step count; onStep rebuilds the notification on every counted
        // step, so this text follows the count.
        builder.setContentIntent(contentIntent)
                .setSmallIcon(icon)
                .setLargeIcon(
                        BitmapFactory.decodeResource(res,
                                icon))
                .setTicker("")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentTitle("Runner's  Buddy")
                .setContentText("Every Moment Counts")
                .setSubText("steps: " + counter)
                .setFullScreenIntent(pIntent, true)
                .addAction(R.drawable.notification_icon_btn_pause,
                        "Pause", pIntent);
        Notification n = builder.build();
        n.flags |= Notification.FLAG_NO_CLEAR;
        nm.notify(notId, n);
    }

    /**
     * Builds the same running-state notification as createPauseNotification but returns it instead
     * of posting it, because startForeground in onCreate does the posting.
     */
    @SuppressLint("NewApi")
    public static Notification firstNotification(Context context) {
        pause = false;
        int icon;
        int notId;
        if ("free".contains("free")) {
            icon = R.drawable.pedometer_icon;
            notId = 123456;
        } else {
            icon = R.drawable.pedometer_icon_pro;
            notId = 654321;
        }
        Intent notificationIntent = new Intent(context, Main.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notId, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Intent myIntent = new Intent(context, myBroad.class);
        myIntent.setAction(PAUSE_ACTION);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 121212, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Resources res = context.getResources();
        Notification.Builder builder = new Notification.Builder(context);

        builder.setContentIntent(contentIntent)
                .setSmallIcon(icon)
                .setLargeIcon(
                        BitmapFactory.decodeResource(res,
                                icon))
                .setTicker("")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentTitle("Runner's  Buddy")
                .setContentText("Every Moment Counts")
                .setSubText("steps: " + counter)
                .setFullScreenIntent(pIntent, true)
                .addAction(R.drawable.notification_icon_btn_pause,
                        "Pause", pIntent);
        Notification n = builder.build();
        n.flags |= Notification.FLAG_NO_CLEAR;
        return n;
    }

    /**
     * Posts the paused-state notification under the same id, replacing the running one, with a
     * Resume button that sends PLAY_ACTION to myBroad. Unlike the pause variant it leaves the
     * pause flag alone, so callers set it.
     */
    @SuppressLint("NewApi")
    public static void createPlayNotification(Context context) {
        int icon;
        int notId;
        if ("free".contains("free")) {
            icon = R.drawable.pedometer_icon;
            notId = 123456;
        } else {
            icon = R.drawable.pedometer_icon_pro;
            notId = 654321;
        }
        Intent notificationIntent = new Intent(context, Main.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notId, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Intent myIntent = new Intent(context, myBroad.class);
        myIntent.setAction(PLAY_ACTION);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 121212, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Resources res = context.getResources();
        Notification.Builder builder = new Notification.Builder(context);

        builder.setContentIntent(contentIntent)
                .setSmallIcon(icon)
                .setLargeIcon(
                        BitmapFactory.decodeResource(res,
                                icon))
                .setTicker("")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentTitle("Runner's  Buddy")
                .setContentText("Every Moment Counts")
                .setSubText("steps: " + counter)
                .setFullScreenIntent(pIntent, true)
                .addAction(R.drawable.notification_icon_btn_play,
                        "Resume", pIntent);
        Notification n = builder.build();
        n.flags |= Notification.FLAG_NO_CLEAR;
        nm.notify(notId, n);
    }

    /**
     * Shared pause flag: while true, the timer neither counts seconds nor broadcasts, and onStep
     * drops steps.
     */
    public static boolean pause = false;


    /**
     * Picks the notification that offers the opposite of the current state: paused shows Resume,
     * running shows Pause. Below API 16 nothing is posted.
     */
    public static void sendNotification(boolean paused, Context context) {
        if (Build.VERSION.SDK_INT >= 16) {
            if (paused) {
                createPlayNotification(context);
            } else {
                createPauseNotification(context);
            }
        }

    }

    public static int notificationId = 12345;
    /**
     * True until myBroad receives its first broadcast; onCreate sets it back to true for each new
     * run.
     */
    static boolean isStart = true;

    /**
     * Handles the notification's Pause and Resume buttons. The first broadcast after a run starts
     * only clears isStart and changes nothing else. After that, PLAY_ACTION resumes and rebuilds
     * the Pause notification, and PAUSE_ACTION pauses and rebuilds the Resume one.
     */
    public static class myBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isStart) {
                // The action is matched with contains, and play is checked before pause.
                if (intent.getAction().contains(PLAY_ACTION)) {

                    createPauseNotification(context);
                    pause = false;
                } else if (intent.getAction().contains(PAUSE_ACTION)) {
                    pause = true;
                    createPlayNotification(context);
                }
            } else
                isStart = false;
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    protected void pause(boolean pause) {
        WorkerService.pause = pause;
    }

    /**
     * Restores the saved run only when its duration in seconds exceeds the seconds counted here,
     * as after the service is recreated mid-run. Example: a saved 600000 ms run read at tick 60
     * gives 600 > 60, so timerCount becomes 600 and steps, start date and minute distances come
     * from the save. At later ticks the saved value is at most the current count, so nothing
     * changes.
     */
    private void checkTemporaryState(Context context) {
        Run run = Utils.getTemporaryRun(this);

        if (timerCount<run.getDuration()/1000){
        timerCount = (int) run.getDuration() / 1000;
        counter = run.getSteps();
        date = run.getDate().getTime();
        try {
            speeds = new JSONArray(Run.getSpeedArray(run.getSpeeds()));
        } catch (JSONException e) {
            // If the saved distance list cannot be parsed, the run continues with an empty list
            // instead of aborting the minute tick.
            speeds = new JSONArray();
            e.printStackTrace();
        }}
    }

    /**
     * Saves the current steps, minute distances, active time in milliseconds and start date; the
     * timer calls it once per minute after the broadcast.
     */
    private void setTemporaryState() {
        Utils.setTemporaryRun(this, new Run(counter, Run.getSpeedArray(speeds.toString()),
                timerCount * 1000, new Date(date)));
    }

    /**
     * Metres covered between consecutive location fixes since the last minute tick; the tick reads
     * it and sets it back to zero.
     */
    public static double distance = 0;
    /**
     * Distance in metres for each completed minute, in order, so the sum of its entries is the
     * distance covered before the current minute.
     */
    private JSONArray speeds;

    protected void startStepDetector() {
        IntentFilter filter;
        if ("free".contains("free")) {
            filter = new IntentFilter(AppConfig.SENSITIVITY_SETTINGS_FREE);
        } else {
            filter = new IntentFilter(AppConfig.SENSITIVITY_SETTINGS_PRO);
        }
        // Lets the settings screen change detector sensitivity during a run; 20 is used when the
        // broadcast has no sensitivity extra.
        sensitivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                step.setSensitivity(intent.getIntExtra("sensitivity", 20));
            }
        };
        registerReceiver(sensitivityReceiver, filter);

        timer = new Timer();
        // Fixed-rate schedule: the first run comes one second after start and then one per second,
        // on the Timer's own thread rather than the main thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // Paused seconds are skipped entirely, so timerCount measures active time, not
                // wall time.
                if (!pause) {
                    timerCount++;

                    // Every sixtieth active second closes a minute; all other ticks only broadcast
                    // steps and time.
                    if (timerCount % 60 == 0) {
                        lastDistance = 0;
                        lastCount = counter;
                        // Runs before the minute entry is computed, so a restored run's steps and
                        // distance list are the ones used below.
                        checkTemporaryState(WorkerService.this);
                        try {
                            Intent intent;
                            if ("free".contains("free")) {
                                intent = new Intent(AppConfig.TIME_RECEIVER_FREE);
                            } else {
                                intent = new Intent(AppConfig.TIME_RECEIVER_PRO);
                            }
                            double coveredDistance = 0;

                            // coveredDistance sums all earlier minute entries, so the step-based
                            // distance minus this sum is what the current minute added.
                            for (int i = 0; i < speeds.length(); i++) {
                                coveredDistance += speeds.getDouble(i);
                            }
                            // GPS distance is used when it is between 20 and 140 metres and more
                            // than 8 steps were counted this minute, and the step count is then
                            // rewritten to match it. Example: with 70 m of GPS distance, 100 steps
                            // at the last minute and a step length constant of 0.7, the entry is
                            // 70 and counter becomes 100 + 100 = 200.
                            if (distance < 140 && distance > 20 && counter - stepsAtLastMinute > 8) {
                                speeds.put(distance);
                                counter = stepsAtLastMinute + (int) (distance / Utils.getStepMeterConst(context));
                            } else {
                                // Otherwise the entry is the step-based distance minus the earlier
                                // entries. Example: 200 steps at 0.7 with 100 m already recorded
                                // appends 40.
                                speeds.put(speeds.length(), counter * Utils.getStepMeterConst(context) - coveredDistance);
                            }
                            distance = 0;
                            // Resetting both here starts the GPS window and the step baseline
                            // fresh for the next minute.
                            stepsAtLastMinute = counter;
                            intent.putExtra("counter", counter);
                            // The mile extra reuses coveredDistance from before the append, so it
                            // carries this minute's step-based distance, computed from the counter
                            // after any GPS correction.
                            intent.putExtra("mile", counter * Utils.getStepMeterConst(context) - coveredDistance);
                            // If GPS was on at the last check, its state is re-read and accuracy
                            // reported. If it was off, the re-read also calls getLocation, so
                            // updates start once GPS is turned on.
                            if (isGPSEnabled) {

                                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                                isGPSEnabled = locationManager
                                        .isProviderEnabled(LocationManager.GPS_PROVIDER);

                                if (isGPSEnabled) {


                                    // Accuracy buckets in metres: up to 10 is good, up to 40 is
                                    // medium and above 40 is low. acc starts at 100, so before any
                                    // fix the report is low.
                                    if (acc <= 10) {
                                        intent.putExtra("acc", "good");
                                    } else if (acc <= 40) {
                                        intent.putExtra("acc", "medium");
                                    } else if (acc > 40) {
                                        intent.putExtra("acc", "low");
                                    }
                                } else {

                                    // no is sent whenever the GPS provider is disabled at this
                                    // check.
                                    intent.putExtra("acc", "no");
                                }
                            } else {
                                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                                isGPSEnabled = locationManager
                                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                                if (isGPSEnabled) {

                                    getLocation();
                                    if (acc <= 10) {
                                        intent.putExtra("acc", "good");
                                    } else if (acc <= 40) {
                                        intent.putExtra("acc", "medium");
                                    } else if (acc > 40) {
                                        intent.putExtra("acc", "low");
                                    }

                                } else {

                                    intent.putExtra("acc", "no");
                                }
                            }


                            intent.putExtra("time", timerCount);
                            intent.putExtra("date", date);

                            getApplicationContext().sendBroadcast(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Saved even when building the broadcast threw, so the stored run stays
                        // current each minute.
                        setTemporaryState();
                    } else {
                        Intent i;
                        if ("free".contains("free")) {
                            i = new Intent(AppConfig.TIME_RECEIVER_FREE);
                        } else {
                            i = new Intent(AppConfig.TIME_RECEIVER_PRO);
                        }
                        i.putExtra("counter", counter);
                        i.putExtra("time", timerCount);
                        getApplicationContext().sendBroadcast(i);
                    }


                }


            }
        }, 1000, 1000);
        // For each step while not paused, refreshes the notification's step count, increments
        // counter and broadcasts it with the elapsed seconds; passValue does nothing.
        listener = new StepListener() {
            @Override
            public void passValue() {

            }

            @Override
            public void onStep() {
                if (!pause) {

                    sendNotification(pause, getApplicationContext());
                    counter++;

                    Intent i;
                    if ("free".contains("free")) {
                        i = new Intent(AppConfig.TIME_RECEIVER_FREE);
                    } else {
                        i = new Intent(AppConfig.TIME_RECEIVER_PRO);
                    }
                    i.putExtra("counter", counter);
                    i.putExtra("time", timerCount);
                    getApplicationContext().sendBroadcast(i);


                }
            }
        };


        // The detector is registered as the accelerometer listener at the fastest rate and given
        // this listener; its sensitivity starts from the saved setting.
        step = new StepDetector(this);
        step.setSensitivity(Utils.getSensitivity(getApplicationContext()));
        step.addStepListener(listener);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(step, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
        // re-register the accelerometer listener whenever the screen turns off
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        sensorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first leaves the detector with one accelerometer registration, not
                // two, after each screen-off.
                mSensorManager.unregisterListener(step, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
                Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                mSensorManager.registerListener(step, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
        };
        registerReceiver(sensorReceiver, filter1);

    }

    /**
     * Writes sBody to a file in a Notes folder on external storage, creating the folder if needed;
     * a FileWriter without append replaces any earlier content. Shows a Saved toast on success and
     * only logs an IOException.
     */
    public void generateNoteOnSD(String sFileName, String sBody) {
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "Notes");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();

            Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Both are set at each minute tick: lastDistance to zero and lastCount to the step count at
     * that moment.
     */
    public float lastDistance = 0;
    public int lastCount = 0;
    private long date = 0;

    /**
     * Ends the run. It resets the static step count and pause flag so the next run starts at zero
     * and clears the saved run so it is not restored. It then removes the ongoing notification and
     * stops the timer, sensor, receivers and location updates, and zeroes distance last.
     */
    @Override
    public void onDestroy() {
        wakeLock.release();
        counter = 0;
        pause = false;
        Utils.clearTemporaryState(getApplicationContext());

        int notId;
        if ("free".contains("free")) {
            notId = 123456;
        } else {
            notId = 654321;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notId);
        timer.cancel();
        unregisterReceiver(sensorReceiver);
        mSensorManager.unregisterListener(step, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        unregisterReceiver(mReceiver);
        unregisterReceiver(sensitivityReceiver);
        locationManager.removeUpdates(this);
        super.onDestroy();
        distance = 0;
    }

    public boolean isCounting = false;


    /**
     * Accuracy of the latest fix in metres; it stays at 100 until a fix arrives, which reports as
     * low.
     */
    public float acc = 100;

    /**
     * Posts a poor-GPS warning under its own id, so repeated calls replace it instead of stacking,
     * and the run notification is left alone.
     */
    public void sendGpsPoorNotification() {
        Notification note;
        if ("free".contains("free")) {
            note = new Notification(
                    R.drawable.pedometer_icon,
                    "Poor GPS",
                    System.currentTimeMillis());
        } else {
            note = new Notification(
                    R.drawable.pedometer_icon_pro,
                    "Poor GPS",
                    System.currentTimeMillis());
        }
        Intent i = new Intent(this, Main.class);

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pi = PendingIntent.getActivity(this, 0,
                i, 0);


        note.setLatestEventInfo(this, "Runner's Buddy", "GPS signal is poor in your current location.\n For Runner's Buddy to accurately track your progress,\n we recommend a better GPS signal. Being outdoors with a direct line of sight to the sky will improve your GPS signal. You may continue, but your activity may not be as accurate as possible. [Thanks]", pi);

        note.contentView = null;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Assignment rather than OR, so this notification carries only auto-cancel and goes away
        // when tapped.
        note.flags = Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(2222, note);

    }

    /**
     * Posts the no-movement notice under id 1111, separate from the GPS warning at 2222; both open
     * Main when tapped.
     */
    public void sendNoMovementNotification() {
        Notification note;
        if ("free".contains("free")) {
            note = new Notification(
                    R.drawable.pedometer_icon,
                    "Runner's Buddy",
                    System.currentTimeMillis());
        } else {
            note = new Notification(
                    R.drawable.pedometer_icon_pro,
                    "Oops!",
                    System.currentTimeMillis());
        }
        Intent i = new Intent(this, Main.class);

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pi = PendingIntent.getActivity(this, 0,
                i, 0);


        note.setLatestEventInfo(this, "Runner's Buddy", "Oops! - We've detected no movement in the past 15 minutes. Save battery or resume. [Thanks!]", pi);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        note.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(1111, note);

    }

    /**
     * Step count at the last minute tick; the GPS rule compares the current count with it and
     * builds the corrected count from it.
     */
    public int stepsAtLastMinute = 0;
    /**
     * Last fix seen; the next fix adds the distance from it, and getLocation may seed it with the
     * last known location.
     */
    public Location location = null;

    /**
     * Records accuracy for every fix but adds distance only from the second fix on, because the
     * first has nothing to measure from; distanceTo returns metres.
     */
    @Override
    public void onLocationChanged(Location location) {
        acc = location.getAccuracy();

        if (this.location != null)
            distance += this.location.distanceTo(location); // Distance in meters
        this.location = location;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    private LocationManager locationManager;
    private boolean canGetLocation;
    private boolean isGPSEnabled;
    private boolean isNetworkEnabled;

    /**
     * Starts location updates, preferring GPS over network, and returns the current fix, which can
     * be null. Updates are requested at most once per second and per 20 metres on the main looper,
     * so callbacks arrive there even when this is called from the timer thread.
     */
    public Location getLocation() {


        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, nothing is requested and the current location is returned
            // unchanged.
            if (!isGPSEnabled && !isNetworkEnabled) {

            } else {
                this.canGetLocation = true;

                if (isGPSEnabled) {
                    // GPS updates are requested only while no fix is held, so repeated calls from
                    // the minute tick add no further registrations once a fix exists.
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                1000, 20, this, Looper.getMainLooper());

                        if (locationManager != null) {
                            Location l = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            // The last known fix seeds location, so the first live fix adds the
                            // distance from it.
                            if (l != null) {
                                location = l;

                            }
                        }
                    }
                } else if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            1000, 20, this, Looper.getMainLooper());
                    if (locationManager != null) {
                        Location l = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (l != null) {
                            location = l;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, such as a missing location permission, is logged and the current
            // location is returned.
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Each start command acquires the wake lock created in onCreate; START_NOT_STICKY tells the
     * system not to recreate the service if it kills it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);


        wakeLock.acquire();

        return START_NOT_STICKY;

    }
}
