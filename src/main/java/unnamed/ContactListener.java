/*
 * Handles the send and back commands of the SMS recipient form, reading the screens and commands
 * it needs from MenuScreen through its static accessors.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import kg.KuGouPlayer;

/**
 * 推荐短信的收信人表单：发送把内容框的文字发到号码栏的号码，结果显示在 Alert 中（确定由
 * OkCommandListener 处理）；返回回到内容框。
 */
final class ContactListener implements CommandListener {
    private MenuScreen menu;

    ContactListener(final MenuScreen menu) {
        this.menu = menu;
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // Commands are matched by identity against the menu's own Command objects.
        if (command == MenuScreen.getSendCommand(this.menu)) {
            // The number is trimmed, so a field holding only spaces counts as empty.
            final String number = MenuScreen.getPhoneField(this.menu).getString().trim();
            // 没有号码不发送，提示后留在表单
            if (number.length() == 0) {
                // The two-argument setCurrent shows the warning and then returns to the contact
                // form once the warning is dismissed.
                KuGouPlayer.display.setCurrent(new Alert(null, "Введите номер тел", null, AlertType.WARNING),
                        MenuScreen.getContactForm(this.menu));
                return;
            }
            // The message body is the content box's text at the moment send is pressed.
            final boolean sent = OrderRequest.send(number, MenuScreen.getContentBox(this.menu).getString());
            final Alert alert = MenuScreen.getAlert(this.menu);
            alert.setString(sent ? "Сообщение отправлено" : "Не удалось отправить");
            // FOREVER keeps the result on screen until the user dismisses it.
            alert.setTimeout(Alert.FOREVER);
            KuGouPlayer.display.setCurrent(alert);
        }
        else if (command == MenuScreen.getBackCommand(this.menu)) {
            KuGouPlayer.display.setCurrent(MenuScreen.getContentBox(this.menu));
        }
    }
}
