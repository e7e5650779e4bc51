/*
 * Provides the game's canvas, stepped once per frame by MainCanvas's loop instead of by a timer of
 * its own. keyPressed stores one key, and update ticks the TractorScreen, hands it that key,
 * clears the slot, applies the screen's pending state and repaints at once. hideNotify moves the
 * screen to state 100, saves the previous state in resumeState and stops the music. While the
 * state is 100, update does nothing and keys go straight to the screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// 升级的画布，由 MainCanvas 的主循环逐帧驱动
public final class GameMidlet extends Canvas implements GameConfig {
    public TractorScreen screen;

    public int lastKey;

    static int resumeState;

    public GameMidlet() {
        this.setFullScreenMode(true);
        // 268435455 (0xFFFFFFF) marks the key slot as empty; update puts it back after every
        // frame.
        this.lastKey = 268435455;
        this.screen = new TractorScreen(this);
    }

    // 帧由 MainCanvas 的主循环驱动，计时器无需另开
    public static void startTimer(long interval) {
    }

    public static void stopTimer() {
    }

    public final void update() {
        if (this.screen.state == 100) {
            return;
        }
        this.screen.tick();
        this.screen.handleKey(this.lastKey);
        this.lastKey = 268435455;
        this.screen.applyPendingState();
        this.repaint();
        this.serviceRepaints();
    }

    public final void paint(Graphics g) {
        try {
            if(this.screen == null) {
                return;
            }

            this.screen.paint(g);
        } catch (NullPointerException e) {
        }
    }

    public final void keyPressed(int keyCode) {
        // Math.abs folds negative key codes into positive ones, so -5 and 5 arrive as the same
        // key.
        int key = Math.abs(keyCode);
        if(this.screen.state == 100) {
            this.screen.handleKey(key);
        } else {
            this.lastKey = key;
        }
    }

    public final void showNotify() {
        MainCanvas.framesSinceShown = 0;
    }

    public final void hideNotify() {
        // Acts only after MainCanvas has counted at least one frame since showNotify set the count
        // to 0.
        if(MainCanvas.framesSinceShown >= 1) {
            if(this.screen.state != 100) {
                resumeState = this.screen.state;
                this.screen.state = 100;
                if(MainCanvas.music != null) {
                    MainCanvas.music.stop();
                }
            }
        }
    }
}
