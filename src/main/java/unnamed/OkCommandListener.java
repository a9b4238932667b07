/*
 * Listens on the page-3 alert; when its OK command fires, it returns the display to the main
 * canvas in full-screen mode.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import kg.KuGouPlayer;

final class OkCommandListener implements CommandListener
{
    private MenuScreen menu;

    OkCommandListener(final MenuScreen menu) {
        this.menu = menu;
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // Identity check against the command MenuScreen holds; any other command does nothing.
        if (command == MenuScreen.getOkCommand(this.menu)) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
            KuGouPlayer.mainCanvas.setFullScreenMode(true);
        }
    }
}
