/*
 * Pairs an address with its md5; only the address may be reassigned.
 */
package unnamed;

/**
 * 专题图片的一项：地址和 md5
 */
public final class UpdateItem {

    String url;
    final String md5;

    UpdateItem(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }
}
