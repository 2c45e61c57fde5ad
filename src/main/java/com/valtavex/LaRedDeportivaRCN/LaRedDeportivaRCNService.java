/*
 * A started, unbound service that plays the configured stream and broadcasts its state to the UI.
 * Each start command stops any current player, replaces the callback and launches a metadata
 * scrape. It then builds a LaRedDeportivaRCNMultiPlayer on a new thread. The callback turns player
 * events into broadcasts and starts or stops a one-second timer that accumulates play time and
 * estimated bytes. StreamTask scrapes title and stream details, redraws the notification when the
 * title changes, broadcasts the metadata and reposts itself every UPDATE_DELAY while isStartedPlay
 * holds. The callback's identity acts as a token, so a player built for a superseded start is
 * discarded.
 */
package com.valtavex.LaRedDeportivaRCN;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dobao.scraper.ShoutCastScraper;
import com.dobao.streamscraper.ScrapeException;
import com.dobao.streamscraper.Scraper;
import com.dobao.streamscraper.Stream;
import com.spoledge.aacdecoder.PlayerCallback;
import com.valtavex.utils.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LaRedDeportivaRCNService extends Service {
    private static final String TAG = "LaRedDeportivaRCNService";

    /**
     * Compared by identity in playAsync; start replaces it and stopPlayer sets it to null.
     */
    private MyAmpedRadioPlayerCallback callback;

    /**
     * Only the most recently started task is kept and cancelled in onDestroy.
     */
    private StreamTask task;

    private static LaRedDeportivaRCNMain main;

    private LaRedDeportivaRCNMultiPlayer player;

    private String streamUrl = "";

    /**
     * Milliseconds of play counted by the timer thread; streamBytes is derived from it on each
     * tick.
     */
    private long streamTime = 0;

    private long streamBytes = 0;

    /**
     * Set from the last scraped stream by StreamTask and read by the timer thread and by the
     * broadcasts.
     */
    private String streamType = "";

    private String streamRate = "";

    private String streamGenre = "";

    /**
     * Set once a player is started and cleared in stopPlayer; the title poll reloads only while it
     * is true.
     */
    public static boolean isStartedPlay = false;

    private Runnable runnable;

    private Handler mHandler = new Handler();

    private Timer timer;

    public static final long TIMER_DELAY = 1000;

    /**
     * The title last shown in the notification, used to skip redraws when the title has not
     * changed.
     */
    public static String mOldSong = "";
    public static String streamTitle = "";


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start the service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stopping first clears the callback and player; the pending scrape task and the queued
        // poll are then removed.
        stop();
        if (task != null){
            task.cancel(true);
            task = null;
        }
        if (runnable != null){
            mHandler.removeCallbacks(runnable);
            runnable = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service command...");
        start();
        // START_STICKY lets the system recreate the service after killing it; the intent is not
        // read, so a null redelivery still calls start.
        return Service.START_STICKY;
    }

    /**
     * Synchronized with stopPlayer and the block in playAsync, so swaps of the player and callback
     * never interleave.
     */
    private synchronized void start() {
        createNotificationPlay("Started...");
        mOldSong = "";
        stopPlayTimer();

        if (player != null){
            player.stop();
            player = null;
        }

        // A new callback invalidates any playAsync thread from an earlier start that is still
        // building its player.
        callback = new MyAmpedRadioPlayerCallback();
        streamUrl = LaRedDeportivaRCN.getStreamUrl();
        // The metadata scrape runs in parallel with player construction.
        onLoadTitleSong();

        // Building the multiplayer waits on a network scrape, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                playAsync();
            }
        }).start();
    }

    public void playAsync(){
        // The callback is captured before the slow construction so that it can be compared
        // afterwards.
        MyAmpedRadioPlayerCallback cb = callback;
        try {
            LaRedDeportivaRCNMultiPlayer p = new LaRedDeportivaRCNMultiPlayer(streamUrl, cb);
            synchronized (this) {
                // A stop or a newer start during construction cleared or replaced the callback: do not play.
                if (cb != callback){
                    return;
                }
                player = p;
                player.playAsync();

                isStartedPlay = true;
            }
        }catch (Exception e) {
            cb.playerException(new Throwable("Unable to play stream!"));
        }
    }

    /**
     * Tears down the player, timer and notification, then stops the service itself.
     */
    private void stop() {
        stopPlayer();
        stopPlayTimer();
        cancelNotification(this);

        stopSelf();
    }


    private synchronized void stopPlayer() {
        // Clearing the callback first makes a playAsync thread still in construction see a
        // mismatch and drop its player.
        callback = null;
        try {
            if (player != null) {
                player.stop();
                player = null;
            }
        } catch (Exception e) {
        }
        isStartedPlay = false;
    }

    /**
     * Ticks on the Timer thread after 1 s and then every 1 s. Bytes are kbit/s × 0.125 × ms × 1024
     * / 1000. For example, a rate of 128 at 10000 ms gives 16 × 10000 × 1024 / 1000 = 163840.
     * Bytes use streamTime before it is incremented, so they trail by one tick. A rate that parses
     * to zero or less leaves streamBytes unchanged.
     */
    public void startPlayTimer() {
        timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        long rate = Utils.getLong(streamRate);
                        if (rate > 0) {
                            float bytes = ((rate * 0.125f) * streamTime * 1024) / 1000;
                            streamBytes = (long) bytes;
                        }
                        streamTime = streamTime + TIMER_DELAY;
                        sendCountToUI();
                    }
                },
                TIMER_DELAY,
                TIMER_DELAY
        );
    }

    /**
     * Safe to call repeatedly; it does nothing when no timer is running.
     */
    public void stopPlayTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void sendMessageToUI(String intentAction, String msg) {
        Intent mIntent = new Intent(intentAction);
        mIntent.putExtra(LaRedDeportivaRCN.KEY_MESSAGE, msg);
        sendBroadcast(mIntent);
    }

    /**
     * Sends the per-tick counters; unlike sendMetaData it has no KEY_TITLE extra.
     */
    public void sendCountToUI() {
        Intent mIntent = new Intent(LaRedDeportivaRCN.INTENT_UPDATE_METADATA);
        mIntent.putExtra(LaRedDeportivaRCN.KEY_TIME, streamTime);
        mIntent.putExtra(LaRedDeportivaRCN.KEY_BYTES, streamBytes);
        mIntent.putExtra(LaRedDeportivaRCN.KEY_BITRATE, streamRate);
        mIntent.putExtra(LaRedDeportivaRCN.KEY_TYPE, streamType);
        mIntent.putExtra(LaRedDeportivaRCN.KEY_GENRE, streamGenre);
        sendBroadcast(mIntent);
    }


    /**
     * Invoked from the players' threads; each event becomes a broadcast, and start and stop also
     * drive the play timer.
     */
    public class MyAmpedRadioPlayerCallback implements PlayerCallback {
        @Override
        public void playerStarted() {
            Log.i(TAG, "playerStarted()");
            sendMessageToUI(LaRedDeportivaRCN.INTENT_PLAY, "");
            startPlayTimer();
        }

        @Override
        public void playerStopped(int arg0) {
            Log.i(TAG, "playerStopped()");
            sendMessageToUI(LaRedDeportivaRCN.INTENT_STOP, "");
            stopPlayTimer();
        }


        @Override
        public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
            Intent mIntent = new Intent(LaRedDeportivaRCN.INTENT_BUFFERING);
            mIntent.putExtra(LaRedDeportivaRCN.KEY_AUDIO_BUFFER_SIZE, audioBufferSizeMs);
            mIntent.putExtra(LaRedDeportivaRCN.KEY_AUDIO_BUFFER_CAPACITY, audioBufferCapacityMs);
            sendBroadcast(mIntent);
        }

        @Override
        public void playerException(Throwable t) {
            // The message may be null when the Throwable was built from an exception that had
            // none.
            sendMessageToUI(LaRedDeportivaRCN.INTENT_EXCEPTION, t.getMessage());
        }
    }

    /**
     * The constructor ignores its Context. doInBackground copies fields from each scraped stream,
     * so the last stream wins. onPostExecute runs on the main thread.
     */
    private class StreamTask extends AsyncTask<Void, Void, Void> {
        public StreamTask(Context mContext) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            Scraper scraper = new ShoutCastScraper();

            try {
                List<Stream> streams = scraper.scrape (new URI(streamUrl));
                for (Stream stream : streams) {
                    streamType = stream.getContentType();
                    streamRate = stream.getBitRate();
                    streamGenre = stream.getGenre();
                    streamTitle = stream.getCurrentSong();
                    Log.i(TAG, "Song Title: " + streamTitle);
                    Log.i(TAG, "Stream Type: " + streamType);
                    Log.i(TAG, "Stream Rate: " + streamRate);
                    Log.i(TAG, "Stream Genre: " + streamGenre);
                }
            } catch (ScrapeException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The notification is redrawn only when the title changes; start() clears mOldSong.
            if (streamTitle != null && !streamTitle.equals(mOldSong)){
                mOldSong = streamTitle;
                createNotificationPlay(streamTitle);
            }
            sendMetaData();
            // Each finished task queues the next poll, which forms a chain that ends once
            // isStartedPlay is false.
            scheduleUpdateSong();
        }
    }

    /**
     * Reuses NOTIFICATION_ID, so each call replaces the previous notification. The song is the
     * title and the app name is the text. The flags stop the user from dismissing it.
     */
    public void createNotificationPlay(String mCurrentSong) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.icon_nitification;
        CharSequence contentText = LaRedDeportivaRCN.getAppName();
        CharSequence tickerText = LaRedDeportivaRCN.getAppName();

        Context context = getApplicationContext();
        Intent notificationIntent = new Intent(this, LaRedDeportivaRCNMain.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // FLAG_UPDATE_CURRENT updates the extras of an existing matching PendingIntent instead of
        // creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setTicker(tickerText)
                .setContentTitle(mCurrentSong)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .build();
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(LaRedDeportivaRCN.NOTIFICATION_ID, notification);
    }

    /**
     * Static so that any Context can remove the service's notification by its fixed ID.
     */
    public static void cancelNotification(Context context){
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(LaRedDeportivaRCN.NOTIFICATION_ID);
    }

    public static void setMain(LaRedDeportivaRCNMain m) {
        Log.i(TAG, "setMain()");
        main = m;
    }

    /**
     * Finishes the activity last passed to setMain, if any.
     */
    public static void stopMain() {
        Log.i(TAG, "stopMain()");
        if (main != null) {
            main.finish();
        }
    }

    /**
     * Full metadata broadcast including the title, sent after each scrape.
     */
    public void sendMetaData() {
        Intent mIntent = new Intent(LaRedDeportivaRCN.INTENT_UPDATE_METADATA);
        mIntent.putExtra(LaRedDeportivaRCN.KEY_TITLE, streamTitle);
        mIntent.putExtra(LaRedDeportivaRCN.KEY_TYPE, streamType);
        mIntent.putExtra(LaRedDeportivaRCN.KEY_BITRATE, streamRate);
        mIntent.putExtra(LaRedDeportivaRCN.KEY_BYTES, streamBytes);
        mIntent.putExtra(LaRedDeportivaRCN.KEY_TIME, streamTime);
        mIntent.putExtra(LaRedDeportivaRCN.KEY_GENRE, streamGenre);
        sendBroadcast(mIntent);
    }

    /**
     * Replaces task without cancelling the earlier one; onDestroy cancels only the latest.
     */
    public void onLoadTitleSong(){
        Log.i(TAG, "onLoadTitleSong");
        task = new StreamTask(this);
        task.execute();
    }

    /**
     * Replaces runnable, so onDestroy removes only the most recently posted poll.
     */
    public void scheduleUpdateSong(){
        runnable = new Runnable() {

            @Override
            public void run(){
                // The flag is checked when the runnable fires, so a stop during the delay ends the
                // chain.
                if (isStartedPlay) {
                    onLoadTitleSong();
                }

            }
        };
        mHandler.postDelayed(runnable, LaRedDeportivaRCN.UPDATE_DELAY);
    }
}
