/*
 * Walks every element of the stream and copies attribute values into one PosAdInfo. Names are
 * matched case-insensitively, and a later matching element overwrites an earlier value. getResult
 * returns that object only when the stream parsed to its end. For a null stream or a parse, read
 * or number error, it returns null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解析 &lt;errcode val/&gt; &lt;ad text url/&gt;（根元素名任意）；出错时 getResult() 为 null
 */
public final class ResponseParser {

    private XmlParser parser = new XmlParser();
    private PosAdInfo result;

    public final void parse(InputStream in) {
        // Cleared first, so a failed parse never leaves the previous answer in place.
        result = null;
        if (in == null) {
            return;
        }
        PosAdInfo info = new PosAdInfo();
        try {
            parser.setInput(in, null);
            // Only events of type 2 have their attributes read; the loop ends when next() returns
            // 1.
            while (parser.next() != 1) {
                if (parser.getEventType() != 2) {
                    continue;
                }
                String tag = parser.getName().toLowerCase();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i).toLowerCase();
                    String value = parser.getAttributeValue(i);
                    if (tag.equals("errcode") && name.equals("val")) {
                        info.errCode = Integer.parseInt(value);
                    } else if (tag.equals("ad") && name.equals("text")) {
                        info.text = value;
                    } else if (tag.equals("ad") && name.equals("url")) {
                        info.url = value;
                    }
                }
            }
            // Reached only when no exception was thrown, so a partly filled object is never
            // published.
            result = info;
        } catch (ParseException e) {
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        }
    }

    public final PosAdInfo getResult() {
        return result;
    }
}
