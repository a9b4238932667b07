/*
 * Walks the pull events of an update response and copies the recognised attributes of each tag
 * into a fresh ClientUpdateInfo, which is published only after the whole document has been read
 * without error. One parser instance is reused, and result is reset at the start of every parse.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解析 update.aspx 的应答（根元素名任意，未知标签跳过）：
 * &lt;errcode val desc/&gt; &lt;update val url/&gt; &lt;iduser val/&gt; &lt;imghost val/&gt; &lt;krchost val/&gt;
 * 应答不完整（解析或读取出错）时 getResult() 为 null。
 */
public final class ClientUpdateParser {

    private XmlParser parser = new XmlParser();
    private ClientUpdateInfo result;

    public final void parse(InputStream in) {
        // Clearing result first means that a failed parse or a null stream leaves getResult() null
        // instead of returning the previous response.
        result = null;
        if (in == null) {
            return;
        }
        ClientUpdateInfo info = new ClientUpdateInfo();
        try {
            parser.setInput(in, null);
            while (parser.next() != 1) {
                // Only events of type 2 are examined, since they carry a tag name and attributes;
                // all other events are skipped.
                if (parser.getEventType() != 2) {
                    continue;
                }
                // Tag and attribute names are lower-cased so matching ignores case, while values
                // keep their case.
                String tag = parser.getName().toLowerCase();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i).toLowerCase();
                    String value = parser.getAttributeValue(i);
                    // A tag that appears twice overwrites the earlier value, so the last
                    // occurrence wins.
                    if (tag.equals("errcode") && name.equals("desc")) {
                        info.message = value;
                    } else if (tag.equals("update") && name.equals("val")) {
                        info.type = value;
                    } else if (tag.equals("update") && name.equals("url")) {
                        info.link = value;
                    } else if (name.equals("val")) {
                        if (tag.equals("iduser")) {
                            info.idUser = value;
                        } else if (tag.equals("imghost")) {
                            info.imageHost = value;
                        } else if (tag.equals("krchost")) {
                            info.krcHost = value;
                        }
                    }
                }
            }
            result = info;
        } catch (ParseException e) {
        } catch (IOException e) {
        }
    }

    public final ClientUpdateInfo getResult() {
        return result;
    }
}
