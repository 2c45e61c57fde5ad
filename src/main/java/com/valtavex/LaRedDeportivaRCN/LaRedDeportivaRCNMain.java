/*
 * Main screen that mirrors the playback service's broadcasts in three text views and controls the
 * service with a play/stop button and a volume bar. onCreate binds the views, registers one
 * receiver for the five action strings declared on LaRedDeportivaRCN, wires the button and the
 * bar, restores the saved volume and finally starts the service. onDestroy unregisters the
 * receiver. The button reads the service's static isStartedPlay flag to choose between stopping
 * and starting, so the screen keeps no playing state of its own.
 */
package com.valtavex.LaRedDeportivaRCN;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Launcher screen: starts the service, shows what it broadcasts, and holds the play/stop button and
 * the volume control.
 */
public class LaRedDeportivaRCNMain extends Activity {

    private TextView title;
    private TextView status;
    private TextView info;

    /**
     * Runs on the main thread, which lets it write the views directly. It is registered only for
     * the five actions in onCreate, and any action it does not know falls through every branch
     * without a change.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LaRedDeportivaRCN.INTENT_PLAY.equals(action)) {
                status.setText(R.string.status_playing);
            } else if (LaRedDeportivaRCN.INTENT_STOP.equals(action)) {
                status.setText(R.string.status_stopped);
            } else if (LaRedDeportivaRCN.INTENT_BUFFERING.equals(action)) {
                // The format takes the buffer size and then the capacity. An extra that is missing
                // shows as 0; the AAC player, for example, reports a capacity of 1500.
                status.setText(getString(R.string.status_buffering,
                        intent.getIntExtra(LaRedDeportivaRCN.KEY_AUDIO_BUFFER_SIZE, 0),
                        intent.getIntExtra(LaRedDeportivaRCN.KEY_AUDIO_BUFFER_CAPACITY, 0)));
            } else if (LaRedDeportivaRCN.INTENT_EXCEPTION.equals(action)) {
                status.setText(intent.getStringExtra(LaRedDeportivaRCN.KEY_MESSAGE));
            } else if (LaRedDeportivaRCN.INTENT_UPDATE_METADATA.equals(action)) {
                // The title changes only when the broadcast carries one, because the play timer's
                // broadcasts do not. The info line below is rewritten on every metadata broadcast,
                // with 0 for a missing time or byte count.
                if (intent.hasExtra(LaRedDeportivaRCN.KEY_TITLE)) {
                    title.setText(intent.getStringExtra(LaRedDeportivaRCN.KEY_TITLE));
                }
                // KEY_TIME is in milliseconds and is cut down to whole seconds for
                // formatElapsedTime. For example, 66000 ms becomes 66 s, which shows as "01:06".
                info.setText(getString(R.string.stream_info,
                        DateUtils.formatElapsedTime(intent.getLongExtra(LaRedDeportivaRCN.KEY_TIME, 0) / 1000),
                        intent.getLongExtra(LaRedDeportivaRCN.KEY_BYTES, 0),
                        intent.getStringExtra(LaRedDeportivaRCN.KEY_BITRATE),
                        intent.getStringExtra(LaRedDeportivaRCN.KEY_TYPE),
                        intent.getStringExtra(LaRedDeportivaRCN.KEY_GENRE)));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Gives the service a reference to this screen. The main test shows that the service's
        // stopMain then finishes the screen.
        LaRedDeportivaRCNService.setMain(this);
        title = findViewById(R.id.title);
        status = findViewById(R.id.status);
        info = findViewById(R.id.info);

        IntentFilter filter = new IntentFilter();
        filter.addAction(LaRedDeportivaRCN.INTENT_PLAY);
        filter.addAction(LaRedDeportivaRCN.INTENT_STOP);
        filter.addAction(LaRedDeportivaRCN.INTENT_BUFFERING);
        filter.addAction(LaRedDeportivaRCN.INTENT_UPDATE_METADATA);
        filter.addAction(LaRedDeportivaRCN.INTENT_EXCEPTION);
        // Registered before the service is started below, so broadcasts the service sends after
        // starting reach the screen.
        registerReceiver(receiver, filter);

        findViewById(R.id.play_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent service = new Intent(LaRedDeportivaRCNMain.this, LaRedDeportivaRCNService.class);
                // The static flag is read at click time: when it is true the click stops the
                // service, and otherwise it starts it.
                if (LaRedDeportivaRCNService.isStartedPlay) {
                    stopService(service);
                } else {
                    startService(service);
                }
            }
        });

        SeekBar volume = findViewById(R.id.volume);
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves every change, including the programmatic one made by the restore below.
                LaRedDeportivaRCNSettings.saveVolume(LaRedDeportivaRCNMain.this, progress);
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The multiplication comes before the division so that small values are not
                // truncated to 0 first. For example, progress 30 on a bar with a maximum of 100
                // and a stream maximum of 15 gives 450 / 100 = 4.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress * max / seekBar.getMax(), 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Restoring the saved volume goes through the listener, which applies it to the music stream.
        volume.setProgress(LaRedDeportivaRCNSettings.getVolume(this));

        // Every creation of the screen starts the service, without waiting for a button press.
        startService(new Intent(this, LaRedDeportivaRCNService.class));
    }

    @Override
    protected void onDestroy() {
        // Uses the same final receiver instance that onCreate registered.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
