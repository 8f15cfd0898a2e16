/*
 * Turns uploaded image bytes into a bounded PNG named by its SHA-256 digest, and checks PNG bytes
 * that arrive from the other side against the same limits. process runs these steps in order: size
 * check, decode, an optional downscale, PNG encoding and hashing. validateReceived shares
 * checkSize and decode, but it only accepts PNG and refuses an oversize image instead of scaling
 * it. Bad input surfaces as InvalidImageException with a readable message, while a missing digest
 * algorithm becomes an IllegalStateException.
 */
package me.oswald.paintingmaker.image;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;

import me.oswald.paintingmaker.PaintingmakerConstants;

import javax.imageio.ImageIO;

/**
 * Decodes, scales, encodes and hashes painting images, and checks images received from the other
 * side.
 */
public final class ImageUtils {
    /**
     * The fixed eight-byte header every PNG file starts with, compared against the start of
     * received bytes before any decoding is tried.
     */
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    /**
     * hash is the lowercase hex digest of pngBytes, and width and height are those of the stored,
     * possibly scaled image.
     */
    public record ProcessedImage(String hash, byte[] pngBytes, int width, int height) {
    }

    /** The message says what was wrong with the image. */
    public static class InvalidImageException extends Exception {
        public InvalidImageException(String message) {
            super(message);
        }
    }

    private ImageUtils() {}

    /**
     * Decodes a PNG or JPEG, scales it down (never up) so its longest side is at most
     * MAX_STORED_DIMENSION, and encodes it as PNG, named by the SHA-256 of those PNG bytes.
     */
    public static ProcessedImage process(byte[] source) throws InvalidImageException {
        // Empty input gets its own message before the general size and decode checks.
        if (source.length == 0) {
            throw new InvalidImageException("The file is empty");
        }
        checkSize(source);
        BufferedImage image = decode(source);
        int longest = Math.max(image.getWidth(), image.getHeight());
        // Only an image whose longer side exceeds the limit is scaled, so smaller ones keep their
        // size; with a limit of 512, a 1200x600 image gets scale 512/1200 ≈ 0.4267, giving
        // round(512.0)=512 by round(256.0)=256.
        if (longest > PaintingmakerConstants.MAX_STORED_DIMENSION) {
            double scale = (double) PaintingmakerConstants.MAX_STORED_DIMENSION / longest;
            // Math.max(1, ...) keeps a very thin image from rounding a side to zero: 5000x1 at
            // scale 512/5000 would give round(0.1024)=0 for the height, which becomes 1.
            int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
            // Copied to ARGB first, so any decoded colour model can be scaled; neither step needs a
            // display.
            BufferedImage argb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            argb.setRGB(0, 0, image.getWidth(), image.getHeight(),
                    image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()), 0, image.getWidth());
            // The scale factors are taken from the rounded target sizes over the source sizes, so
            // the transform maps the source exactly onto the width x height destination.
            image = new AffineTransformOp(AffineTransform.getScaleInstance((double) width / argb.getWidth(),
                    (double) height / argb.getHeight()), AffineTransformOp.TYPE_BILINEAR)
                    .filter(argb, new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new InvalidImageException("Could not encode the image as PNG: " + e.getMessage());
        }
        byte[] pngBytes = png.toByteArray();
        // The hash is computed over the encoded PNG bytes, not the source bytes, so the name
        // matches exactly the bytes returned for storing and sending.
        return new ProcessedImage(sha256Hex(pngBytes), pngBytes, image.getWidth(), image.getHeight());
    }

    public static boolean isValidHash(String hash) {
        // null is refused before the pattern is applied, so the matcher never sees it.
        return hash != null && PaintingmakerConstants.HASH_PATTERN.matcher(hash).matches();
    }

    /**
     * Hex-encodes the digest named by HASH_ALGORITHM in HexFormat's default lower case; a JVM
     * without that algorithm cannot go on, so the checked exception is rethrown unchecked.
     */
    public static String sha256Hex(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(PaintingmakerConstants.HASH_ALGORITHM).digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bytes received from the other side must be a PNG that decodes and fits the stored limits. */
    public static void validateReceived(byte[] bytes) throws InvalidImageException {
        // Size is checked before the signature, so oversized bytes are refused without being
        // decoded; the length test keeps the ranged Arrays.equals from reading past input shorter
        // than the signature.
        checkSize(bytes);
        if (bytes.length < PNG_SIGNATURE.length || !Arrays.equals(bytes, 0, PNG_SIGNATURE.length, PNG_SIGNATURE, 0, PNG_SIGNATURE.length)) {
            throw new InvalidImageException("Not a PNG");
        }
        BufferedImage image = decode(bytes);
        // Received images are refused, not scaled, when either side exceeds the limit; for
        // example, a 513x10 PNG fails here.
        if (image.getWidth() > PaintingmakerConstants.MAX_STORED_DIMENSION || image.getHeight() > PaintingmakerConstants.MAX_STORED_DIMENSION) {
            throw new InvalidImageException("Image is " + image.getWidth() + "x" + image.getHeight() + ", more than "
                    + PaintingmakerConstants.MAX_STORED_DIMENSION + " px on a side");
        }
    }

    private static void checkSize(byte[] bytes) throws InvalidImageException {
        if (bytes.length > PaintingmakerConstants.MAX_UPLOAD_SOURCE_BYTES) {
            throw new InvalidImageException("Image is " + bytes.length + " bytes, more than " + PaintingmakerConstants.MAX_UPLOAD_SOURCE_BYTES);
        }
    }

    private static BufferedImage decode(byte[] bytes) throws InvalidImageException {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            throw new InvalidImageException("Could not decode the image: " + e.getMessage());
        }
        // ImageIO.read returns null, rather than throwing, when no installed reader recognises the
        // bytes, so that case needs its own check.
        if (image == null) {
            throw new InvalidImageException("Not a readable image");
        }
        return image;
    }
}
