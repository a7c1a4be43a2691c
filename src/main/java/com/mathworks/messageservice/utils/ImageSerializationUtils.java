package com.mathworks.messageservice.utils;

import com.objectplanet.image.PngEncoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class ImageSerializationUtils {

    public static String getDataUrlFromImage(BufferedImage image) {
        String format = "png";

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            PngEncoder encoder;
            // PNG color type 6 (truecolor with alpha) is used only for these two image types;
            // every other type uses type 2.
            if ( image.getType() == BufferedImage.TYPE_INT_ARGB || image.getType() == BufferedImage.TYPE_4BYTE_ABGR) {
                // truecolor with alpha
                encoder = new PngEncoder(6);
            } else {
                // truecolor
                encoder = new PngEncoder(2);
            }
            encoder.setCompression(1);
            encoder.encode(image, outputStream);
        } catch (IOException ignore) {
        }

        String buffer;
        try {
            // Unchunked output gives one line with no line breaks, as a data URL requires.
            buffer = new String(Base64.encodeBase64(outputStream.toByteArray(), false), "utf8");
        } catch (UnsupportedEncodingException ignore) {
            throw new IllegalStateException("Unable to use utf8!");
        }
        // The prefix "data:image/png;base64," is 22 characters long, which getImageFromDataUrl
        // relies on when it strips it.
        buffer = "data:image/" + format + ";base64," + buffer;

        return buffer;
    }

    public static BufferedImage getImageFromDataUrl(String dataUrl) {
        BufferedImage image = null;
        try {
            // skip the "data:image/png;base64," prefix
            final byte[] bytes = Base64.decodeBase64(dataUrl.substring(22).getBytes("utf8"));
            // Returns null if decoding fails or ImageIO finds no reader for the bytes. A string
            // shorter than 22 characters throws from substring.
            InputStream input = new ByteArrayInputStream(bytes);
            image = ImageIO.read(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Load an image from the classpath and convert it to a different type of
     * image so we have known behavior in downstream code. An example of this
     * is we need to draw on the image so we need to convert it to something
     * that is supported by drawing.
     *
     * @param filename The name to attempt to load from the classpath
     * @param  imageType type should match one of {@link BufferedImage} constants
     * @return BufferedImage the image that was read
     * @throws IllegalStateException a general exception if there is a problem reading from the stream
     */
    public static BufferedImage loadFileFromClasspath(String filename, int imageType) {
        // A failed load throws IllegalStateException here before any conversion happens.
        BufferedImage origImage = loadFileFromClasspath(filename);
        // convert to a different type of image so we have known behavior in downstream code
        // this is mainly because we need to draw on the image but we don't know what type
        // of image will be loaded.
        BufferedImage newImage = new BufferedImage(origImage.getWidth(), origImage.getHeight(), imageType);
        // The image is drawn at the origin without scaling, so the new image has the original's
        // size.
        newImage.getGraphics().drawImage(origImage, 0, 0, null);

        return newImage;
    }

    /**
     * Load an image from the classpath.
     *
     * @param filename the name of the file to load from the classpath
     * @return BufferedImage the image that was read
     */
    public static BufferedImage loadFileFromClasspath(String filename) {
        try {
            ClassLoader classLoader = ImageSerializationUtils.class.getClassLoader();
            // The name is resolved from the classpath root. A missing resource yields null, and
            // ImageIO.read then throws IllegalArgumentException, which is not caught here.
            InputStream imageStream = classLoader.getResourceAsStream(filename);
            return ImageIO.read(imageStream);
        } catch (IOException ex) {
            throw new IllegalStateException("Failed to load: " + filename);
        }
    }
}
