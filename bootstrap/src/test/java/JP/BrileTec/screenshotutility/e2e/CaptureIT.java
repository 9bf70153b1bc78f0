/*
 * End-to-end tests of a capture. Each runs the game through Game with a console script, then
 * checks the saved PNG, chat, overlay and clipboard lines it leaves behind. The multiplayer test
 * reads the PNG chunk list by hand and the embedded metadata through the metadata reader. The
 * clipboard test runs once with default settings and once with autoCopyToClipboard off. The 4K
 * test checks image sizes, including a run where saving fails.
 */
package JP.BrileTec.screenshotutility.e2e;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import JP.BrileTec.screenshotutility.metadata.ScreenshotCaptureMetadata;
import JP.BrileTec.screenshotutility.metadata.ScreenshotMetadataPngChunkIO;

import org.junit.jupiter.api.Test;

/** What pressing F2 produces: the file with its metadata, the clipboard copy, and the 4K capture. */
class CaptureIT {
    /**
     * Console command that puts the player in a world: the dimension, then x, y, z, yaw and pitch,
     * as the multiplayer metadata assertions show.
     */
    private static final String WORLD = "world minecraft:overworld 0 64 0 0 0";

    /**
     * A PNG is an 8-byte signature followed by chunks of a 4-byte length, a 4-byte type, the data
     * and a 4-byte CRC, hence the step of 12 plus the length. For example, a 13-byte IHDR at
     * offset 8 puts the next chunk at 8 + 12 + 13 = 33. The loop stops when fewer than 8 bytes
     * remain for a length and a type.
     */
    private static List<String> chunkTypes(Path png) throws Exception {
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(png));
        List<String> types = new ArrayList<>();
        for (int at = 8; at + 8 <= data.limit(); at += 12 + data.getInt(at)) {
            types.add(new String(data.array(), at + 4, 4, StandardCharsets.US_ASCII));
        }
        return types;
    }

    @Test
    void screenshotInMultiplayerCarriesItsMetadata() throws Exception {
        Game game = new Game();
        Game.Result result = game.fabric("server MyServer play.example.net minecraft:the_nether 1.5 70 -3.25 45 -10",
                "key F2", "key F8", "text");
        assertEquals(1, result.saved().size(), result::toString);
        Path png = game.file("screenshots/" + result.saved().get(0));

        List<String> types = chunkTypes(png);
        // Only the last two types are compared, because the custom chunk must sit directly before
        // IEND and the earlier chunks may vary.
        assertEquals(List.of("suMt", "IEND"), types.subList(types.size() - 2, types.size()), types::toString);
        ScreenshotCaptureMetadata metadata = ScreenshotMetadataPngChunkIO.readMetadata(png).orElseThrow();
        assertEquals("minecraft:the_nether", metadata.dimension());
        assertEquals("multiplayer", metadata.session());
        assertEquals("MyServer", metadata.worldName());
        assertEquals("play.example.net", metadata.serverAddress());
        assertEquals(List.of(1.5, 70.0, -3.25, 45.0, -10.0),
                List.of(metadata.x(), metadata.y(), metadata.z(), (double) metadata.yaw(), (double) metadata.pitch()));
        // text(0) is the dump taken after F8 opens the gallery. Positions are shown with three
        // decimals and rotation with two.
        assertTrue(result.text(0).containsAll(List.of("Dimension: minecraft:the_nether", "Position: 1.500, 70.000, -3.250",
                "Rotation: yaw 45.00 / pitch -10.00", "Session: multiplayer")), result::toString);
    }

    @Test
    void screenshotIsCopiedToTheClipboardUnlessTurnedOff() throws Exception {
        Game.Result copied = new Game().fabric(WORLD, "key F2", "clipboard");
        assertTrue(copied.has("overlay: Screenshot copied to clipboard."), copied::toString);
        // The copied image has the window size, 1280x720, the same size that after.png shows in
        // the 4K test.
        assertEquals(List.of("image 1280x720"), copied.clipboards());

        Game.Result notCopied = new Game().write("config/screenshotutility.properties", "autoCopyToClipboard=false\n")
                .fabric(WORLD, "key F2", "clipboard");
        assertEquals(1, notCopied.saved().size(), notCopied::toString);
        assertFalse(notCopied.mentions("copied to clipboard"), notCopied::toString);
        // With copying off, a clipboard line is still reported but it does not begin with "image".
        assertFalse(notCopied.clipboards().get(0).startsWith("image"), notCopied::toString);
    }

    @Test
    void fourKCaptureSavesA4kImageRestoresTheWindowAndReportsFailures() throws Exception {
        Game game = new Game().write("config/screenshotutility.properties", "enable4kCapture=true\n");
        Game.Result result = game.fabric(WORLD, "key F2", "frame after.png");
        assertEquals(1, result.saved().size(), result::toString);
        Path png = game.file("screenshots/" + result.saved().get(0));
        // The 4K capture is 3840x2160, while after.png, a frame taken after capturing, shows the
        // window back at 1280x720.
        assertEquals("3840x2160", Game.pngSize(png));
        assertTrue(ScreenshotMetadataPngChunkIO.readMetadata(png).isPresent());
        assertEquals("1280x720", Game.pngSize(game.file("after.png")));

        // A plain file named screenshots blocks the screenshots folder, so saving the 4K capture
        // fails.
        Game broken = new Game().write("config/screenshotutility.properties", "enable4kCapture=true\n").write("screenshots", "a file");
        Game.Result failed = broken.fabric(WORLD, "key F2", "frame after.png");
        // A failed save must not crash the game. It yields exactly one chat line with the error,
        // and the window size is still restored.
        assertEquals(0, failed.exit(), failed::toString);
        assertEquals(1, failed.chat().size(), failed::toString);
        assertTrue(failed.chat().get(0).startsWith("Couldn't save screenshot: "), failed::toString);
        assertEquals("1280x720", Game.pngSize(broken.file("after.png")));
    }
}
