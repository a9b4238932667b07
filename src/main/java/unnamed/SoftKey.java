/*
 * Page soft key with no drawing of its own. activate acts on the action string: "go" fires the
 * attached SubmitLink, "prev" goes back and "refresh" reloads. Any other value, or "go" without a
 * link, does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoftKey extends UiItem {
    // Action存储当前按钮指向的目标关键字
    // go：访问SubmitLink
    // prev：返回上一页
    // refresh：刷新当前页
    public String action = "";
    // title：当前按钮名称
    public String title;
    // link：访问地址(跳转页面)，访问方式(get/post)，页面键值对(第一个常量为key,第二个为value)
    // 注意：常量作为value，变量用$开头
    public SubmitLink link;
    private BrowserView owner;

    public SoftKey(BrowserView owner) {
        this.owner = owner;
    }

    public final void paint(Graphics g, int yPosition) {
    }

    public final void paintSelected(Graphics g, int yPosition) {
    }
    public final void activate(int clickCount) {
        // Activation logic for the soft key
        if (this.action.equals("go") && this.link != null) {
            // The activation argument is passed through to the link unchanged.
            this.link.activate(clickCount);
        } else if (this.action.equals("prev")) {
            this.owner.goBack();
        } else if (this.action.equals("refresh")) {
            this.owner.reloadPage();
        }
    }

}
