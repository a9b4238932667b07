package unnamed;

/**
 * URL 解码（同 UrlEncoder）
 */
public class UrlCodec extends UrlEncoder {
}
