/*
 * Plain value holder; the constructor copies its three arguments, and the public fields remain
 * writable afterwards.
 */
package unnamed;

/**
 * 历史/导航记录：页面标题、地址和当时所在的频道标签。
 */
public final class HistoryEntry {
    public String title;
    public String url;
    public int titleIndex;

    public HistoryEntry(String title, String url, int titleIndex) {
        this.title = title;
        this.url = url;
        this.titleIndex = titleIndex;
    }
}
