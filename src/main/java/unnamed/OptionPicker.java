/*
 * A drop-down choice control for a form. `paint` and `paintSelected` draw a box with a
 * down-pointing triangle and the current label. `activate` swaps the screen for a `List` of the
 * options' values. `OptionPickerListener` later writes the chosen pair's key and value back into
 * `selectedValue` and `selectedLabel` and calls `updateDisplay`. That call sets the clipped
 * `displayText` that both paint methods draw.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

import kg.KuGouPlayer;

public final class OptionPicker extends UiItem {
    /**
     * Each element is cast to `KeyValuePair`. Row i of the shown list is element i's value, so the
     * index the listener reads maps straight back to the same element.
     */
    public Vector options;
    public boolean multiple;
    /**
     * Set by the listener to the chosen pair's key; `selectedLabel` gets that pair's value.
     */
    public String selectedValue;
    public String selectedLabel;
    public String title;

    public OptionPicker() {
        options = new Vector();
    }

    // 显示下拉选项列表
    public final void activate(int key) {
        // The list has no title. `multiple` picks checkboxes (MULTIPLE) or a single radio choice
        // (EXCLUSIVE).
        List list = new List("", multiple ? Choice.MULTIPLE : Choice.EXCLUSIVE);
        Command okCommand = new Command("确定", Command.OK, 1);
        Command cancelCommand = new Command("取消", Command.CANCEL, 1);
        list.addCommand(okCommand);
        list.addCommand(cancelCommand);
        for (int i = 0; i < options.size(); i++) {
            list.append(((KeyValuePair) options.elementAt(i)).value, null);
        }

        // The listener gets the OK command so it can tell OK from cancel, and the list so it can
        // read the choice.
        list.setCommandListener(new OptionPickerListener(this, okCommand, list));
        KuGouPlayer.display.setCurrent(list);
    }

    public final void paint(Graphics g, int yoffset) {
        // 画背景
        g.setColor(0xffffff);
        g.fillRect(x, y + yoffset, width, height);
        // 画边框
        g.setColor(0x000000);
        g.drawRect(x, y + yoffset, width, height);
        // The triangle is 6 px wide and a third of the height tall, with its right edge 3 px
        // inside the box and its top a quarter of the way down. For example, x=10, width=100,
        // height=18 gives tx=101, triHeight=6 and points (101,ty), (107,ty), (104,ty+6).
        int triWidth = 6;
        int triHeight = height / 3;
        int tx = x + width - triWidth - 3;
        int ty = y + height / 4 + yoffset;
        g.fillTriangle(tx, ty, tx + triWidth, ty, tx + triWidth / 2, ty + triHeight);
        g.setColor(0x000000);
        if (displayText != null) {
            // `displayText` stays null until `updateDisplay` has run, so nothing is written before
            // a choice is made.
            g.drawString(displayText, x + 1, y + 1 + yoffset, Graphics.LEFT | Graphics.TOP);
        }
    }

    private String displayText;
    public final void updateDisplay() {
        // Ten pixels are kept free for the triangle and margin. A label wider than `width - 10` is
        // clipped to fit, unless it is empty.
        if (BrowserView.measureWidth(selectedLabel) > width - 10) {
            if (selectedLabel.length() > 0) {
                displayText = TextUtil.clipToWidth(selectedLabel, width - 10);
            }
            else {
                displayText = selectedLabel;
            }
        }
        else {
            displayText = selectedLabel;
        }
    }

    /**
     * When focused, the box is filled blue and the text is drawn in white. Otherwise the drawing
     * matches `paint`.
     */
    public final void paintSelected(Graphics g, int yoffset) {
        // 画背景
        if (focused) {
            g.setColor(0x0053A6);
            g.fillRect(x, y + yoffset, width, height);
            // 画边框
            g.setColor(0x000000);
            g.drawRect(x, y + yoffset, width, height);
            // 画倒三角
            int triWidth = 6;
            int triHeight = height / 3;
            int tx = x + width - triWidth - 3;
            int ty = y + height / 4 + yoffset;
            g.fillTriangle(tx, ty, tx + triWidth, ty, tx + triWidth / 2, ty + triHeight);
            g.setColor(0xFFFFFF);
            if (displayText != null) {
                g.drawString(displayText, x + 1, y + 1 + yoffset, Graphics.LEFT | Graphics.TOP);
            }
        }
        else {
            g.setColor(0xffffff);
            g.fillRect(x, y + yoffset, width, height);
            // 画边框
            g.setColor(0x000000);
            g.drawRect(x, y + yoffset, width, height);
            // 画倒三角
            int triWidth = 6;
            int triHeight = height / 3;
            int tx = x + width - triWidth - 3;
            int ty = y + height / 4 + yoffset;
            g.fillTriangle(tx, ty, tx + triWidth, ty, tx + triWidth / 2, ty + triHeight);
            g.setColor(0x000000);
            if (displayText != null) {
                g.drawString(displayText, x + 1, y + 1 + yoffset, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}
