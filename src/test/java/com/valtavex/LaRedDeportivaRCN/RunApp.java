package com.valtavex.LaRedDeportivaRCN;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The app's start, with Robolectric as the host: opens the main screen, starts the service it asks
 * for, runs the main looper in real time for -Dseconds=N (15), printing the screen each second, then
 * presses the button and stops the service as the system would. Left out of the test run; see README.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // The host has no media decoder: MediaPlayer is told that every stream exists.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        LaRedDeportivaRCNMain main = Robolectric.buildActivity(LaRedDeportivaRCNMain.class).setup().get();
        ServiceController<LaRedDeportivaRCNService> service =
                Robolectric.buildService(LaRedDeportivaRCNService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        System.out.println("Playing " + LaRedDeportivaRCN.getStreamUrl());
        for (int second = 1; second <= Integer.getInteger("seconds", 15); second++) {
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            print(second + "s", main);
        }
        main.findViewById(R.id.play_stop).performClick();
        System.out.println("Button pressed, stop requested: " + (shadowOf(app).getNextStoppedService() != null));
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        print("end", main);
    }

    private void print(String when, LaRedDeportivaRCNMain main) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(LaRedDeportivaRCN.NOTIFICATION_ID);
        System.out.println("[" + when + "] title: " + text(main, R.id.title) + " | status: " + text(main, R.id.status)
                + " | " + text(main, R.id.info) + " | notification: "
                + (n == null ? "gone" : n.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    private static String text(LaRedDeportivaRCNMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
