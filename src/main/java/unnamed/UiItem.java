package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base for page items, holding a rectangle set by setBounds, a label and a focus flag.
 * Subclasses supply drawing at a vertical offset, drawing in the selected state, and activation.
 */
public abstract class UiItem {
    // x：起始X坐标
    // y：起始Y坐标
    // width：宽度
    // height：高度
    // label：标签
    // focused：是否聚焦
    public int x;
    public int y;
    public int width;
    public int height;
    public String label = "";
    public boolean focused = false;

    // 绘制控件
    public abstract void paint(Graphics g, int yOffset);

    // 绘制控件的选中状态
    public abstract void paintSelected(Graphics g, int yOffset);

    // 点击/回车时触发的动作
    public abstract void activate(int clickCount);

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
