// Stand-in for the crash reporter's start-up, which is not rebuilt: starts nothing, logs each call.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    /**
     * Fabric's with takes any number of kits and returns its instance; this one takes only
     * Crashlytics and returns nothing.
     */
    public static void with(Context context, Crashlytics crashlytics) {
        Log.i("Fabric", "with " + context + " " + crashlytics);
    }
}
