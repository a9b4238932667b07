/*
 * Percent-encodes strings for addresses and decodes them back. encode turns the string into bytes
 * of the requested charset, falling back to tableBytes when the platform lacks that charset, then
 * escapes the result byte by byte. decode gathers raw bytes from escapes and plain characters and
 * reads them all as UTF-8. The only shared state is gbTable, loaded lazily and kept for later
 * calls.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * URL 编码/解码：encode 把字符集字节中 A-Za-z0-9 - _ . * 以外的写成 %XX（空格为 %20），
 * 平台没有 gb2312 时用 /gb2312.dat 码表；decode 还原 %XX 与 '+'（UTF-8）
 */
public class UrlEncoder {

    /**
     * Indexed by a nibble 0-15 to give an uppercase hex digit.
     */
    private static final String HEX = "0123456789ABCDEF";

    /** gb2312 码表，第一次用到时载入 */
    private static ResourceReader gbTable;

    public static String encode(String s) {
        return encode(s, "UTF-8");
    }

    public static String encode(String s, String charset) {
        if (s == null) {
            // null encodes to an empty string, while decode returns null for null.
            return "";
        }
        byte[] bytes;
        try {
            bytes = s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            bytes = tableBytes(s, charset);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Bytes are signed, so & 0xFF is needed: byte -28 becomes 228, written as %E4 (228 >>
            // 4 = 14 gives E, 228 & 15 = 4 gives 4); a space, 32, becomes %20.
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                sb.append((char) c);
            } else {
                sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
            }
        }
        return sb.toString();
    }

    /** 平台不认的字符集：gb 开头的查码表，其余按 UTF-8 */
    static byte[] tableBytes(String s, String charset) {
        // The prefix test is case-insensitive, so GBK or GB2312 also use the table. If loading
        // throws, gbTable stays null, the next call tries again, and this call falls back to
        // UTF-8.
        if (charset.toLowerCase().startsWith("gb")) {
            try {
                if (gbTable == null) {
                    gbTable = new ResourceReader("/gb2312.dat");
                }
                return gbTable.encode(s);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // An escape needs two chars after '%'; a short tail or a non-hex pair such as %zz
            // leaves the '%' to be written as a literal byte.
            if (c == '%' && i + 2 < s.length()) {
                try {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                }
            }
            if (c == '+') {
                out.write(' ');
            } else if (c < 0x80) {
                out.write(c);
            } else {
                // Non-ASCII chars are stored as their UTF-8 bytes, so the single UTF-8 decode at
                // the end restores them together with the bytes that came from escapes.
                try {
                    byte[] b = String.valueOf(c).getBytes("UTF-8");
                    out.write(b, 0, b.length);
                } catch (UnsupportedEncodingException e) {
                    out.write('?');
                }
            }
        }
        try {
            return new String(out.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(out.toByteArray());
        }
    }
}
