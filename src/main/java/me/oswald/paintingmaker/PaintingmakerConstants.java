package me.oswald.paintingmaker;

import java.util.regex.Pattern;

/**
 * Mod-wide shared constants.
 */
public final class PaintingmakerConstants {
    public static final String MOD_ID = "paintingmaker";

    /** Largest accepted raw upload (raw bytes, before decoding). */
    public static final int MAX_UPLOAD_SOURCE_BYTES = 8 * 1024 * 1024;

    /** A stored image is at most this many pixels on its longest side. */
    public static final int MAX_STORED_DIMENSION = 512;

    /** Payload chunk size for image transfer. */
    public static final int CHUNK_SIZE = 24 * 1024;

    public static final String HASH_ALGORITHM = "SHA-256";
    /**
     * A SHA-256 digest is 32 bytes, which is 64 hex characters; only lowercase matches, so
     * uppercase hashes are rejected.
     */
    public static final Pattern HASH_PATTERN = Pattern.compile("^[0-9a-f]{64}$");

    private PaintingmakerConstants() {}
}
