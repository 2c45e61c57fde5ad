package com.valtavex.LaRedDeportivaRCN;

import static com.valtavex.LaRedDeportivaRCN.LaRedDeportivaRCN.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import station.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class LaRedDeportivaRCNServiceTest {
    private final Host host = new Host();
    private ServiceController<LaRedDeportivaRCNService> service;
    private ShadowMediaPlayer media;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((mp, s) -> media = s);
    }

    /** Starts the service as the system would, and returns the notification's first title. */
    private String start() throws InterruptedException {
        service = Robolectric.buildService(LaRedDeportivaRCNService.class).create().startCommand(0, 1);
        // Read straight after the start command, before any metadata arrives, so it is the
        // notification's initial text.
        String title = notificationTitle();
        Host.waitFor(() -> LaRedDeportivaRCNService.isStartedPlay);
        return title;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null once the notification has been cancelled.
        return shadowOf(manager).getNotification(NOTIFICATION_ID);
    }

    /** The play time of the last metadata broadcast, 0 before the first. */
    private long time() {
        // Asking for KEY_TIME picks timer broadcasts only and skips those that carry just a title.
        Intent meta = host.last(INTENT_UPDATE_METADATA, KEY_TIME);
        return meta == null ? 0 : meta.getLongExtra(KEY_TIME, 0);
    }

    private String notificationTitle() {
        // A missing title reads as the text "null".
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void startPlaysWithOngoingNotificationAndCountsTimeAndBytes() throws Exception {
        try (StreamServer ignored = host.station("audio/mpeg", "Opening whistle")) {
            assertEquals("Started...", start());
            // Requires exactly these two flags and no others.
            assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT, notification().flags);
            Host.waitFor(() -> host.last(INTENT_PLAY, KEY_MESSAGE) != null);
            Host.waitFor(() -> time() >= 3000);
            Intent tick = host.last(INTENT_UPDATE_METADATA, KEY_TIME);
            // 128 kbit/s is 16 kB/s, counted for the time before the tick.
            long time = tick.getLongExtra(KEY_TIME, 0);
            // For example, a tick at 3000 ms expects 16384 * 2000 / 1000 = 32768 bytes.
            assertEquals(16 * 1024 * (time - 1000) / 1000, tick.getLongExtra(KEY_BYTES, 0));
            service.destroy();
        }
    }

    @Test
    public void metadataFromTheStationFollowsTitleChanges() throws Exception {
        try (StreamServer ignored = host.station("audio/mpeg", "First half")) {
            start();
            Host.waitFor(() -> notificationTitle().equals("First half"));
            Intent meta = host.last(INTENT_UPDATE_METADATA, KEY_TITLE);
            assertEquals("First half", meta.getStringExtra(KEY_TITLE));
            assertEquals("audio/mpeg", meta.getStringExtra(KEY_TYPE));
            assertEquals("128", meta.getStringExtra(KEY_BITRATE));
            assertEquals("Sports", meta.getStringExtra(KEY_GENRE));

            // Rewriting the title file changes the title the station serves from then on.
            host.setTitle("Second half");
            // Moves the main looper's clock forward by UPDATE_DELAY, so work posted with up to
            // that delay runs before the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UPDATE_DELAY));
            Host.waitFor(() -> notificationTitle().equals("Second half"));
            assertEquals("Second half", host.last(INTENT_UPDATE_METADATA, KEY_TITLE).getStringExtra(KEY_TITLE));
            service.destroy();
        }
    }

    @Test
    public void destroyStopsPlayerTimerAndNotification() throws Exception {
        try (StreamServer ignored = host.station("audio/mpeg", "Full time")) {
            start();
            // Waits for the first tick, so the timer is running when the service is destroyed.
            Host.waitFor(() -> time() >= 1000);
            service.destroy();
            assertNull(notification());
            assertFalse(LaRedDeportivaRCNService.isStartedPlay);
            // END means the MediaPlayer has been released.
            assertEquals(ShadowMediaPlayer.State.END, media.getState());
            // Started again and destroyed while the player is still being built: nothing plays after.
            Robolectric.buildService(LaRedDeportivaRCNService.class).create().startCommand(0, 2).destroy();
            shadowOf(Looper.getMainLooper()).idle();
            int count = host.received.size();
            // A broadcast from any leftover player or timer during 1.5 s of real time would raise
            // the count.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(count, host.received.size());
        }
    }

    @Test
    public void aacStationPlaysThroughTheAacPlayer() throws Exception {
        try (StreamServer ignored = host.station("audio/aacp", "Extra time")) {
            start();
            Host.waitFor(() -> host.last(INTENT_PLAY, KEY_MESSAGE) != null);
            Host.waitFor(() -> host.last(INTENT_BUFFERING, KEY_AUDIO_BUFFER_CAPACITY) != null);
            // The stub AAC player reports the capacity it was built with, so the service builds it
            // with a 1500 ms buffer.
            assertEquals(1500, host.last(INTENT_BUFFERING, KEY_AUDIO_BUFFER_CAPACITY).getIntExtra(KEY_AUDIO_BUFFER_CAPACITY, 0));
            // No MediaPlayer is created on the AAC path.
            assertNull(media);
            service.destroy();
            Host.waitFor(() -> host.last(INTENT_STOP, KEY_MESSAGE) != null);
        }
    }
}
