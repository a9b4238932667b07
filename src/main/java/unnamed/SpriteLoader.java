/*
 * Loads PNG resources as Images or Sprites, recolours an image channel by channel, and draws part
 * of a full-screen background or a tiled nine-slice frame. Both drawing methods save the Graphics
 * clip first and put it back when done, because clipRect can only narrow the clip.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片资源的加载与皮肤着色；名字不带 "/" 和扩展名（如 "max/TopBg"）。
 */
public final class SpriteLoader {
    /** 每种皮肤的三个颜色通道系数（行号为 AppConfig.skinIndex；第三项使用时除以 3；7 为原色皮肤） */
    public static float[][] scales = {
        { 1.0f, 1.0f, 3.0f }, { 1.0f, 0.6f, 1.2f }, { 0.6f, 1.0f, 1.5f }, { 0.6f, 0.8f, 3.0f },
        { 1.0f, 0.8f, 0.9f }, { 0.8f, 0.6f, 3.0f }, { 0.7f, 0.7f, 2.1f }, { 1.0f, 1.0f, 3.0f } };

    /** 每种皮肤的选中行底色 */
    public static int[] colors = { 0x3366CC, 0xCC3333, 0x339933, 0x3399CC, 0xCC9933, 0x9933CC,
        0x666666, 0x3366CC };

    /**
     * "/" + name + ".png"，失败返回 null
     */
    public static Image loadImage(String name) {
        try {
            // A missing resource or data that Image cannot decode throws here or on the next line,
            // and the catch turns that into a null result.
            InputStream in = SpriteLoader.class.getResourceAsStream("/" + name + ".png");
            Image image = Image.createImage(in);
            in.close();
            return image;
        } catch (Exception e) {
            return null;
        }
    }

    public static Sprite loadSprite(String name) {
        Image image = loadImage(name);
        return image == null ? null : new Sprite(image);
    }

    /**
     * 颜色变换，尺寸不变：红、绿、蓝分别乘以 r、g、b（最大 255），透明度保留
     */
    public static Image scaleImage(Image image, float r, float g, float b) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            int p = rgb[i];
            int red = Math.min(255, (int) (((p >> 16) & 0xFF) * r));
            int green = Math.min(255, (int) (((p >> 8) & 0xFF) * g));
            int blue = Math.min(255, (int) ((p & 0xFF) * b));
            // Each channel is scaled and capped on its own while the alpha byte is copied:
            // 0x80C86432 with r 1.0, g 0.6, b 1.2 gives red 200, green 60, blue 60, alpha still
            // 0x80.
            rgb[i] = (p & 0xFF000000) | (red << 16) | (green << 8) | blue;
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    /**
     * 重画铺满屏幕的背景图（w×h，自屏幕顶端 anchor1 = TOP 贴起）在 (x, y) 处的一块：源图与屏幕
     * 同一位置，以 anchor2 画出，只落在 (cx, cy, cw, ch) 中
     */
    public static void drawRegion(Graphics g, Image image, int x, int y, int w, int h, int anchor1, int anchor2,
            int cx, int cy, int cw, int ch) {
        // The width runs from x to the narrower of the screen and the image; with w 240, an image
        // 176 wide and x 100 it is 76, at x 200 nothing is drawn.
        int rw = Math.min(w, image.getWidth()) - x;
        int rh = Math.min(h, image.getHeight()) - y;
        if (rw <= 0 || rh <= 0) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(cx, cy, cw, ch);
        // Source and destination both start at (x, y), so the piece lands where it sits in the
        // full image.
        g.drawRegion(image, x, y, rw, rh, 0, x, y, anchor2);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * 九宫格边框：四角原样，四边与中间平铺；l、t、r、b 为图片四边的宽度
     */
    public static void drawFrame(Image frame, int l, int t, int r, int b, int x, int y, int w, int h, Graphics g) {
        int fw = frame.getWidth();
        int fh = frame.getHeight();
        int mw = fw - l - r;
        int mh = fh - t - b;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // 三行（上、中、下）乘三列（左、中、右）：源区域与目标区域
        int[] srcY = { 0, t, fh - b };
        int[] srcH = { t, mh, b };
        int[] dstY = { y, y + t, y + h - b };
        int[] dstH = { t, h - t - b, b };
        int[] srcX = { 0, l, fw - r };
        int[] srcW = { l, mw, r };
        int[] dstX = { x, x + l, x + w - r };
        int[] dstW = { l, w - l - r, r };
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Empty cells are skipped; a zero source width or height would also make the
                // tiling loops below step by zero and never end.
                if (srcW[col] <= 0 || srcH[row] <= 0 || dstW[col] <= 0 || dstH[row] <= 0) {
                    continue;
                }
                // The clip is reset before narrowing it to each cell, since clipRect only
                // intersects with the clip left by the previous cell.
                g.setClip(clipX, clipY, clipW, clipH);
                g.clipRect(dstX[col], dstY[row], dstW[col], dstH[row]);
                // Tiles repeat from the cell's corner and the last one is cut by the clip; a
                // 30-pixel frame with 10-pixel borders and w 100 fills the 80-pixel middle column
                // with 8 tiles. Anchor 20 is TOP | LEFT.
                for (int ty = dstY[row]; ty < dstY[row] + dstH[row]; ty += srcH[row]) {
                    for (int tx = dstX[col]; tx < dstX[col] + dstW[col]; tx += srcW[col]) {
                        g.drawRegion(frame, srcX[col], srcY[row], srcW[col], srcH[row], 0, tx, ty, 20);
                    }
                }
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
