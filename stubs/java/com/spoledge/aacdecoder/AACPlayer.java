// Stand-in for the native AAC decoder library and its audio output, which no registry serves: it
// reads the stream on its own thread, decodes nothing, and reports through the PlayerCallback.
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AACPlayer {
    private final PlayerCallback callback;
    private final int audioBufferCapacityMs;
    private volatile boolean stopped;
    private volatile HttpURLConnection conn;

    public AACPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.callback = callback;
        this.audioBufferCapacityMs = audioBufferCapacityMs;
    }

    public void playAsync(final String url) {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                play(url);
            }
        }).start();
    }

    public void stop() {
        stopped = true;
        HttpURLConnection c = conn;
        if (c != null) {
            c.disconnect();
        }
    }

    private void play(String url) {
        long start = System.currentTimeMillis();
        long bytes = 0;
        Throwable failure = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            int kbps = conn.getHeaderFieldInt("icy-br", 0);
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            while (!stopped && (n = in.read(buf)) > 0) {
                if (bytes == 0) {
                    callback.playerStarted();
                }
                bytes += n;
                // Milliseconds of audio read minus those played since the start, as a buffer would hold.
                long readMs = kbps > 0 ? bytes * 8 / kbps : 0;
                long buffered = Math.max(0, Math.min(audioBufferCapacityMs, readMs - (System.currentTimeMillis() - start)));
                callback.playerPCMFeedBuffer(true, (int) buffered, audioBufferCapacityMs);
            }
        } catch (IOException | RuntimeException e) {
            failure = e;
        }
        callback.playerStopped(bytes == 0 ? 0 : (int) (System.currentTimeMillis() - start));
        if (failure != null && !stopped) {
            callback.playerException(failure);
        }
    }
}
