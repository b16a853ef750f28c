/*
 * Launched through startActivityForResult with a list of permission names in its intent, it
 * requests them all as soon as it is created. When the system answers, it rechecks them with
 * PermissionsChecker instead of reading the grant results, then finishes so the caller receives
 * one of two codes.
 */
package com.quavero.game.eighthnote.permissions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the system for the permissions it was started with and finishes with
 * PERMISSIONS_DENIED when any of them was refused, PERMISSIONS_GRANTED otherwise.
 */
public class PermissionsActivity extends Activity {

    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * The caller's requestCode comes back with the result, and the names travel as a String array
     * extra that both onCreate and onRequestPermissionsResult read from the intent.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checked again: grantResults are empty when the request was interrupted.
        String[] asked = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // One refusal among several names, for example RECORD_AUDIO refused, gives
        // PERMISSIONS_DENIED, so the caller never sees results for each permission.
        setResult(new PermissionsChecker(this).lacksPermissions(asked) ? PERMISSIONS_DENIED : PERMISSIONS_GRANTED);
        finish();
    }
}
