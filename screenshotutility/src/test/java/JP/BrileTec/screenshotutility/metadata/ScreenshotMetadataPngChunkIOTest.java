/*
 * Tests ScreenshotMetadataPngChunkIO, which stores metadata in a suMt chunk inside a PNG and reads
 * it back. chunkTypes walks the file chunk by chunk and checks every CRC, so each test can see
 * where the chunk lands and that the rewritten file is still well formed. The cases are insertion
 * before IEND, and replacement on a second write that keeps the bytes after IEND. They also cover
 * files left byte for byte alone when they cannot be parsed, and a file-name rule: names ending in
 * .png, in any case, are handled, while .jpg and .bin files are not.
 */
package JP.BrileTec.screenshotutility.metadata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenshotMetadataPngChunkIOTest {
    @TempDir
    Path dir;

    private static ScreenshotCaptureMetadata metadata(String world, double x) {
        return new ScreenshotCaptureMetadata("2026-03-04T05:06:07Z", x, 70.0, -3.5, 45.0F, 10.0F,
            "minecraft:the_nether", "multiplayer", world, "play.example.net", "fabulous", "fancy",
            16, 12, 80, 2, false, true, 144);
    }

    /**
     * One pixel is set so that the pixel data can be checked after the file is rewritten.
     */
    private Path png(String name) throws Exception {
        BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(2, 1, 0x123456);
        Path path = dir.resolve(name);
        ImageIO.write(image, "png", path.toFile());
        return path;
    }

    /** The chunk types in file order; every chunk's CRC must be valid. */
    private static List<String> chunkTypes(Path path) throws Exception {
        ByteBuffer png = ByteBuffer.wrap(Files.readAllBytes(path));
        // Skips the 8-byte PNG signature.
        png.position(8);
        List<String> types = new ArrayList<>();
        // Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so 12 bytes is
        // the smallest possible chunk.
        while (png.remaining() >= 12) {
            int length = png.getInt();
            // The CRC covers the type and the data but not the length. A negative or oversized
            // length throws here instead of failing an assertion.
            byte[] typeAndData = new byte[4 + length];
            png.get(typeAndData);
            CRC32 crc = new CRC32();
            crc.update(typeAndData);
            String type = new String(typeAndData, 0, 4, StandardCharsets.US_ASCII);
            // CRC32 gives an unsigned value in a long, and the int cast makes it match the signed
            // value from getInt.
            assertEquals((int) crc.getValue(), png.getInt(), "CRC of " + type);
            types.add(type);
        }
        assertEquals(0, png.remaining());
        return types;
    }

    @Test
    void writeInsertsChunkRightBeforeIendAndImageStaysReadable() throws Exception {
        Path path = png("shot.png");
        List<String> before = chunkTypes(path);
        ScreenshotCaptureMetadata metadata = metadata("ワールド", 1.25);

        ScreenshotMetadataPngChunkIO.writeMetadata(path, metadata);

        List<String> expected = new ArrayList<>(before);
        // size - 1 is the position of IEND, the last chunk of a freshly written PNG.
        expected.add(expected.size() - 1, "suMt");
        assertEquals(expected, chunkTypes(path));
        BufferedImage read = ImageIO.read(path.toFile());
        assertNotNull(read);
        // getRGB returns ARGB with the alpha bits set, so the mask keeps only the colour.
        assertEquals(0x123456, read.getRGB(2, 1) & 0xFFFFFF);
        assertEquals(Optional.of(metadata), ScreenshotMetadataPngChunkIO.readMetadata(path));
    }

    @Test
    void writingAgainReplacesTheChunkAndKeepsChunksAfterIend() throws Exception {
        Path path = png("Shot.PNG");
        ScreenshotMetadataPngChunkIO.writeMetadata(path, metadata("old", 1.0));
        // A chunk that follows IEND: CRC of "teXt" with no data.
        CRC32 crc = new CRC32();
        crc.update("teXt".getBytes(StandardCharsets.US_ASCII));
        byte[] trailer = ByteBuffer.allocate(12).putInt(0).put("teXt".getBytes(StandardCharsets.US_ASCII))
            .putInt((int) crc.getValue()).array();
        Files.write(path, trailer, java.nio.file.StandardOpenOption.APPEND);
        ScreenshotCaptureMetadata newer = metadata("new", 2.0);

        ScreenshotMetadataPngChunkIO.writeMetadata(path, newer);

        List<String> types = chunkTypes(path);
        assertEquals(1, types.stream().filter("suMt"::equals).count());
        assertEquals(List.of("suMt", "IEND", "teXt"), types.subList(types.size() - 3, types.size()));
        assertEquals(Optional.of(newer), ScreenshotMetadataPngChunkIO.readMetadata(path));
    }

    @Test
    void leavesFilesItCannotParseUntouched() throws Exception {
        byte[] valid = Files.readAllBytes(png("valid.png"));
        byte[] overrun = valid.clone();
        // Bytes 8 to 11 hold the IHDR length, 13. With the high bytes set to 00 FF it becomes
        // 0x00FF000D, about 16.7 million, far past the end of the file.
        overrun[8] = 0x00;
        overrun[9] = (byte) 0xFF;
        byte[] negative = valid.clone();
        // Setting the top bit makes the length 0x8000000D, which is negative as a signed int.
        negative[8] = (byte) 0x80;
        // IEND cut short, so there is no complete IEND to insert before.
        byte[] noIend = Arrays.copyOf(valid, valid.length - 4);
        byte[] wrongSignature = valid.clone();
        // Byte 1 of the PNG signature is the letter P.
        wrongSignature[1] = 'J';

        List<byte[]> contents = List.of(overrun, negative, noIend, wrongSignature);
        for (int i = 0; i < contents.size(); i++) {
            Path path = dir.resolve("bad" + i + ".png");
            Files.write(path, contents.get(i));
            ScreenshotMetadataPngChunkIO.writeMetadata(path, metadata("w", 1.0));
            // Each bad file keeps every byte, and nothing can be read from it.
            assertArrayEquals(contents.get(i), Files.readAllBytes(path), "file " + i);
            assertEquals(Optional.empty(), ScreenshotMetadataPngChunkIO.readMetadata(path));
        }

        Path notNamedPng = dir.resolve("valid.jpg");
        Files.write(notNamedPng, valid);
        ScreenshotMetadataPngChunkIO.writeMetadata(notNamedPng, metadata("w", 1.0));
        assertArrayEquals(valid, Files.readAllBytes(notNamedPng));
    }

    @Test
    void readsEmptyWithoutMetadataOrFile() throws Exception {
        assertEquals(Optional.empty(), ScreenshotMetadataPngChunkIO.readMetadata(png("plain.png")));
        // A missing file gives empty rather than an exception.
        assertEquals(Optional.empty(), ScreenshotMetadataPngChunkIO.readMetadata(dir.resolve("missing.png")));

        // A file named otherwise is not read, even with metadata inside.
        Path tagged = png("tagged.png");
        ScreenshotMetadataPngChunkIO.writeMetadata(tagged, metadata("w", 1.0));
        Path renamed = Files.move(tagged, dir.resolve("tagged.bin"));
        assertEquals(Optional.empty(), ScreenshotMetadataPngChunkIO.readMetadata(renamed));
    }
}
