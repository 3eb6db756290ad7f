/*
 * Tests ImageUtil in three ways. makeImage decodes PNG and BMP bytes written by ImageIO. getImage
 * reads a BMP through a file URL with its pixels intact. getImageByUrl returns exactly the bytes a
 * local HTTP server sends.
 */
package kd.bos.print.service.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Images for printing: decoded (BMP by its own reader, others by the JDK), read from a file or a URL. */
class ImageUtilTest {

    /**
     * Builds a 3x2 RGB image whose top-left pixel is red and the rest black, encoded in the given
     * ImageIO format.
     */
    private static byte[] image(String format) throws IOException {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFF0000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, format, bytes);
        return bytes.toByteArray();
    }

    @Test
    void pngAndBmpAreDecoded() throws IOException {
        for (String format : new String[]{"png", "bmp"}) {
            Image image = ImageUtil.makeImage(image(format));
            assertEquals(3, image.getWidth(null), format);
            assertEquals(2, image.getHeight(null), format);
        }
        Path bmp = Files.createTempFile("image", ".bmp");
        Files.write(bmp, image("bmp"));
        BufferedImage read = (BufferedImage) ImageUtil.getImage("file://" + bmp);
        // Masking with 0xFFFFFF drops the alpha byte so only RGB is compared: red at (0,0), black
        // at (1,0).
        assertEquals(0xFF0000, read.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0, read.getRGB(1, 0) & 0xFFFFFF);
    }

    @Test
    void anImageIsReadFromItsUrl() throws IOException {
        byte[] png = image("png");
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            // Closing the exchange completes a response of exactly png.length bytes.
            exchange.close();
        });
        server.start();
        try {
            assertArrayEquals(png, ImageUtil.getImageByUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png"));
        } finally {
            // stop(0) shuts the server down at once, even when the assertion fails.
            server.stop(0);
        }
    }
}
