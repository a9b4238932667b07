/*
 * Keeps at most one live HttpRequest and its stream in fields. close, from any thread, detaches
 * both, and open and download detect this by comparing the field with their local copy.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 一次一个请求的 HTTP 加载器（基于 HttpRequest）。open 返回应答流，失败为 null；
 * download 把应答读进内存。close 可在计时器线程里调用，之后加载器照常可用。
 */
public final class HttpLoader {

    private HttpRequest request;
    private InputStream stream;
    private byte[] data;

    /**
     * 发出请求
     * @param url 地址
     * @param postData 非 null 时以 POST 发送
     * @param mode 连接方式（AppConfig.connectionMode）
     * @return 应答流，失败为 null
     */
    public InputStream open(String url, byte[] postData, int mode) {
        // Starting a request closes the previous one first, so the loader never holds two
        // connections.
        close();
        HttpRequest r = new HttpRequest(null);
        request = r;
        if (postData != null) {
            r.setMethod("POST");
        }
        int rc = r.request(url, mode, false, postData);
        // HttpRequest.request results 0 and 9 are accepted as usable; any other result releases
        // the request at once.
        if (rc != 0 && rc != 9) {
            r.close();
            return null;
        }
        InputStream in = r.openInputStream();
        if (request != r) {
            // 期间被 close
            r.close();
            return null;
        }
        stream = in;
        return in;
    }

    /**
     * 下载整个应答，成功后 isDownloaded() 为 true
     */
    public void download(String url, int mode) {
        data = null;
        HttpRequest r;
        InputStream in = open(url, null, mode);
        // request is read back after open, so a close in between leaves r null and download
        // returns with data still null.
        r = request;
        if (in == null || r == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            long length = r.getContentLength();
            // 中途被关掉时长度不符，算失败
            if (request == r && (length < 0 || length == out.size())) {
                data = out.toByteArray();
            }
        } catch (IOException e) {
            data = null;
        }
        // The connection is closed in every outcome, but data survives close and is cleared only
        // by release or the next download.
        close();
    }

    public boolean isDownloaded() {
        return data != null;
    }

    public byte[] getData() {
        return data;
    }

    /** 丢弃下载的数据并关闭连接 */
    public void release() {
        data = null;
        close();
    }

    /** 关闭流和连接（数据保留） */
    public void close() {
        // The fields are copied to locals and cleared before the close calls, so a request running
        // in another thread sees its field changed and gives up.
        InputStream in = stream;
        HttpRequest r = request;
        stream = null;
        request = null;
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        if (r != null) {
            r.close();
        }
    }
}
