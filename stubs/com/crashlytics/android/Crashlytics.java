// Stand-in for the crash reporter, which is not rebuilt: sends nothing, logs each call.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.i("Crashlytics", "logException " + throwable);
    }
}
