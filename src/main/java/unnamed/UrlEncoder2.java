package unnamed;

/**
 * 表单用的 URL 编码（同 UrlEncoder）
 */
public class UrlEncoder2 extends UrlEncoder {
}
