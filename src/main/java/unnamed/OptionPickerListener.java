/*
 * Handles the OK and cancel commands on the option list shown by `OptionPicker.activate`. On OK,
 * when an entry is found, it copies that pair into the picker, refreshes the picker's text and
 * redraws the playback canvas list. Every command then returns to the main canvas in full-screen
 * mode.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import kg.KuGouPlayer;

final class OptionPickerListener implements CommandListener {
    private OptionPicker picker;
    private final Command okCommand;
    private final List list;

    OptionPickerListener(OptionPicker picker, Command okCommand, List list) {
        this.picker = picker;
        this.okCommand = okCommand;
        this.list = list;
    }

    public final void commandAction(Command c, Displayable d) {
        // The picker holds one value: a multiple list has no selected index, so its first checked
        // entry is taken; with none checked the value stays.
        int index = list.getSelectedIndex();
        // The loop runs only while `index` is still negative, so it keeps the first checked row it
        // meets.
        for (int i = 0; index < 0 && i < list.size(); i++) {
            if (list.isSelected(i)) {
                index = i;
            }
        }
        // Cancel, or OK with nothing chosen, leaves the picker's value and label unchanged.
        if (c == okCommand && index >= 0) {
            picker.selectedValue = ((KeyValuePair) (picker.options.elementAt(index))).key;
            picker.selectedLabel = ((KeyValuePair) (picker.options.elementAt(index))).value;
            picker.updateDisplay();
            // The list is redrawn so the new label appears once the canvas is shown again.
            AppConfig.playbackCanvas.list.renderItems();
        }
        KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
        // Full-screen mode is set again after the canvas becomes current.
        KuGouPlayer.mainCanvas.setFullScreenMode(true);
    }
}
