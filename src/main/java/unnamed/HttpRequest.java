/*
 * Performs one HTTP exchange for the browser view, either straight to the url or through the
 * configured gateway, and leaves a successful connection open so the caller can read the body. A
 * caller sets the method and headers, calls request, reads with readBytes or openInputStream, then
 * calls close; the connection field is the state these calls share. request follows redirects and
 * retries server errors within four tries. It sorts the outcome into a small integer code and
 * writes the final or download address back into the owning view.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequest {

    private String method = "GET"; // Default: GET method
    private int responseCode = -1; // Default response code
    /**
     * Holds at most one open connection; request replaces it on each try, and redirects, errors
     * and close release it.
     */
    private HttpConnection connection = null;
    private BrowserView owner;

    /**
     * Each element is a two-string array of name and value, applied in insertion order on every
     * try, redirects included.
     */
    private Vector headers = new Vector();

    public HttpRequest(BrowserView owner) {
        this.owner = owner;
    }

    /**
     * Returns 0 for a markup page ready to read and 9 for other content or a redirect to a
     * download. It returns 1 for any other status, a null connection or used-up tries, and 3, 4, 5
     * or 6 when a missing-connection, null-pointer, security or other exception is thrown. After a
     * 0 or 9 from a direct response the connection stays open for reading.
     */
    public final int request(String url, int connectionMode, boolean isHead, byte[] postData) {
        // Redirects and server-error retries share this count; for example, four 302 responses in
        // a row leave the loop with the default 1 and no open connection.
        int retryCount = 4; // Set number of retry attempts
        int returnCode = 1; // Default return code

        try {
            while (retryCount > 0) {
                if (connectionMode == 1) {
                    // Open connection using Connector with connection mode
                    this.connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                    if (this.connection == null) {
                        return 1;
                    }
                    this.connection.setRequestMethod(this.method);
                    for (int count = 0; count < this.headers.size(); count++) {
                        String[] header = (String[]) this.headers.elementAt(count);
                        this.connection.setRequestProperty(header[0], header[1]);
                    }
                    this.connection.setRequestProperty("Accept", "*/*");
                } else {
                    int hostEnd;
                    String hostHeader = "";
                    String proxyUrl;

                    // Find the start of the host part in the URL
                    hostEnd = url.indexOf("://") + 3;
                    if ((hostEnd = url.indexOf('/', hostEnd)) == -1) {
                        hostHeader = url.substring(url.indexOf("://") + 3);
                        proxyUrl = "";
                    } else {
                        hostHeader = url.substring(url.indexOf("://") + 3, hostEnd);
                        proxyUrl = url.substring(hostEnd + 1);
                    }

                    // Open connection to the proxy server
                    this.connection = (HttpConnection) Connector.open("http://" + AppConfig.gateway + "/" + proxyUrl, Connector.READ_WRITE, true);
                    if (this.connection == null) {
                        return 1;
                    }

                    this.connection.setRequestMethod(this.method);
                    this.connection.setRequestProperty("X-Online-Host", hostHeader);
                    this.connection.setRequestProperty("Accept", "*/*");

                    for (int count = 0; count < this.headers.size(); count++) {
                        String[] header = (String[]) this.headers.elementAt(count);
                        this.connection.setRequestProperty(header[0], header[1]);
                    }
                }

                // Handle POST data if applicable
                if (this.method.equals("POST") && postData != null) {
                    if (this.connection != null) {
                        try {
                            OutputStream outStream = this.connection.openOutputStream();
                            outStream.write(postData);
                            outStream.flush();
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Get response code
                this.responseCode = this.connection.getResponseCode();

                // 200 and 206 both count as success; the Content-Type prefix decides whether the
                // body is a page the browser parses.
                if (this.responseCode == HttpConnection.HTTP_OK || this.responseCode == HttpConnection.HTTP_PARTIAL) {
                    String contentType = this.connection.getHeaderField("Content-Type");
                    if (contentType.startsWith("text/vnd.wap.wml") || contentType.startsWith("text/html") ||
                            contentType.startsWith("application/xhtml+xml")) {
                        returnCode = 0;
                    } else {
                        returnCode = 9;
                        if (this.owner != null) {
                            this.owner.pageUrl = url;
                        }
                    }
                    break;
                } else if ((this.responseCode == HttpConnection.HTTP_MOVED_TEMP) || (this.responseCode == HttpConnection.HTTP_MOVED_PERM)) {
                    String redirectUrl = this.connection.getHeaderField("location");
                    // Each redirect is resolved against the url of the hop that sent it.
                    url = SpriteDrawer.resolveUrl(url, redirectUrl);
                    // The old connection is closed before the next try opens a new one.
                    this.connection.close();
                    this.connection = null;

                    // This extension test matches anywhere in the url, for example ".mp3" inside a
                    // query, while popupAction is set only when the url ends in .jad or .jar; both
                    // cases return 9 without opening the target.
                    if ((url.indexOf(".jad") != -1) || (url.indexOf(".jar") != -1) || (url.indexOf(".sisx") != -1) ||
                            (url.indexOf(".mp3") != -1) || (url.indexOf(".zip") != -1) || (url.indexOf(".sis") != -1) || (url.indexOf(".m4a") != -1)) {
                        if (url.endsWith(".jad") || url.endsWith(".jar")) {
                            this.owner.popupAction = 1;
                        }
                        this.owner.pageUrl = url;
                        return 9;
                    }
                    // The followed address becomes the view's current url, against which later
                    // relative links resolve.
                    if (this.owner != null) {
                        this.owner.currentUrl = url;
                    }
                    retryCount--;
                } else {
                    // A 500 retries the same url against the same four tries; every other status
                    // fails at once with 1.
                    if (this.responseCode == HttpConnection.HTTP_INTERNAL_ERROR) {
                        // the next try opens a new connection
                        this.connection.close();
                        this.connection = null;
                        retryCount--;
                    } else {
                        this.connection.close();
                        this.connection = null;
                        return 1;
                    }
                }
            }
        } catch (ConnectionNotFoundException e) {
            returnCode = 3;
        } catch (NullPointerException e) {
            returnCode = 4;
        } catch (SecurityException e) {
            returnCode = 5;
        } catch (Exception e) {
            returnCode = 6;
        }

        return returnCode;
    }
    /**
     * Duplicates are kept and all sent; the list persists, so a later request on this object sends
     * them again.
     */
    public final void addHeader(String k, String v) {
        this.headers.addElement(new String[]{k, v});
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    /**
     * Does nothing when no connection is open, so it may follow a request that already closed it.
     */
    public final void close() {
        if (this.connection != null) {
            try {
                this.connection.close();
                this.connection = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no connection is open or opening fails; the caller closes the stream.
     */
    public final InputStream openInputStream() {
        InputStream inputStream = null;
        if (this.connection != null) {
            try {
                inputStream = this.connection.openInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }

    /**
     * Reads the whole body, by the declared length when there is one, or else until end of stream;
     * null when the read fails or the stream ends before the declared length.
     */
    public final byte[] readBytes() {
        byte[] data = null;
        if (this.connection != null) {
            InputStream stream = this.openInputStream();
            try {
                // getLength gives -1 when the server sent no length, which selects the read-to-end
                // branch.
                int length = (int) this.connection.getLength();

                if (length >= 0) {
                    data = new byte[length];
                    int offset = 0;
                    // One read may return fewer bytes than asked; a length of 3000 arriving in
                    // 1024-byte pieces takes reads of 1024, 1024 and 952.
                    while (offset < length) {
                        int count = stream.read(data, offset, length - offset);
                        if (count == -1) {
                            throw new IOException("body ends at " + offset + " of " + length);
                        }
                        offset += count;
                    }
                } else {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    // Reads 1024-byte chunks until read reports -1; a zero-byte read adds nothing
                    // and the loop goes on.
                    while (bytesRead != -1) {
                        bytesRead = stream.read(buffer);
                        if (bytesRead > 0) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }
                    data = outputStream.toByteArray();
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                data = null;
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return data;
    }

    /**
     * -1 means no open connection or no length sent by the server.
     */
    public final long getContentLength() {
        long contentLength = -1L;
        if (this.connection != null) {
            contentLength = this.connection.getLength();
        }
        return contentLength;
    }
}
