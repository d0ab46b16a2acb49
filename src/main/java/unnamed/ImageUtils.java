/*
 * Image file checks for logos and graphic signature parts.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

final class ImageUtils {
    private ImageUtils() {}

    /** True when the file can be read as an image. */
    static boolean isImageFile(File file) {
        try {
            return ImageIO.read(file) != null;
        } catch (IOException e) {
            return false;
        }
    }
}
