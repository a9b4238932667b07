package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * UrlEncoder: gb2312 for the lyric file URL, UTF-8 for the service parameters and forms, the GB
 * table where the platform lacks gb2312, and decoding.
 */
public class UrlEncoderTest {

    private static final String TEXT = "\u4e2d\u6587 a-_.*~+&=/";

    @Test
    public void encodesGb2312AndUtf8AndDecodes() throws Exception {
        // gb2312 gives two bytes per Chinese character. -_.* stay literal, while ~ is encoded and
        // a space becomes %20, not +.
        assertEquals("%D6%D0%CE%C4%20a-_.*%7E%2B%26%3D%2F", UrlEncoder.encode(TEXT, "gb2312"));
        assertEquals("%E4%B8%AD%E6%96%87%20a-_.*%7E%2B%26%3D%2F", UrlEncoder.encode(TEXT));
        assertEquals("", UrlEncoder.encode(null, "UTF-8"));
        String lyric = "\u5468\u6770\u4f26 - \u4e03\u91cc\u9999 \u6674\u5929\u3002";
        assertArrayEquals(lyric.getBytes("GB2312"), UrlEncoder.tableBytes(lyric, "gb2312"));
        assertEquals(TEXT, UrlEncoder.decode(UrlEncoder.encode(TEXT, "UTF-8")));
        // decode turns + into a space and keeps a trailing lone % as it is.
        assertEquals("\u4e2d a+b%", UrlEncoder.decode("%e4%b8%ad+a%2Bb%"));
    }
}
