// Stand-in for the maker's core library (com.garnedor.hussar.core), which can't be had: only the members the plugin calls.
// The QR code itself is encoded by ZXing.
package com.garnedor.hussar.core.qr;

import com.garnedor.hussar.core.lang.Encoding;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class QRCodeUtil {

    private static final int DEFAULT_SIZE = 300;
    private static final int QUIET_ZONE = 4;

    private QRCodeUtil() {
    }

    /**
     * The QR code of {@code content}, {@code size} pixels square (DEFAULT_SIZE where null),
     * with the image that {@code logo} holds, if any, drawn in its middle.
     */
    public static BufferedImage getBufferedImage(String content, Integer size, InputStream logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, Encoding.CHARSET_UTF8.name());
        ByteMatrix matrix;
        try {
            // Encoder, unlike QRCodeWriter, also takes empty contents
            matrix = Encoder.encode(content, ErrorCorrectionLevel.H, hints).getMatrix();
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int modules = matrix.getWidth() + 2 * QUIET_ZONE;
        int side = Math.max(size == null ? DEFAULT_SIZE : size, modules);
        int scale = side / modules;
        int offset = (side - matrix.getWidth() * scale) / 2;
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, side, side);
        graphics.setColor(Color.BLACK);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y) == 1) {
                    graphics.fillRect(offset + x * scale, offset + y * scale, scale, scale);
                }
            }
        }
        BufferedImage logoImage = readImage(logo);
        if (logoImage != null) {
            int logoSide = side / 5;
            int at = (side - logoSide) / 2;
            graphics.drawImage(logoImage, at, at, logoSide, logoSide, null);
        }
        graphics.dispose();
        return image;
    }

    /**
     * A stream of the bytes that the base64 text stands for.
     */
    public static InputStream BaseToInputStream(String base64) {
        return new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64));
    }

    private static BufferedImage readImage(InputStream in) {
        try {
            return ImageIO.read(in);
        } catch (IOException e) {
            return null;
        }
    }
}
