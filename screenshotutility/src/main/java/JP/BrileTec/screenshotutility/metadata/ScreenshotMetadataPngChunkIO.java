/*
 * Embeds encoded metadata in a PNG file as a private chunk and reads it back. writeMetadata reads
 * the whole file and checks the name's extension and the signature. It then re-emits each chunk,
 * dropping existing metadata chunks and inserting a freshly built one (length, type, payload,
 * CRC32) just before IEND. The file is rewritten only if that chunk walk succeeds. readMetadata
 * walks the same chunk layout and hands the first metadata chunk's payload to
 * ScreenshotMetadataCodec.decode.
 */
package JP.BrileTec.screenshotutility.metadata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.zip.CRC32;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ScreenshotMetadataPngChunkIO {
    /**
     * Compared byte by byte against the start of the file before any chunk parsing.
     */
    private static final byte[] PNG_SIGNATURE = new byte[] {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
    /**
     * Type tag that marks the metadata chunk; writing and reading both match on it.
     */
    private static final byte[] CHUNK_TYPE = new byte[] {'s', 'u', 'M', 't'};

    private ScreenshotMetadataPngChunkIO() {
    }

    /**
     * Returns silently and leaves the file untouched in several cases: the name does not end in
     * .png, the signature differs, a chunk length is negative or runs past the end, or no IEND
     * chunk is found. Encoding and write failures propagate as IOException.
     */
    public static void writeMetadata(Path path, ScreenshotCaptureMetadata metadata) throws IOException {
        if (!isPng(path)) {
            return;
        }

        byte[] png = Files.readAllBytes(path);
        if (!hasPngSignature(png)) {
            return;
        }

        byte[] chunkData = ScreenshotMetadataCodec.encode(metadata);
        byte[] customChunk = buildChunk(CHUNK_TYPE, chunkData);

        ByteArrayOutputStream output = new ByteArrayOutputStream(png.length + customChunk.length);
        output.write(PNG_SIGNATURE);

        // Copy all chunks, dropping any earlier metadata chunk and inserting the new one right before IEND.
        int index = PNG_SIGNATURE.length;
        boolean inserted = false;
        // Each chunk needs at least 12 bytes (4 for length, 4 for type, 4 for CRC), so a chunk
        // with 5 data bytes spans 17.
        while (index + 12 <= png.length) {
            int length = readInt(png, index);
            int chunkTotalLength = 12 + length;
            if (length < 0 || index + chunkTotalLength > png.length) {
                return;
            }

            byte[] currentType = Arrays.copyOfRange(png, index + 4, index + 8);
            boolean isCustomChunk = Arrays.equals(currentType, CHUNK_TYPE);
            boolean isIend = currentType[0] == 'I' && currentType[1] == 'E' && currentType[2] == 'N' && currentType[3] == 'D';

            // Inserting only once keeps a single metadata chunk even if several IEND chunks
            // appear.
            if (isIend && !inserted) {
                output.write(customChunk);
                inserted = true;
            }

            // Old metadata chunks are skipped, so repeated writes replace the metadata rather than
            // accumulate copies.
            if (!isCustomChunk) {
                output.write(png, index, chunkTotalLength);
            }

            index += chunkTotalLength;
        }

        // Without an IEND the output would lack the new chunk, so the original file is kept.
        if (!inserted) {
            return;
        }

        Files.write(path, output.toByteArray());
    }

    /**
     * Returns the first metadata chunk it meets. Any exception, including a read failure, becomes
     * Optional.empty.
     */
    public static Optional<ScreenshotCaptureMetadata> readMetadata(Path path) {
        try {
            if (!isPng(path)) {
                return Optional.empty();
            }

            byte[] png = Files.readAllBytes(path);
            if (!hasPngSignature(png)) {
                return Optional.empty();
            }

            int index = PNG_SIGNATURE.length;
            while (index + 12 <= png.length) {
                int length = readInt(png, index);
                int chunkTotalLength = 12 + length;
                if (length < 0 || index + chunkTotalLength > png.length) {
                    return Optional.empty();
                }

                byte[] currentType = Arrays.copyOfRange(png, index + 4, index + 8);
                if (Arrays.equals(currentType, CHUNK_TYPE)) {
                    // The payload sits after the 8 bytes of length and type; the CRC is not
                    // checked.
                    byte[] payload = Arrays.copyOfRange(png, index + 8, index + 8 + length);
                    return ScreenshotMetadataCodec.decode(payload);
                }

                index += chunkTotalLength;
            }
        } catch (Exception ignored) {
            return Optional.empty();
        }

        return Optional.empty();
    }

    private static boolean hasPngSignature(byte[] data) {
        if (data == null || data.length < PNG_SIGNATURE.length) {
            return false;
        }

        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (data[i] != PNG_SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean isPng(Path path) {
        // The extension match is case-insensitive, so "shot.PNG" passes. A path with no file name
        // yields "" and fails.
        String fileName = path.getFileName() == null ? "" : path.getFileName().toString().toLowerCase();
        return fileName.endsWith(".png");
    }

    /**
     * The CRC32 covers the type and payload but not the length, matching the PNG chunk layout.
     */
    private static byte[] buildChunk(byte[] type, byte[] payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(12 + payload.length);
        writeInt(out, payload.length);
        out.write(type);
        out.write(payload);

        CRC32 crc = new CRC32();
        crc.update(type);
        crc.update(payload);
        // getValue returns an unsigned 32-bit value in a long; the cast keeps its low 32 bits,
        // which writeInt then emits.
        writeInt(out, (int) crc.getValue());
        return out.toByteArray();
    }

    /**
     * Reads big-endian: bytes 00 00 01 02 give 258. Masking with 0xFF stops negative bytes from
     * sign-extending. A first byte at or above 0x80 gives a negative int, which callers reject as
     * a length.
     */
    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24)
                | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8)
                | (data[offset + 3] & 0xFF);
    }

    /**
     * Big-endian counterpart of readInt: the unsigned shift and mask emit each byte, most
     * significant first.
     */
    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write((value >>> 24) & 0xFF);
        out.write((value >>> 16) & 0xFF);
        out.write((value >>> 8) & 0xFF);
        out.write(value & 0xFF);
    }
}
