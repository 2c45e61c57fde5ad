// Stand-in for the stream-scraper library, which no registry serves: the members the app calls.
package com.dobao.streamscraper;

/** One stream as a server describes it. */
public class Stream {
    private final String contentType;
    private final String bitRate;
    private final String genre;
    private final String currentSong;

    public Stream(String contentType, String bitRate, String genre, String currentSong) {
        this.contentType = contentType;
        this.bitRate = bitRate;
        this.genre = genre;
        this.currentSong = currentSong;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBitRate() {
        return bitRate;
    }

    public String getGenre() {
        return genre;
    }

    public String getCurrentSong() {
        return currentSong;
    }
}
