/*
 * Keeps a reference to the image passed to the constructor or setImage, which getImage and
 * getRgbData use.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 精灵：MIDP 的 game.Sprite 加上取图与取像素。
 */
public class Sprite extends javax.microedition.lcdui.game.Sprite {
    private Image image;

    public Sprite(Image image) {
        super(image);
        this.image = image;
    }

    public void setImage(Image image, int frameWidth, int frameHeight) {
        super.setImage(image, frameWidth, frameHeight);
        this.image = image;
    }

    public Image getImage() {
        return this.image;
    }

    /**
     * 第一帧的 ARGB 像素，扫描宽度为帧宽
     */
    public int[] getRgbData() {
        int w = getWidth();
        int h = getHeight();
        int[] rgb = new int[w * h];
        // Reads a frame-sized block from the image's top-left corner. With a single frame, that is
        // the whole image.
        this.image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }
}
