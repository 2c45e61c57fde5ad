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

    private int streamType(String contentType) throws Exception {
        try (StreamServer ignored = host.station(contentType, "Kick-off")) {
            return new LaRedDeportivaRCNMultiPlayer("http://localhost:1/", null).getStreamType(LaRedDeportivaRCN.getStreamUrl());
        }
    }

    @Test
    public void contentTypeGivesTheStreamType() throws Exception {
        assertEquals(LaRedDeportivaRCN.KEY_URL_FORMAT_MP3, streamType("audio/mpeg"));
        assertEquals(LaRedDeportivaRCN.KEY_URL_FORMAT_AAC, streamType("audio/aacp"));
        assertEquals(-1, streamType("text/html"));
        // The last station is closed now: an unreachable server.
        assertEquals(-1, new LaRedDeportivaRCNMultiPlayer("http://localhost:1/", null).getStreamType(LaRedDeportivaRCN.getStreamUrl()));
    }

    @Test
    public void constructorPicksThePlayerForTheType() throws Exception {
        try (StreamServer ignored = host.station("audio/mpeg", "Kick-off")) {
            LaRedDeportivaRCNMultiPlayer player = new LaRedDeportivaRCNMultiPlayer(LaRedDeportivaRCN.getStreamUrl(), null);
            assertNotNull(player.mp3player);
            assertNull(player.aacplayer);
        }
        assertNotNull(new LaRedDeportivaRCNMultiPlayer(LaRedDeportivaRCN.getStreamUrl(), null).aacplayer);
    }
}
