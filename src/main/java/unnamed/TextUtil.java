/*
 * Turns raw page bytes into a token list for the browser. openReader picks the charset, either
 * given or sniffed from the first 512 bytes, and wraps the bytes in a reader. readLines reads that
 * reader to its end and splits the text into tag tokens and whitespace-collapsed text tokens. The
 * entity and width methods stand apart as helpers for single strings. All methods are static and
 * keep no state besides the fixed entity table.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * 网页文本工具：按页面编码打开字节、把标记切成标签和文字、实体转换、按像素宽度截断。
 */
public final class TextUtil {

    // 命名实体及其字符
    private static final String[] ENTITY_NAMES = { "amp", "lt", "gt", "quot", "apos", "nbsp", "copy",
            "reg", "middot", "hellip", "mdash", "ndash", "laquo", "raquo", "yen", "times" };
    /**
     * Indexed in parallel with ENTITY_NAMES: the name at index i maps to the single character at
     * index i, so both must keep the same length and order.
     */
    private static final String ENTITY_CHARS = "&<>\"' \u00a9\u00ae\u00b7\u2026\u2014\u2013\u00ab\u00bb\u00a5\u00d7";

    /**
     * enc 为 null 时从页面头部找 encoding= 或 charset=，找不到用 UTF-8；data 为 null 时读到空内容。
     */
    public static InputStreamReader openReader(byte[] data, String enc) throws UnsupportedEncodingException {
        if (data == null) {
            data = new byte[0];
        }
        if (enc == null) {
            // The sniffed name comes back lowercased; if the platform does not know it, the
            // InputStreamReader constructor throws UnsupportedEncodingException.
            enc = sniffEncoding(data);
        }
        return new InputStreamReader(new ByteArrayInputStream(data), enc);
    }

    private static String sniffEncoding(byte[] data) {
        // 只看前 512 个字节，按单字节读
        int n = Math.min(data.length, 512);
        char[] head = new char[n];
        for (int i = 0; i < n; i++) {
            // Masking with 0xff maps each byte to a char 0-255 one to one, so ASCII markers are
            // found whatever multibyte encoding the page really uses.
            head[i] = (char) (data[i] & 0xff);
        }
        String s = new String(head).toLowerCase();
        int i = s.indexOf("encoding=");
        // encoding= wins over charset= even when charset= appears earlier in the head.
        if (i >= 0) {
            i += 9;
        } else if ((i = s.indexOf("charset=")) >= 0) {
            i += 8;
        } else {
            return "UTF-8";
        }
        // Trace: for <?xml version="1.0" encoding="gb2312"?> the opening quote is skipped here,
        // the next loop stops at the closing quote, and gb2312 is returned; an empty value falls
        // back to UTF-8.
        while (i < n && (s.charAt(i) == '"' || s.charAt(i) == '\'' || s.charAt(i) == ' ')) {
            i++;
        }
        int end = i;
        while (end < n && " \"';?>/\r\n\t".indexOf(s.charAt(end)) < 0) {
            end++;
        }
        return end > i ? s.substring(i, end) : "UTF-8";
    }

    /**
     * 标记切分：每个 <...> 一项（注释 <!-- ... --> 整段一项），两个标签之间的文字去掉首尾空白、
     * 连续空白并成一个空格后为一项；空文字不出现。reader 为 null 时返回空表。
     */
    public static Vector readLines(InputStreamReader reader) throws IOException {
        Vector tokens = new Vector();
        if (reader == null) {
            return tokens;
        }
        StringBuffer all = new StringBuffer();
        char[] buf = new char[1024];
        int n;
        while ((n = reader.read(buf)) != -1) {
            all.append(buf, 0, n);
        }
        String s = all.toString();
        int len = s.length();
        int i = 0;
        while (i < len) {
            int lt = s.indexOf('<', i);
            if (lt < 0) {
                lt = len;
            }
            addText(tokens, s.substring(i, lt));
            if (lt >= len) {
                break;
            }
            int end;
            // A comment ends at -->, not at the first '>', so <!-- c > d --> stays one token; an
            // unclosed comment or tag runs to the end of the input.
            if (s.startsWith("<!--", lt)) {
                end = s.indexOf("-->", lt + 4);
                end = end < 0 ? len : end + 3;
            } else {
                end = s.indexOf('>', lt);
                end = end < 0 ? len : end + 1;
            }
            // An unterminated tag at the end of the input fails the endsWith check below and is
            // dropped.
            String tag = s.substring(lt, end).trim();
            // "<>" 之类不能成为标签，HtmlTag 会抛异常
            if (tag.length() > 2 && tag.endsWith(">")) {
                tokens.addElement(tag);
            }
            i = end;
        }
        return tokens;
    }

    private static void addText(Vector tokens, String text) {
        StringBuffer sb = new StringBuffer();
        boolean space = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only space, tab, CR and LF count as whitespace; one space is emitted before the next
            // visible char, and only when text already exists, so leading and trailing runs
            // vanish: "  x \n y " gives "x y".
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                space = true;
            } else {
                if (space && sb.length() > 0) {
                    sb.append(' ');
                }
                space = false;
                sb.append(c);
            }
        }
        if (sb.length() > 0) {
            tokens.addElement(sb.toString());
        }
    }

    // &#x4E2D; -> &#20013;
    public static String hexEntityToDecimal(String entity) {
        try {
            // substring(3) skips "&#x"; the ';' is optional in the input but always written back:
            // &#x4E2D; parses 4E2D as 20013 and yields &#20013;. Any failure, including a string
            // too short, returns the input unchanged.
            int end = entity.endsWith(";") ? entity.length() - 1 : entity.length();
            return "&#" + Integer.parseInt(entity.substring(3, end), 16) + ";";
        } catch (Exception e) {
            return entity;
        }
    }

    // &#20013; / &amp; ... -> 字符；不认识的原样返回
    public static String decodeEntity(String entity) {
        if (!entity.startsWith("&") || !entity.endsWith(";")) {
            return entity;
        }
        String body = entity.substring(1, entity.length() - 1);
        if (body.startsWith("#")) {
            try {
                // Decimal only: a hex form such as &#x4E2D; fails to parse and comes back
                // unchanged, so it has to go through hexEntityToDecimal first.
                return String.valueOf((char) Integer.parseInt(body.substring(1)));
            } catch (Exception e) {
                return entity;
            }
        }
        // Names match case-sensitively; &bogus; falls through and is returned as is.
        for (int i = 0; i < ENTITY_NAMES.length; i++) {
            if (ENTITY_NAMES[i].equals(body)) {
                return ENTITY_CHARS.substring(i, i + 1);
            }
        }
        return entity;
    }

    // 不超过 width 像素的最长前缀
    public static String clipToWidth(String text, int width) {
        int n = 0;
        int w = 0;
        // Widths are summed one char at a time, and w already includes the overflowing char when
        // the loop stops. Example: with 7-pixel chars and width 30, the sums 7, 14, 21 and 28 fit
        // and 35 does not, so 4 chars are kept; a width below the first char's width gives an
        // empty string.
        while (n < text.length() && (w += BrowserView.measureWidth(text.substring(n, n + 1))) <= width) {
            n++;
        }
        return text.substring(0, n);
    }
}
