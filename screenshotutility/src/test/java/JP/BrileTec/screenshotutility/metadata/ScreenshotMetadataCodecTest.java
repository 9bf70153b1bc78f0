/*
 * Pins down three things about ScreenshotMetadataCodec: what encode followed by decode keeps,
 * which payloads decode refuses with an empty Optional, and the default each field takes when its
 * key is missing or unparsable. A payload is UTF-8 key=value lines and is accepted only with
 * format=ScreenshotUtility.
 */
package JP.BrileTec.screenshotutility.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ScreenshotMetadataCodecTest {
    /**
     * Whole records with NaN fields compare equal because a record's generated equals compares
     * double and float components as Double.compare and Float.compare do, and those treat NaN as
     * equal to NaN.
     */
    private static final double NAN = Double.NaN;

    private static ScreenshotCaptureMetadata metadata(String worldName, String serverAddress) {
        return new ScreenshotCaptureMetadata("2026-03-04T05:06:07Z", NAN, NAN, NAN, Float.NaN, Float.NaN,
            "minecraft:overworld", "singleplayer", worldName, serverAddress, "fancy", "fast",
            12, 10, 90, 3, true, false, 120);
    }

    @Test
    void roundTripKeepsNaNCoordinatesNonAsciiTextAndTurnsNullIntoEmpty() throws Exception {
        // Mixes non-ASCII letters with #, =, : and a backslash, all of which must pass through the
        // key=value text unchanged.
        String world = "新しい世界 #1 = a:b \\ é";
        ScreenshotCaptureMetadata original = metadata(world, "mc.example.org:25565");
        byte[] payload = ScreenshotMetadataCodec.encode(original);

        assertTrue(new String(payload, StandardCharsets.UTF_8).contains("新しい世界"), "payload is UTF-8 text");
        assertEquals(Optional.of(original), ScreenshotMetadataCodec.decode(payload));

        ScreenshotCaptureMetadata withNull = metadata(world, null);
        // This is not a true round trip: a null server address decodes as an empty string.
        assertEquals(Optional.of(metadata(world, "")), ScreenshotMetadataCodec.decode(ScreenshotMetadataCodec.encode(withNull)));

        // Finite coordinates, including 1e7, and fractional angles keep their exact values.
        ScreenshotCaptureMetadata placed = new ScreenshotCaptureMetadata("t", -12.5, 64.0, 1e7, 90.5F, -30.25F,
            "d", "s", "", "", "", "", 0, 0, 70, 0, false, true, 0);
        assertEquals(Optional.of(placed), ScreenshotMetadataCodec.decode(ScreenshotMetadataCodec.encode(placed)));
    }

    @Test
    void rejectsNullEmptyAndForeignPayloads() {
        assertEquals(Optional.empty(), ScreenshotMetadataCodec.decode(null));
        assertEquals(Optional.empty(), ScreenshotMetadataCodec.decode(new byte[0]));
        assertEquals(Optional.empty(), decode("format=OtherMod\nx=1\n"));
        assertEquals(Optional.empty(), decode("x=1\nworldName=w\n"));
        // The format marker is case-sensitive, so lowercase screenshotutility is refused.
        assertEquals(Optional.empty(), decode("format=screenshotutility\n"));
        // A malformed escape is unreadable text, not an error.
        assertEquals(Optional.empty(), decode("format=ScreenshotUtility\nworldName=\\u12\n"));
    }

    @Test
    void partialPayloadDecodesWithDocumentedDefaults() {
        ScreenshotCaptureMetadata defaults = new ScreenshotCaptureMetadata("1970-01-01T00:00:00Z", NAN, NAN, NAN,
            Float.NaN, Float.NaN, "unknown", "unknown", "", "", "", "", 0, 0, 70, 0, false, false, 0);
        assertEquals(Optional.of(defaults), decode("format=ScreenshotUtility\n"));

        // Unparsable numbers fall back too; booleans are true only for "true" in any case.
        ScreenshotCaptureMetadata parsed = decode("format=ScreenshotUtility\nx=north\ny=5\nfov=wide\n"
            + "renderDistance=8.5\nyaw=left\nvsync=TRUE\nfullscreen=yes\n").orElseThrow();
        assertTrue(Double.isNaN(parsed.x()));
        assertEquals(5.0, parsed.y());
        assertTrue(Float.isNaN(parsed.yaw()));
        assertEquals(70, parsed.fov());
        // 8.5 is not a whole number, so renderDistance falls back to 0 instead of being rounded or
        // cut to 8.
        assertEquals(0, parsed.renderDistance());
        assertTrue(parsed.vsync());
        assertEquals(false, parsed.fullscreen());
    }

    private static Optional<ScreenshotCaptureMetadata> decode(String text) {
        return ScreenshotMetadataCodec.decode(text.getBytes(StandardCharsets.UTF_8));
    }
}
