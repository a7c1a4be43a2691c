/*
 * Stand-in for the commercial PNG encoder (com.objectplanet.image), which no public registry serves:
 * hands the encoding on to the JDK's ImageIO PNG writer.
 */
package com.objectplanet.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class PngEncoder {
    /** PNG colour type: 2 truecolour, 6 truecolour with alpha. */
    private final int colorType;

    public PngEncoder(int colorType) {
        this.colorType = colorType;
    }

    /** The JDK's writer chooses its own deflate level. */
    public void setCompression(int compression) {
    }

    public void encode(BufferedImage image, OutputStream out) throws IOException {
        final int type = colorType == 6 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        BufferedImage png = image;
        if (image.getType() != type) {
            png = new BufferedImage(image.getWidth(), image.getHeight(), type);
            png.getGraphics().drawImage(image, 0, 0, null);
        }
        ImageIO.write(png, "png", out);
    }
}
