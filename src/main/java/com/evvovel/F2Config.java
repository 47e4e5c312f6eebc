package com.evvovel;

/**
 * Simple helper class to drive some compile time switches.
 */
public class F2Config {
    /**
     * Must match the native library name given to System.loadLibrary.
     */
    final public static String LIBNAME="tripbudget";// Low-level library name
}
