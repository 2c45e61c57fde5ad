// Stand-in for the stream-scraper library's SHOUTcast scraper, which no registry serves: a small
// working scraper that reads a stream's ICY headers and its first in-band metadata block.
package com.dobao.scraper;

import com.dobao.streamscraper.ScrapeException;
import com.dobao.streamscraper.Scraper;
import com.dobao.streamscraper.Stream;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShoutCastScraper implements Scraper {
    private static final Pattern TITLE = Pattern.compile("StreamTitle='(.*?)';");

    @Override
    public List<Stream> scrape(URI uri) throws ScrapeException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) uri.toURL().openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Icy-MetaData", "1");
            String song = null;
            int metaint = conn.getHeaderFieldInt("icy-metaint", 0);
            if (metaint > 0) {
                DataInputStream in = new DataInputStream(conn.getInputStream());
                in.skipNBytes(metaint);
                byte[] meta = new byte[in.readUnsignedByte() * 16];
                in.readFully(meta);
                Matcher m = TITLE.matcher(new String(meta, StandardCharsets.UTF_8));
                if (m.find()) {
                    song = m.group(1);
                }
            }
            return Collections.singletonList(new Stream(conn.getContentType(),
                    conn.getHeaderField("icy-br"), conn.getHeaderField("icy-genre"), song));
        } catch (IOException | IllegalArgumentException e) {
            throw new ScrapeException("Unable to scrape " + uri, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
