/*
 * Declares static native entry points through which Java hands native code a service object, a
 * window, key, touch and sensor input, location, battery level and display lifecycle events. The
 * native library is loaded once, when the class is first initialized.
 */
package com.evvovel;

/**
 * Simple callbacks to interface Java and C++ code.
 */
public class F2NativeInterface {
    static {
        // This runs before any native method here can be called; if the library named in F2Config
        // cannot be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary(F2Config.LIBNAME);
    }

    public native static void javaSetService(Object serviceObject);
    public native static void javaSetWindow(Object windowObject);
    public native static void javaFreeWindow();
    public native static void javaPressKey(int keyCode);

    public native static void javaInitCore();
    public native static void javaInitDisplay();
    public native static void javaResize(int width, int height);
    public native static void javaTouch(int action, int x, int y);
    public native static void javaTermDisplay();
    public native static boolean javaDrawFrame();
    public native static void javaBackgroundWorker();
    public native static void javaSetVisibility(boolean visible);
    public native static void javaUpdateGravityVector(double x, double y, double z);
    public native static void javaUpdateLocation(double latitude, double longitude);
    public native static void javaUpdateBatteryLevel(int level);
    public native static void javaBackgroundOffsetChanged(float xOffset,float yOffset,float xOffsetStep,float yOffsetStep,int xPixelOffset,int yPixelOffset);
    public native static void javaCameraResult(boolean success,String camera);

}
