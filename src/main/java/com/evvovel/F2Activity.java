/*
 * Starts the native core through F2NativeInterface and forwards everything the platform delivers
 * to it: the surface, its size, touches, keys, gravity readings, network location, battery level
 * and activity results. onCreate hands over the service object and initialises the core, and a
 * background worker thread enters the core. The lifecycle methods switch visibility and the sensor
 * and location listeners on and off in pairs. Surface callbacks own a render thread that runs
 * between surfaceCreated and surfaceDestroyed, and the volatile rendering flag is the only state
 * that thread shares with the main thread.
 */
package com.evvovel;

import static com.evvovel.F2NativeInterface.*;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.hardware.*;
import android.location.*;
import android.os.*;
import android.view.*;

/**
 * The app's only Activity: starts the native core and hands it its window, input and device data.
 */
public class F2Activity extends Activity implements SurfaceHolder.Callback, SensorEventListener, LocationListener {
    private SensorManager sensorManager;
    private LocationManager locationManager;
    private Thread renderThread;
    private volatile boolean rendering;

    /**
     * Reports the charge as a whole percentage, using integer division and a scale of 100 when
     * none is sent; level 40 with scale 200 gives 4000 / 200 = 20.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            javaUpdateBatteryLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The core gets its service object and is initialised before the view, the worker thread
        // or the battery receiver exist, so every later forwarded call comes after initCore.
        javaSetService(this);
        javaInitCore();
        SurfaceView view = new SurfaceView(this);
        view.getHolder().addCallback(this);
        setContentView(view);
        sensorManager = getSystemService(SensorManager.class);
        locationManager = getSystemService(LocationManager.class);
        new Thread(F2NativeInterface::javaBackgroundWorker).start();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        javaSetVisibility(true);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
                SensorManager.SENSOR_DELAY_GAME);
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Runs only when coarse location is granted; a minimum time and distance of zero ask
            // the network provider for every update.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
    }

    @Override
    protected void onPause() {
        // The core is told it is hidden before the listeners are removed and before the platform's
        // own pause runs.
        javaSetVisibility(false);
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // After this, battery broadcasts no longer reach the core.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The window is handed over on the main thread before the render thread starts, so
        // initDisplay runs after setWindow.
        javaSetWindow(holder.getSurface());
        rendering = true;
        // The display is set up, drawn in a loop and torn down on this one thread, and the loop
        // ends once surfaceDestroyed clears the volatile flag.
        renderThread = new Thread(() -> {
            javaInitDisplay();
            while (rendering) {
                javaDrawFrame();
            }
            javaTermDisplay();
        });
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        javaResize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        rendering = false;
        try {
            // Joining makes termDisplay finish before freeWindow, so the window is not freed while
            // frames may still be drawn; if the wait is interrupted, the interrupt flag is
            // restored and the window is freed anyway.
            renderThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        javaFreeWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are cut to whole pixels, for example 10.7 becomes 10, and returning true
        // keeps every touch event for this activity.
        javaTouch(event.getAction(), (int) event.getX(), (int) event.getY());
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        javaPressKey(keyCode);
        // Every key goes to the core first, and the default handling still runs, so Back still
        // finishes the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        javaUpdateGravityVector(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onLocationChanged(Location location) {
        javaUpdateLocation(location.getLatitude(), location.getLongitude());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored, and a missing result intent is sent as a null string.
        javaCameraResult(resultCode == RESULT_OK, data == null ? null : data.getDataString());
    }
}
