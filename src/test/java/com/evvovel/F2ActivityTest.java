/*
 * Launches F2Activity under Robolectric with standard output redirected into a buffer, then checks
 * the "core: " lines that each forwarded call writes. Each test drives one group of platform
 * events, such as surface callbacks, input or device data, and waits for the matching lines with
 * await. Lines come from the main thread, the render thread and the worker thread, so await polls
 * instead of reading once.
 */
package com.evvovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.*;
import android.location.*;
import android.net.Uri;
import android.view.*;
import java.io.*;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Pattern;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Launches F2Activity under Robolectric and reads the lines that reach the stand-in core. */
@RunWith(RobolectricTestRunner.class)
public class F2ActivityTest {
    /**
     * The real console is kept so a test can still print the captured output.
     */
    private static final PrintStream console = System.out;
    private final ByteArrayOutputStream core = new ByteArrayOutputStream();
    private ActivityController<F2Activity> app;
    private F2Activity activity;

    @Before
    public void launch() {
        // Autoflush makes each line visible in the buffer as soon as it is printed.
        System.setOut(new PrintStream(core, true));
        app = Robolectric.buildActivity(F2Activity.class).setup();
        activity = app.get();
    }

    /** Waits 10 ms to 5 s for lines "core: " + each pattern, in order. */
    private void await(String... lines) {
        int tries = 0;
        // The lines join into one pattern such as "(?ms)^core: setWindow.*^core: initDisplay", so
        // they must appear in this order at line starts, with anything between them; each argument
        // is itself a regex fragment.
        do {
            LockSupport.parkNanos(10_000_000);
            // The check passes for tries 0 to 499, so the test fails after about 500 × 10 ms = 5 s
            // and shows everything captured.
            assertTrue(core.toString(), tries++ < 500);
        } while (!Pattern.compile("(?ms)^core: " + String.join(".*^core: ", lines)).matcher(core.toString()).find());
    }

    @Test
    public void launches() {
        assertEquals("TripBudget", activity.getTitle());
        assertEquals(F2Activity.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage("com.evvovel.tripbudget").getComponent().getClassName());
        // The service line ends in "@" followed by the object's hash, so only the prefix is
        // matched.
        await("setService com.evvovel.F2Activity@", "initCore", "backgroundWorker");
        console.print(core);
    }

    @Test
    public void handsOnWindowAndDisplay() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) content.getChildAt(0)).getFakeSurfaceHolder();
        // The fake holder does not create a surface by itself, so each registered callback is
        // invoked by hand.
        holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
        holder.emitSurfaceChanged(1, 320, 480);
        await("setWindow", "initDisplay");
        // Resize is printed on the main thread and initDisplay on the render thread, so their
        // order is not fixed and the two waits are kept apart.
        await("resize 320 480");
        holder.getCallbacks().forEach(callback -> callback.surfaceDestroyed(holder));
        // termDisplay must be followed by a digit from 1 to 9.
        await("termDisplay [1-9]", "freeWindow");
    }

    @Test
    public void handsOnVisibilityTouchAndKeys() {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 20, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.pause();
        // ACTION_MOVE is 2 and KEYCODE_BACK is 4; the first visibility line comes from the resume
        // step of setup().
        await("setVisibility true", "touch 2 10 20", "pressKey 4", "setVisibility false");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void handsOnDeviceData() {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(gravity);
        LocationManager locations = activity.getSystemService(LocationManager.class);
        Location location = new Location("network");
        location.setLatitude(51.5);
        shadowOf(locations).simulateLocation(location);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The gravity sensor and the permission are added after setup, so pausing and resuming
        // registers the listeners again; the location simulated earlier reached no listener.
        app.pause().resume();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gravity, new float[] {0.5f, -1.5f, 9.75f}).build());
        shadowOf(locations).simulateLocation(location);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 200);
        activity.sendBroadcast(battery);
        ShadowLooper.idleMainLooper();
        Intent camera = new Intent();
        activity.startActivityForResult(camera, 1);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///p.jpg")));
        activity.startActivityForResult(camera, 1);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // Longitude was never set, so it prints 0, and the newline keeps a longer value from
        // matching.
        await("updateGravityVector 0.5 -1.5 9.75", "updateLocation 51.5 0\n",
                "updateBatteryLevel 20", "cameraResult true file:///p.jpg", "cameraResult false null");
        app.pause().stop().destroy();
        activity.sendBroadcast(battery);
        ShadowLooper.idleMainLooper();
        // Splitting on the two names gives 3 pieces only if each was printed once, which rules out
        // a location update before the permission and a battery update after destroy.
        assertEquals("no location before permission, battery after destroy", 3,
                core.toString().split("updateLocation|updateBatteryLevel").length);
    }
}
