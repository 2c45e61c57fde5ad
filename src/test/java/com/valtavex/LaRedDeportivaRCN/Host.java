package com.valtavex.LaRedDeportivaRCN;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import station.StreamServer;

/** The host's part in tests: a station stand-in, the app's broadcasts as received, waiting on its threads. */
class Host extends BroadcastReceiver {
    final List<Intent> received = new ArrayList<>();
    Path titleFile;

    Host() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {LaRedDeportivaRCN.INTENT_PLAY, LaRedDeportivaRCN.INTENT_STOP,
                LaRedDeportivaRCN.INTENT_BUFFERING, LaRedDeportivaRCN.INTENT_UPDATE_METADATA, LaRedDeportivaRCN.INTENT_EXCEPTION}) {
            filter.addAction(action);
        }
        RuntimeEnvironment.getApplication().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }

    /** Starts a station stand-in on a free port with the given title, and points the app at it. */
    StreamServer station(String contentType, String title) throws IOException {
        titleFile = Files.createTempFile("title", ".txt");
        setTitle(title);
        StreamServer server = new StreamServer(0, contentType, 128, "Sports", titleFile);
        LaRedDeportivaRCN.appStreamUrl = "http://localhost:" + server.port() + "/";
        return server;
    }

    /** Points the app at a local port where nothing listens. */
    static void unreachable() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            LaRedDeportivaRCN.appStreamUrl = "http://localhost:" + closed.getLocalPort() + "/";
        }
    }

    void setTitle(String title) throws IOException {
        Files.writeString(titleFile, title);
    }

    /** The last broadcast of the action that carries the extra. */
    Intent last(String action, String extra) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getAction().equals(action) && received.get(i).hasExtra(extra)) {
                return received.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, while the app's own threads work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
