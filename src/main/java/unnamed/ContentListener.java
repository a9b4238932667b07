/*
 * Moves from the SMS content box to the recipient form or back to the main canvas, depending on
 * which of MenuScreen's commands fired; any other command is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import kg.KuGouPlayer;

/**
 * 推荐短信的内容框：下一步到收信人表单，退出回到主画布（全屏）。
 */
final class ContentListener implements CommandListener {
    private MenuScreen menu;

    ContentListener(final MenuScreen menu) {
        this.menu = menu;
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == MenuScreen.getNextCommand(this.menu)) {
            KuGouPlayer.display.setCurrent(MenuScreen.getContactForm(this.menu));
        }
        else if (command == MenuScreen.getExitCommand(this.menu)) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
            // Full-screen mode is set again on the main canvas once the text screens are left.
            KuGouPlayer.mainCanvas.setFullScreenMode(true);
        }
    }
}
