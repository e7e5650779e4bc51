/*
 * Loads a sprite sheet image and draws one frame of it, picked by column and row, through
 * TractorScreen.drawClipped with the frame's source rectangle.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    private Image image;
    public int frameWidth;
    public int frameHeight;

    public Sprite(String url, int frameWidth, int frameHeight) {
        try {
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            image = Image.createImage(url);
            image.getWidth();
            image.getHeight();
        } catch (IOException error) {
        }
    }

    public final void drawFrame(Graphics g, int x, int y, int column, int row) {
        // Source offsets are grid positions scaled by frame size; column 2 with 16-pixel frames
        // starts at x 32.
        TractorScreen.drawClipped(g, image, x, y, column * frameWidth,
                row * frameHeight, frameWidth, frameHeight);
    }
}
