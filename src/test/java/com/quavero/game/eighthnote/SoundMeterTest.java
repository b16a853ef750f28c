/*
 * Checks SoundMeter's singleton with no listener: after start its volume reads the shadowed
 * amplitude directly, and after stop it reads 0.
 */
package com.quavero.game.eighthnote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundMeterTest {

    @Test
    public void startWithoutListenerOpensTheRecorderForDirectReadsAndStopReleasesIt() {
        SoundMeter meter = SoundMeter.getInstance();
        meter.setSoundVolumeListener(null);
        ShadowLevelRecorder.level = 2500;
        meter.start();
        // Delta 0 demands exactly 2500, so getVolume must pass the amplitude through unscaled.
        assertEquals(2500, meter.getVolume(), 0);
        meter.stop();
        assertEquals(0, meter.getVolume(), 0);
    }
}
