/*
 * Chooses a decoder for a stream URL by probing its content type with a stream scraper when the
 * object is built. An MP3 type gets the MediaPlayer-based player. Any other result, including the
 * -1 for unknown, gets an AACPlayer with 1500 ms audio and 700 ms decode buffers. stop and
 * playAsync dispatch to whichever player was built. Construction waits for the scrape, so the
 * service builds this object on a background thread.
 */
package com.valtavex.LaRedDeportivaRCN;

import android.util.Log;

import com.dobao.scraper.ShoutCastScraper;
import com.dobao.streamscraper.ScrapeException;
import com.dobao.streamscraper.Scraper;
import com.dobao.streamscraper.Stream;
import com.spoledge.aacdecoder.AACPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class LaRedDeportivaRCNMultiPlayer {
    private static final String TAG = "LaRedDeportivaRCNMultiPlayer";
    private String url;
    /**
     * Overwritten in the constructor by the result of getStreamType.
     */
    private int type = LaRedDeportivaRCN.KEY_URL_FORMAT_MP3;
    /**
     * Exactly one of the two players is non-null, chosen by type.
     */
    LaRedDeportivaRCNMP3Player mp3player;
    AACPlayer aacplayer;
    PlayerCallback callback;

    public LaRedDeportivaRCNMultiPlayer(String surl, PlayerCallback callback){
        url = surl;
        type = getStreamType(url);
        if (type == LaRedDeportivaRCN.KEY_URL_FORMAT_MP3){
            mp3player = new LaRedDeportivaRCNMP3Player(callback);
        } else {
            // audio buffer 1500 ms, decode buffer 700 ms
            aacplayer = new AACPlayer(callback, 1500, 700);
        }

    }

    /**
     * Every scraped stream is checked and the last match wins. For example, "Audio/MPEG" becomes
     * "audio/mpeg", which contains "/mp", giving MP3. "audio/aacp" contains "/aa", giving AAC. A
     * type such as "audio/ogg" leaves the earlier result unchanged. ScrapeException and
     * URISyntaxException are logged and give -1, as does a stream list with no match. Other
     * exceptions reach the caller.
     */
    public int getStreamType(String url){
        int type = -1;
        Scraper scraper = new ShoutCastScraper();
        try {
            List<Stream> streams = scraper.scrape (new URI(url));

            for (Stream stream : streams) {
                String contentType = stream.getContentType();
                if (contentType != null){
                    // Lowercasing and trimming let mixed-case or padded content types match.
                    contentType = contentType.toLowerCase().trim();
                    if (contentType.contains("audio")){
                        if (contentType.contains("/mp")){
                            type = LaRedDeportivaRCN.KEY_URL_FORMAT_MP3;
                        }else if (contentType.contains("/aa")){
                            type = LaRedDeportivaRCN.KEY_URL_FORMAT_AAC;
                        }
                    }
                }
                Log.i(TAG, "Stream Type: " + contentType);
            }
            return type;
        }
        catch (ScrapeException se) {
            se.printStackTrace();
        }
        catch (URISyntaxException use) {
            use.printStackTrace();
        }
        return type;
    }

    /**
     * Dispatches on the type fixed at construction, so the same player that was started is
     * stopped.
     */
    public void stop(){
        if (type == LaRedDeportivaRCN.KEY_URL_FORMAT_MP3){
            mp3player.stop();
        } else {
            aacplayer.stop();
        }
    }

    public void playAsync(){
        if (type == LaRedDeportivaRCN.KEY_URL_FORMAT_MP3){
            mp3player.playAsync(url);
        } else {
            aacplayer.playAsync(url);
        }
    }
}
