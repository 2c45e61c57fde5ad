// Stand-in for the stream-scraper library, which no registry serves: the members the app calls.
package com.dobao.streamscraper;

public class ScrapeException extends Exception {
    public ScrapeException(String message, Throwable cause) {
        super(message, cause);
    }
}
