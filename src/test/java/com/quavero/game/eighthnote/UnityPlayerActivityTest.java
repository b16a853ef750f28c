/*
 * Drives UnityPlayerActivity under Robolectric and checks its effects through log lines, read back
 * per tag by logs, and through Android shadows for the wake lock, window flags, preferences and
 * permissions. Each test starts from an activity that launch has created and resumed, with the
 * shadowed microphone level at 1000. stopMeter then stops the shared SoundMeter so no listening
 * thread carries into the next test. Permission state is flipped on the application shadow by
 * setPermission, and the round trip through PermissionsActivity is replayed by hand in
 * askForPermission. Work on other threads is awaited by polling with waitFor while the main looper
 * is drained.
 */
package com.quavero.game.eighthnote;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quavero.game.eighthnote.permissions.PermissionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void launch() {
        // Every test starts with the amplitude at 1000, the first value the listening tests wait
        // for.
        ShadowLevelRecorder.level = 1000;
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopMeter() {
        // SoundMeter is a process-wide singleton, so without this a listening thread or an open
        // recorder would stay alive and meterThreads would count it in later tests.
        SoundMeter.getInstance().stop();
    }

    @Test
    public void launchSetsUpAdsCountsLaunchesStartsReportingAndKeepsTheScreenOn() {
        assertEquals(UnityPlayerActivity.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
        assertTrue(logs("ChartboostUtil").containsAll(List.of(
                "init YOUR_CHARTBOOST_APP_ID YOUR_CHARTBOOST_APP_SIGNATURE", "showInterstitialAd Startup")));
        // Exactly one Fabric call, so creation starts the crash reporter only once.
        assertEquals(1, logs("Fabric").size());
        assertEquals(List.of("logCustom open the game"), logs("Answers"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(activity.mUnityPlayer.hasFocus());
        assertEquals(1, activity.getSharedPreferences("data", 0).getInt("useTimes", 0));
        // A second activity in the same test raises useTimes in the preferences file data from 1
        // to 2, so the count is kept across launches, not per instance.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals(2, activity.getSharedPreferences("data", 0).getInt("useTimes", 0));
    }

    @Test
    public void listenWithPermissionSendsEachMicrophoneLevelToUnity() throws InterruptedException {
        setPermission(true);
        activity.startListen("");
        // UnityPlayer logs each message it is sent, so this line shows the meter has read 1000 and
        // passed it to the Player object.
        waitFor(() -> logs("UnityPlayer").contains("UnitySendMessage Player SetVolumeFromAndroid 1000"));
        ShadowLevelRecorder.level = 42;
        waitFor(() -> logs("UnityPlayer").contains("UnitySendMessage Player SetVolumeFromAndroid 42"));
        controller.pause().stop().destroy();
        // After destroy, a new activity can listen again on the same singleton meter, which then
        // reports the last level set, 42.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup().get().startListen("");
        Thread.sleep(300);
        assertEquals(42, SoundMeter.getInstance().getVolume(), 0);
    }

    @Test
    public void listenWithoutPermissionAsksForItThenStartsTheMeterOrFinishesTheGame() {
        assertEquals(PermissionsActivity.PERMISSIONS_GRANTED, askForPermission(true));
        // Granting starts exactly one ListenThread and leaves the game running.
        assertEquals(1, meterThreads().size());
        assertFalse(activity.isFinishing());

        SoundMeter.getInstance().stop();
        // The meter is stopped first so the second round starts without a thread; a refusal makes
        // the game activity finish itself.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertEquals(PermissionsActivity.PERMISSIONS_DENIED, askForPermission(false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeHoldsTheLockAgainAndRestartsTheMeterOnlyWhenAskedAndPermitted() {
        // Taken before pause because the test expects this same lock object to be held again on
        // resume.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        controller.pause();
        assertFalse(wakeLock.isHeld());
        setPermission(true);
        controller.resume();
        assertTrue(wakeLock.isHeld());
        assertTrue(logs("UnityPlayer").containsAll(List.of("pause", "resume")));
        // Resuming with permission but with no earlier startListen must not start the meter.
        assertTrue(meterThreads().isEmpty());

        setPermission(false);
        // startListen while denied asks for permission (the request is left unanswered here); the
        // next resume starts nothing until permission is granted, and then it starts exactly one
        // thread.
        activity.startListen("");
        controller.pause().resume();
        assertTrue(meterThreads().isEmpty());
        setPermission(true);
        controller.pause().resume();
        assertEquals(1, meterThreads().size());
    }

    @Test
    public void backShowsTheExitPromptWhenNoAdTookItFromAnyThread() throws InterruptedException {
        // One press comes from the main thread and one from a plain thread through UsePressBack,
        // whose call reaches ChartboostUtil only once the main looper is idled. Because
        // ChartboostUtil.onBackPressed returns false here, both presses must end as showExit at
        // Exit with a null listener.
        activity.onBackPressed();
        Thread gameThread = new Thread(() -> activity.UsePressBack(""));
        gameThread.start();
        gameThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Collections.frequency(logs("ChartboostUtil"), "showExit Exit null"));
    }

    @Test
    public void gameOverAsksForTheGameOverInterstitial() {
        activity.DeadShowAdvertisement("");
        assertTrue(logs("ChartboostUtil").contains("showInterstitialAd GameOver"));
    }

    @Test
    public void inputConfigurationAndFocusReachUnity() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // This constructor builds an ACTION_MULTIPLE event holding the characters, which the
        // pattern below expects as the third key event.
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The same instance after the change means the activity handles the orientation itself
        // instead of being recreated.
        assertSame(activity, controller.get());
        controller.windowFocusChanged(false);

        String unity = String.join("\n", logs("UnityPlayer"));
        // The pattern fixes only the order: three key events, then the touch ACTION_DOWN, the
        // hover move, the configuration and the focus loss. (?s) lets . match across the joined
        // lines.
        assertTrue(unity, unity.matches("(?s).*ACTION_DOWN.*ACTION_UP.*ACTION_MULTIPLE.*MotionEvent.*ACTION_DOWN"
                + ".*ACTION_HOVER_MOVE.*configurationChanged .*windowFocusChanged false"));
    }

    @Test
    public void quitStopsUnityAndReleasesTheRecorder() throws InterruptedException {
        setPermission(true);
        activity.startListen("");
        // Waits until the meter has really read the recorder, so the 0 after destroy shows that
        // stop reset it.
        waitFor(() -> SoundMeter.getInstance().getVolume() == 1000);
        controller.pause().stop().destroy();
        assertEquals(0, SoundMeter.getInstance().getVolume(), 0);
        assertTrue(logs("UnityPlayer").contains("quit"));
        // The activity's toString is part of the message, so this matches only the destroyed
        // instance's call.
        assertTrue(logs("ChartboostUtil").contains("onDestroy " + activity));
    }

    /**
     * startListen without permission must start PermissionsActivity for a result asking exactly
     * RECORD_AUDIO. That activity is then built from the same intent, its callback is run, and the
     * code it finished with is handed back to the game activity.
     */
    private int askForPermission(boolean grant) {
        setPermission(false);
        // Cleared so that getNextStartedActivityForResult returns this startListen's request and
        // not an earlier one.
        shadowOf(activity).clearNextStartedActivities();
        activity.startListen("");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, request.intent).setup().get();
        assertArrayEquals(new String[]{RECORD_AUDIO}, shadowOf(permissions).getLastRequestedPermission().requestedPermissions);
        // Set before the callback because PermissionsActivity ignores grantResults and rechecks
        // the real state.
        setPermission(grant);
        permissions.onRequestPermissionsResult(0, new String[]{RECORD_AUDIO}, new int[]{grant ? 0 : -1});
        assertTrue(permissions.isFinishing());
        int resultCode = shadowOf(permissions).getResultCode();
        // Sent with the request's own intent, which receiveResult matches to the request code the
        // game used.
        shadowOf(activity).receiveResult(request.intent, resultCode, null);
        return resultCode;
    }

    private static void setPermission(boolean granted) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        if (granted) {
            application.grantPermissions(RECORD_AUDIO);
        } else {
            application.denyPermissions(RECORD_AUDIO);
        }
    }

    /**
     * Finds live SoundMeter.ListenThread instances among all threads: 1 means the meter runs, 0
     * that it is stopped.
     */
    private static List<Thread> meterThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(SoundMeter.ListenThread.class::isInstance).collect(Collectors.toList());
    }

    /**
     * Keeps only the message text of the captured log lines for one tag, in the order they were
     * logged.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Polls up to 100 times every 50 ms, about 5 s, idling the main looper between polls so posted
     * work can run. It then asserts once more, so a timeout fails with the condition false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
