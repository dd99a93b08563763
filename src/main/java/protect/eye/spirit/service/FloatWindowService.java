/*
 * Long-running foreground service that owns the overlay lifecycle, a status-bar notification with
 * protection and torch buttons, a timer that polls the foreground activity, and an optional
 * ambient-light listener. onCreate registers a ScreenReceiver for screen on/off and for the two
 * notification button actions, shows the overlay if the state preference is on, then posts the
 * notification and goes foreground with it. onStartCommand starts the timer and switches the light
 * listener on or off from an auto extra. Static fields such as running, installing and lightOn are
 * shared with the receiver, the timer task and startFloatService.
 */
package protect.eye.spirit.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

import protect.eye.spirit.ConfigActivity;
import protect.eye.spirit1.R;

public class FloatWindowService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy; startFloatService checks it to skip a redundant
     * start.
     */
    public static boolean running = false;
    public static int maxFilterAlpha = 250;
    public static int minFilterAlpha = 100;
    public static int colorMode = 0;
    public static int lastFilterCount = 0;
    /**
     * Milliseconds between runs of TopActivityTask.
     */
    static long refreshInterval = 1000;
    /**
     * True while the installer screen has forced the overlay off, so that the task can restore it
     * afterwards.
     */
    static boolean installing = false;
    private BroadcastReceiver screenReceiver;
    /**
     * Created by onStartCommand or on screen-on, then cancelled and nulled on screen-off and in
     * onDestroy; null means no polling.
     */
    Timer timer;
    /**
     * Created along with the service on the main thread, so runnables posted to it from the timer
     * thread run on the main thread.
     */
    Handler handler = new Handler();
    RemoteViews notificationViews;
    NotificationManager notificationManager;
    Notification statusNotification;
    /**
     * Written by the timer task on each tick, then read by checkTopActivity.
     */
    String topActivity;
    private static boolean lightOn = false;
    private boolean autoMode = false;
    private Camera camera;
    LightSensorListener lightListener;
    SensorManager sensorManager;
    Sensor lightSensor;
    /**
     * Screen brightness read at creation; it stays null if the setting is missing.
     */
    Integer savedBrightness;

    /**
     * Makes the given notification view send the triggle.protect1 broadcast, which ScreenReceiver
     * treats as the on/off toggle.
     */
    private void bindClickToView(int id) {
        Intent mIntent = new Intent("triggle.protect1");
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent, 0);
        notificationViews.setOnClickPendingIntent(id, mPendingIntent);
    }

    /**
     * Reads allow_float from the default preferences rather than user_info; true when unset.
     */
    public static boolean isFloatAllowed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getBoolean("allow_float", true);
    }

    /**
     * Ignores levels outside 0..80. It recolours a visible overlay with the current colour mode
     * and saves the level even when no overlay is shown.
     */
    void applyFilterLevel(int level) {
        if (level < 0 || level > 80) return;
        float f = level * 196 / 100f;
        if (FloatWindowManager.smallWindow != null) {
            FloatWindowManager.smallWindow.setBackgroundColor(FloatWindowManager.getFilterColor(level, FloatWindowManager.filterColor));
        }
        saveFilterCount(level);
    }

    /**
     * Loads the colour mode and creates the ad handler before starting the service, so
     * showSmallWindow then uses the saved mode. Skipped entirely when running is already true.
     */
    public static void startFloatService(Context context) {
        Log.d("FloatWindowService", "startService");
        if (!running) {
            FloatWindowManager.initHandler();
            FloatWindowManager.loadFilterColor(context);
            Intent i = new Intent(context, FloatWindowService.class);
            context.startService(i);
        }
    }
    private void saveFilterCount(int count) {
        Log.d("ConfigActivity", "save " + count);
        getSharedPreferences("user_info", 0).edit().putInt("filtercount", count).commit();
    }

    /**
     * Rebuilds the notification views from scratch. The switch image follows whether the overlay
     * exists, and on devices with a flash the torch button shows the current lightOn. Cancelling
     * id 1 first replaces any earlier notification. Below API 11 a separate fixed layout is
     * attached instead of notificationViews.
     */
    final void showNotification() {

        notificationViews = new RemoteViews(getPackageName(), R.layout.mynotification_layout_open);
        bindClickToView(R.id.host_start);
        String statusTicker;
        if (FloatWindowManager.isWindowShown()) {
            statusTicker = getString(R.string.start_tip);
            notificationViews.setImageViewResource(R.id.host_start, R.drawable.switch_on);
        } else {
            statusTicker = getString(R.string.end_tip);
            notificationViews.setImageViewResource(R.id.host_start, R.drawable.switch_off);
        }

        if (hasFlashlight()) {
            bindLightButton();
            if (lightOn) {
                notificationViews.setImageViewResource(R.id.notify_light, R.drawable.light_on);
            } else {
                notificationViews.setImageViewResource(R.id.notify_light, R.drawable.light_off);
            }
        }


        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        if (Build.VERSION.SDK_INT < 11) {
            statusNotification = new Notification(R.drawable.ic_launcher, statusTicker,
                    System.currentTimeMillis());
            statusNotification.contentView = new RemoteViews(getPackageName(), R.layout.mynotification_sdk8);
        } else {
            statusNotification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContent(notificationViews).getNotification();
        }
        // Tapping the notification body opens ConfigActivity as a launcher intent;
        // FLAG_UPDATE_CURRENT updates an existing matching pending intent rather than creating
        // another.
        Intent resultIntent = new Intent(this, ConfigActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        statusNotification.contentIntent = resultPendingIntent;
        statusNotification.tickerText = statusTicker;
        notificationManager.notify(1, statusNotification);
    }

    /**
     * Makes the torch button send triggle.light1, which ScreenReceiver handles as a torch toggle.
     */
    private void bindLightButton() {
        Intent mIntent = new Intent("triggle.light1");
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.notify_light, mPendingIntent);
    }

    /**
     * Registers only when isAuto is true; onCreate calls it once, after sensorManager is set.
     */
    private void registerLightSensor() {
        if (sensorManager == null) return;
        if (isAutoEnabled()) {
            sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * False when the isAuto key is absent.
     */
    final boolean isAutoEnabled() {
        SharedPreferences prefs = getSharedPreferences("user_info", 0);
        return prefs.contains("isAuto") && prefs.getBoolean("isAuto", false);
    }

    /**
     * Default 45 when unset; LightSensorListener's constructor reads it to seed its last level.
     */
    final int getFilterCount() {
        if (getSharedPreferences("user_info", 0).contains("filtercount")) {
            SharedPreferences prefs = getSharedPreferences("user_info", 0);
            return prefs.getInt("filtercount", 45);
        } else {
            return 45;
        }
    }

    /**
     * Depends only on the device's camera-flash system feature, not on whether a camera can be
     * opened.
     */
    public Boolean hasFlashlight() {
        Boolean flashOpen;
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Log.d("FloatWindowService", "deviceHasFlashlight()true");
            flashOpen = true;
        } else {
            Log.d("FloatWindowService", "deviceHasFlashlight()false");
            flashOpen = false;
        }
        return flashOpen;
    }

    public void toggleLight() {
        // lightOn is static; onDestroy turns the torch off and clears it with the camera handle.
        if (!lightOn) {
            turnOnFlash();
        } else {
            turnOffFlash();
        }
        // Updates the torch image on the current notification views and reposts notification id 1
        // so that the status bar refreshes.
        if (notificationViews != null) {
            if (lightOn) {
                Log.d("FloatWindowService", "setImageViewResource(R.id.notify_light, R.drawable.light_on)");
                notificationViews.setImageViewResource(R.id.notify_light, R.drawable.light_on);
                notificationManager.notify(1, statusNotification);
            } else {
                notificationViews.setImageViewResource(R.id.notify_light, R.drawable.light_off);
                notificationManager.notify(1, statusNotification);
            }
        }
    }

    /**
     * Always begins with turnOffFlash, which releases any held camera, so a fresh camera is opened
     * and previewed before torch mode is set. lightOn becomes true only after the parameters
     * apply. On an exception the camera is released again, which clears lightOn.
     */
    public void turnOnFlash() {
        turnOffFlash();
        try {
            if (hasFlashlight()) {
                if (camera == null) {
                    camera = android.hardware.Camera.open();
                    camera.startPreview();
                }
                Camera.Parameters mParameters = camera.getParameters();
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                if (camera != null) {
                    camera.setParameters(mParameters);
                    lightOn = true;
                }
            }
        } catch (Exception e) {
            turnOffFlash();
        }
    }


    public void turnOffFlash() {
        try {
            if (camera != null) {
                Camera.Parameters mParameters;
                mParameters = camera.getParameters();
                // Torch mode is switched off when it is on; the camera is released either way.
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(mParameters.getFlashMode())) {
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(mParameters);
                }
                camera.release();
                camera = null;
            }
            // lightOn is cleared even when no camera is held; an exception earlier in the block
            // skips this and is swallowed.
            lightOn = false;
        } catch (Exception e) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("FloatWindowService", "onCreate");
        running = true;
        // The receiver handles the screen events and both notification buttons, so it is
        // registered before the notification and its buttons are shown.
        screenReceiver = new ScreenReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("triggle.protect1");
        filter.addAction("triggle.light1");
        registerReceiver(screenReceiver, filter);
        SharedPreferences prefs = getSharedPreferences("user_info", 0);
        // Ad_Time is written only on the first creation and is never overwritten here.
        if (!prefs.contains("Ad_Time")) {
            prefs.edit().putLong("Ad_Time", System.currentTimeMillis())
                    .commit();
        }
        // A state that is true or unset means protection is on.
        if (getSharedPreferences("user_info", 0).getBoolean("state", true)) {
            FloatWindowManager.showSmallWindow(getApplicationContext());
        }
        showNotification();
        if(statusNotification != null) {
            startForeground(1,statusNotification);
        } //启动前台模式使应用优先级较高
        super.onCreate();

        MobclickAgent.onResume(this);

        try {
            savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // lightSensor can be null on devices without a light sensor; later registrations check for
        // that.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        lightListener = new LightSensorListener(this);
        this.registerLightSensor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the running flag, then reverses onCreate's receiver registration and stops
        // polling and the light listener. turnOffFlash releases the camera.
        running = false;
        unregisterReceiver(screenReceiver);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(lightListener);
        }
        turnOffFlash();
        Log.d("FloatWindowService", "onDestroy");
    }

    @Override
    public void onLowMemory() {
        Log.d("FloatWindowService", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        Log.d("onStartCommand", "onStartCommand");
        MobclickAgent.onPause(this);
        // The timer is created only while it is null, so repeated start commands don't stack
        // tasks; the first run is immediate.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TopActivityTask(this), 0, refreshInterval);
        }
        // The catch also absorbs a null intent, which a sticky restart can deliver.
        try {
            if (intent.hasExtra("auto")) {
                autoMode = intent.getBooleanExtra("auto", false);
                // An auto value of true, with a sensor present, registers the listener; any other
                // case unregisters it. The extra is then removed.
                if (autoMode && lightSensor != null && lightListener != null) {
                    sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
                } else {
                    sensorManager.unregisterListener(lightListener, lightSensor);
                }
                intent.removeExtra("auto");
            }
        } catch (Exception e) {
        }
        super.onStartCommand(intent, flag, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }
}
