/*
 * Draws a one-line text box on the page and edits it through a full-screen system text box.
 * activate builds that text box with a listener that hands the typed text back to setValue.
 * setValue stores the full value and a copy clipped to the box width, and both paint methods draw
 * that clipped copy, shown as one asterisk per character when the type is password.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import kg.KuGouPlayer;

public final class InputField extends UiItem {
    // inputType：输入框的明文（text）或密文（password）显示模式
    public String inputType;
    // maxLength：输入框允许输入的最大字符数
    public String maxLength;
    // name：输入框的名称，提交时与 $变量名 匹配
    public String name;
    // value：输入框的值
    public String value;
    // 显示用的（可能被截断的）文本
    private String displayText;

    /**
     * Text is drawn 2 pixels in and 1 pixel down from the box corner, anchored at its top left (20
     * is TOP plus LEFT).
     */
    public final void paint(Graphics g, int yOffset) {
        g.setColor(0);
        g.drawRect(this.x, this.y + yOffset, this.width, this.height);

        if (this.displayText != null) {
            if (this.inputType != null && this.inputType.trim().equals("password")) {
                // The mask length follows the clipped text, not the full value.
                int length = this.displayText.length();
                String displayString = "";

                for (int i = 0; i < length; ++i) {
                    displayString += "*";
                }

                g.drawString(displayString, this.x + 2, this.y + 1 + yOffset, 20);
            } else {
                g.drawString(this.displayText, this.x + 2, this.y + 1 + yOffset, 20);
            }
        }
    }

    public final void activate(int keyCode) {
        // Without a maxLength the editor takes up to 20 characters.
        int maxChars = 20;
        int inputConstraint = 0;

        if(this.maxLength != null && this.maxLength.length() > 0) {
            maxChars = Integer.parseInt(this.maxLength);
        }

        if(this.inputType != null && this.inputType.trim().equals("password")) {
            // 65536 is the PASSWORD constraint flag, so the system editor hides what is typed; 0
            // allows any text.
            inputConstraint = 65536;
        }

        TextBox textBox = new TextBox(null, this.value, maxChars, inputConstraint);
        Command okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
        Command cancelCommand = new Command("\u53d6\u6d88", Command.BACK, 1);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        // The listener keeps the OK command so it can tell OK from cancel.
        textBox.setCommandListener(new TextBoxListener(this, okCommand, textBox));
        KuGouPlayer.display.setCurrent(textBox);
    }

    public final void setValue(String newValue) {
        this.value = newValue;
        // Four pixels come off the width for the 2-pixel margin on each side; only over-wide,
        // non-empty text is clipped.
        if (BrowserView.measureWidth(newValue) > this.width - 4) {
            if (newValue.length() > 0) {
                this.displayText = TextUtil.clipToWidth(newValue, this.width - 4);
            } else {
                this.displayText = newValue;
            }
        } else {
            this.displayText = newValue;
        }
    }

    public final void paintSelected(Graphics g, int yOffset) {
        // A focused box is filled first, and the text is then drawn in a second color over the
        // fill.
        if (this.focused) {
            g.setColor(21414);
            g.fillRect(this.x, this.y + yOffset, this.width, this.height);
        }

        g.setColor(0);
        g.drawRect(this.x, this.y + yOffset, this.width, this.height);

        if (this.focused) {
            g.setColor(16777215);
        }

        if (this.displayText != null) {
            if (this.inputType != null && this.inputType.trim().equals("password")) {
                int length = this.displayText.length();
                String displayString = "";

                for (int i = 0; i < length; ++i) {
                    displayString += "*";
                }

                g.drawString(displayString, this.x + 2, this.y + 1 + yOffset, 20);
            } else {
                g.drawString(this.displayText, this.x + 2, this.y + 1 + yOffset, 20);
            }
        }
    }
}
