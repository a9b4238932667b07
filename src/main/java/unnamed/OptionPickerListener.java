package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import kg.KuGouPlayer;

/**
 * Writes the chosen option back into the picker, then always returns to the full-screen main
 * canvas, whether OK or cancel was pressed.
 */
final class OptionPickerListener implements CommandListener {
    private OptionPicker owner;
    private final Command okCommand;
    private final List list;

    OptionPickerListener(OptionPicker picker, Command command, List list) {
        this.owner = picker;
        okCommand = command;
        this.list = list;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // Only the single selected index is read, so in multiple mode only that one entry is
            // taken.
            owner.selectedValue = ((KeyValuePair) (owner.options.elementAt(list.getSelectedIndex()))).key;
            owner.selectedLabel = ((KeyValuePair) (owner.options.elementAt(list.getSelectedIndex()))).value;
            owner.updateDisplay();
            AppConfig.playbackCanvas.list.renderItems();
        }
        KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
        ((Canvas) KuGouPlayer.mainCanvas).setFullScreenMode(true);
    }
}
