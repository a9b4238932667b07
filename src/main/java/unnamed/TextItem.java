/*
 * A text run or link on a page shown by `BrowserView`. `setLabel` sets the shown label and grows
 * the item to fit it. In link mode, `text` holds the target URL. `activate` fills form
 * placeholders in it, resolves it against the browser's current URL, stores the result back and
 * loads that page. Plain text is painted black and links blue; `paintSelected` also highlights a
 * focused link.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends UiItem {
    private BrowserView browser;

    /**
     * In link mode this is the target URL. `activate` overwrites it in place with the completed,
     * resolved URL, so a second activation starts from that result.
     */
    public String text = "";
    public int linkIndex = -1;
    public static final int MODE_TEXT = 0;
    public static final int MODE_LINK = 1;
    /**
     * `MODE_TEXT` draws black and `activate` does nothing. `MODE_LINK` draws blue and navigates.
     */
    public int mode = MODE_TEXT;
    public boolean splitLink = false;

    public TextItem(BrowserView _browser) {
        browser = _browser;
    }

    public final void activate(int userEvent) {
        // 如果链接模式，链接页处理
        if (mode == MODE_LINK) {
            // 检查是否有 post data
            if (text.endsWith("=")) {
                // A target ending in '=' takes the shown label, URL-encoded as UTF-8, as its
                // value.
                text += UrlEncoder.encode(label, "UTF-8");
            }
            // 检查是否有表单数据
            int beginIndex = text.indexOf("=(");
            int endIndex = -1;
            if (beginIndex >= 0) {
                endIndex = text.indexOf(')', beginIndex);
            }
            if (beginIndex >= 0 && endIndex >= 0) {
                String name = text.substring(beginIndex + 2, endIndex);
                // search for the input field
                for (int i = 0; i < browser.items.size(); i++) {
                    if (browser.itemAt(i) instanceof InputField) {
                        if (((InputField) (browser.itemAt(i))).name.equals(name)) {
                            String part1 = text.substring(0, beginIndex + 1);
                            String part3 = text.substring(endIndex + 1);
                            String part2 = UrlEncoder.encode(((InputField) (browser.itemAt(i))).value, "UTF-8");
                            text = part1 + part2 + part3;
                            break;
                        }
                    }
                }
            }
            text = SpriteDrawer.resolveUrl(browser.currentUrl, text);
            browser.load(text);
        }
    }

    // 正文显示文字
    public final void paint(Graphics g, int yoffset) {
        if (mode == MODE_TEXT) {
            if (label != null) {
                g.setColor(0x00000000);
                g.drawString(label, x, y + yoffset, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            g.setColor(0x0053A6);
            if (label != null) {
                g.drawString(label, x, y + yoffset, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    // 设置显示文字并更新尺寸
    public final void setLabel(String _text) {
        label = _text;
        // Like the height, the width only grows, so a shorter label keeps the earlier size.
        int w = BrowserView.measureWidth(label);
        if (w > width) {
            width = w;
        }
        if (BrowserView.fontHeight > height) {
            height = BrowserView.fontHeight;
        }
    }


    public final void paintSelected(Graphics g, int yoffset) {
        if (mode == MODE_TEXT) {
            if (label != null) {
                g.setColor(0x00000000);
                g.drawString(label, x, y + yoffset, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            if (focused) {
                g.setColor(0x0053A6);
                // The highlight height is the current font's height, not the item's height. The
                // label is then drawn in white over it.
                g.fillRect(x, y + yoffset, width, g.getFont().getHeight());
                g.setColor(0xFFFFFF);
            }
            else {
                g.setColor(0x0053A6);
            }
            if (label != null) {
                g.drawString(label, x, y + yoffset, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}
