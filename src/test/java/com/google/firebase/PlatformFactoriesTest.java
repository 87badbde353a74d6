/*
 * Runs under Robolectric so that the android.media classes exist on the JVM. One test makes three
 * assertions on calls to Timestamp$$ExternalSyntheticApiModelOutline0: equality with a 1920×1080,
 * 30 fps performance point, a video track type read back after build, and a non-null audio track
 * builder.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.metrics.TrackChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformFactoriesTest {

    @Test
    public void eachFactoryBuildsItsPlatformType() {
        assertEquals(new MediaCodecInfo.VideoCapabilities.PerformancePoint(1920, 1080, 30),
                Timestamp$$ExternalSyntheticApiModelOutline0.m(1920, 1080, 30));
        assertEquals(TrackChangeEvent.TRACK_TYPE_VIDEO,
                Timestamp$$ExternalSyntheticApiModelOutline0.m(TrackChangeEvent.TRACK_TYPE_VIDEO).build().getTrackType());
        AudioTrack.Builder builder = Timestamp$$ExternalSyntheticApiModelOutline0.m();
        assertNotNull(builder);
    }
}
