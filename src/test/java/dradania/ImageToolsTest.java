/*
 * Runs each static ImageTools helper on small one-color images from filled: letterboxed scaling,
 * filling transparency, negative, 4-bit grayscale, and PNG writing and reading. MainFrameTest
 * reuses filled to build its cover images.
 */
package dradania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageToolsTest {

    @TempDir
    Path tmp;

    /**
     * A TYPE_INT_RGB image has no alpha channel, so getRGB on it always reports full opacity, as
     * in the 0xFFFFFFFF checks below.
     */
    static BufferedImage filled(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        return img;
    }

    @Test
    void scaleLetterboxesAndFillReplacesTransparency() {
        // A 20x10 image fitted into 69x93 is width-bound: the scale is 3.45, so it is about 34.5
        // rows tall and centered. That leaves transparent bands of about 29 rows above and below,
        // so row 0 has alpha 0 while the center pixel (34, 46) is opaque white.
        BufferedImage wide = ImageTools.scaleImage(filled(20, 10, 0xFFFFFF), 69, 93);
        assertEquals(0, wide.getRGB(34, 0) >>> 24);
        assertEquals(0xFFFFFFFF, wide.getRGB(34, 46));
        // A 10x40 image is height-bound: the scale is 93/40 = 2.325, so it is about 23 columns
        // wide and centered, and column 0 at mid height lies in the transparent side band.
        BufferedImage tall = ImageTools.scaleImage(filled(10, 40, 0xFFFFFF), 69, 93);
        assertEquals(0, tall.getRGB(0, 46) >>> 24);
        assertEquals(0xFFFFFFFF, tall.getRGB(34, 46));
        assertThrows(IllegalArgumentException.class, () -> ImageTools.scaleImage(wide, 0, 93));

        // Only the transparent band takes the fill color; opaque picture pixels keep their own
        // color.
        BufferedImage filledBand = ImageTools.replaceAlphaByColor(wide, new Color(0x55, 0x55, 0x55));
        assertEquals(0xFF555555, filledBand.getRGB(34, 0));
        assertEquals(0xFFFFFFFF, filledBand.getRGB(34, 46));
    }

    @Test
    void negativeAndGrayscaleKeepPaletteLevels() {
        // Each channel becomes 255 minus itself: 0x12, 0x34 and 0x56 give 0xED, 0xCB and 0xA9. The
        // mask drops the alpha byte.
        assertEquals(0xEDCBA9, ImageTools.negative(filled(2, 2, 0x123456)).getRGB(1, 1) & 0xFFFFFF);

        // White, 0xAA (10 x 0x11) and black all sit exactly on 0x11 steps of the grayscale
        // palette, so each comes back unchanged.
        assertEquals(0xFFFFFF, ImageTools.convertTo4bitGrayScale(filled(2, 2, 0xFFFFFF)).getRGB(1, 1) & 0xFFFFFF);
        assertEquals(0xAAAAAA, ImageTools.convertTo4bitGrayScale(filled(2, 2, 0xAAAAAA)).getRGB(1, 1) & 0xFFFFFF);
        assertEquals(0x000000, ImageTools.convertTo4bitGrayScale(filled(2, 2, 0x000000)).getRGB(1, 1) & 0xFFFFFF);
    }

    @Test
    void writeAndReadImage() throws Exception {
        File file = tmp.resolve("cover.png").toFile();
        assertTrue(ImageTools.writeImage(filled(3, 2, 0x123456), "png", file.getPath()));
        BufferedImage read = ImageTools.readImage(file);
        // The read image is TYPE_INT_RGB whatever pixel layout the PNG was stored with.
        assertEquals(BufferedImage.TYPE_INT_RGB, read.getType());
        assertEquals(3, read.getWidth());
        assertEquals(0x123456, read.getRGB(2, 1) & 0xFFFFFF);

        // Content that is not an image gives null rather than an exception.
        assertNull(ImageTools.readImage(Files.writeString(tmp.resolve("text.png"), "no image").toFile()));
        // Writing into a directory that does not exist reports false.
        assertFalse(ImageTools.writeImage(filled(1, 1, 0), "png", tmp.resolve("missing/cover.png").toString()));
    }
}
