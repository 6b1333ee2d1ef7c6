/*
 * Writes the app's debug lines to the Android log at error level; print_params logs a map through
 * its toString.
 */
package com.dalviria.swcindore;

import android.util.Log;

import java.util.Map;

/**
 * Logging of requests, replies and errors.
 */
public class Test {
    public static void err(String tag, String message) {
        Log.e(tag, message);
    }

    public static void print_params(String tag, Map<String, String> params) {
        Log.e(tag, "params " + params);
    }
}
