/*
 * Checks each named permission against the application context and stops at the first one not
 * granted; PermissionsActivity uses it after the system dialog to pick its result.
 */
package com.quavero.game.eighthnote.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the app still lacks any of the given runtime permissions.
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context, so a checker made from an activity does not hold that
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * True when any one of the permissions is not granted.
     */
    public boolean lacksPermissions(String... permissions) {
        // With an empty array the loop never runs and the answer is false.
        for (String permission : permissions) {
            if (mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
