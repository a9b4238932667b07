package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;

import standin.ServiceServer;

/**
 * The shared loader's rules: close() from a timer thread (the 30-second timeouts) ends a request that
 * waits for its answer, a body shorter than its length is a failure (not a short success; read by
 * HttpRequest, not a zero-filled one), and the same loader then serves the next request. A click
 * report gets a loader of its own.
 */
public class HttpLoaderTest {

    @Test
    public void abortFromATimerEndsTheWaitAShortBodyFailsAndTheLoaderStaysUsable() throws Exception {
        TestEnv.setUp();
        // first call: no answer; second and third: the head and 10 of 1000 bytes, then the end
        final ServerSocket peer = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    // The first connection is accepted but never answered, and it stays open until
                    // the two others are served. The first open can therefore only end through
                    // close().
                    Socket silent = peer.accept();
                    for (int i = 0; i < 2; i++) {
                        Socket s = peer.accept();
                        OutputStream out = s.getOutputStream();
                        // Content-Length says 1000, but only 10 bytes follow before the socket
                        // closes.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 1000\r\n\r\n"
                                + "0123456789").getBytes("ISO-8859-1"));
                        s.close();
                    }
                    silent.close();
                } catch (Exception e) {
                }
            }
        }.start();
        AppConfig.gateway = "127.0.0.1:" + peer.getLocalPort();
        AppConfig.connectionMode = 0;
        final HttpLoader loader = new HttpLoader();
        Timer timer = new Timer();
        // The timer fires after 500 ms. The 10 s bound below is far under the loader's own
        // 30-second timeout.
        timer.schedule(new TimerTask() {
            public void run() {
                loader.close();
            }
        }, 500);
        long start = System.currentTimeMillis();
        assertNull(loader.open("http://g.player.example/newmkg/update.aspx?ver=1", null, 0));
        assertTrue(System.currentTimeMillis() - start < 10000);
        timer.cancel();

        loader.download("http://3g.player.example/songs/a.mp3", 0);
        assertFalse(loader.isDownloaded());
        HttpRequest request = new HttpRequest(null);
        request.request("http://3g.player.example/songs/a.mp3", 0, false, null);
        assertNull("no body from a short read", request.readBytes());
        request.close();
        peer.close();

        File data = File.createTempFile("standin", "");
        // The temp file's name is reused as a directory.
        data.delete();
        new File(data, "songs").mkdirs();
        byte[] song = new byte[5000];
        // A nonzero last byte, so a zero-filled short read could not match.
        song[4999] = 7;
        FileOutputStream out = new FileOutputStream(new File(data, "songs/a.mp3"));
        out.write(song);
        out.close();
        ServiceServer server = ServiceServer.start(0, data);
        try {
            AppConfig.gateway = "127.0.0.1:" + server.getPort();
            loader.download("http://3g.player.example/songs/a.mp3", 0);
            assertTrue(loader.isDownloaded());
            assertArrayEquals(song, loader.getData());

            ServiceClient.sendButtonClick(1, "42", "20", 0);
            // The report is not seen at once, so the server's call log is polled up to 100 times,
            // 50 ms apart, about 5 s.
            for (int i = 0; i < 100 && server.calls().toString().indexOf("getbuttonclick.aspx") < 0; i++) {
                Thread.sleep(50);
            }
            assertTrue(server.calls().toString(), server.calls().toString().indexOf("songid=42") > 0);
        } finally {
            server.stop();
        }
    }
}
