/*
 * Loads one address for a browser view on its own thread and turns the result into the view's page
 * items. run first sends listenway links and download addresses to the player, an order call or a
 * popup. Any other address is read from BrowserCache, or fetched through HttpRequest and saved to
 * the cache. It is then split into lines, filtered into balanced tag and text tokens, laid out by
 * PageLayout and installed in the owner under its lock. History is recorded and the page's forward
 * event, follow-up load or timer may start. The cancelled flag is checked between stages while
 * progressPercent steps from 1 to 10 and back to 0.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import kg.KuGouPlayer;

final class PageLoader extends Thread {
    private String url;
    private byte[] body;
    private String method;
    private BrowserView owner;
    /**
     * Null until a network fetch starts; a cache hit leaves it null.
     */
    public HttpRequest request;
    /**
     * Read only at the stage checks in run; once set, the thread returns at the next check without
     * marking the load finished.
     */
    public boolean cancelled;

    public PageLoader(BrowserView owner, String url, byte[] body, String method) {
        this.owner = owner;
        this.cancelled = false;
        this.url = url;
        this.body = body;
        this.method = method;
    }

    public final void run() {
        // 如果已经有显示内容，不再显示加载提示
        if (owner.items.size() > 0) {
            owner.showLoading = false;
        } else {
            owner.showLoading = true;
        }
        owner.state = BrowserView.STATE_LOADING;

        // 带 listenway 参数的请求单独处理
        int lwIdx = url.toLowerCase().indexOf("listenway=");
        if (lwIdx != -1) {
            String lwVal = url.substring(lwIdx + 10);
            int ampIdx = lwVal.indexOf("&");
            if (ampIdx != -1) lwVal = lwVal.substring(0, ampIdx);
            // A non-numeric value is swallowed by the catch below, and the thread just marks the
            // load finished.
            try {
                int lw = Integer.parseInt(lwVal);
                if (lw > 100) {
                    // 提取 id 和 channelType，显示确认弹窗
                    int idIdx = url.toLowerCase().indexOf("&id=");
                    if (idIdx != -1) {
                        owner.orderId = url.substring(idIdx + 4);
                        int e = owner.orderId.toLowerCase().indexOf("&");
                        if (e != -1) owner.orderId = owner.orderId.substring(0, e);
                    }
                    int ctIdx = url.toLowerCase().indexOf("&channeltype=");
                    if (ctIdx != -1) {
                        owner.orderParam = url.substring(ctIdx + 13);
                        int e2 = owner.orderParam.toLowerCase().indexOf("&");
                        if (e2 != -1) owner.orderParam = owner.orderParam.substring(0, e2);
                    }
                    owner.pageUrl = url;
                    owner.showingDialog = true;
                    AppConfig.hasCursor = true;
                } else if (lw == 2 || lw == 1) {
                    // listenway=1 或 listenway=2：交给播放器处理
                    if (url.toLowerCase().indexOf("listenway=2") != -1) {
                        KuGouPlayer.mainCanvas.player.cacheOnline = false;
                    } else {
                        KuGouPlayer.mainCanvas.player.cacheOnline = true;
                    }
                    String songParam = url.substring(url.toLowerCase().indexOf("song=") + 5);
                    String formatParam = url.substring(url.toLowerCase().indexOf("songformat=") + 11);
                    if (songParam.indexOf('&') != -1) {
                        songParam = songParam.substring(0, songParam.indexOf('&'));
                    }
                    if (formatParam.indexOf('&') != -1) {
                        formatParam = formatParam.substring(0, formatParam.indexOf('&'));
                    }
                    String songName = UrlEncoder.decode(songParam);
                    KuGouPlayer.mainCanvas.player.playUrl(url, songName, formatParam);
                } else if (lw == 20) {
                    // listenway=20：按 id 和 song 订购
                    String idv = "";
                    int idi = url.toLowerCase().indexOf("&id=");
                    if (idi != -1) {
                        idv = url.substring(idi + 4);
                        int e = idv.toLowerCase().indexOf("&");
                        if (e != -1) idv = idv.substring(0, e);
                    }
                    String su = "";
                    // The song value runs from after "song=" to the next ampersand and is decoded
                    // before orderCoin gets it with the id.
                    int si = url.toLowerCase().indexOf("song=") + 5;
                    su = url.substring(si);
                    if (su.indexOf('&') != -1) {
                        su = su.substring(0, su.indexOf('&'));
                    }
                    String su2 = UrlEncoder.decode(su);
                    BrowserView.orderCoin(idv, su2);
                } else {
                    // 其他 listenway：显示通用提示弹窗
                    owner.popupSelection = 0;
                    owner.popupVisible = true;
                    owner.pageUrl = url;
                    AppConfig.hasCursor = true;
                }
            } catch (Exception e) {
            }
        } else if (url.endsWith(".jad") || url.endsWith(".jar")
                || url.endsWith(".sisx") || url.endsWith(".mp3")
                || url.endsWith(".zip") || url.endsWith(".sis")
                || url.endsWith(".m4a")) {
            // 不支持的外链
            if (url.endsWith(".jad") || url.endsWith(".jar")) {
                owner.popupAction = 1;
            }
            owner.popupSelection = 0;
            owner.popupVisible = true;
            owner.pageUrl = url;
            AppConfig.hasCursor = true;
        } else {
            Vector tokens = null;

            // The shown address is saved so the failure paths can restore it; currentUrl is set
            // first so redirects followed inside HttpRequest can overwrite it.
            String shown = this.owner.currentUrl;
            try {
                this.owner.currentUrl = url;

                InputStreamReader reader;

                // The cache key is appendParams(url); a hit skips the network, the two
                // cancellation checks and the cache save.
                if (BrowserCache.exists(BrowserView.appendParams(url)) ||
                        BrowserCache.exists(BrowserView.appendParams(url))) {
                    reader = BrowserCache.openReader(BrowserView.appendParams(url));
                } else {
                    this.owner.progressPercent = 1;

                    this.request = new HttpRequest(this.owner);
                    this.request.setMethod(this.method);

                    // A POST needs a non-null body because its length goes out as Content-Length.
                    // A GET swaps url for appendParams(url), so the request, cache save, title and
                    // history below all use that extended address.
                    if (this.method.equals("POST")) {
                        this.request.addHeader("Cache-Control", "no-cache");
                        this.request.addHeader("Connection", "Keep-Alive");
                        this.request.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        this.request.addHeader("Content-Length", String.valueOf(body.length));
                    } else {
                        url = BrowserView.appendParams(url);
                    }

                    int retCode = request.request(url, AppConfig.connectionMode, false, body);
                    if (retCode != 0) {
                        // a failed or non-page load keeps the address of the page still shown
                        this.owner.currentUrl = shown;
                        // For 9 the old page is redrawn with the selection back on item 0, in
                        // bounds from topBarHeight down to one bar above the screen bottom; a 320
                        // screen with 20-pixel bars gives top 20 and height 280.
                        if (retCode == 9) {
                            // 非页面内容：listenway=1/2 以外的链接显示弹窗
                            if (url.toLowerCase().indexOf("listenway=2") == -1 && url.toLowerCase().indexOf("listenway=1") == -1) {
                                owner.popupSelection = 0;
                                owner.popupVisible = true;
                                AppConfig.hasCursor = true;
                            }
                            this.owner.state = BrowserView.STATE_FINISHED;
                            this.request.close();
                            KuGouPlayer.mainCanvas.screenState = 6;
                            this.owner.selectionActive = false;
                            this.owner.cursorEnabled = true;
                            this.owner.selectedIndex = 0;
                            this.owner.selectItem(0);
                            this.owner.setBounds(0, this.owner.topBarHeight, AppConfig.screenWidth, AppConfig.screenHeight - (this.owner.topBarHeight << 1));
                            this.owner.renderItems();
                            return;
                        }
                        // Other codes finish without touching the page items.
                        this.owner.state = BrowserView.STATE_FINISHED;
                        this.request.close();
                        return;
                    }

                    this.owner.progressPercent = 2;

                    if (this.cancelled) {
                        this.request.close();
                        return;
                    }

                    this.owner.progressPercent = 3;

                    if (this.cancelled) {
                        this.request.close();
                        return;
                    }

                    // An unknown length is read to the end by readAll; a known one goes through
                    // readBytes, which returns null for a short body.
                    if (this.request.getContentLength() < 0L) {
                        InputStream stream = this.request.openInputStream();
                        byte[] data = SpriteDrawer.readAll(stream);
                        reader = TextUtil.openReader(data, null);
                        BrowserCache.save(url, data);
                    } else {
                        byte[] data = this.request.readBytes();
                        if (data == null) {
                            // a body cut short or unread fails the load, as a failed request does
                            this.owner.currentUrl = shown;
                            this.owner.state = BrowserView.STATE_FINISHED;
                            this.request.close();
                            return;
                        }
                        reader = TextUtil.openReader(data, null);
                        BrowserCache.save(url, data);
                    }

                    this.request.close();
                }

                // If reading throws, the catches below only print it and tokens stays null.
                tokens = TextUtil.readLines(reader);
                reader.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // a read that threw above skipped the close
            if (this.request != null) {
                this.request.close();
            }

            this.owner.progressPercent = 5;

            if (this.cancelled) {
                return;
            }

            // 解析标签，跳过注释，只保留与开标签匹配的闭标签
            try {
                Hashtable openTags = new Hashtable();
                Vector parsed = new Vector();
                // depth starts at -1 so the first opening tag is stored at 0; openTags keeps the
                // latest open tag per depth, and entries are overwritten, never removed.
                int depth = -1;
                int inComment = 0;

                Enumeration lines = tokens.elements();
                while (lines.hasMoreElements()) {
                    Object element = lines.nextElement();
                    String line = element == null ? "" : (String) element;

                    // Every line from one starting "<!--" through one ending "-->" is dropped; a
                    // one-line comment opens and closes on the same line.
                    if (line.startsWith("<!--")) {
                        inComment = 1;
                    }

                    if (inComment != 0) {
                        if (line.endsWith("-->")) {
                            inComment = 0;
                        }
                        continue;
                    }

                    HtmlTag tag = new HtmlTag(line);
                    // State 0 means the line is not a tag, and it falls through to the text case.
                    if (tag.getState() == 0) {
                        tag = null;
                    }
                    if (tag != null) {
                        if (tag.getState() == 1) {
                            ++depth;
                            openTags.put(new Integer(depth), tag);
                            parsed.addElement(tag);
                            continue;
                        }
                        // A close tag is kept and pops depth only when its name equals the open
                        // tag at the current depth; in <a><b></a>, </a> meets b and is dropped
                        // with depth left at 1.
                        if (tag.getState() == 2) {
                            if (openTags.get(new Integer(depth)) == null) {
                                // Once depth is back at -1 no entry exists; the throw reaches the
                                // catch before tokens is replaced, so the layout receives the
                                // unfiltered lines.
                                throw new Exception(" attempted close of </" + tag.getName() + "> at root level");
                            }

                            if (tag.getName().equals(((HtmlTag) openTags.get(new Integer(depth))).getName())) {
                                --depth;
                                parsed.addElement(tag);
                            }
                            continue;
                        }
                        if (tag.getState() == 3) {
                            parsed.addElement(tag);
                        }
                        continue;
                    }
                    // Text lines pass through entity decoding.
                    parsed.addElement(new String(HtmlTag.decodeEntities(line)));
                }

                tokens = parsed;
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.owner.progressPercent = 8;

            if (this.cancelled) {
                return;
            }

            PageLayout layout = new PageLayout(this.owner);
            layout.maxWidth = this.owner.width;
            layout.parse(tokens);

            if (this.cancelled) {
                return;
            }

            synchronized (this.owner.lock) {
                // An empty layout with no page event deletes the cache entry and finishes, leaving
                // the old page shown. With an event present it skips clearItems but still resets
                // the view, so the event below can run.
                if (layout.items.size() > 0) {
                    this.owner.updateTitle(url);
                    this.owner.clearItems();
                } else if (this.owner.pageEvent == null) {
                    BrowserCache.delete(url);
                    this.owner.state = BrowserView.STATE_FINISHED;
                    return;
                }

                this.owner.reset();
                this.owner.progressPercent = 9;

                if (this.cancelled) {
                    return;
                }

                for (int i = 0; i < layout.items.size(); ++i) {
                    this.owner.addItem(layout.itemAt(i));
                }

                this.owner.progressPercent = 10;
                layout.items.removeAllElements();

                // The scroll limit is the bottom edge of the last item. pageCount is limit over
                // step, one less on an exact multiple: limit 600 with step 200 gives 2, limit 650
                // gives 3. cursorHeight is the usable height divided by that, such as 280 / 2 =
                // 140.
                if (this.owner.items.size() > 0) {
                    BrowserView.setScrollLimit(this.owner, ((UiItem)this.owner.items.elementAt(this.owner.items.size() - 1)).y +
                            ((UiItem)this.owner.items.elementAt(this.owner.items.size() - 1)).height);
                    int pageCount = BrowserView.getScrollLimit(this.owner) / BrowserView.getPageStep(this.owner) +
                            (BrowserView.getScrollLimit(this.owner) % BrowserView.getPageStep(this.owner) != 0?0:-1);
                    // Content shorter than one step gives 0, which skips the division.
                    if (pageCount != 0) {
                        this.owner.cursorHeight = (AppConfig.screenHeight - 2 * this.owner.topBarHeight) / pageCount;
                    }

                    if (BrowserView.getScrollLimit(this.owner) > this.owner.height && this.owner.cursorHeight > 0) {
                        this.owner.cursorVisible = true;
                    }
                }

                this.owner.renderItems();
            }

            this.owner.progressPercent = 0;

            // Recorded with the same url that dropNavEntry compares against.
            this.owner.addHistoryEntry(url);
        }

        // Listenway, download and successful page paths all reach here; the failure returns above
        // do not.
        this.owner.state = BrowserView.STATE_FINISHED;
        this.owner.ready = false;

        // An onenterforward "go" record runs right away, after dropping this page's history entry
        // so the forward jump does not stack up and Back skips the redirecting page.
        if ((this.owner.pageEvent != null) && (this.owner.pageEvent.title != null) &&
                (this.owner.pageEvent.title.equals("onenterforward")) && (this.owner.pageEvent.action.equals("go"))) {
            // onenterforward 事件：从导航表删除本页，然后执行该事件
            dropNavEntry();
            this.owner.pageEvent.activate(-5);
            return;
        }
        if ((this.owner.pageInfo != null) && (this.owner.pageInfo.label != null)) {
            // 加载下一页
            dropNavEntry();
            this.owner.load(SpriteDrawer.resolveUrl(this.owner.currentUrl, this.owner.pageInfo.label));
            return;
        }
        // 执行事件
        if ((this.owner.pageTimer != null) && (this.owner.pageTimer.key != null)) {
            // Page text is copied into the timer value and run by PostLoadEventTask; otherwise an
            // ontimer event with a value already set runs TimerEventTask. Both run on new threads,
            // so run returns without waiting.
            if ((this.owner.pageInfo != null) && (this.owner.pageInfo.text != null)) {
                this.owner.pageTimer.value = this.owner.pageInfo.text;
                if (this.owner.pageTimer.value != null) {
                    new Thread(new PostLoadEventTask(this)).start();
                }
            } else if ((this.owner.pageEvent != null) && (this.owner.pageEvent.title != null) && (this.owner.pageEvent.title.equals("ontimer")) && (this.owner.pageTimer.value != null)) {
                new Thread(new TimerEventTask(this)).start();
            }
        }

        // Skipped when a forward event or follow-up load returned above.
        System.gc();
        AppConfig.hasCursor = true;
    }

    // 本页已记入导航表（最后一项）时删除它，navIndex 随之后退
    private void dropNavEntry() {
        // Only the last entry is checked, against this loader's url, which after a GET is the
        // extended address.
        if (!owner.navHistory.isEmpty() && ((HistoryEntry) owner.navHistory.lastElement()).url.equals(url)) {
            owner.navHistory.removeElementAt(owner.navHistory.size() - 1);
            owner.navIndex--;
        }
    }

    // 供事件任务访问所属的浏览视图
    static BrowserView getOwner(PageLoader loader) {
        // Static, because owner is private to this class.
        return loader.owner;
    }
}
