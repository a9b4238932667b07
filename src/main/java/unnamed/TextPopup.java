package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable text popup (menu/message display window).
 *
 * Renders a title bar, body text (with inline colour tags),
 * and optional left/right softkey buttons. Supports scrolling
 * for long text and has a "textHash" to avoid re-wrapping.
 */
public final class TextPopup {

    private TextSegment[][] lines;          // wrapped text lines, each line is an array of colour segments
    private Font font;                      // body font
    private Font savedFont;                 // font to restore after rendering

    private String title;
    private String text;

    private String leftButtonLabel;
    private String rightButtonLabel;
    public boolean leftButtonVisible;
    public boolean rightButtonVisible;

    /** true if the text has been split into multiple lines needing scroll */
    private boolean scrollable;

    private boolean pressed;

    /** background sprite (drawn behind the popup) */
    private Sprite background;

    /** softkey button images (indices match the labels checked in drawButton()) */
    private Image[] buttonImages;

    /** vertical offset into the screen - lets callers animate slide-in */
    public int yOffset;

    private int scrollOffset;   // how many lines scrolled past top
    private int maxScroll;      // maximum scroll lines
    private int lineHeight;     // pixel height per line
    private int lineCount;      // total wrapped lines
    private int visibleHeight;  // pixel height of text viewport
    private int scrollBarX;     // x offset of scrollbar from right edge

    private int savedClipX, savedClipY, savedClipWidth, savedClipHeight;
    private byte thumbStep;
    private short thumbLength;
    private int baseLineHeight;
    private int textHash;

    public int state;

    public String tag;

    public TextPopup(String title, String text, String leftLabel, String rightLabel, int fontIndex) {
        textHash = -1;
        thumbStep = 7;
        baseLineHeight = 0;
        lineCount = 0;
        visibleHeight = 100;
        scrollBarX = 100;
        savedClipWidth = savedClipHeight = savedClipX = savedClipY = 0;
        scrollOffset = 0;
        maxScroll = 0;
        scrollable = false;
        pressed = false;
        state = 0;

        this.title = title;
        this.text = text;
        this.leftButtonLabel = leftLabel;
        this.rightButtonLabel = rightLabel;

        this.font = PlaybackView.fonts[fontIndex];
        baseLineHeight = PlaybackView.lineHeights[fontIndex];
        lineHeight = baseLineHeight;
        leftButtonVisible = rightButtonVisible = false;

        background = PlaybackView.popupBackground;
        buttonImages = PlaybackView.softkeyImages;
    }

    /** draw the popup onto g inside the clip region (x, y, w, h). */
    public final void paint(Graphics g, int x, int y, int w, int h) {
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
        savedFont = g.getFont();
        g.setFont(font);
        g.setClip(0, 0, w, AppConfig.screenHeight - PlaybackView.headerBar.getHeight());
        if (background != null) {
            SpriteDrawer.draw(background, x, y + yOffset, g);
        }

        g.translate(0, yOffset);
        g.setColor(AppConfig.showBorders ? PlaybackView.popupLayout[1] : 0xFFFFFF);
        if (title != null) {
            g.drawString(title, PlaybackView.popupLayout[5], PlaybackView.popupLayout[6], PlaybackView.popupLayout[7]);
        }
        g.setColor(AppConfig.showBorders ? PlaybackView.popupLayout[2] : 0xFFFFFF);

        // Wrapping reruns only when the text's hash differs from the one stored after the last
        // wrap; textHash starts at -1 so the first paint wraps. Two texts with equal hashes would
        // keep the old lines.
        if (text != null && text.hashCode() != textHash) {
            lineCount = 0;
            maxScroll = scrollOffset = 0;
            scrollable = false;
            scrollBarX = w - 6;
            visibleHeight = PlaybackView.popupLayout[11];
            Vector segments = new Vector();
            String remaining = text;
            int defaultColor = 0xFFFFFF;
            int len = remaining.length();
            int start = 0, end = -1;
            for (;;) {
                // Stops once the previous closing tag reached the end of the text; otherwise the
                // next search adds the tail as a default-coloured segment, which may be empty.
                if (end >= len) {
                    break;
                }
                // look for inline colour tag [color=xxxxxx]
                int tagStart;
                if ((tagStart = remaining.indexOf("[color=", start)) == -1) {
                    TextSegment seg = new TextSegment(this);
                    seg.text = remaining.substring(start);
                    seg.color = defaultColor;
                    segments.addElement(seg);
                    break;
                }
                if (tagStart > start) {
                    TextSegment seg = new TextSegment(this);
                    seg.text = remaining.substring(start, tagStart);
                    seg.color = defaultColor;
                    segments.addElement(seg);
                }
                int tagEnd = remaining.indexOf("]", tagStart);
                String colorStr = remaining.substring(tagStart + 1, tagEnd);
                tagEnd++;
                // A colour tag with no closing "[/color]" makes end -1 and the substring below
                // throws; each opening tag must be closed.
                end = remaining.indexOf("[/color]", tagEnd);
                String colored = remaining.substring(tagEnd, end);
                TextSegment seg = new TextSegment(this);
                seg.text = colored;
                // colorStr is everything after '[' up to ']', e.g. "color=ff8800"; substring(6)
                // skips "color=" and the rest is parsed as hex.
                seg.color = Integer.parseInt(colorStr.substring(6), 0x10);
                segments.addElement(seg);
                // Eight is the length of "[/color]", so start resumes just past the closing tag.
                end += 8;
                start = end;
            }
            // Lines are 40 px narrower than the popup, leaving margins and room for the scrollbar.
            lines = wrapText(segments, font, w - 40);
            lineCount = lines.length;
            scrollable = lineCount * lineHeight > visibleHeight;
            if (scrollable) {
                // This is the number of lines hidden below the viewport, rounded up: 12 lines of
                // 16 px in a 100 px view gives (192 + 15 - 100) / 16 = 6.
                maxScroll = (lineCount * lineHeight + lineHeight - 1 - visibleHeight) / lineHeight;
            }
            textHash = text.hashCode();
        }
        g.setFont(font);
        g.clipRect(PlaybackView.popupLayout[8] - 1, PlaybackView.popupLayout[9], PlaybackView.popupLayout[10], PlaybackView.popupLayout[11]);
        
        // A text that fits in one segment on one line is drawn centred; anything else is drawn
        // left-aligned, line by line. lines is only set by a wrap, so a popup whose text is null
        // fails here.
        if (lines.length != 1 || lines[0].length != 1) {
            // multi-line render
            for (int i = 0; i < lines.length; i++) {
                drawSegments(
                    lines[i],
                    g,
                    x + PlaybackView.popupLayout[8],
                    PlaybackView.popupLayout[9] + i * lineHeight - scrollOffset * lineHeight
                );
            }
        } else {
            // single segment: drawn centred
            g.setColor(lines[0][0].color);
            g.drawString(
                lines[0][0].text,
                x + w / 2,
                PlaybackView.popupLayout[9] - scrollOffset * lineHeight,
                0x11
            );
        }
        g.setClip(x, y, w, h);
        drawScrollBar(g, x - 14, PlaybackView.popupLayout[9]);
        // Undoes the yOffset translation however large it was, so the softkeys sit at fixed screen
        // positions.
        g.translate(0, -g.getTranslateY());
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        if (leftButtonLabel != null) {
            drawButton(leftButtonLabel, g, 0);
        }
        if (rightButtonLabel != null) {
            drawButton(rightButtonLabel, g, 1);
        }
        // Restores the caller's clip and font so the popup leaves the Graphics as it found it.
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        if (savedFont != null) {
            g.setFont(savedFont);
        }
    }

    /** render a line of colour segments starting at (startX, y). */
    private static void drawSegments(TextSegment[] segs, Graphics g, int startX, int y) {
        if (segs == null) {
            return;
        }
        int curX = startX;
        Font f = g.getFont();
        for (TextSegment seg : segs) {
            g.setColor(seg.color);
            g.drawString(seg.text, curX, y, 0x14);
            curX += f.stringWidth(seg.text);
        }
    }

    /** draw a softkey button label at the bottom-left (side 0) or right (side 1). */
    private void drawButton(String label, Graphics g, int side) {
        int idx = -1;
        // Label strings are mapped to fixed indices into buttonImages; a label not listed here, or
        // a missing image, falls back to drawing the label as text.
        if (label.equals("\u9009\u62e9")) {
            idx = 1;
        } else if (label.equals("\u786e\u5b9a")) {
            idx = 4;
        } else if (label.equals("\u8fd4\u56de")) {
            idx = 3;
        } else if (label.equals("\u53d6\u6d88")) {
            idx = 2;
        } else if (label.equals("\u5237\u65b0")) {
            idx = 5;
        } else if (label.equals("\u9000\u51fa")) {
            idx = 12;
        } else if (label.equals("\u8ba2\u8d2d")) {
            idx = 8;
        } else if (label.equals("\u672c\u66f2\u5f69\u94c3")) {
            idx = 11;
        }
        if (buttonImages != null && idx >= 0 && idx < buttonImages.length && buttonImages[idx] != null) {
            if (side == 0)
                {
                g.setClip(PlaybackView.softkeyPosition[0], PlaybackView.softkeyPosition[1], buttonImages[idx].getWidth(), buttonImages[idx].getHeight());
                g.drawImage(buttonImages[idx], PlaybackView.softkeyPosition[0], PlaybackView.softkeyPosition[1], 0x14);
                return;
            }
            // The right button is mirrored: the same margin from the right edge as the left button
            // has from the left.
            int x = AppConfig.screenWidth - buttonImages[idx].getWidth() - PlaybackView.softkeyPosition[0];
            g.setClip(x, PlaybackView.softkeyPosition[1], buttonImages[idx].getWidth(), buttonImages[idx].getHeight());
            g.drawImage(buttonImages[idx], x, PlaybackView.softkeyPosition[1], 0x14);
        } else {
            g.setFont(PlaybackView.fonts[26]);
            g.setClip(0, PlaybackView.softkeyPosition[1], AppConfig.screenWidth, AppConfig.screenHeight - PlaybackView.softkeyPosition[1]);
            g.setColor(0xffffff);
            g.drawString(
                label,
                side == 0 ? 10 : AppConfig.screenWidth - PlaybackView.fonts[26].stringWidth(label) - 10,
                PlaybackView.softkeyPosition[1],
                0x14
            );
        }
    }

    /** draw a scrollbar indicator on the right side of the popup. */
    private void drawScrollBar(Graphics g, int x, int y) {
        // Shrinks the per-line thumb step until every scroll position fits in the track less 24
        // px; it is a field, so once shrunk it stays shrunk.
        while (thumbStep * maxScroll > visibleHeight - 24) {
            thumbStep--;
        }
        // The thumb takes the space left after maxScroll steps, but never less than 10 px. E.g.
        // view 100, maxScroll 6, step 7 gives 100 - 14 - 42 = 44.
        thumbLength = (short) (visibleHeight - 14 - maxScroll * thumbStep);
        if (thumbLength < 10) {
            thumbLength = 10;
        }
        // No bar is drawn when nothing scrolls or the thumb would fill the track.
        if (thumbLength >= visibleHeight || maxScroll <= 0) {
            return;
        }
        g.setColor(0xffffff);
        // These lines draw small arrowheads at the top and bottom of the track.
        g.drawLine(x + scrollBarX + 3, y + 1, x + scrollBarX + 3, y + 1);
        g.drawLine(x + scrollBarX + 2, y + 2, x + scrollBarX + 4, y + 2);
        g.drawLine(x + scrollBarX + 1, y + 3, x + scrollBarX + 5, y + 3);
        g.drawLine(x + scrollBarX + 1, y + visibleHeight - 3, x + scrollBarX + 5, y + visibleHeight - 3);
        g.drawLine(x + scrollBarX + 2, y + visibleHeight - 2, x + scrollBarX + 4, y + visibleHeight - 2);
        g.drawLine(x + scrollBarX + 3, y + visibleHeight - 1, x + scrollBarX + 3, y + visibleHeight - 1);
        g.setColor(0xffffff);
        
        g.fillRect(
            x + scrollBarX + 2,
            y + 7 + scrollOffset * thumbStep,
            3,
            thumbLength
        );
    }

    /** scroll up one line. */
    public final void scrollUp() {
        if (scrollable) {
            // Clamped at 0, the first line.
            scrollOffset = --scrollOffset < 0 ? 0 : scrollOffset;
        }
    }

    /** scroll down one line. */
    public final void scrollDown() {
        if (scrollable) {
            // Clamped at maxScroll so the last line stays in view.
            scrollOffset = ++scrollOffset > maxScroll ? maxScroll : scrollOffset;
        }
    }

    public final String getTitle() {
        return title;
    }

    public final String toString() {
        return text;
    }

    public final boolean hasLeftButton() {
        if (leftButtonLabel != null) {
            return true;
        }
        return false;
    }

    public final boolean hasRightButton() {
        if (rightButtonLabel != null) {
            return true;
        }
        return false;
    }

    /**
     * Wrap plain text + colour segments into lines that fit maxWidth pixels.
     * Returns array of lines; each line is an array of TextSegments.
     */
    private TextSegment[][] wrapText(Vector segments, Font font, int maxWidth) {
        // Each wrap comes before a character that the new line then takes, so the text's length
        // plus one lines always suffice.
        TextSegment[][] result = new TextSegment[text.length() + 1][];
        Vector currentLine = new Vector();

        int curWidth = 0;
        String pending = "";
        int lineIdx = 0;

        for (int si = 0; si < segments.size(); si++) {
            TextSegment seg = (TextSegment) segments.elementAt(si);
            String segText = seg.text;

            for (int ci = 0; ci < segText.length(); ci++) {
                char ch = segText.charAt(ci);
                int chWidth = font.charWidth(ch);

                // A wrap comes before a character that would pass maxWidth, or at a newline, which
                // is dropped instead of drawn.
                if (curWidth + chWidth > maxWidth || ch == '\n') {
                    // wrap here
                    TextSegment newSeg = new TextSegment(this);
                    newSeg.text = pending;
                    // A pending run always comes from the current segment, so it takes that
                    // segment's colour.
                    newSeg.color = seg.color;
                    currentLine.addElement(newSeg);

                    pending = "";
                    curWidth = 0;

                    // a character that did not fit is handled again on the next line
                    if (ch != '\n') {
                        // Taking ci back makes the loop measure this character again as the start
                        // of the new line.
                        ci--;
                    }

                    result[lineIdx] = new TextSegment[currentLine.size()];
                    for (int k = 0; k < result[lineIdx].length; k++) {
                        result[lineIdx][k] = (TextSegment) currentLine.elementAt(k);
                    }
                    lineIdx++;
                    currentLine.removeAllElements();
                } else {
                    pending = pending + ch;
                    curWidth += chWidth;
                }
            }

            // push what's left as a segment
            TextSegment newSeg = new TextSegment(this);
            newSeg.text = pending;
            newSeg.color = seg.color;
            currentLine.addElement(newSeg);
            pending = "";
        }

        if (currentLine.size() != 0) {
            result[lineIdx] = new TextSegment[currentLine.size()];
            for (int k = 0; k < result[lineIdx].length; k++) {
                result[lineIdx][k] = (TextSegment) currentLine.elementAt(k);
            }
            lineIdx++;
        }

        // trim to used size
        TextSegment[][] trimmed = new TextSegment[lineIdx][];
        // Copies into an array of exact size and nulls the buffer for the garbage collector.
        for (int i = 0; i < lineIdx; i++) {
            trimmed[i] = new TextSegment[result[i].length];
            for (int j = result[i].length - 1; j >= 0; j--) {
                trimmed[i][j] = result[i][j];
                result[i][j] = null;
            }
            result[i] = null;
        }
        return trimmed;
    }
}
