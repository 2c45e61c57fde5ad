// Stand-in for the native AAC decoder library, which no registry serves: the callback the app implements.
package com.spoledge.aacdecoder;

public interface PlayerCallback {
    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    void playerStopped(int perf);

    void playerException(Throwable t);
}
