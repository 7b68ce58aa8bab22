// Stand-in for Splunk MINT crash reporting: exceptions are logged through android.util.Log.
package com.splunk.mint;

import android.util.Log;

public class Mint {
    private static final String TAG = "Mint";

    public static void logException(Exception exception) {
        Log.e(TAG, "Handled exception", exception);
    }

    public static void logException(String key, String value, Exception exception) {
        Log.e(TAG, key + ": " + value, exception);
    }
}
