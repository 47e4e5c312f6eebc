package com.evvovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.*;
import android.location.*;
import android.net.Uri;
import android.view.*;
import java.io.*;
import java.util.regex.Pattern;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/**
 * Launches F2Activity under Robolectric as Android does and reads the lines that reach the stand-in core.
 */
@RunWith(RobolectricTestRunner.class)
public class F2ActivityTest {
    private final ByteArrayOutputStream core = new ByteArrayOutputStream();
    private ActivityController<F2Activity> app;
    private F2Activity activity;

    @Before
    public void launch() {
        PrintStream console = System.out;
        System.setOut(new PrintStream(core, true) {
            @Override
            public void println(String line) {
                super.println(line);
                console.println(line);
            }
        });
        app = Robolectric.buildActivity(F2Activity.class).setup();
        activity = app.get();
    }

    /** Waits up to five seconds for lines from the core that start with these patterns, in this order. */
    private void await(String... lines) throws InterruptedException {
        for (int tries = 0; !Pattern.compile("(?ms)^" + String.join(".*^", lines)).matcher(core.toString()).find(); tries++) {
            assertTrue("core said:\n" + core, tries < 500);
            Thread.sleep(10);
        }
    }

    @Test
    public void launches() throws Exception {
        PackageManager packages = activity.getPackageManager();
        assertEquals("TripBudget", packages.getApplicationLabel(activity.getApplicationInfo()));
        assertEquals(F2Activity.class.getName(),
                packages.getLaunchIntentForPackage("com.evvovel.tripbudget").getComponent().getClassName());
        await("core: setService com.evvovel.F2Activity@", "core: initCore");
        await("core: backgroundWorker");
    }

    @Test
    public void handsOnWindowAndDisplay() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) content.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(1, 320, 480);
        await("core: setWindow", "core: initDisplay");
        await("core: resize 320 480");
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        await("core: termDisplay [1-9][0-9]* frames\ncore: freeWindow");
    }

    @Test
    public void handsOnVisibilityTouchAndKeys() throws Exception {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 20, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.pause();
        await("core: setVisibility true", "core: touch 2 10 20", "core: pressKey 4", "core: setVisibility false");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void handsOnDeviceData() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(gravity);
        LocationManager locations = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.125);
        shadowOf(locations).simulateLocation(location);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        app.pause().resume();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gravity, new float[] {0.5f, -1.5f, 9.75f}).build());
        shadowOf(locations).simulateLocation(location);
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 200));
        ShadowLooper.idleMainLooper();
        Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
        activity.startActivityForResult(camera, 1);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///p.jpg")));
        activity.startActivityForResult(camera, 1);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        await("core: updateGravityVector 0.5 -1.5 9.75", "core: updateLocation 51.5 -0.125\n",
                "core: updateBatteryLevel 20", "core: cameraResult true file:///p.jpg", "core: cameraResult false null");
        assertEquals("location before the permission", 2, core.toString().split("updateLocation").length);
    }
}
