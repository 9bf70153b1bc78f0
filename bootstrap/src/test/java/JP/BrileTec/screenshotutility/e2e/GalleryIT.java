/*
 * End-to-end tests of the gallery, driven through Game with key presses, clicks at fixed window
 * coordinates, typing and "text" dumps. They check the order of screens, the card names drawn, the
 * details panel, and the open and clipboard lines. extraFile adds screenshots that lack metadata
 * or cannot be decoded, with backdated modification times, so list order and the no-preview and
 * no-metadata cases can be checked next to shots taken with F2. cards reduces a dump to known file
 * names so the list order can be compared.
 */
package JP.BrileTec.screenshotutility.e2e;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** The gallery: how it is opened, what it lists and shows, its search, buttons and viewer. */
class GalleryIT {
    /**
     * The position 10 64 -5 and rotation 90 15 reappear in the /tp command expected from the
     * gallery's copy button.
     */
    private static final String OVERWORLD = "world minecraft:overworld 10 64 -5 90 15";

    /** A PNG without metadata, or a broken one, last modified the given hours ago. */
    private static Path extraFile(Game game, String name, boolean valid, int hoursOld) throws Exception {
        // The file goes into the game folder's screenshots directory, which is created if absent
        // so the helper can run before any F2 press.
        Path file = game.file("screenshots/" + name);
        Files.createDirectories(file.getParent());
        if (valid) {
            // A black 64x36 image decodes fine but carries no ScreenshotUtility chunk.
            ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
        } else {
            Files.writeString(file, "not a png");
        }
        // Backdating sorts these files after the fresh F2 shots when the list is newest first,
        // with plain.png (1 h old) before broken.png (2 h old).
        Files.setLastModifiedTime(file, FileTime.from(Instant.now().minus(Duration.ofHours(hoursOld))));
        return file;
    }

    /** The card names among the texts, in drawing order. */
    private static List<String> cards(List<String> texts, List<String> names) {
        // Keeps the dump's order, including any repeats, and drops texts that are not card names.
        return texts.stream().filter(names::contains).toList();
    }

    @Test
    void galleryButtonsOnTitleAndPauseScreenOpenItAndLeadBack() throws Exception {
        // The first click is the title-screen gallery button and the second leads back to the
        // title. In the world, ESCAPE opens the pause screen, whose gallery button opens the
        // gallery; ESCAPE from there returns to the pause screen.
        Game.Result result = new Game().fabric("click 1261 19", "click 695 701", OVERWORLD, "key ESCAPE", "click 757 199", "key ESCAPE");

        assertEquals(List.of("TitleScreen", "ScreenshotGalleryScreen", "TitleScreen", "none", "PauseScreen",
                "ScreenshotGalleryScreen", "PauseScreen"), result.screenClasses());
    }

    @Test
    void galleryListsNewestFirstWithDetailsOfTheSelectedOne() throws Exception {
        Game game = new Game();
        // An empty screenshots folder makes the first dump show the empty-list message.
        Files.createDirectories(game.file("screenshots"));
        assertTrue(game.fabric("key F8", "text").text(0).contains("No screenshots were found."));

        extraFile(game, "plain.png", true, 1);
        extraFile(game, "broken.png", false, 2);
        // Two F2 shots are taken in different worlds. The newest, in the_end, is selected when the
        // gallery opens, so dump 0 shows its details. The click then selects plain.png for dump 1.
        Game.Result result = game.fabric(OVERWORLD, "key F2", "world minecraft:the_end 1 2 3 4 5", "key F2", "key F8", "text",
                "click 216 281", "text");
        List<String> saved = result.saved();
        assertEquals(2, saved.size(), result::toString);

        List<String> texts = result.text(0);
        // Newest first: the second save, then the first, then the two backdated files.
        assertEquals(List.of(saved.get(1), saved.get(0), "plain.png", "broken.png"),
                cards(texts, List.of(saved.get(0), saved.get(1), "plain.png", "broken.png")));
        assertTrue(texts.containsAll(List.of("File: " + saved.get(1), "Dimension: minecraft:the_end",
                "Position: 1.000, 2.000, 3.000", "Rotation: yaw 4.00 / pitch 5.00", "Session: singleplayer")), texts::toString);
        // Only the undecodable file gets the placeholder, and its name is the next text drawn
        // after it.
        assertEquals(1, texts.stream().filter("NO PREVIEW"::equals).count(), texts::toString);
        assertEquals("broken.png", texts.get(texts.indexOf("NO PREVIEW") + 1));

        List<String> plain = result.text(1);
        assertTrue(plain.containsAll(List.of("File: plain.png", "No embedded ScreenshotUtility metadata.")), plain::toString);
        // Without metadata there is no Dimension line at all, only the notice.
        assertFalse(plain.stream().anyMatch(text -> text.startsWith("Dimension: ")), plain::toString);
    }

    @Test
    void searchMatchesFileNamesAndDimensions() throws Exception {
        Game game = new Game();
        extraFile(game, "plain.png", true, 1);
        // The click at 1058 24 focuses the search box. "plain" matches by file name. The gallery
        // is then closed and reopened with ESCAPE and F8 so the second search starts empty.
        // "nether" matches the first shot, and typing "zzz" leaves no match.
        Game.Result result = game.fabric("world minecraft:the_nether 0 64 0 0 0", "key F2", OVERWORLD, "key F2",
                "key F8", "click 1058 24", "type plain", "text", "key ESCAPE",
                "key F8", "click 1058 24", "type nether", "text", "type zzz", "text");
        List<String> saved = result.saved();
        List<String> all = List.of(saved.get(0), saved.get(1), "plain.png");

        assertEquals(List.of("plain.png"), cards(result.text(0), all));
        // Only the first save was taken in minecraft:the_nether.
        assertEquals(List.of(saved.get(0)), cards(result.text(1), all));
        assertEquals(List.of(), cards(result.text(2), all));
        // An empty result shows its own message instead of cards.
        assertTrue(result.text(2).contains("No search results."), result::toString);
    }

    @Test
    void galleryButtonsActOnTheSelectedScreenshot() throws Exception {
        Game game = new Game();
        // The first F2 is pressed on the title screen, outside a world, so that shot has no
        // position. Later presses select cards and use buttons. The third F2 is taken while the
        // gallery is open, to test Refresh and Delete.
        Game.Result result = game.fabric("key F2", OVERWORLD, "key F2", "key F8",
                "click 950 637", "click 421 701", "click 950 661", "clipboard",
                "click 622 135", "click 1158 637", "click 950 661", "clipboard",
                "key F2", "text", "click 147 701", "text",
                "click 216 135", "click 1158 661", "text",
                "click 1256 696", "key ESCAPE", "click 695 701");
        List<String> saved = result.saved();
        assertEquals(3, saved.size(), result::toString);

        // Two open requests as file URIs, first one screenshot and then the screenshots folder
        // itself.
        List<String> opened = result.game().stream().filter(line -> line.startsWith("open: ")).toList();
        assertEquals(List.of("open: " + game.file("screenshots/" + saved.get(1)).toUri(), "open: " + game.file("screenshots").toUri()), opened);
        // The copy buttons put a /tp built from the in-world shot first, with three-decimal
        // coordinates and two-decimal angles, then the file path of the shot taken on the title
        // screen.
        assertEquals(List.of("/tp @s 10.000 64.000 -5.000 90.00 15.00", game.file("screenshots/" + saved.get(0)).toString()),
                result.clipboards(), "a screenshot taken outside a world has no /tp");

        // A shot taken while the gallery is open appears only after Refresh; deleting it removes
        // the file and reports it by name.
        assertFalse(result.text(0).contains(saved.get(2)), "listed before Refresh");
        assertTrue(result.text(1).contains(saved.get(2)), "not listed after Refresh");
        assertFalse(Files.exists(game.file("screenshots/" + saved.get(2))), "not deleted");
        assertTrue(result.text(2).contains("Deleted: " + saved.get(2)), result::toString);
        // The gallery's settings button opens the settings screen, which returns to the gallery;
        // the final click closes the gallery to the world.
        assertEquals(List.of("TitleScreen", "none", "ScreenshotGalleryScreen", "SimpleGuiConfigScreen",
                "ScreenshotGalleryScreen", "none"), result.screenClasses());
    }

    @Test
    void viewerZoomsResetsAndLeadsBack() throws Exception {
        // One scroll step at the window centre raises zoom from 100% to 110%, and R resets it. A
        // double-click on a card opens the viewer, and a double-click inside the viewer returns to
        // the gallery.
        Game.Result result = new Game().fabric(OVERWORLD, "key F2", "key F8", "doubleclick 216 135", "scroll 640 360 1", "text",
                "key R", "text", "key ESCAPE", "doubleclick 216 135", "doubleclick 640 360");

        assertTrue(result.text(0).contains("Zoom: 110%"), result::toString);
        assertTrue(result.text(1).contains("Zoom: 100%"), result::toString);
        assertEquals(List.of("TitleScreen", "none", "ScreenshotGalleryScreen", "ScreenshotViewerScreen", "ScreenshotGalleryScreen",
                "ScreenshotViewerScreen", "ScreenshotGalleryScreen"), result.screenClasses());
    }
}
