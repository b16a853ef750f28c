// Stand-in for the analytics service, which is not rebuilt: sends nothing, logs each call.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static Answers instance;

    public static Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "logCustom " + event.name);
    }
}
