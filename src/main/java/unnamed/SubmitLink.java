/*
 * Submit target that gathers parameters from literal values and from the page's input fields and
 * pickers, then loads the result through the owning view. addParam queues pairs, and activate
 * builds the query string and resolves url against the current page. It then hands the result to
 * load for GET or startLoad for POST.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SubmitLink extends UiItem {
    // method：访问方式(get/post)
    // url：访问地址
    // params：键值对(第一个为key,第二个为value)
    //   注意：常量作为value，变量用$开头
    public String method = "get";
    public String url;
    /**
     * KeyValue pairs in insertion order; duplicates are all sent.
     */
    private Vector params = new Vector();
    private BrowserView owner;

    public SubmitLink(BrowserView owner) {
        this.owner = owner;
    }

    public final void paint(Graphics g, int scrollY) {
    }

    public final void paintSelected(Graphics g, int scrollY) {
    }

    public final void addParam(String key, String value) {
        this.params.addElement(new KeyValue(key, value));
    }

    public final void activate(int keyCode) {
        // Nothing is submitted while the list view is showing.
        if (AppConfig.listView.isVisible()) return;

        String queryString = null;
        String paramName = null;
        int i;

        for (i = 0; i < this.params.size(); ++i) {
            KeyValue param = (KeyValue) this.params.elementAt(i);
            // A "$" value names a page control: the lowercased name after "$" is searched for each
            // input field name or picker title, in item order, with the first match winning. So
            // "$username" matches a field named "user", and a name matching nothing drops the
            // pair.
            if (param.value.startsWith("$")) {
                paramName = param.value.substring(1, param.value.length()).toLowerCase();

                for (int j = 0; j < this.owner.items.size(); ++j) {
                    if (this.owner.itemAt(j) instanceof InputField) {
                        if (paramName.indexOf(((InputField) this.owner.itemAt(j)).name.toLowerCase()) != -1) {
                            if (queryString == null) {
                                // Control values are encoded as UTF-8; literal values go through
                                // the one-argument encode.
                                queryString = param.key + "=" + UrlEncoder.encode((((InputField) this.owner.itemAt(j)).value), "UTF-8");
                            } else {
                                queryString = queryString + "&" + param.key + "=" + UrlEncoder.encode((((InputField) this.owner.itemAt(j)).value), "UTF-8");
                            }
                            break;
                        }
                    } else if (this.owner.itemAt(j) instanceof OptionPicker) {
                        if (paramName.indexOf(((OptionPicker) this.owner.itemAt(j)).title.toLowerCase()) != -1) {
                            if (queryString == null) {
                                queryString = param.key + "=" +
                                        UrlEncoder.encode((((OptionPicker) this.owner.itemAt(j)).selectedValue), "UTF-8");
                            } else {
                                queryString = queryString + "&" + param.key + "=" + UrlEncoder.encode((((OptionPicker) this.owner.itemAt(j)).selectedValue), "UTF-8");
                            }
                            break;
                        }
                    }
                }
            } else if (queryString == null) {
                queryString = param.key + "=" + UrlEncoder.encode(param.value);
            } else {
                queryString = queryString + "&" + param.key + "=" + UrlEncoder.encode((param.value));
            }
        }

        // Null, empty or any case of "get" means GET; every other method posts.
        if (this.method == null || this.method.toUpperCase().equals("GET") || this.method.equals("")) {
            // The resolved address is stored back into url.
            this.url = SpriteDrawer.resolveUrl(this.owner.currentUrl, this.url);
            String fullUrl;
            // 63 is '?'; when the url already has a query, the new pairs are appended after '&'.
            if (queryString == null) {
                fullUrl = this.url;
            } else if (this.url.indexOf(63) == -1) {
                fullUrl = this.url + "?" + queryString;
            } else {
                fullUrl = this.url + "&" + queryString;
            }
            this.owner.load(fullUrl);
        } else {
            this.url = SpriteDrawer.resolveUrl(this.owner.currentUrl, this.url);
            // The cached page is dropped so a POST result is never read back from the cache; the
            // cache key is the url with the tracking parameters, as PageLoader looks it up.
            BrowserCache.delete(BrowserView.appendParams(this.url));

            try {
                // With no parameters the POST is sent with an empty body.
                this.owner.startLoad(this.url, queryString == null ? new byte[0] : queryString.getBytes("UTF-8"), "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
