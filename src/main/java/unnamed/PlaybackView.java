/*
 * Builds the shared screen skin once and keeps it in static fields that other classes read
 * directly. initialize returns at once after its first run, so a later call keeps the first
 * layout. On that first run it fills 27 fonts and their line heights, then derives the popup box,
 * softkey spot, list width and placeholder icons from AppConfig.screenWidth and screenHeight, and
 * loads the label lines last. update only raises AppConfig flags, and loadLines turns a text
 * resource into an array of lines.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared skin of the screens: fonts, popup and menu layout, bars and small images, the player
 * page's labels (lang/labels.txt). Sizes follow AppConfig.screenWidth/screenHeight.
 */
public final class PlaybackView {
    /**
     * Index i picks the style and size: bold when i % 3 == 1, else plain; small below 9, medium
     * below 18, large after that. For example, index 10 is medium bold. Slot 26 is then replaced
     * by the default font.
     */
    public static Font[] fonts;
    /**
     * Same indexing as fonts: each font's height plus 2 pixels of spacing.
     */
    public static int[] lineHeights;
    /** popup: [0] font index, [1] title colour, [2] text colour, [3] x, [4] y, [5]-[7] title x, y,
     *  anchor, [8]-[11] text area x, y, width, height */
    public static int[] popupLayout;
    /**
     * Same array object as popupLayout, so a write through either name shows in both.
     */
    public static int[] positions;
    /**
     * Holds the same Sprite object as panelSprite, so a position set through one name is seen
     * through the other.
     */
    public static Sprite popupBackground;
    public static Sprite panelSprite;
    public static Image[] softkeyImages;
    /**
     * [0] x, [1] y: 2 pixels from the left, and one default-font line plus 2 pixels above the
     * bottom edge.
     */
    public static int[] softkeyPosition;
    public static Sprite headerBar;
    public static Sprite footerSprite;
    public static Sprite bottomBarSprite;
    /**
     * The last two values are the full screen width and height.
     */
    public static int[] backgroundLayout;
    public static Image menuFrame;
    /**
     * The same one-element array as lengths: the screen width, capped at 150.
     */
    public static int[] listLayout;
    public static int[] lengths;
    public static Image[] icons;
    public static int[] iconOffsets;
    public static Image cachedTop;
    public static Image cachedBottom;
    /**
     * SpriteDrawer.showStage reads entries 0 and 1, so the labels file must have at least two
     * lines for it.
     */
    public static String[] labels;

    public static void initialize() {
        // fonts doubles as the "already built" flag.
        if (fonts != null) {
            return;
        }
        int w = AppConfig.screenWidth;
        int h = AppConfig.screenHeight;
        // Nine slots per size group; which style each slot gets is set in the loop below.
        fonts = new Font[27];
        lineHeights = new int[27];
        for (int i = 0; i < fonts.length; ++i) {
            fonts[i] = Font.getFont(Font.FACE_SYSTEM, i % 3 == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
                    i < 9 ? Font.SIZE_SMALL : i < 18 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
        }
        // The popup and the softkey row both measure with this default font at index 26.
        fonts[26] = Font.getDefaultFont();
        for (int i = 0; i < fonts.length; ++i) {
            lineHeights[i] = fonts[i].getHeight() + 2;
        }
        if (bottomBarSprite == null) {
            // Loaded only when not already present, so a sprite set beforehand is kept.
            bottomBarSprite = SpriteLoader.loadSprite(AppConfig.sizeMode + "/bottombar_bg");
        }
        // All three names hold one Sprite object.
        headerBar = footerSprite = bottomBarSprite;

        // Example: for a screen height of 320 and a font height of 16, titleH = 22 and popupH =
        // min(213, 128 + 22) = 150. popupY = 85 then centres the box vertically.
        int titleH = fonts[26].getHeight() + 6;
        int popupH = Math.min(h * 2 / 3, 8 * fonts[26].getHeight() + titleH);
        int popupY = (h - popupH) / 2;
        popupBackground = panelSprite = new Sprite(box(w, popupH, 0x203050, 0x90A0C0));
        // The text area leaves 20 pixels on each side (w - 40) and 6 pixels under the text.
        popupLayout = positions = new int[] {26, 0xFFCC33, 0xFFFFFF, 0, popupY, w / 2, popupY + 3,
                Graphics.TOP | Graphics.HCENTER, 20, popupY + titleH, w - 40, popupH - titleH - 6};
        // Thirteen empty slots; nothing here fills them.
        softkeyImages = new Image[13];
        softkeyPosition = new int[] {2, h - fonts[26].getHeight() - 2};

        backgroundLayout = new int[] {0, 0, 0, 0, w, h};
        menuFrame = box(16, 16, 0x203050, 0x90A0C0);
        listLayout = lengths = new int[] {Math.min(w, 150)};
        icons = new Image[4];
        for (int i = 0; i < icons.length; ++i) {
            icons[i] = box(8, 8, 0x3366CC, 0xFFFFFF);
        }
        iconOffsets = new int[] {4, 4};
        // Done last, so every other field is ready even when the file is missing and this returns
        // an empty array.
        labels = loadLines("lang/labels.txt", '\n');
    }

    /** a filled rectangle with a one-pixel border */
    private static Image box(int w, int h, int fill, int border) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        g.setColor(border);
        g.drawRect(0, 0, w - 1, h - 1);
        return image;
    }

    /** redraw the player page (its song, time and lyrics are read again when painted) */
    public static void update(boolean active) {
        // Painting happens later, in whatever code reads these flags; this method draws nothing
        // itself.
        AppConfig.redrawPending = true;
        AppConfig.hasCursor = true;
    }

    /**
     * Lines of a UTF-8 resource (relative names are taken from the jar root), split at sep; a CR LF
     * pair or a lone LF also ends a line. Never null.
     */
    public static String[] loadLines(String name, char sep) {
        Vector lines = new Vector();
        try {
            // Class.getResourceAsStream treats a name without a leading '/' as relative to the
            // package, so one is added to read from the jar root.
            InputStream in = PlaybackView.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            if (in != null) {
                // The whole stream is read before decoding. A missing resource leaves the list
                // empty instead of throwing.
                String text = new String(SpriteDrawer.readAll(in), "UTF-8");
                in.close();
                StringBuffer line = new StringBuffer();
                for (int i = 0; i < text.length(); ++i) {
                    char c = text.charAt(i);
                    if (c == sep || c == '\n' || c == '\r') {
                        // A CR LF pair counts as one break. A lone CR also ends a line, so
                        // "a\r\nb" gives "a", "b". Empty lines in the middle are kept as "".
                        if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                            ++i;
                        }
                        lines.addElement(line.toString());
                        line.setLength(0);
                    } else {
                        line.append(c);
                    }
                }
                // A trailing separator adds no final empty entry.
                if (line.length() > 0) {
                    lines.addElement(line.toString());
                }
            }
        } catch (Exception e) {
            // On a read or decode error, the result is whatever lines were collected before it.
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
