/*
 * Test harness that gives each Game a fresh temporary game folder and runs the loader launcher jar
 * as a child process. The console commands are written to a file that becomes the process's
 * standard input, and its merged output is captured. Jar paths come from system properties and are
 * checked to exist when the class initialises. Result parses the captured lines: "[game] " marks
 * the game's own output, and further prefixes select screens, clipboard, chat, saved names and
 * text dumps. A Game can be run several times, so files and settings persist between runs in the
 * same folder.
 */
package JP.BrileTec.screenshotutility.e2e;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/** Starts the game through the launcher in a game folder, feeds it console commands and collects what it prints. */
final class Game {
    /**
     * Resolved when the class initialises, so a missing jar fails every test that uses Game before
     * any game starts.
     */
    static final Path UNIVERSAL = jar("it.universal");
    static final Path RUNTIME = jar("it.runtime");
    static final Path GUI_API = jar("it.simpleguiapi");
    /** Sent after each "text" command, so the dumps of several "text" commands can be told apart. */
    private static final String TEXT_END = "#text-end";

    final Path dir;

    Game() throws IOException {
        // All game folders share one parent, target/it-games unless it.games names another.
        Path games = Files.createDirectories(Path.of(System.getProperty("it.games", "target/it-games")));
        // Absolute, so paths built with file() compare equal to the absolute paths and URIs the
        // game prints.
        dir = Files.createTempDirectory(games, "game").toAbsolutePath();
    }

    Path file(String relative) {
        return dir.resolve(relative);
    }

    Game write(String relative, String content) throws IOException {
        // Parents are created first. A single name such as "screenshots" becomes a plain file
        // directly in the game folder.
        Files.createDirectories(file(relative).getParent());
        Files.writeString(file(relative), content);
        return this;
    }

    /** Fabric with the universal jar and the Simple GUI API. */
    Result fabric(String... commands) throws Exception {
        return run("fabric", List.of(UNIVERSAL, GUI_API), List.of(), commands);
    }

    Result run(String loader, List<Path> mods, List<String> extraArgs, String... commands) throws Exception {
        List<String> input = new ArrayList<>();
        for (String command : commands) {
            input.add(command);
            // The game rejects this marker as an unknown command, and text() uses that error line
            // to split one dump from the next.
            if (command.equals("text")) {
                input.add(TEXT_END);
            }
        }
        // quit ends the game after the script, so waitFor normally returns well before the limit.
        input.add("quit");
        String name = dir.getFileName().toString();
        // The input and output files sit next to the game folder, not inside it, so they never
        // show up among the game's own files.
        Path in = Files.write(dir.resolveSibling(name + ".in"), input);
        Path out = dir.resolveSibling(name + ".out");

        // it.java overrides the JVM used; otherwise it is the one running the tests.
        String java = System.getProperty("it.java", Path.of(System.getProperty("java.home"), "bin", "java").toString());
        List<String> args = new ArrayList<>(List.of(java, "-jar", jar("it.loaders").toString(), "--loader", loader,
                "--game", jar("it.minecraft").toString(), "--mods", String.join(",", mods.stream().map(Path::toString).toList()),
                "--gameDir", "."));
        args.addAll(extraArgs);
        // Standard error is merged into the output file, so exceptions appear in lines and in
        // toString for failure messages.
        Process process = new ProcessBuilder(args).directory(dir.toFile())
                .redirectInput(in.toFile()).redirectOutput(out.toFile()).redirectErrorStream(true).start();
        // After 60 seconds the process is killed and awaited before failing, so no game is left
        // running.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
            throw new AssertionError("The game did not stop within 60 s; output in " + out);
        }
        return new Result(process.exitValue(), Files.readAllLines(out, StandardCharsets.UTF_8));
    }

    private static Path jar(String property) {
        // An unset property becomes a "missing-" path that fails the file check with a message
        // naming the property.
        Path path = Path.of(System.getProperty(property, "missing-" + property));
        assertTrue(Files.isRegularFile(path), "no jar at " + path + " (" + property + ")");
        return path;
    }

    record Result(int exit, List<String> lines) {
        /** The game's lines without their "[game] " prefix. */
        List<String> game() {
            // 7 is the length of "[game] ".
            return lines.stream().filter(line -> line.startsWith("[game] ")).map(line -> line.substring(7)).toList();
        }

        boolean has(String line) {
            // Matches a line printed either outside the game prefix, such as launcher log lines,
            // or inside it.
            return lines.contains(line) || game().contains(line);
        }

        boolean mentions(String part) {
            return lines.stream().anyMatch(line -> line.contains(part));
        }

        /** The simple class names of the screens opened ("none" when one was closed to the game), in order. */
        List<String> screenClasses() {
            // Only the first word after "screen: " is kept, the simple class name.
            return prefixed("screen: ").map(screen -> screen.split(" ")[0]).toList();
        }

        List<String> clipboards() {
            return prefixed("clipboard: ").toList();
        }

        List<String> chat() {
            return prefixed("chat: ").toList();
        }

        /** The names of the screenshots saved, in order. */
        List<String> saved() {
            // The prefix includes the chat text, so what remains is the saved file name.
            return prefixed("chat: Saved screenshot as ").toList();
        }

        /** The texts shown by the n-th "text" command (0-based). */
        List<String> text(int n) {
            // Starts with one open dump, and each marker error closes it and opens the next. 13 is
            // the length of "[game] text: ". For example, two "text" commands give three lists,
            // the last empty, so n must be below size - 1.
            List<List<String>> dumps = new ArrayList<>(List.of(new ArrayList<>()));
            for (String line : lines) {
                if (line.equals("[game] error: unknown command: " + TEXT_END)) {
                    dumps.add(new ArrayList<>());
                } else if (line.startsWith("[game] text: ")) {
                    dumps.getLast().add(line.substring(13));
                }
            }
            assertTrue(n < dumps.size() - 1, "no text dump #" + n + " in\n" + this);
            return dumps.get(n);
        }

        private Stream<String> prefixed(String prefix) {
            return game().stream().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length()));
        }

        @Override
        public String toString() {
            return "exit " + exit + "\n" + String.join("\n", lines);
        }
    }

    /**
     * Throws if the game has not written the settings file yet.
     */
    Properties settings() throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file("config/screenshotutility.properties"))) {
            properties.load(reader);
        }
        return properties;
    }

    /** The size in a PNG's header, as "WxH". */
    static String pngSize(Path png) throws IOException {
        // Width and height sit big-endian at bytes 16 to 23: after the 8-byte signature, IHDR's
        // 4-byte length and its 4-byte type. wrap starts the position at 16.
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(png), 16, 8);
        return header.getInt() + "x" + header.getInt();
    }
}
