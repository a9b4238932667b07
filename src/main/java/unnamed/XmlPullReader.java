package unnamed;

/**
 * 歌词接口用的 XML 解析（同 XmlParser）
 */
public class XmlPullReader extends XmlParser {
}
