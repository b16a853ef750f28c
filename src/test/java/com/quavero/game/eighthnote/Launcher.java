/*
 * A single Robolectric test with no assertions that takes UnityPlayerActivity through its whole
 * lifecycle, so it fails only when a lifecycle step throws.
 */
package com.quavero.game.eighthnote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as Android does, with Android's log on the console, then closes it. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        // setup runs create, start, postCreate, resume and visible; the remaining calls take it
        // down to destroy.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup().pause().stop().destroy();
    }
}
