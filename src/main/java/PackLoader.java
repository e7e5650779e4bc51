/*
 * Loads images by resource path; a missing or unreadable image yields null, so callers must check
 * the result.
 */
import javax.microedition.lcdui.Image;

public final class PackLoader {

    // 图片按名字作为资源随包发布，逐张按名字读取
    public PackLoader(String packPath, boolean cached) {
    }

    public final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }
}
