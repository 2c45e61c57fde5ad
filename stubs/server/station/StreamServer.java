// Stand-in for the station's SHOUTcast/Icecast stream server, which can't be had here. It answers
// every GET with the ICY headers it was started with, zeros as audio paced at the bit rate, and,
// when asked with "Icy-MetaData: 1", in-band StreamTitle blocks whose title is read again from a
// file for each block, so that it can change while the server runs.
//
//   java stubs/server/station/StreamServer.java PORT CONTENT_TYPE KBPS GENRE TITLE_FILE
package station;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Listens only on the loopback address. An accept thread gives each connection its own daemon
 * thread, which sends 8192-byte chunks and pauses 8192*8/kbps milliseconds after each one. At 128
 * kbps that is a 512 ms pause, so the 65536 bits in each chunk match the stated bit rate.
 */
public class StreamServer implements AutoCloseable {
    static final int METAINT = 8192;

    private final ServerSocket socket;
    private final String contentType;
    private final int kbps;
    private final String genre;
    private final Path titleFile;

    public StreamServer(int port, String contentType, int kbps, String genre, Path titleFile) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.contentType = contentType;
        this.kbps = kbps;
        this.genre = genre;
        this.titleFile = titleFile;
        Thread accept = new Thread(this::acceptAll);
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void acceptAll() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            boolean meta = false;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                meta |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
            }
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + contentType + "\r\nicy-br: " + kbps
                    + "\r\nicy-genre: " + genre + "\r\n" + (meta ? "icy-metaint: " + METAINT + "\r\n" : "")
                    + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            byte[] audio = new byte[METAINT];
            long pause = METAINT * 8L / Math.max(1, kbps);
            while (true) {
                out.write(audio);
                if (meta) {
                    out.write(metadata());
                }
                out.flush();
                Thread.sleep(pause);
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away
        }
    }

    private byte[] metadata() throws IOException {
        String title = Files.exists(titleFile) ? Files.readString(titleFile).trim() : "";
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
        block[0] = (byte) ((block.length - 1) / 16);
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    public static void main(String[] args) throws Exception {
        StreamServer server = new StreamServer(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]), args[3], Paths.get(args[4]));
        System.out.println("Station stand-in on http://localhost:" + server.port() + "/");
        Thread.currentThread().join();
    }
}
