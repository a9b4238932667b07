/*
 * Turns a stream of parsed tags and text strings into a flat list of positioned page items (text
 * pieces, pictures, input fields, option pickers and action buttons) for a BrowserView, and fills
 * in the view's title, card attributes, timer and page event on the way. parse resets the cursor
 * and those owner fields, then hands each token to tag or text. tag opens and closes element state
 * kept in fields (current link, form, select and option, soft key, go), which text and the item
 * builders read, and the end methods flush that state into items. One cursor of x, y and
 * lineHeight places every item left to right and wraps at right.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 页面排版：把标签（HtmlTag）和文字排成页面元素（WML 和部分 XHTML），坐标为页面坐标，y 不减；
 * 每次 parse 都重新设置 owner 的 pageInfo、pageTimer、pageEvent。
 */
final class PageLayout {
    /**
     * Page width in pixels; parse derives the right edge from it, so it must be set before parse.
     */
    public int maxWidth;
    public Vector items = new Vector();
    private BrowserView owner;

    private static final int MARGIN = 2;
    private int x;
    private int y;
    private int lineHeight;
    private int right;

    private String href;              // 当前 <a> 的地址
    private Vector linkPieces;        // 当前 <a> 的文字块
    /**
     * Counts links from 1, since startLink increments it before any piece takes the value.
     */
    private int linkCount;
    private SubmitLink form;          // 当前 HTML <form>
    private SoftKey softKey;          // 当前 <do>/<anchor>/<onevent>
    private boolean softKeyShown;     // <do>/<anchor> 要显示成按钮
    private StringBuffer anchorText;  // <anchor> 的文字
    private SubmitLink go;            // 当前 <go>
    private OptionPicker picker;      // 当前 <select>
    private String pickerValue;
    private KeyValuePair option;      // 当前 <option>：key 值，value 显示文字
    private int hidden;               // head/script/style 里的文字不显示
    private boolean inTitle;
    private boolean cardSeen;

    public PageLayout(BrowserView owner) {
        this.owner = owner;
    }

    public final UiItem itemAt(int index) {
        return (UiItem) items.elementAt(index);
    }

    public final void parse(Vector tokens) {
        owner.pageInfo = new LabeledText();
        owner.pageInfo.title = owner.currentUrl;
        owner.pageTimer = null;
        owner.pageEvent = null;
        // Example: maxWidth 176 gives right = 176 - 3 - 2 = 171, so content wraps before pixel
        // 171.
        right = maxWidth - 3 - MARGIN;
        x = MARGIN;
        y = MARGIN;
        lineHeight = BrowserView.fontHeight;
        // A null token list still leaves the owner fields reset, with the URL as title.
        if (tokens == null) {
            return;
        }
        // 标签解析失败时传进来的是原始字符串
        boolean raw = true;
        // The tokens are treated as raw only if none of them is an HtmlTag; then each non-null one
        // goes through rawToken.
        for (int i = 0; i < tokens.size(); i++) {
            if (tokens.elementAt(i) instanceof HtmlTag) {
                raw = false;
            }
        }
        for (int i = 0; i < tokens.size(); i++) {
            Object token = tokens.elementAt(i);
            if (raw && token != null) {
                token = rawToken((String) token);
            }
            if (token instanceof HtmlTag) {
                // A closing card tag stops the loop, but the calls below still flush any open
                // link, select or action.
                if (!tag((HtmlTag) token)) {
                    break;
                }
            } else if (token != null) {
                text((String) token);
            }
        }
        endLink();
        endSelect();
        endAction();
    }

    private static Object rawToken(String s) {
        // Comments are dropped, a string in angle brackets becomes a tag (or is dropped if HtmlTag
        // rejects it), and anything else is entity-decoded text.
        if (s.startsWith("<!--")) {
            return null;
        }
        if (s.startsWith("<") && s.endsWith(">")) {
            try {
                return new HtmlTag(s);
            } catch (Exception e) {
                return null;
            }
        }
        return HtmlTag.decodeEntities(s);
    }

    private static String decode(String s) {
        return s == null ? null : HtmlTag.decodeEntities(s);
    }

    // 返回 false 时停止排版（第一张 card 结束）
    private boolean tag(HtmlTag t) {
        String name = t.getName().toLowerCase();
        int state = t.getState();
        // State 2 is a closing tag and 1 an opening one; any other state counts as open without
        // being a start, so an option in that state opens and ends at once.
        boolean open = state != 2;

        if (name.equals("card")) {
            if (!open) {
                return false;
            }
            // Only the first card's title and attributes are read; a missing title attribute keeps
            // the current title.
            if (!cardSeen) {
                cardSeen = true;
                if (t.getAttribute("title") != null) {
                    owner.pageInfo.title = decode(t.getAttribute("title"));
                }
                owner.pageInfo.label = decode(t.getAttribute("onenterforward"));
                owner.pageInfo.text = decode(t.getAttribute("ontimer"));
            }
        } else if (name.equals("title")) {
            inTitle = state == 1;
        } else if (name.equals("head") || name.equals("script") || name.equals("style")) {
            // A counter, so nested hidden elements need as many closes; it never drops below zero.
            if (state == 1) {
                hidden++;
            } else if (state == 2 && hidden > 0) {
                hidden--;
            }
        } else if (name.equals("timer")) {
            owner.pageTimer = new TextPair();
            owner.pageTimer.key = t.getAttribute("value");
            owner.pageTimer.value = t.getAttribute("name") == null ? "" : t.getAttribute("name");
        } else if (name.equals("br")) {
            newLine();
        } else if (name.equals("p") || name.equals("div") || name.equals("tr") || name.equals("li")
                || name.equals("hr") || (name.length() == 2 && name.charAt(0) == 'h'
                && name.charAt(1) >= '1' && name.charAt(1) <= '6')) {
            // Block tags break only when the line has content, so adjacent blocks make no empty
            // lines, while br always advances y.
            breakLine();
        } else if (name.equals("a")) {
            if (state == 1) {
                startLink(decode(t.getAttribute("href")));
            } else if (state == 2) {
                endLink();
            }
        } else if (name.equals("img")) {
            image(t);
        } else if (name.equals("input")) {
            input(t);
        } else if (name.equals("select")) {
            if (state == 1) {
                startSelect(t);
            } else if (state == 2) {
                endSelect();
            }
        } else if (name.equals("option")) {
            if (open) {
                startOption(t);
            }
            if (state != 1) {
                endOption();
            }
        } else if (name.equals("do") || name.equals("anchor") || name.equals("onevent")) {
            if (state == 1) {
                // A new do, anchor or onevent first flushes any pending one.
                endAction();
                softKey = new SoftKey(owner);
                if (name.equals("onevent")) {
                    // 页面事件不显示，交给 PageLoader
                    softKey.title = t.getAttribute("type") == null ? "" : t.getAttribute("type");
                    // Its softKeyShown stays false, so endAction adds no button for it.
                    owner.pageEvent = softKey;
                } else {
                    softKeyShown = true;
                    String label = t.getAttribute("label") != null ? t.getAttribute("label") : t.getAttribute("type");
                    softKey.title = label == null ? "" : decode(label);
                    if (name.equals("anchor")) {
                        anchorText = new StringBuffer();
                    }
                }
            } else if (state == 2) {
                endAction();
            }
        } else if (name.equals("go")) {
            // go only counts inside a soft key; a go that is not a plain opening tag is cleared at
            // once, so postfields after it are ignored.
            if (open && softKey != null) {
                go = new SubmitLink(owner);
                go.url = decode(t.getAttribute("href"));
                if (t.getAttribute("method") != null) {
                    go.method = t.getAttribute("method");
                }
                softKey.action = "go";
                softKey.link = go;
            }
            if (state != 1) {
                go = null;
            }
        } else if (name.equals("postfield")) {
            if (go != null && t.getAttribute("name") != null) {
                go.addParam(t.getAttribute("name"), t.getAttribute("value") == null ? "" : t.getAttribute("value"));
            }
        } else if (name.equals("prev") || name.equals("refresh")) {
            if (open && softKey != null) {
                softKey.action = name;
            }
        } else if (name.equals("form")) {
            if (state == 1) {
                form = new SubmitLink(owner);
                form.url = decode(t.getAttribute("action"));
                if (t.getAttribute("method") != null) {
                    form.method = t.getAttribute("method");
                }
            } else if (state == 2) {
                form = null;
            }
        }
        return true;
    }

    private void text(String s) {
        // Text inside title replaces the title, so the last text there wins.
        if (inTitle) {
            owner.pageInfo.title = s;
            return;
        }
        if (hidden > 0) {
            return;
        }
        // Inside a select, text only builds the current option's label, joined by spaces; text
        // outside an option is dropped.
        if (picker != null) {
            if (option != null) {
                option.value = option.value.length() == 0 ? s : option.value + " " + s;
            }
            return;
        }
        if (anchorText != null) {
            anchorText.append(anchorText.length() == 0 ? "" : " ").append(s);
            return;
        }
        // A space's width separates this text from whatever is already on the line.
        if (x > MARGIN) {
            x += BrowserView.measureWidth(" ");
        }
        while (s.length() > 0) {
            // When clipToWidth keeps only part of s, the piece ends at its last space; with no
            // space it moves to a fresh line if this one has content, else cuts mid-word, taking
            // one character when none fit, so the loop always advances. Example: "hello world"
            // with room for "hello wo" lays "hello", then "world" on the next line.
            String piece = TextUtil.clipToWidth(s, right - x);
            if (piece.length() < s.length()) {
                int space = piece.lastIndexOf(' ');
                if (space > 0) {
                    // 在空格处断行
                    piece = piece.substring(0, space);
                } else if (x > MARGIN) {
                    newLine();
                    continue;
                } else if (piece.length() == 0) {
                    piece = s.substring(0, 1);
                }
            }
            TextItem item = new TextItem(owner);
            item.setBounds(x, y, 0, 0);
            item.setLabel(piece);
            // Every piece of a link gets the same linkIndex and is recorded so endLink can mark
            // split links.
            if (href != null) {
                item.mode = TextItem.MODE_LINK;
                item.text = href;
                item.linkIndex = linkCount;
                linkPieces.addElement(item);
            }
            add(item);
            x += item.width;
            // The trim drops the space the break left, and any rest goes on a new line.
            s = s.substring(piece.length()).trim();
            if (s.length() > 0) {
                newLine();
            }
        }
    }

    private void startLink(String url) {
        endLink();
        href = url;
        linkPieces = new Vector();
        linkCount++;
    }

    // 折成多块的链接：每块 splitLink = true，linkIndex 相同，一起选中
    private void endLink() {
        if (linkPieces != null && linkPieces.size() > 1) {
            for (int i = 0; i < linkPieces.size(); i++) {
                ((TextItem) linkPieces.elementAt(i)).splitLink = true;
            }
        }
        href = null;
        linkPieces = null;
    }

    private void image(HtmlTag t) {
        PictureItem picture = new PictureItem(owner);
        if (href != null) {
            picture.setMode(PictureItem.MODE_LINK);
            picture.setTargetUrl(href);
        }
        if (t.getAttribute("src") != null) {
            picture.load(decode(t.getAttribute("src")));
        }
        // Without a loaded image the alt text is shown instead; a picture still of width 0 is not
        // placed.
        if (picture.getImage() == null) {
            picture.setText(decode(t.getAttribute("alt")));
        }
        if (picture.width == 0) {
            return;
        }
        // Wraps only when the line already has content, so an image wider than the page is placed
        // at line start rather than wrapped again.
        if (x > MARGIN && x + picture.width > right) {
            newLine();
        }
        picture.x = x;
        picture.y = y;
        add(picture);
        x += picture.width + 1;
    }

    private void input(HtmlTag t) {
        String type = t.getAttribute("type") == null ? "text" : t.getAttribute("type").toLowerCase();
        String name = t.getAttribute("name");
        String value = t.getAttribute("value");
        // Hidden inputs only add a form parameter and are not drawn.
        if (type.equals("hidden")) {
            if (form != null && name != null) {
                form.addParam(name, value == null ? "" : value);
            }
            return;
        }
        if (type.equals("submit")) {
            SoftKey submit = new SoftKey(owner);
            // Submit becomes a button whose link is the enclosing form, or null outside one.
            submit.title = value == null ? "\u63d0\u4ea4" : decode(value);
            submit.action = "go";
            submit.link = form;
            addAction(submit.title, submit);
            return;
        }
        if (!type.equals("text") && !type.equals("password")) {
            return;
        }
        InputField field = new InputField();
        field.inputType = type;
        field.name = name == null ? "" : name;
        StringBuffer digits = new StringBuffer();
        String max = t.getAttribute("maxlength");
        // Only the digits of maxlength are kept, so "12px" gives "12" and a missing attribute
        // gives "".
        for (int i = 0; max != null && i < max.length(); i++) {
            if (max.charAt(i) >= '0' && max.charAt(i) <= '9') {
                digits.append(max.charAt(i));
            }
        }
        field.maxLength = digits.toString();
        // Less than 40 pixels left puts the field on a new line; it always spans to the right edge
        // and ends its line.
        if (right - x < 40) {
            newLine();
        } else if (x > MARGIN) {
            x += 2;
        }
        field.setBounds(x, y, right - x, BrowserView.fontHeight + 2);
        field.setValue(value == null ? "" : decode(value));
        add(field);
        newLine();
        if (form != null && name != null) {
            form.addParam(name, "$" + name);
        }
    }

    private void startSelect(HtmlTag t) {
        endSelect();
        picker = new OptionPicker();
        picker.title = t.getAttribute("name") == null ? "" : t.getAttribute("name");
        String multiple = t.getAttribute("multiple");
        // Any multiple value other than "false" turns on multiple choice.
        picker.multiple = multiple != null && !multiple.equals("false");
        pickerValue = t.getAttribute("value");
    }

    private void startOption(HtmlTag t) {
        endOption();
        if (picker != null) {
            option = new KeyValuePair(decode(t.getAttribute("value")), "");
            // A selected option counts only when the select gave no value, and only the first such
            // option does.
            if (t.getAttribute("selected") != null && pickerValue == null) {
                pickerValue = option.key;
            }
        }
    }

    private void endOption() {
        if (option != null) {
            // An option without a value attribute uses its label as key.
            if (option.key == null) {
                option.key = option.value;
            }
            picker.options.addElement(option);
            option = null;
        }
    }

    private void endSelect() {
        endOption();
        if (picker == null) {
            return;
        }
        KeyValuePair selected = null;
        int w = 40;
        for (int i = 0; i < picker.options.size(); i++) {
            KeyValuePair pair = (KeyValuePair) picker.options.elementAt(i);
            // Picks the first option whose key equals the wanted value, else the first option,
            // else empty strings.
            if (selected == null && pair.key.equals(pickerValue)) {
                selected = pair;
            }
            // Width is at least 40 and fits the widest label plus 16, capped at the page width;
            // labels 30 and 50 pixels wide give 66.
            w = Math.max(w, BrowserView.measureWidth(pair.value) + 16);
        }
        if (selected == null && picker.options.size() > 0) {
            selected = (KeyValuePair) picker.options.elementAt(0);
        }
        picker.selectedValue = selected == null ? "" : selected.key;
        picker.selectedLabel = selected == null ? "" : selected.value;
        w = Math.min(w, right - MARGIN);
        if (x > MARGIN && x + w > right) {
            newLine();
        }
        picker.setBounds(x, y, w, BrowserView.fontHeight + 2);
        picker.updateDisplay();
        add(picker);
        x += w + 2;
        if (form != null) {
            form.addParam(picker.title, "$" + picker.title);
        }
        picker = null;
    }

    // <do>/<anchor> 结束：显示成按钮
    private void endAction() {
        if (softKey != null && softKeyShown) {
            // Non-empty anchor text replaces the label taken from label or type.
            if (anchorText != null && anchorText.length() > 0) {
                softKey.title = anchorText.toString();
            }
            addAction(softKey.title, softKey);
        }
        softKey = null;
        softKeyShown = false;
        anchorText = null;
        go = null;
    }

    private void addAction(String label, SoftKey key) {
        ActionItem item = new ActionItem(key);
        // The label is clipped to fit inside the page and w adds 2 pixels of padding per side,
        // matching the x + 2 draw offset.
        item.label = TextUtil.clipToWidth(label, right - MARGIN - 4);
        int w = BrowserView.measureWidth(item.label) + 4;
        if (x > MARGIN) {
            x += 2;
        }
        if (x > MARGIN && x + w > right) {
            newLine();
        }
        item.setBounds(x, y, w, BrowserView.fontHeight + 2);
        add(item);
        x += w + 2;
    }

    private void add(UiItem item) {
        items.addElement(item);
        if (item.height > lineHeight) {
            lineHeight = item.height;
        }
    }

    private void newLine() {
        // Lines are separated by the tallest item's height plus 2 pixels, and the next line starts
        // back at font height.
        y += lineHeight + 2;
        x = MARGIN;
        lineHeight = BrowserView.fontHeight;
    }

    private void breakLine() {
        if (x > MARGIN) {
            newLine();
        }
    }

    /**
     * 可见的动作按钮（<do>、<anchor>、HTML 提交按钮）：选中确认时执行它的 SoftKey。
     */
    static final class ActionItem extends UiItem {
        SoftKey key;

        ActionItem(SoftKey key) {
            this.key = key;
        }

        public final void paint(Graphics g, int yOffset) {
            g.setColor(0x0053A6);
            g.drawRect(x, y + yOffset, width, height);
            g.drawString(label, x + 2, y + 1 + yOffset, Graphics.LEFT | Graphics.TOP);
        }

        public final void paintSelected(Graphics g, int yOffset) {
            // Unfocused, a selected button looks the same as any other; focused, it is filled with
            // the label drawn in white.
            if (!focused) {
                paint(g, yOffset);
                return;
            }
            g.setColor(0x0053A6);
            g.fillRect(x, y + yOffset, width, height);
            g.setColor(0xFFFFFF);
            g.drawString(label, x + 2, y + 1 + yOffset, Graphics.LEFT | Graphics.TOP);
        }

        public final void activate(int keyCode) {
            key.activate(keyCode);
        }
    }
}
