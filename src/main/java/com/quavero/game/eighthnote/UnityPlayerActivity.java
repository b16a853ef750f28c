/*
 * Hosts the Unity player as the whole content view and connects it to Android services: ads
 * through ChartboostUtil, crash and event reporting, a wake lock, and microphone volume. onCreate
 * registers a SoundMeter listener that forwards each reading to the Unity object "Player" on the
 * UI thread. Unity calls startListen to begin metering; if RECORD_AUDIO is missing it launches
 * PermissionsActivity, and onActivityResult then either finishes the activity on denial or starts
 * metering. Lifecycle callbacks are passed on to the ad helper and the Unity player, and input
 * events go to the Unity player.
 */
package com.quavero.game.eighthnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quavero.cblib.ChartboostUtil;
import com.quavero.game.eighthnote.permissions.PermissionsActivity;
import com.quavero.game.eighthnote.permissions.PermissionsChecker;
import com.unity3d.player.UnityPlayer;

import io.fabric.sdk.android.Fabric;

public class UnityPlayerActivity extends Activity
{

	private static final int REQUEST_CODE = 0;
	static final String[] PERMISSIONS = new String[]{"android.permission.RECORD_AUDIO"};
    private PermissionsChecker mPermissionsChecker;

	protected UnityPlayer mUnityPlayer;

    SharedPreferences pref;

    PowerManager powerManager = null; //电源管理对象

    PowerManager.WakeLock wakeLock = null; //电源锁对象

	private boolean isGameStarted=false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The listener runs on SoundMeter's polling thread, so each value is posted to the UI
		// thread before UnitySendMessage. The value is truncated to an int and negatives are
		// clamped to 0; for example, 1234.7 is sent as "1234".
		SoundMeter.getInstance().setSoundVolumeListener(new SoundMeter.SoundVolumeListener() {
			@Override
			public void volumeChanged(final double volume) {

				android.util.Log.i("i have tried many times","run: ");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int intVolume=(int) volume;
						if(intVolume<0){
							intVolume=0;
						}
						UnityPlayer.UnitySendMessage("Player", "SetVolumeFromAndroid",intVolume+"");
					}
				});
			}
		});
        pref = getSharedPreferences("data", Context.MODE_PRIVATE);
        // useTimes counts launches: it is read here, then incremented and saved asynchronously
        // with apply below.
        int useTimes = pref.getInt("useTimes", 0);

        mPermissionsChecker = new PermissionsChecker(this);

        ChartboostUtil.getInstance(this).init("YOUR_CHARTBOOST_APP_ID",
                "YOUR_CHARTBOOST_APP_SIGNATURE");
        ChartboostUtil.getInstance(this).onCreate(this);
        ChartboostUtil.getInstance(this).showInterstitialAd("Startup");

        SharedPreferences.Editor editor = pref.edit(); //获取编辑器
        editor.putInt("useTimes",1+useTimes);
        editor.apply();

		Fabric.with(this, new Crashlytics());

        Answers.getInstance().logCustom(
                new CustomEvent("open the game"));

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is acquired in onResume and released in onPause, so it is held only while
        // the activity is in the foreground.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}


	@Override
	protected void onStart() {
		super.onStart();
		ChartboostUtil.getInstance(this).onStart(UnityPlayerActivity.this);
	}

	@Override
	public void onBackPressed() {
		// If the ad helper does not consume the back press, an exit dialog is shown instead of the
		// default back action, so back never closes the activity directly.
		if (!ChartboostUtil.getInstance(this).onBackPressed(this)){
			ChartboostUtil.getInstance(this).showExit("Exit", null);
		}
	}

	/**
	 * Called from Unity by name; it posts the exit dialog to the UI thread rather than showing it
	 * on the calling thread.
	 */
	public void UsePressBack(String msg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChartboostUtil.getInstance(UnityPlayerActivity.this).showExit("Exit", null);
			}
		});
	}

	/**
	 * Unlike UsePressBack, this shows the GameOver interstitial on whatever thread calls it.
	 */
	public void DeadShowAdvertisement(String msg){
        ChartboostUtil.getInstance(this).showInterstitialAd("GameOver");
    }

	@Override protected void onDestroy ()
	{
		// The Unity player quits first; then SoundMeter.stop joins the polling thread, which
		// releases the recorder before super.onDestroy runs.
		mUnityPlayer.quit();
		SoundMeter.getInstance().stop();
		super.onDestroy();
		ChartboostUtil.getInstance(this).onDestroy(UnityPlayerActivity.this);
	}

	@Override protected void onPause()
	{
		super.onPause();
		ChartboostUtil.getInstance(this).onPause(UnityPlayerActivity.this);
		wakeLock.release();
		mUnityPlayer.pause();
	}

	@Override protected void onResume()
	{
		super.onResume();
		ChartboostUtil.getInstance(this).onResume(UnityPlayerActivity.this);
        wakeLock.acquire();
		mUnityPlayer.resume();
		// Metering resumes here only after Unity has called startListen and permission is already
		// held.
		if(isGameStarted) {
			if (!mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
				SoundMeter.getInstance().start();
			}
		}
	}

	@Override protected void onStop() {
		super.onStop();
		ChartboostUtil.getInstance(this).onStop(UnityPlayerActivity.this);
	}

	public void startListen(String msg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is set before the permission check. When PermissionsActivity returns,
				// onActivityResult and then onResume may both call start, and the second call does
				// nothing because the polling thread already exists.
				isGameStarted=true;
				if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
					PermissionsActivity.startActivityForResult(UnityPlayerActivity.this, REQUEST_CODE, PERMISSIONS);
				} else {
					SoundMeter.getInstance().start();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_CODE){
			// Any result code other than PERMISSIONS_DENIED is treated as permission granted.
			if(resultCode==PermissionsActivity.PERMISSIONS_DENIED){
				finish();
			}
			else{
				SoundMeter.getInstance().start();
			}
		}
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE events go straight to Unity; all other key events take the normal
		// dispatch path, which reaches onKeyDown and onKeyUp above.
		if(event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

}
