/*
 * Keeps the menu as a tree of MenuNode entries under a BrowserCache root and tracks the shown
 * level, its parent and a selected index. Key handlers move the index, descend, go back or report
 * the choice to the listener, and paint draws the level as a box standing on the footer. Before
 * open is called, the root is an empty menu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu overlay opened by the left soft key: rows of AppConfig.menuRowIds with their children.
 */
public final class ListView {
    private ItemSelectListener listener;
    private BrowserCache root = new BrowserCache("menu");
    /**
     * level is always either the root's items or parent's item list, and selected is an index into
     * it.
     */
    private Vector level = root.getItems();  // entries shown
    private MenuNode parent;                  // their parent, null at the top
    private int selected;
    private boolean visible;
    private int width;

    /** load a menu of table rows, not shown */
    public final void open(byte[] rows, int width) {
        // A new root discards the previous tree; each row byte becomes one top-level node.
        root = new BrowserCache("menu");
        for (int i = 0; i < rows.length; ++i) {
            root.addItem(MenuNode.fromRow(rows[i]));
        }
        this.width = width;
        visible = false;
        // toTop resets level, parent and selection so that nothing from the old tree stays
        // referenced.
        toTop();
    }

    public final void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public final boolean isVisible() {
        return visible;
    }

    /** showing starts at the top level */
    public final void setVisible(boolean visible) {
        if (visible) {
            // Showing always starts at the top level; hiding leaves the position alone, but the
            // next show resets it anyway.
            toTop();
        }
        this.visible = visible;
        AppConfig.redrawPending = true;
    }

    private void toTop() {
        level = root.getItems();
        parent = null;
        selected = 0;
    }

    public final MenuNode getSelected() {
        // An empty level still has selected 0, so the range check returns null there.
        if (selected < 0 || selected >= level.size()) {
            return null;
        }
        return (MenuNode) level.elementAt(selected);
    }

    /** descend into the highlighted entry; false if it has no children */
    public final boolean enterSelected() {
        MenuNode node = getSelected();
        if (node == null || node.getChildCount() == 0) {
            return false;
        }
        parent = node;
        level = node.getItemList();
        selected = 0;
        return true;
    }

    public final void activateSelected() {
        MenuNode node = getSelected();
        if (node != null && listener != null) {
            // Radio nodes send "toggle mark"; every other node sends "into", including nodes that
            // have children.
            listener.onItemSelected(node.isRadio() ? "toggle mark" : "into", node);
        }
    }

    /** up a level; at the top the menu closes */
    public final void goBack() {
        // At the top level, going back hides the menu and reports "backto root" with the
        // highlighted node, which is null on an empty menu.
        if (parent == null) {
            MenuNode node = getSelected();
            visible = false;
            AppConfig.redrawPending = true;
            if (listener != null) {
                listener.onItemSelected("backto root", node);
            }
            return;
        }
        MenuNode child = parent;
        parent = child.parent;
        // The parent's own parent decides which list is restored. The selection returns to the
        // entry just left, or to 0 when indexOf gives -1.
        level = parent == null ? root.getItems() : parent.getItemList();
        selected = Math.max(0, level.indexOf(child));
    }

    public final void moveUp() {
        if (level.size() > 0) {
            // Adding size - 1 instead of subtracting 1 keeps the value non-negative; e.g. with 4
            // rows, selected 0 becomes 3, the last row.
            selected = (selected + level.size() - 1) % level.size();
        }
    }

    public final void moveDown() {
        if (level.size() > 0) {
            selected = (selected + 1) % level.size();
        }
    }

    /** draws the shown level above the soft keys, at the left */
    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        Font font = PlaybackView.fonts[26];
        int lineH = font.getHeight() + 4;
        int w = Math.min(width, AppConfig.screenWidth);
        int head = parent != null ? 1 : 0;
        // Rows that fit between the top of the screen and the footer, minus a heading row inside a
        // submenu; e.g. a height of 320, a footer of 40 and a lineH of 20 give 276 / 20 = 13 rows,
        // or 12 with a heading.
        int fit = (AppConfig.screenHeight - PlaybackView.footerSprite.getHeight() - 4) / lineH - head;
        int shown = Math.min(level.size(), fit);
        // The window scrolls only far enough for the selected row to be the last one shown; e.g.
        // with 12 shown and selected 15, first is 4 and rows 4 to 15 are drawn.
        int first = Math.max(0, selected - shown + 1);
        int h = (shown + head) * lineH + 4;
        int x = 0;
        // The box's bottom edge sits on the footer's top edge, and the box grows upward with its
        // height.
        int y = AppConfig.screenHeight - PlaybackView.footerSprite.getHeight() - h;
        // The clip is reset to the whole screen so that earlier clipping cannot cut the overlay.
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        g.setFont(font);
        g.setColor(0x202838);
        g.fillRect(x, y, w, h);
        g.setColor(0x8090B0);
        g.drawRect(x, y, w - 1, h - 1);
        int rowY = y + 2;
        if (parent != null) {
            g.setColor(0xFFCC33);
            g.drawString(parent.getLabel(), x + 4, rowY + 2, Graphics.TOP | Graphics.LEFT);
            rowY += lineH;
        }
        for (int i = first; i < first + shown; ++i) {
            MenuNode node = (MenuNode) level.elementAt(i);
            if (i == selected) {
                g.setColor(0x3366CC);
                g.fillRect(x + 2, rowY, w - 4, lineH);
            }
            g.setColor(0xFFFFFF);
            String text = node.getLabel();
            if (node.isRadio()) {
                // Radio entries show their marked flag as a (*) or ( ) prefix.
                text = (node.marked ? "(*) " : "( ) ") + text;
            }
            if (node.getChildCount() > 0) {
                // A right-aligned arrow marks entries that enterSelected can descend into.
                g.drawString(">", x + w - 6, rowY + 2, Graphics.TOP | Graphics.RIGHT);
            }
            g.drawString(text, x + 6, rowY + 2, Graphics.TOP | Graphics.LEFT);
            rowY += lineH;
        }
    }
}
