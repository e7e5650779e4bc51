/*
 * Runs as a full-screen canvas that hands painting to a CardGameScreen and sends key presses to it
 * only while the scene is 102. Other presses are kept in lastKey. When the canvas is hidden after
 * at least one frame, it remembers the current scene, switches to scene 102 and stops the music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements GameConfig {
    public CardGameScreen screen;

    public int lastKey;

    public GameCanvas() {
        this.setFullScreenMode(true);
        this.screen = new CardGameScreen();
        this.lastKey = 268435455;
    }

    public final void paint(Graphics g) {
        try {
            // Painting can be called before the screen exists, and a NullPointerException during
            // render is swallowed, so nothing is drawn for that frame.
            if(this.screen == null) {
                return;
            }

            this.screen.render(g);
            g.setColor(65280);
            return;
        } catch (NullPointerException e) {
            return;
        }
    }

    public final void keyPressed(int keyCode) {
        // In scene 102 keys go straight to the screen. In any other scene only the latest code is
        // stored, so a second press before it is read replaces the first.
        if(CardGameScreen.sceneId == 102) {
            this.screen.handleKey(keyCode);
        } else {
            this.lastKey = keyCode;
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void showNotify() {
        MainCanvas.framesSinceShown = 0;
    }

    public final void hideNotify() {
        // The frame counter is reset in showNotify, so a hide that comes before any frame has
        // passed does not change the scene.
        if(MainCanvas.framesSinceShown >= 1) {
            if(CardGameScreen.sceneId != 102) {
                // The scene is saved only when it is not already 102, so a second hide cannot
                // overwrite the saved scene with 102.
                savedState = CardGameScreen.sceneId;
                CardGameScreen.sceneId = 102;
                if(MainCanvas.music != null) {
                    MainCanvas.music.stop();
                }

                if (MainCanvas.soundOn && MainCanvas.music != null)
                    MainCanvas.music.stop();

            }
        }
    }

    /**
     * Holds the scene that was active before hideNotify switched to 102.
     */
    static int savedState;
    

}
