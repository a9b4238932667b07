/*
 * Mutable pair of an address and a count, both public fields.
 */
package unnamed;

/**
 * 图片地址及其失败次数。
 */
public final class VisitRecord {
    public String url;
    public int count;

    public VisitRecord(String url, int count) {
        this.url = url;
        this.count = count;
    }
}
