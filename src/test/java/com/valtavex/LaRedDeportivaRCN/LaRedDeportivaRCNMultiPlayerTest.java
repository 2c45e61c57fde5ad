package com.valtavex.LaRedDeportivaRCN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import station.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class LaRedDeportivaRCNMultiPlayerTest {
    private final Host host = new Host();
    private final LaRedDeportivaRCNMultiPlayer player = new LaRedDeportivaRCNMultiPlayer("http://localhost:1/", null);

    /**
     * The station stays open for this one call and is closed again by try-with-resources.
     */
    private int streamType(String contentType) throws Exception {
        try (StreamServer ignored = host.station(contentType, "Kick-off")) {
            return player.getStreamType(LaRedDeportivaRCN.getStreamUrl());
        }
    }

    @Test
    public void contentTypeGivesTheStreamType() throws Exception {
        assertEquals(LaRedDeportivaRCN.KEY_URL_FORMAT_MP3, streamType("audio/mpeg"));
        assertEquals(LaRedDeportivaRCN.KEY_URL_FORMAT_AAC, streamType("audio/aacp"));
        // An unrecognised type gives -1, and so does a URL where nothing listens.
        assertEquals(-1, streamType("text/html"));
        Host.unreachable();
        assertEquals(-1, player.getStreamType(LaRedDeportivaRCN.getStreamUrl()));
    }

    @Test
    public void constructorPicksThePlayerForTheType() throws Exception {
        try (StreamServer ignored = host.station("audio/mpeg", "Kick-off")) {
            LaRedDeportivaRCNMultiPlayer mp3 = new LaRedDeportivaRCNMultiPlayer(LaRedDeportivaRCN.getStreamUrl(), null);
            assertNotNull(mp3.mp3player);
            assertNull(mp3.aacplayer);
        }
        Host.unreachable();
        // When no type can be read, the constructor falls back to the AAC player.
        assertNotNull(new LaRedDeportivaRCNMultiPlayer(LaRedDeportivaRCN.getStreamUrl(), null).aacplayer);
    }
}
