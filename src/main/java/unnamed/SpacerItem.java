/*
 * A layout item that draws nothing and ignores activation. It only carries the public `widths` and
 * `heights` arrays and the `children` vector for other code to fill.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpacerItem extends UiItem {
    public int[] widths;
    public int[] heights;
    public Vector children;

    public SpacerItem() {
        children = new Vector();
    }

    public final void activate(int key) {
    }

    public final void paint(Graphics graphics, int y) {
    }

    public final void paintSelected(Graphics graphics, int y) {
    }
}
