/*
 * Thin wrapper around one KXmlParser. setInput must come first; after that, next() and
 * getEventType() walk the document while the name and attribute getters read the current tag. Each
 * call that can raise XmlPullParserException rethrows it as a ParseException carrying only the
 * message, so callers handle one exception type besides IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML 拉取解析（kXML2 的包装）。事件：1 文档结束，2 开始标签，3 结束标签，4 文本；
 * 解析错误抛出 ParseException。getText() 在开始标签上读出元素文本（同 nextText）。
 */
public class XmlParser {

    /**
     * One parser per wrapper instance; its position is the state all methods share.
     */
    private KXmlParser parser = new KXmlParser();

    public void setInput(InputStream in, String encoding) throws ParseException {
        try {
            parser.setInput(in, encoding);
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage());
        }
    }

    public int getEventType() throws ParseException {
        try {
            return parser.getEventType();
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage());
        }
    }

    public int next() throws ParseException, IOException {
        try {
            return parser.next();
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage());
        }
    }

    public String getName() {
        return parser.getName();
    }

    public int getAttributeCount() {
        return parser.getAttributeCount();
    }

    public String getAttributeName(int index) {
        return parser.getAttributeName(index);
    }

    public String getAttributeValue(int index) {
        return parser.getAttributeValue(index);
    }

    /** 当前开始标签的文本，读到结束标签为止 */
    public String getText() throws ParseException, IOException {
        try {
            // nextText moves the parser: after it returns, the current event is the element's end
            // tag. It throws, rethrown here, if the element holds a nested tag.
            return parser.nextText();
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage());
        }
    }
}
