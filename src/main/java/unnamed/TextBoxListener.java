package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import kg.KuGouPlayer;

/**
 * Returns from the system text editor to the main canvas. OK copies the typed text into the field
 * and redraws the list, while any other command leaves the value as it was.
 */
final class TextBoxListener implements CommandListener {
    private final Command okCommand;
    private final TextBox textBox;
    private InputField field;

    TextBoxListener(InputField field, Command okCommand, TextBox textBox) {
        this.field = field;
        this.okCommand = okCommand;
        this.textBox = textBox;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            this.field.setValue(this.textBox.getString());
            AppConfig.playbackCanvas.list.renderItems();
        }

        // Runs for every command, and restores full-screen mode on the canvas.
        KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
        KuGouPlayer.mainCanvas.setFullScreenMode(true);
    }
}
