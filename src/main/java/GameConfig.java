/*
 * Text metrics from the small plain system font, shared by implementing classes.
 */
import javax.microedition.lcdui.Font;

public interface GameConfig {

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    int fontHeight = font.getHeight();

    // 文字行高
    int rowHeight = fontHeight + 1;

    int lineHeight = fontHeight;
}
