/*
 * Overrides getMaxAmplitude of Robolectric's MediaRecorder shadow to return the shared level
 * field.
 */
package com.quavero.game.eighthnote;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Feeds the microphone level that tests set, where Robolectric's recorder always answers 0. */
@Implements(MediaRecorder.class)
public class ShadowLevelRecorder extends ShadowMediaRecorder {

    /**
     * Volatile because tests set it on the test thread while the meter may read it on another
     * thread, as the tests' polling expects.
     */
    static volatile int level;

    @Implementation
    protected int getMaxAmplitude() {
        return level;
    }
}
