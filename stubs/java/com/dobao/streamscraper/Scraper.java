// Stand-in for the stream-scraper library, which no registry serves: the members the app calls.
package com.dobao.streamscraper;

import java.net.URI;
import java.util.List;

public interface Scraper {
    List<Stream> scrape(URI uri) throws ScrapeException;
}
