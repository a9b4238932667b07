/*
 * An inline image or image link in a page shown by `BrowserView`. `load` fetches in the caller's
 * thread, trying a cached copy first, then skipping URLs the browser reports as visited often, and
 * otherwise making an HTTP request. Decoded bytes become the image, which sets the item's size.
 * They are also saved under the hash of the unresolved URL, so later loads hit the cache. If
 * decoding fails, a text placeholder is painted instead. In link mode, `activate` fills form
 * placeholders in the target URL, resolves it against the browser's current URL and loads it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PictureItem extends UiItem implements Runnable {
    private BrowserView browser;
    private Image image = null;
    /**
     * Holds the URL as given until `run` replaces it with the resolved URL.
     */
    private String imageUrl = null;
    private String targetUrl = null;  // link URL
    /**
     * With `MODE_IMAGE`, `activate` does nothing; `MODE_LINK` makes it navigate to `targetUrl`.
     */
    private int mode = MODE_IMAGE;
    private String text = null;

    public static final int MODE_IMAGE = 0;
    public static final int MODE_LINK = 1;

    public PictureItem(BrowserView _browser) {
        browser = _browser;
    }
    
    // 设置模式
    public final void setMode(int _mode) {
        mode = _mode;
    }

    public final void load(String _imageUrl) {
        // 检查是否下载资源
        if (!AppConfig.downloadEnabled) {
            // With downloads off, no image is fetched. The height is set to one font line so the
            // item still takes up layout room; the width is unchanged.
            height = BrowserView.fontHeight;
            return;
        }
        imageUrl = _imageUrl;
        // 直接在当前线程中执行图片加载，不创建新线程
        run();
    }

    /**
     * The width and height only grow, never shrink, so the text always fits. A null text leaves
     * the size as it was.
     */
    public final void setText(String _text) {
        text = _text;
        if (text != null) {
            if (BrowserView.measureWidth(text) > width) {
                width = BrowserView.measureWidth(text);
            }
            if (BrowserView.fontHeight > height) {
                height = BrowserView.fontHeight;
            }
        }
    }

    public final Image getImage() {
        return image;
    }

    /**
     * A null image keeps the previous width and height.
     */
    private void setImage(Image _image) {
        image = null;
        image = _image;
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    public final void run() {
        try {
            HttpRequest http = new HttpRequest(null);
            byte[] data = null;
            // The cache is keyed by the URL before it is resolved. The lookup and the save path
            // both use this unresolved value.
            String oldImageUrl = imageUrl; 
            imageUrl = SpriteDrawer.resolveUrl(browser.currentUrl, imageUrl);
            // 检查图片是否存储
            {
                if (BrowserCache.picExists(oldImageUrl)) {
                    data = BrowserCache.loadPic(oldImageUrl);

                    // A cache hit returns before the frequent-visit check and before any network
                    // access.
                    setImage(Image.createImage(data, 0, data.length));
                    return;
                }
            }

            // 检查页面最近的访问时间
            {
                // When the browser reports this URL as visited often, the item is left with no
                // image and no placeholder text.
                if (browser.isFrequentVisit(imageUrl)) {
                    return;
                }
            }

           // Only return codes 0 and 9 go on to read the body. Any other code records the visit
           // and returns with no image.
           int ret = http.request(imageUrl, AppConfig.connectionMode, false, null);
           if (ret != 0 && ret != 9) {
                browser.recordVisit(imageUrl);
                return;
            } else {
                data = http.readBytes();
                http.close();
            }

            try {
                    // `createImage` throws on data it cannot decode. Because it runs before the
                    // file is written, undecodable bytes are never cached.
                    setImage(Image.createImage(data, 0, data.length));
                    // 保存图片到本地
                    String path = AppConfig.rootDir + "KuGou/browser/pic/" + new Md5Hasher().hash(oldImageUrl);
                    if (!BrowserCache.picExists(oldImageUrl)) {
                        FileStore.write(path, data);
                    }
            } catch (Exception e) {
                // A decode or save failure records the visit and shows a short error text in place
                // of the picture.
                browser.recordVisit(imageUrl);
                // 设置文字提示信息
                setText("转图错");
            }
        } catch (Exception e) {
            // Any other failure, such as a network or cache error, is only printed, and the item
            // keeps no image.
            e.printStackTrace();
        }
    }

    public final void activate(int userEvent) {
        // 如果链接模式，链接页处理
        if (mode == MODE_LINK) {
            // 检查是否有 post data
            if (targetUrl.endsWith("=")) {
                targetUrl += UrlEncoder.encode(text, "UTF-8");
            }
            // 检查是否有表单数据
            int beginIndex = targetUrl.indexOf("=(");
            int endIndex = -1;
            if (beginIndex >= 0) {
                endIndex = targetUrl.indexOf(')', beginIndex);
            }
            if (beginIndex >= 0 && endIndex >= 0) {
                String name = targetUrl.substring(beginIndex + 2, endIndex);
                // search for the input field
                for (int i = 0; i < browser.items.size(); i++) {
                    if (browser.itemAt(i) instanceof InputField) {
                        if (((InputField) (browser.itemAt(i))).name.equals(name)) {
                            String part1 = targetUrl.substring(0, beginIndex + 1);
                            String part3 = targetUrl.substring(endIndex + 1);
                            String part2 = UrlEncoder.encode(((InputField) (browser.itemAt(i))).value, "UTF-8");
                            targetUrl = part1 + part2 + part3;
                            break;
                        }
                    }
                }
            }
            // Relative targets are resolved against the page being shown before loading.
            targetUrl = SpriteDrawer.resolveUrl(browser.currentUrl, targetUrl);
            browser.load(targetUrl);
        }
    }
    
    public final void setTargetUrl(String _targetUrl) {
        targetUrl = _targetUrl;
    }

    /**
     * The image is drawn at its natural size. Without one, the text is drawn in a frame the size
     * of the item; with neither, nothing is drawn.
     */
    public final void paint(Graphics g, int yoffset) {
        // 有图画图
        if (image != null) {
            g.drawImage(image, x, y + yoffset, Graphics.LEFT | Graphics.TOP);
        }
        // 如果不能画则显示文字信息
        else if (text != null) {
            g.setColor(0x00000000);
            g.drawRect(x, y + yoffset, width, height);
            g.drawString(text, x, y + yoffset, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void paintSelected(Graphics g, int yoffset) {
        // 有图画图
        if (image != null) {
            g.drawImage(image, x, y + yoffset, Graphics.LEFT | Graphics.TOP);
            // Focus is shown as a 2-px frame made of two nested rectangles.
            if (focused) {
                g.setColor(0x00000000);
                g.drawRect(x, y + yoffset, width, height);
                g.drawRect(x + 1, y + yoffset + 1, width - 2, height - 2);
            }
        }
        // 如果不能画则显示文字信息
        else {
            if (text != null) {
                g.setColor(0x00000000);
                g.drawRect(x, y + yoffset, width, height);
                g.drawString(text, x, y + yoffset, Graphics.LEFT | Graphics.TOP);
            }
            // Without an image, the focus frame is drawn even when there is no text.
            if (focused) {
                g.setColor(0x00000000);
                g.drawRect(x, y + yoffset, width, height);
                g.drawRect(x + 1, y + yoffset + 1, width - 2, height - 2);
            }
        }
    }
}
