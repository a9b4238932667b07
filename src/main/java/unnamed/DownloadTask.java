package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * One HTTP download into a file. The file is created at once and written as the data arrives,
 * so the player can read it while it grows. A listed task (download manager) continues a paused
 * download with a Range request; a stream buffer task always starts from the beginning.
 */
public final class DownloadTask implements Runnable {

    public String url;
    public String path;
    public volatile long downloaded;
    public volatile long total = 1L;    // 长度未知时为 1，不会为 0
    public boolean failed;
    boolean listed;                     // true: 下载管理的任务，可续传
    volatile boolean paused;
    volatile boolean running;
    private boolean finished;
    StreamBuffer owner;
    private HttpConnection connection;

    public DownloadTask(String url, String path, boolean listed) {
        this.url = url;
        this.path = path;
        this.listed = listed;
        if (!FileStore.exists(path)) {
            FileStore.createFile(path);
        }
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void run() {
        FileConnection file = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // Only listed tasks resume from the bytes already counted. Stream buffer tasks always
            // request from 0.
            long offset = listed ? downloaded : 0L;
            connection = open(offset);
            int code = connection.getResponseCode();
            if (code != HttpConnection.HTTP_OK && code != HttpConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // 服务器不支持续传时从头下载
            if (code == HttpConnection.HTTP_OK) {
                offset = 0L;
            }
            long length = connection.getLength();
            downloaded = offset;
            // Example: a resume at 1000 with a 500-byte body gives total 1500. An unknown length
            // gives max(offset, 1), so total is never 0.
            total = length > 0L ? offset + length : Math.max(offset, 1L);
            file = (FileConnection)Connector.open(path.startsWith("file:///") ? path : "file:///" + path, Connector.READ_WRITE);
            if (!file.exists()) {
                file.create();
            }
            // Writing starts at offset, so after a 200 reply the file is overwritten from its
            // start.
            out = file.openOutputStream(offset);
            in = connection.openInputStream();
            byte[] buf = new byte[4096];
            int n = 0;
            // A pause ends the loop at the next chunk. The bytes written so far stay counted for a
            // later resume.
            while (!paused && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                // Each 4096-byte chunk is flushed so a reader of the file sees the data as it
                // arrives.
                out.flush();
                downloaded += n;
                // A body longer than announced raises total, so downloaded never exceeds it.
                if (downloaded > total) {
                    total = downloaded;
                }
            }
            // n is -1 only at the end of the body; a pause leaves the loop earlier
            if (n == -1) {
                // a body shorter than its Content-Length is a failure
                failed = length > 0L && downloaded < total;
                finished = !failed;
            }
        } catch (Exception e) {
            // An exception that comes after paused was set does not count as a failure.
            failed = !paused;
        }
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (file != null) {
                file.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
        connection = null;
        StreamBuffer o = owner;
        if (o != null) {
            // The owner is told before running is cleared; start() follows only after running is
            // false.
            o.taskEnded(this);
        }
        running = false;
        // a resume that came while this thread was ending is started here
        if (o != null) {
            o.start();
        }
    }

    /** Same transport as HttpRequest: direct in mode 1, else through the gateway with X-Online-Host. */
    private HttpConnection open(long offset) throws IOException {
        HttpConnection c;
        if (AppConfig.connectionMode == 1) {
            c = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
        } else {
            // For a url with host h and path a/b, the request goes to the gateway with path a/b
            // and X-Online-Host h. A url without a path gets an empty one.
            int start = url.indexOf("://") + 3;
            int slash = url.indexOf('/', start);
            c = (HttpConnection)Connector.open("http://" + AppConfig.gateway + "/" + (slash == -1 ? "" : url.substring(slash + 1)), Connector.READ_WRITE, true);
            c.setRequestProperty("X-Online-Host", slash == -1 ? url.substring(start) : url.substring(start, slash));
        }
        c.setRequestProperty("Accept", "*/*");
        if (offset > 0L) {
            // Range is sent only on a resume. The reply code then shows whether the server
            // honoured it.
            c.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return c;
    }
}
