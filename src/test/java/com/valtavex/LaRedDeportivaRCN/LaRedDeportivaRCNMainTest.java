/*
 * Runs the main screen under Robolectric. The first test saves a volume, builds the activity,
 * checks that it asked for the service, and then sends the service's broadcasts itself. It checks
 * the text views, the volume bar and the music stream, the button's choice between start and stop,
 * and that stopMain finishes the screen. The second test points the app at a closed port, starts
 * the real service from the screen's request, and checks that the broadcast error message becomes
 * the status text.
 */
package com.valtavex.LaRedDeportivaRCN;

import static com.valtavex.LaRedDeportivaRCN.LaRedDeportivaRCN.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LaRedDeportivaRCNMainTest {
    private final Application app = Host.app();

    private String text(LaRedDeportivaRCNMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenStartsTheServiceShowsItsBroadcastsAndKeepsTheVolume() {
        // Saved before the activity is built, so onCreate restores 30.
        LaRedDeportivaRCNSettings.saveVolume(app, 30);
        LaRedDeportivaRCNMain main = Robolectric.buildActivity(LaRedDeportivaRCNMain.class).setup().get();
        // setup() runs onCreate, and the shadow application records the service start made there.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LaRedDeportivaRCNService.class.getName(), started.getComponent().getClassName());

        app.sendBroadcast(new Intent(INTENT_PLAY));
        app.sendBroadcast(new Intent(INTENT_UPDATE_METADATA).putExtra(KEY_TITLE, "Goal!"));
        // The play timer's broadcast carries no title.
        app.sendBroadcast(new Intent(INTENT_UPDATE_METADATA).putExtra(KEY_TIME, 66000L).putExtra(KEY_BYTES, 1024L)
                .putExtra(KEY_BITRATE, "128").putExtra(KEY_TYPE, "audio/mpeg").putExtra(KEY_GENRE, "Sports"));
        // Sent broadcasts wait on the main looper until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Goal!", text(main, R.id.title));
        assertEquals("Playing", text(main, R.id.status));
        assertEquals("01:06, 1024 bytes, 128 kbps, audio/mpeg, Sports", text(main, R.id.info));

        SeekBar volume = main.findViewById(R.id.volume);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(30, volume.getProgress());
        // Integer math, as in the screen. With a stream maximum of 15, for example, 30 * 15 / 100
        // = 4.
        assertEquals(30 * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(80);
        assertEquals(80, LaRedDeportivaRCNSettings.getVolume(app));
        assertEquals(80 * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The flag is set directly to steer the first click to stopService, then cleared so the
        // second click starts the service.
        LaRedDeportivaRCNService.isStartedPlay = true;
        main.findViewById(R.id.play_stop).performClick();
        LaRedDeportivaRCNService.isStartedPlay = false;
        assertNotNull(shadowOf(app).getNextStoppedService());
        main.findViewById(R.id.play_stop).performClick();
        assertNotNull(shadowOf(app).getNextStartedService());

        LaRedDeportivaRCNService.stopMain();
        assertTrue(main.isFinishing());
    }

    @Test
    public void streamThatCannotBePlayedShowsItsMessage() throws Exception {
        // Done before the screen is built, so the service it starts points at the closed port.
        Host.unreachable();
        Host host = new Host();
        LaRedDeportivaRCNMain main = Robolectric.buildActivity(LaRedDeportivaRCNMain.class).setup().get();
        ServiceController<LaRedDeportivaRCNService> service =
                Robolectric.buildService(LaRedDeportivaRCNService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Idles the main looper while the service's own threads fail to connect.
        Host.waitFor(() -> host.last(INTENT_EXCEPTION, KEY_MESSAGE) != null);
        String message = host.last(INTENT_EXCEPTION, KEY_MESSAGE).getStringExtra(KEY_MESSAGE);
        assertNotNull(message);
        assertEquals(message, text(main, R.id.status));
        // Destroys the service so that it does not outlive the test.
        service.destroy();
    }
}
