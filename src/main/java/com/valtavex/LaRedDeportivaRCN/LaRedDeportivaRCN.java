/*
 * Holds the app-wide constants (broadcast actions, extra keys, stream-format and ad-position
 * codes) and static configuration strings. Android runs this Application's onCreate before it
 * creates the app's activities and services, and onCreate fills the strings from string resources.
 * The static getters then return those values to the player and service code. Until onCreate runs,
 * the resource-backed fields and getters return null.
 */
package com.valtavex.LaRedDeportivaRCN;

import android.app.Application;
import android.util.Log;

public class LaRedDeportivaRCN extends Application{

    public static final int ACTION_MAIN = 1;
    /**
     * Ad-position codes; appAdPosition starts at AD_POSITION_BOTTOM and getAdPosition returns it.
     */
    public static final int AD_POSITION_TOP = 0;
    public static final int AD_POSITION_MIDDLE = 1;
    public static final int AD_POSITION_BOTTOM = 2;
    /**
     * Format codes returned by LaRedDeportivaRCNMultiPlayer.getStreamType, which yields -1 when
     * neither matches.
     */
    public static final int KEY_URL_FORMAT_MP3 = 1;
    public static final int KEY_URL_FORMAT_AAC = 2;
    public static final int DIALOG_LOSE_CONNECTION = 1;

    public static final int NOTIFICATION_ID = 1;
    /**
     * Broadcast actions sent by the service: PLAY when the player starts, STOP when it stops,
     * UPDATE_METADATA from the one-second timer and from each title scrape, BUFFERING from buffer
     * feed callbacks, and EXCEPTION carrying KEY_MESSAGE.
     */
    public static final String INTENT_PLAY = "com.valtavex.LaRedDeportivaRCN.intent.play";
    public static final String INTENT_STOP = "com.valtavex.LaRedDeportivaRCN.intent.stop";
    public static final String INTENT_UPDATE_METADATA = "com.valtavex.LaRedDeportivaRCN.intent.update.metadata";
    public static final String INTENT_BUFFERING = "com.valtavex.LaRedDeportivaRCN.intent.buffering";

    public static final String INTENT_EXCEPTION = "com.valtavex.LaRedDeportivaRCN.intent.exception";

    /**
     * Extra keys on UPDATE_METADATA broadcasts; KEY_TIME and KEY_BYTES hold longs, the others hold
     * strings.
     */
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_BYTES = "KEY_BYTES";
    public static final String KEY_TIME = "KEY_TIME";
    public static final String KEY_BITRATE = "KEY_BITRATE";
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_GENRE = "KEY_GENRE";

    /**
     * Extra keys on BUFFERING broadcasts, holding ints; the MP3 player puts its buffering percent
     * in both.
     */
    public static final String KEY_AUDIO_BUFFER_SIZE = "audioBufferSizeMs";
    public static final String KEY_AUDIO_BUFFER_CAPACITY = "audioBufferCapacityMs";
    public static final String KEY_MESSAGE = "KEY_MESSAGE";

    /**
     * Filled from string resources in onCreate; the two fields without a resource lookup keep
     * their initial values.
     */
    public static String appName;
    public static String apptitle;
    public static String appStreamUrl;
    public static String appEmail;
    public static String appTwitterUrl;
    public static String appFacebookUrl;
    public static String appAboutUrl = "http://www.station.example";
    public static String appAdmobId;

    public static String appMailerAddress;
    public static String appMailerPassword;

    /**
     * onCreate does not read this from resources, so it keeps its initial value.
     */
    public static int appAdPosition = AD_POSITION_BOTTOM;

    public static String appTwitter;
    public static String appFacebook;
    public static String appAbout;

    public static boolean ANIMATION_ENABLE = true;
    public static boolean ADMOB_ENABLE = true;

    /**
     * Milliseconds between metadata scrapes; the service uses it in scheduleUpdateSong.
     */
    public static final long UPDATE_DELAY = 10000;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("app_title", "Starting...");

        // Each value comes from a string resource, so changing station settings means editing
        // resources rather than this code.
        apptitle = getResources().getString(R.string.app_title);
        appStreamUrl = getResources().getString(R.string.stream_server_url);
        appName = getResources().getString(R.string.app_name);
        appEmail = getResources().getString(R.string.app_email);
        appMailerAddress = getResources().getString(R.string.app_mailer_address);
        appMailerPassword = getResources().getString(R.string.app_mailer_password);

        appTwitter = getResources().getString(R.string.app_twitter_title);
        appTwitterUrl = getResources().getString(R.string.app_twitter_url);
        appFacebook = getResources().getString(R.string.app_facebook_title);
        appFacebookUrl = getResources().getString(R.string.app_facebook_url);

        appAbout  = getResources().getString(R.string.app_about_title);
        appAdmobId  = getResources().getString(R.string.app_admob_id);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("app_title", "Terminating...");
    }

    /**
     * The getters return whatever onCreate stored, or null if called before it ran.
     */
    public static String getAppName() {
        return appName;
    }
    public static String getAppEmail() {
        return appEmail;
    }

    public static String getAppMailerAddress() {
        return appMailerAddress;
    }

    public static String getAppMailerPassword() {
        return appMailerPassword;
    }

    public static int getAdPosition() {
        return appAdPosition;
    }

    public static String getStreamUrl() {
        return appStreamUrl;
    }
}
