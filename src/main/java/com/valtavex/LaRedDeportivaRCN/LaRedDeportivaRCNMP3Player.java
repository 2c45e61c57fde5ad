/*
 * Plays a stream URL through Android's MediaPlayer and reports its lifecycle to a PlayerCallback.
 * playAsync creates the MediaPlayer or resets an existing one, installs prepared, error and
 * buffering listeners, sets the source and starts asynchronous preparation. When preparation
 * finishes, the callback is told playback started and the player starts. stop releases the
 * MediaPlayer and drops it, so the next playAsync builds a fresh one.
 */
package com.valtavex.LaRedDeportivaRCN;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.spoledge.aacdecoder.PlayerCallback;

import java.io.IOException;

public class LaRedDeportivaRCNMP3Player {
    private static final String TAG = "LaRedDeportivaRCNMP3Player";
    /**
     * Null before the first playAsync and after stop.
     */
    private MediaPlayer media;
    /**
     * May be null; every use is guarded by a null check.
     */
    private PlayerCallback callback;
    public LaRedDeportivaRCNMP3Player(PlayerCallback callback){
        this.callback = callback;
    }

    public void stop(){
        Log.i(TAG, "Radio Stop");
        if (media != null){
            if (media.isPlaying()){
                media.stop();
            }
            media.release();
            media = null;
        }
    }

    public void playAsync(String mUrl) {

        // A reused player must be reset to the idle state before setDataSource can be called
        // again; a failed reset is only logged.
        if (media == null){
            media = new MediaPlayer();
        }else{
            try{
                media.reset();
            } catch (Exception e){
                Log.i(TAG, "Reset exception: " + e.toString());
            }
        }

        // Listeners are installed again on each call because reset clears them.
        media.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i(TAG, "Prepared...");
                // playerStarted fires before media.start(), so the service's timer is started just
                // ahead of audio output.
                if (callback != null){
                    callback.playerStarted();
                }
                media.start();
            }
        });

        media.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String msg = "what: " + what + " extra: " + extra;
                Log.i(TAG, "Error... " + msg);
                if (callback != null){
                    callback.playerStopped(0);
                }
                if (callback != null){
                    callback.playerException(new Throwable(msg));
                }
                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // call its completion listener; none is set here.
                return false;
            }
        });

        media.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Log.i(TAG, "Buffering: " + percent);
                if (callback != null){
                    // The percent is passed as both size and capacity, so at 40 percent receivers
                    // see 40 and 40.
                    callback.playerPCMFeedBuffer(media.isPlaying(), percent, percent);
                }
            }
        });

        // Only failures thrown while setting up are caught here; errors during preparation arrive
        // through the error listener.
        try {
            Log.i(TAG, "Source: " + mUrl);
            media.setAudioStreamType(AudioManager.STREAM_MUSIC);
            media.setDataSource(mUrl);
            media.prepareAsync();

        } catch (IllegalStateException e) {
            if (callback != null){
                callback.playerException(new Throwable(e.getMessage()));
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (callback != null){
                callback.playerException(new Throwable(e.getMessage()));
            }
            e.printStackTrace();
        } catch (Exception e){
            if (callback != null){
                callback.playerException(new Throwable(e.getMessage()));
            }
            e.printStackTrace();
        }
    }
}
