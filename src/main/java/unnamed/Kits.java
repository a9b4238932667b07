/*
 * Static style table read by the list widgets. The fonts are the small, medium and large system
 * fonts, and fontHeights caches each height at the same index.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 列表控件（ItemList、ListItem）的字体与配色；类加载时填好。
 * checkSprites 为勾选框图片（[0] 未选、[1] 已选），没有时为 null，列表不画勾选框。
 */
public final class Kits {
    public static Sprite[] checkSprites;
    public static Font[] fonts = { Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE) };
    /**
     * theme[0] indexes into fonts and fontHeights, so it must stay between 0 and 2.
     */
    public static int[] fontHeights = { fonts[0].getHeight(), fonts[1].getHeight(), fonts[2].getHeight() };
    /** [0] 字体序号，[1] 滚动条滑块颜色，[2] 文字颜色 */
    public static int[] theme = { 0, 0x707783, 0x000000 };
}
