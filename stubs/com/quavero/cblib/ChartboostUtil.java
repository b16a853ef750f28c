// Stand-in for the maker's ads library, which is not rebuilt: shows no ad, logs each call.
package com.quavero.cblib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class ChartboostUtil {

    private static final String TAG = "ChartboostUtil";
    private static ChartboostUtil instance;

    public static ChartboostUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ChartboostUtil();
        }
        return instance;
    }

    public void init(String appId, String appSignature) {
        Log.i(TAG, "init " + appId + " " + appSignature);
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity);
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity);
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity);
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy " + activity);
    }

    public void showInterstitialAd(String location) {
        Log.i(TAG, "showInterstitialAd " + location);
    }

    public boolean onBackPressed(Activity activity) {
        Log.i(TAG, "onBackPressed " + activity);
        return false;
    }

    public void showExit(String location, Object listener) {
        Log.i(TAG, "showExit " + location + " " + listener);
    }
}
