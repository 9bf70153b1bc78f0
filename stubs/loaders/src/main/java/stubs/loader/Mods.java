// Stand-in loader logic: reads the mod jars' metadata as Fabric Loader, NeoForge or Forge would.
package stubs.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import stubs.launcher.GameClassLoader;

public final class Mods {
    /** One mod: its version and entrypoints by kind (Fabric) or its @Mod class (NeoForge, Forge). */
    record Mod(String id, String version, Map<String, List<String>> entrypoints, String modClass) {
    }

    private static final Pattern TOML_STRING = Pattern.compile("^(\\w+)\\s*=\\s*\"([^\"]*)\"");

    /**
     * Mods stay in the order their jars were given, and dependencies are neither checked nor used
     * for ordering, unlike in the real loaders.
     */
    static final List<Mod> MODS = new ArrayList<>();
    static String loader;
    private static Path gameDir;
    private static String gameVersion;

    private Mods() {
    }

    /** Reads every mod jar, puts nested jars on the class path and returns the mixin configs. */
    public static List<String> read(String loaderName, List<Path> jars, Path dir, String version) throws IOException {
        loader = loaderName;
        gameDir = dir;
        gameVersion = version;
        List<String> configs = new ArrayList<>();
        for (Path jar : jars) {
            try (JarFile file = new JarFile(jar.toFile())) {
                switch (loader) {
                    case "fabric" -> readFabric(jar, file, configs);
                    case "neoforge" -> readNeoForge(jar, file, configs);
                    default -> readForge(jar, file, configs);
                }
            }
        }
        return configs;
    }

    private static void readFabric(Path jar, JarFile file, List<String> configs) throws IOException {
        JarEntry entry = file.getJarEntry("fabric.mod.json");
        if (entry == null) {
            System.out.println("[loader] No fabric.mod.json in " + jar.getFileName() + ": class path only");
            return;
        }
        JsonObject json = readJson(file, entry);
        Map<String, List<String>> entrypoints = new HashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> kind : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                // Each entrypoint is read as a plain string here; the object form naming a
                // language adapter, which Fabric Loader allows, is not handled as such.
                kind.getValue().getAsJsonArray().forEach(name -> classes.add(name.getAsString()));
                entrypoints.put(kind.getKey(), classes);
            }
        }
        // Nested jars listed under "jars" in fabric.mod.json are not extracted in this stub,
        // unlike in Fabric Loader.
        if (json.has("mixins")) {
            for (JsonElement mixin : json.getAsJsonArray("mixins")) {
                configs.add(mixin.isJsonObject() ? mixin.getAsJsonObject().get("config").getAsString() : mixin.getAsString());
            }
        }
        // A missing version becomes "0" here, while Fabric Loader rejects a fabric.mod.json that
        // lacks one.
        String version = json.has("version") ? json.get("version").getAsString() : "0";
        add(jar, new Mod(json.get("id").getAsString(), version, entrypoints, null));
    }

    private static void readNeoForge(Path jar, JarFile file, List<String> configs) throws IOException {
        Map<String, List<String>> toml = readToml(file, "META-INF/neoforge.mods.toml");
        if (toml == null) {
            System.out.println("[loader] No META-INF/neoforge.mods.toml in " + jar.getFileName() + ": class path only");
            return;
        }
        JarEntry metadata = file.getJarEntry("META-INF/jarjar/metadata.json");
        if (metadata != null) {
            for (JsonElement nested : readJson(file, metadata).getAsJsonArray("jars")) {
                // Nested jars only go on the class path and are not read as mods themselves, as
                // NeoForge would read them when they carry mod metadata.
                addToClassPath(extract(file, nested.getAsJsonObject().get("path").getAsString()));
            }
        }
        configs.addAll(toml.getOrDefault("[[mixins]].config", List.of()));
        addAnnotated(jar, file, toml, "Lnet/neoforged/fml/common/Mod;");
    }

    private static void readForge(Path jar, JarFile file, List<String> configs) throws IOException {
        Map<String, List<String>> toml = readToml(file, "META-INF/mods.toml");
        if (toml == null) {
            System.out.println("[loader] No META-INF/mods.toml in " + jar.getFileName() + ": class path only");
            return;
        }
        // Forge's own nested jars are not extracted; only the manifest's MixinConfigs and the
        // mods.toml are read.
        Manifest manifest = file.getManifest();
        String mixinConfigs = manifest == null ? null : manifest.getMainAttributes().getValue("MixinConfigs");
        for (String config : mixinConfigs == null ? new String[0] : mixinConfigs.split(",")) {
            configs.add(config.trim());
        }
        addAnnotated(jar, file, toml, "Lnet/minecraftforge/fml/common/Mod;");
    }

    private static JsonObject readJson(JarFile file, JarEntry entry) throws IOException {
        try (InputStream input = file.getInputStream(entry)) {
            return JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Reads key = "value" lines into "[[table]].key" lists; enough for mods.toml files. */
    private static Map<String, List<String>> readToml(JarFile file, String name) throws IOException {
        JarEntry entry = file.getJarEntry(name);
        if (entry == null) {
            return null;
        }
        Map<String, List<String>> values = new HashMap<>();
        String table = "";
        try (InputStream input = file.getInputStream(entry)) {
            // Only single-line key = "string" pairs are kept, under the last table header exactly
            // as written, so [[mixins]] followed by config = "a.json" gives the key
            // "[[mixins]].config"; numbers, booleans, arrays and multi-line strings are skipped,
            // unlike in a full TOML reader.
            for (String line : new String(input.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String trimmed = line.trim();
                Matcher matcher = TOML_STRING.matcher(trimmed);
                if (trimmed.startsWith("[")) {
                    table = trimmed;
                } else if (matcher.find()) {
                    values.computeIfAbsent(table + "." + matcher.group(1), key -> new ArrayList<>()).add(matcher.group(2));
                }
            }
        }
        return values;
    }

    private static Path extract(JarFile file, String path) throws IOException {
        JarEntry entry = file.getJarEntry(path);
        if (entry == null) {
            throw new IOException("Missing nested jar " + path + " in " + file.getName());
        }
        Path target = Files.createTempFile("jarjar-", "-" + Path.of(path).getFileName());
        target.toFile().deleteOnExit();
        try (InputStream input = file.getInputStream(entry)) {
            Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
        }
        System.out.println("[loader] Nested jar " + path);
        return target;
    }

    /** Adds each [[mods]] modId with the class whose @Mod annotation names it. */
    private static void addAnnotated(Path jar, JarFile file, Map<String, List<String>> toml, String annotation) throws IOException {
        Map<String, String> classes = new HashMap<>();
        for (JarEntry entry : Collections.list(file.entries())) {
            if (!entry.getName().endsWith(".class") || entry.getName().startsWith("META-INF/")) {
                continue;
            }
            ClassNode node = new ClassNode();
            try (InputStream input = file.getInputStream(entry)) {
                new ClassReader(input).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
            for (AnnotationNode found : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                if (found.desc.equals(annotation) && found.values != null) {
                    classes.put((String) found.values.get(found.values.indexOf("value") + 1), node.name.replace('/', '.'));
                }
            }
        }
        for (String id : toml.getOrDefault("[[mods]].modId", List.of())) {
            // The version stays null because the [[mods]] version key is not read, and a modId
            // with no matching @Mod class gets a null class.
            add(jar, new Mod(id, null, Map.of(), classes.get(id)));
        }
    }

    private static void add(Path jar, Mod mod) {
        MODS.add(mod);
        System.out.println("[loader] Found " + loader + " mod " + mod.id() + " in " + jar.getFileName());
    }

    public static Path gameDir() {
        return gameDir;
    }

    public static String gameVersion() {
        return gameVersion;
    }

    /** Puts a jar on the game class loader, so its classes and mixin configs can be found. */
    public static void addToClassPath(Path jar) {
        ((GameClassLoader) Mods.class.getClassLoader()).addPath(jar);
        System.out.println("[loader] Added " + jar + " to the class path");
    }
}
