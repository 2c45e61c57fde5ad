/*
 * Drives LaRedDeportivaRCNMP3Player against Robolectric's ShadowMediaPlayer and records each
 * PlayerCallback call as a string in events, so a test can assert the exact order of callbacks.
 * setUp captures the MediaPlayer and its shadow at the moment the player creates one. One test
 * covers prepare, start, a buffering update, an error and stop. The other sets no media info, so
 * setting the source fails.
 */
package com.valtavex.LaRedDeportivaRCN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.spoledge.aacdecoder.PlayerCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaRedDeportivaRCNMP3PlayerTest {
    private static final String URL = "http://localhost:8000/";
    private final List<String> events = new ArrayList<>();
    private final LaRedDeportivaRCNMP3Player player = new LaRedDeportivaRCNMP3Player(new PlayerCallback() {
        public void playerStarted() {
            events.add("started");
        }

        public void playerPCMFeedBuffer(boolean isPlaying, int size, int capacity) {
            events.add("buffer " + isPlaying + " " + size + "/" + capacity);
        }

        public void playerStopped(int perf) {
            events.add("stopped");
        }

        public void playerException(Throwable t) {
            events.add("exception " + t.getMessage());
        }
    });
    private MediaPlayer media;
    private ShadowMediaPlayer shadow;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener((mp, s) -> {
            media = mp;
            shadow = s;
        });
    }

    @Test
    public void preparedStartsBuffersAndStopReleases() {
        // The source is given a duration of one hour and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        player.playAsync(URL);
        // Runs the prepared callback posted to the main looper, which starts playback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        // Reads the buffering listener the player registered from the MediaPlayer's field and
        // calls it with 40 percent. The expected events show this as 40/40.
        ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(media, "mOnBufferingUpdateListener")
                .onBufferingUpdate(media, 40);
        // MEDIA_ERROR_UNKNOWN is 1 and MEDIA_ERROR_IO is -1004, which are the values the expected
        // message carries.
        shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        player.stop();
        // Exactly one stopped appears, and it comes before the error's exception.
        assertEquals(Arrays.asList("started", "buffer true 40/40", "stopped", "exception what: 1 extra: -1004"), events);
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    @Test
    public void sourceThatCannotBeSetIsAnException() {
        player.playAsync(URL);
        // Without a MediaInfo for the source, the shadow refuses the data source, and the only
        // callback is the exception.
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("exception"));
    }
}
