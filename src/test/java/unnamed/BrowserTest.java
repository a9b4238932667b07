/*
 * Drives BrowserView end to end. Pages are written into BrowserCache under keys built with
 * BrowserView.appendParams and loaded with view.load. Each test then waits by polling view.state
 * until the background load settles, and inspects view.items, the navigation fields and the
 * history. The static AppConfig settings from setUpClass are shared by all tests, and the tests
 * that point the gateway at a local server restore it in a finally block.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import kg.KuGouPlayer;

/**
 * The browser. Most pages come from the page cache (as on a second visit); other loads go to a
 * closed port on 127.0.0.1, except in the test that starts the stand-in server.
 */
public class BrowserTest {

    /**
     * Every cached page key and loaded address is built from this prefix plus a file name.
     */
    private static final String BASE = "http://3g.player.example/t/";
    private BrowserView view;

    /**
     * A fixed 240x320 screen keeps wrapping and widths the same on each run, and a gateway at port
     * 1 of the local host makes uncached loads fail.
     */
    @BeforeClass
    public static void setUpClass() throws Exception {
        TestEnv.device();
        AppConfig.screenWidth = 240;
        AppConfig.screenHeight = 320;
        AppConfig.gateway = "127.0.0.1:1";
        AppConfig.listView = new ListView();
    }

    private static byte[] read(InputStream in) throws Exception {
        byte[] data = SpriteDrawer.readAll(in);
        in.close();
        return data;
    }

    @Before
    public void setUp() {
        view = new BrowserView();
    }

    private static String wml(String card) {
        // Every page starts with a declaration naming utf-8 and an XML comment ahead of the wml
        // root, around the given card markup.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- test page -->\n<wml>\n" + card + "\n</wml>";
    }

    private static void cache(String name, String page) throws Exception {
        // Any entry under the same appendParams key is removed before the page is saved as UTF-8
        // bytes.
        BrowserCache.delete(BrowserView.appendParams(BASE + name));
        BrowserCache.save(BrowserView.appendParams(BASE + name), page.getBytes("UTF-8"));
    }

    private void loadAndWait(String url) throws Exception {
        view.load(url);
        waitIdle();
    }

    // twice: a redirect starts a second load right after the first one ends
    private void waitIdle() throws Exception {
        // Each round sleeps 50 ms so a load that has just started can leave state 3, then polls up
        // to 200 times 20 ms, 4 s, for state 3 again; that is about 8.1 s at most in all. A
        // timeout does not fail here; the assertions that follow do.
        for (int round = 0; round < 2; round++) {
            Thread.sleep(50);
            for (int i = 0; i < 200 && view.state != 3; i++) {
                Thread.sleep(20);
            }
        }
    }

    private Vector all(Class type) {
        Vector found = new Vector();
        for (int i = 0; i < view.items.size(); i++) {
            if (type.isInstance(view.items.elementAt(i))) {
                found.addElement(view.items.elementAt(i));
            }
        }
        return found;
    }

    /**
     * Throws NoSuchElementException when no item has the type, which fails the calling test.
     */
    private Object first(Class type) {
        return all(type).firstElement();
    }

    private String labels() {
        // Joins every label with a trailing '|': one item labelled landed gives "landed|". The
        // result also serves as an assertion message.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < view.items.size(); i++) {
            sb.append(((UiItem) view.items.elementAt(i)).label).append('|');
        }
        return sb.toString();
    }

    @Test
    public void layoutGivesEveryKindOfItem() throws Exception {
        // The icon goes into the picture folder, named by the Md5Hasher hash of its src, so the
        // image is found without a network fetch.
        byte[] icon = read(new java.io.FileInputStream("stubs/data/www/3g.player.example/img/icon.png"));
        FileStore.write(AppConfig.rootDir + "KuGou/browser/pic/" + new Md5Hasher().hash("/img/i.png"), icon);
        // The first card holds every kind of markup the layout handles, including a maxlength of
        // "8x", $(key) references and a post form; the second card must not be laid out.
        cache("all.wml", wml("<card title=\"All &amp; more\">"
                + "<onevent type=\"onenterbackward\"><prev/></onevent><timer value=\"30\"/>"
                + "<p>Plain text &lt;here&gt; &#x4E2D;</p>"
                + "<p><a href=\"next.wml?a=1&amp;b=$(key)\">a link long enough that it has to wrap onto a second"
                + " line of the page</a></p><img src=\"/img/i.png\" alt=\"pic\"/><br/>"
                + "Key: <input name=\"key\" value=\"abc\" maxlength=\"8x\"/>"
                + "<select name=\"style\" value=\"pop\"><option value=\"rock\">Rock</option>"
                + "<option value=\"pop\">Pop</option></select>"
                + "<anchor>Send<go href=\"echo.aspx\" method=\"post\"><postfield name=\"k\" value=\"$(key)\"/></go></anchor>"
                + "<do type=\"prev\" label=\"Back\"><prev/></do></card><card id=\"two\"><p>second card</p></card>"));

        loadAndWait(BASE + "all.wml");

        // &amp; in the card title is decoded to '&', and the timer value stays the raw string
        // "30".
        assertEquals("All & more", view.pageInfo.title);
        assertNull(view.pageInfo.label);
        assertEquals("30", view.pageTimer.key);
        assertEquals("onenterbackward", view.pageEvent.title);
        assertEquals("prev", view.pageEvent.action);
        TextItem text = (TextItem) view.items.elementAt(0);
        // Mode 0 marks plain text; &lt; and &gt; are decoded, and the hex entity &#x4E2D; arrives
        // as the character 0x4E2D (decimal 20013).
        assertEquals(0, text.mode);
        assertEquals("Plain text <here> \u4e2d", text.label);
        assertTrue(labels(), labels().indexOf("second card") < 0);

        Vector link = all(TextItem.class);
        // Walking backwards keeps removeElementAt from shifting an unvisited element into the
        // current index.
        for (int i = link.size() - 1; i >= 0; i--) {
            if (((TextItem) link.elementAt(i)).mode == 0) {
                link.removeElementAt(i);
            }
        }
        // The long link wraps into at least two pieces. Each is flagged splitLink and shares the
        // first piece's linkIndex, and each has the target with &amp; decoded and the '$' dropped
        // from $(key).
        assertTrue(link.size() >= 2);
        for (int i = 0; i < link.size(); i++) {
            TextItem piece = (TextItem) link.elementAt(i);
            assertTrue(piece.splitLink);
            assertEquals(((TextItem) link.elementAt(0)).linkIndex, piece.linkIndex);
            assertEquals("next.wml?a=1&b=(key)", piece.text);
        }

        PictureItem picture = (PictureItem) first(PictureItem.class);
        assertNotNull("picture read from KuGou/browser/pic/", picture.getImage());
        assertEquals(16, picture.width);

        InputField field = (InputField) first(InputField.class);
        assertEquals("key", field.name);
        assertEquals("abc", field.value);
        // The trailing non-digit of "8x" is dropped; the field is one font line plus 2 pixels
        // high.
        assertEquals("8", field.maxLength);
        assertEquals(BrowserView.fontHeight + 2, field.height);

        OptionPicker picker = (OptionPicker) first(OptionPicker.class);
        assertEquals("style", picker.title);
        assertEquals(2, picker.options.size());
        // The select's value attribute picks the second option, so both the value and the label
        // come from it.
        assertEquals("pop", picker.selectedValue);
        assertEquals("Pop", picker.selectedLabel);

        PageLayout.ActionItem send = (PageLayout.ActionItem) first(PageLayout.ActionItem.class);
        assertEquals("Send", send.label);
        assertEquals("go", send.key.action);
        assertEquals("post", send.key.link.method);
        // The do element's label ends the item list.
        assertEquals("Back", ((UiItem) view.items.lastElement()).label);

        int y = 0;
        // Layout invariants for every item: positive width, y never decreasing along the list, and
        // a right edge within view.width - 3.
        for (int i = 0; i < view.items.size(); i++) {
            UiItem item = (UiItem) view.items.elementAt(i);
            assertTrue(item.width > 0);
            assertTrue(item.y >= y);
            assertTrue(item.x + item.width <= view.width - 3);
            y = item.y;
        }

        // a text-only page: Down to its end and paint
        cache("text.wml", wml("<card><p>one</p><p>two</p><p>three</p></card>"));
        loadAndWait(BASE + "text.wml");
        // Without a card title, the page title is the address itself.
        assertEquals(BASE + "text.wml", view.pageInfo.title);
        view.cursorEnabled = true;
        view.selectedIndex = 0;
        // Key -2 is Down; with no selectable item the selection stays at 0, and painting into an
        // off-screen 240x320 image must not throw.
        view.handleKey(-2);
        view.paintPage(Image.createImage(240, 320).getGraphics());
        assertEquals(0, view.selectedIndex);
    }

    @Test
    public void formSubmitUrls() throws Exception {
        cache("form.wml", wml("<card><p>Q: <input name=\"q\" value=\"a b\"/>"
                + "<select name=\"s\"><option value=\"x\">X</option></select>"
                + "<anchor>none<go href=\"plain.wml\"/></anchor>"
                + "<anchor>query<go href=\"r.aspx?id=7\"><postfield name=\"q\" value=\"$(q)\"/>"
                + "<postfield name=\"s\" value=\"$(s)\"/><postfield name=\"c\" value=\"1\"/></go></anchor>"
                + "<anchor>post<go href=\"p.aspx\" method=\"post\"><postfield name=\"q\" value=\"$(q)\"/></go></anchor>"
                + "</p></card>"));
        cache("p.aspx", wml("<card><p>cached GET reply</p></card>"));
        cache("plain.wml", wml("<card><p>plain</p></card>"));
        // Trace: r.aspx?id=7 keeps its query and the postfields follow with '&': $(q) becomes "a
        // b", encoded as a%20b; $(s) becomes the first option, x; and c stays the literal 1.
        cache("r.aspx?id=7&q=a%20b&s=x&c=1", wml("<card><p>r</p></card>"));
        submit(0);
        assertEquals(BASE + "plain.wml", view.currentUrl);
        submit(1);
        assertEquals(BASE + "r.aspx?id=7&q=a%20b&s=x&c=1", view.currentUrl);

        // a POST is sent (and fails: the port is closed), not answered from the page cached by a GET
        submit(2);
        // Still on the form: the POST load failed rather than taking p.aspx from the cache, so the
        // cached reply never shows.
        assertEquals(BASE + "form.wml", view.currentUrl);
        assertTrue(labels(), labels().indexOf("cached GET reply") < 0);
    }

    // OK on a multiple select's list, which has no selected index, takes the first checked option
    @Test
    public void multipleSelectTakesTheCheckedOption() throws Exception {
        TestEnv.display();
        KuGouPlayer.mainCanvas = new MainCanvas();
        AppConfig.playbackCanvas = new PlaybackCanvas();
        cache("multi.wml", wml("<card><p><select name=\"s\" multiple=\"true\"><option value=\"x\">X</option>"
                + "<option value=\"y\">Y</option></select></p></card>"));
        loadAndWait(BASE + "multi.wml");
        OptionPicker picker = (OptionPicker) first(OptionPicker.class);
        // In MULTIPLE mode getSelectedIndex returns -1, so only the checked flags tell the choice;
        // here only Y is checked.
        List list = new List("", Choice.MULTIPLE);
        list.append("X", null);
        list.append("Y", null);
        list.setSelectedIndex(1, true);
        Command ok = new Command("OK", Command.OK, 1);
        // commandAction is called directly with the OK command, and no screen is shown.
        new OptionPickerListener(picker, ok, list).commandAction(ok, list);
        assertEquals("y", picker.selectedValue);
    }

    private void submit(int action) throws Exception {
        // The form is reloaded before each submit. ActionItems come in anchor order (0 none, 1
        // query, 2 post), and -5 fires the chosen one.
        loadAndWait(BASE + "form.wml");
        ((UiItem) all(PageLayout.ActionItem.class).elementAt(action)).activate(-5);
        waitIdle();
    }

    @Test
    public void backForwardAndHistory() throws Exception {
        cache("a.wml", wml("<card title=\"A\"><p>page a</p></card>"));
        cache("b.wml", wml("<card title=\"B\"><p>page b</p></card>"));
        cache("c.wml", wml("<card title=\"C\"><p>page c</p></card>"));
        cache("e.wml", wml("<card title=\"E\"><onevent type=\"onenterforward\"><go href=\"b.wml\"/></onevent>"
                + "<p>redirect</p></card>"));
        loadAndWait(BASE + "a.wml");
        // e.wml's onenterforward goes to b.wml, so two loads run; the back list then holds two
        // entries although three pages were shown.
        loadAndWait(BASE + "e.wml");
        waitIdle();
        assertEquals("page b", ((UiItem) view.items.elementAt(0)).label);
        assertEquals(2, view.navHistory.size());

        view.goBack();
        waitIdle();
        assertEquals("page a", ((UiItem) view.items.elementAt(0)).label);
        view.goForward();
        waitIdle();
        assertEquals("page b", ((UiItem) view.items.elementAt(0)).label);
        view.goBack();
        waitIdle();
        loadAndWait(BASE + "c.wml");
        assertEquals("a new page drops the forward entries", 2, view.navHistory.size());
        // Already at the newest entry after c replaced the forward entry, goForward leaves
        // navIndex at 1 and c stays shown.
        view.goForward();
        waitIdle();
        assertEquals(1, view.navIndex);
        assertEquals("page c", ((UiItem) view.items.elementAt(0)).label);

        // the history list: every page shown, newest last, with the card titles
        assertEquals("[A, E, B, A, B, A, C]", titles(view.history));

        // the page shown again (a refresh) adds no back entry; a failed load keeps the shown address
        loadAndWait(BASE + "c.wml");
        assertEquals(2, view.navHistory.size());
        loadAndWait(BASE + "missing.wml");
        assertEquals(BASE + "c.wml", view.currentUrl);
    }

    @Test
    public void upOntoALinkAtTheTopAndPagingBack() throws Exception {
        String words = "a link of many words that wraps";
        // Four copies of the phrase make the link wrap past a third piece, so item 2 still belongs
        // to it. Down then Up (-2, -1) must land back on item 0, the link's top piece.
        cache("top.wml", wml("<card><p><a href=\"x.wml\">" + words + " " + words + " " + words + " " + words
                + "</a></p><p>end</p></card>"));
        loadAndWait(BASE + "top.wml");
        assertTrue(((TextItem) view.items.elementAt(2)).splitLink);
        view.cursorEnabled = true;
        view.handleKey(-2);
        view.handleKey(-1);
        assertEquals(0, view.selectedIndex);

        StringBuffer rows = new StringBuffer();
        for (int i = 0; i < 60; i++) {
            rows.append("<p>row ").append(i).append("</p>");
        }
        cache("long.wml", wml("<card>" + rows + "</card>"));
        loadAndWait(BASE + "long.wml");
        // After one pageDown, two pageUps must stop at offset 0 instead of going past the top.
        view.pageDown();
        view.pageUp();
        view.pageUp();
        java.lang.reflect.Field offset = BrowserView.class.getDeclaredField("scrollOffset");
        offset.setAccessible(true);
        assertEquals("back at the top, not past it", 0, offset.getInt(view));
    }

    @Test
    public void aRelativeRedirectFollowsThePreviousHop() throws Exception {
        // A local HTTP server on a free port acts as the gateway; the target host comes from the
        // X-Online-Host header, joined with the request path.
        com.sun.net.httpserver.HttpServer gate = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        gate.createContext("/", exchange -> {
            String at = exchange.getRequestHeaders().getFirst("X-Online-Host") + exchange.getRequestURI().getPath();
            byte[] page = wml("<card><p>landed</p></card>").getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "text/vnd.wap.wml");
            if (at.equals("3g.player.example/t/hop.wml")) {
                // First hop: an absolute Location on a second host, whose reply then gives the
                // relative two.wml.
                exchange.getResponseHeaders().add("Location", "http://m.player.example/u/one.wml");
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(302, -1);
            } else if (at.equals("m.player.example/u/one.wml")) {
                // two.wml must resolve against this hop's directory on the second host; resolving
                // it against the first address would reach the 404 branch instead.
                exchange.getResponseHeaders().add("Location", "two.wml");
                exchange.sendResponseHeaders(302, -1);
            } else if (at.equals("m.player.example/u/two.wml")) {
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        gate.start();
        try {
            AppConfig.gateway = "127.0.0.1:" + gate.getAddress().getPort();
            loadAndWait(BASE + "hop.wml");
            // Only the landing page's single text item is shown.
            assertEquals("landed|", labels());
        } finally {
            gate.stop(0);
            AppConfig.gateway = "127.0.0.1:1";
        }
    }

    /**
     * Formats the history titles in order. After backForwardAndHistory this gives [A, E, B, A, B,
     * A, C]: A, then E with B from the redirect, then A, B, A from back, forward and back, and
     * finally C.
     */
    private static String titles(Vector history) {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < history.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(((HistoryEntry) history.elementAt(i)).title);
        }
        return sb.append(']').toString();
    }

    @Test
    public void historyAndTabKeys() throws Exception {
        // canvas.list is the BrowserView the keys act on; the two titles give two tabs.
        PlaybackCanvas canvas = AppConfig.playbackCanvas = new PlaybackCanvas();
        view = canvas.list;
        view.addTitle("one", BASE + "a.wml");
        view.addTitle("two", BASE + "b.wml");
        // fire on an empty (cleared) history only leaves it
        canvas.browsing = true;
        canvas.setKey(-5);
        canvas.pollKeys();
        assertFalse(canvas.browsing);
        // right on the highlighted tab bar opens the next tab
        cache("b.wml", wml("<card><p>page b</p></card>"));
        view.selectionActive = true;
        // Right moves titleIndex to 1, which loads b.wml from the cache.
        canvas.setKey(-4);
        canvas.pollKeys();
        waitIdle();
        assertEquals(1, view.titleIndex);
        assertEquals("page b", ((UiItem) view.items.elementAt(0)).label);
    }

    @Test
    public void portalThroughTheStandIn() throws Exception {
        // ServiceServer on a free port serves stubs/data; the gateway points at it until the
        // finally block.
        standin.ServiceServer server = standin.ServiceServer.start(0, new java.io.File("stubs/data"));
        try {
            AppConfig.gateway = "127.0.0.1:" + server.getPort();
            view.loadTitles();
            assertEquals(2, view.titles.size());
            loadAndWait(view.firstTabUrl(0));
            assertEquals("\u97f3\u4e50\u9996\u9875", view.pageInfo.title);
            assertNotNull(((PictureItem) first(PictureItem.class)).getImage());
            // The fetched picture is stored where BrowserCache.picExists looks it up, keyed by its
            // src path.
            assertTrue("saved where BrowserCache reads", BrowserCache.picExists("/img/logo.png"));

            // form.wml is resolved relative to the current page. The reply to its POST echoes the
            // fields: first POST, then name = value items.
            loadAndWait(SpriteDrawer.resolveUrl(view.currentUrl, "form.wml"));
            ((UiItem) first(PageLayout.ActionItem.class)).activate(-5);
            waitIdle();
            assertTrue(labels(), labels().startsWith("POST|"));
            assertTrue(labels(), labels().indexOf("|style = pop|") > 0 && labels().indexOf("|nick = guest|") > 0);
        } finally {
            server.stop();
            AppConfig.gateway = "127.0.0.1:1";
        }
        // the service down: one tab; a second visit shows the page and its picture from the caches
        view = new BrowserView();
        view.loadTitles();
        assertEquals(1, view.titles.size());
        loadAndWait("http://3g.player.example/portal/index.wml");
        assertNotNull(((PictureItem) first(PictureItem.class)).getImage());
    }

    @Test
    public void tokenizerAndEntities() throws Exception {
        // Trace: "  x \n y " collapses to "x y", the comment stays whole despite its inner '>',
        // and <br/> is its own token.
        Vector tokens = TextUtil.readLines(TextUtil.openReader(
                "<p a=\"1\">  x \n y <!-- c > d --><br/>z</p>".getBytes("UTF-8"), null));
        assertEquals("[<p a=\"1\">, x y, <!-- c > d -->, <br/>, z, </p>]", tokens.toString());
        assertEquals(0, TextUtil.readLines(null).size());
        // GB2312 bytes carry an encoding declaration, so the sniffed charset decodes them; token
        // 2, after the declaration and <p>, is the text.
        byte[] gb = "<?xml version=\"1.0\" encoding=\"gb2312\"?><p>\u4e2d</p>".getBytes("GB2312");
        assertEquals("\u4e2d", TextUtil.readLines(TextUtil.openReader(gb, null)).elementAt(2));
        assertEquals("&#20013;", TextUtil.hexEntityToDecimal("&#x4E2D;"));
        assertEquals("\u4e2d", TextUtil.decodeEntity("&#20013;"));
        assertEquals("&", TextUtil.decodeEntity("&amp;"));
        assertEquals("&bogus;", TextUtil.decodeEntity("&bogus;"));
        // A bare '&' that forms no entity survives unchanged.
        assertEquals("Tom & Jerry", HtmlTag.decodeEntities("Tom & Jerry"));
        String clipped = TextUtil.clipToWidth("abcdefghijkl", 30);
        // Longest-prefix check: the clipped text fits in 30 pixels and one more char would not.
        assertTrue(clipped.length() > 0 && clipped.length() < 12);
        assertTrue(BrowserView.measureWidth(clipped) <= 30);
        assertTrue(BrowserView.measureWidth("abcdefghijkl".substring(0, clipped.length() + 1)) > 30);
    }
}
