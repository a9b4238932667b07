package unnamed;

/**
 * XML 解析错误（XmlParser 把 kXML 的 XmlPullParserException 转成它）
 */
public class ParseException extends Exception {

    /**
     * Only the message is kept.
     */
    public ParseException(String message) {
        super(message);
    }
}
