// Replacement of the Simple GUI API's SimpleGuiKeyBindingRegistry, written for running the mod here:
// adds a mod's key mappings to the game's list of key mappings.
package JP.BrileTec.simpleguiapi.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.main.Main;

public final class SimpleGuiKeyBindingRegistry {
    private static final List<KeyMapping> PENDING = new ArrayList<>();
    private static boolean listening;

    private SimpleGuiKeyBindingRegistry() {
    }

    /**
     * Mods register while loading, before the client exists; the mappings then wait for the first
     * client tick and are appended to options.keyMappings there.
     */
    public static synchronized void registerAll(KeyMapping... mappings) {
        for (KeyMapping mapping : mappings) {
            if (mapping != null && !PENDING.contains(mapping)) {
                PENDING.add(mapping);
            }
        }
        if (Minecraft.getInstance() != null) {
            flush();
        } else if (!listening) {
            listening = true;
            Main.addTickListener(SimpleGuiKeyBindingRegistry::flush);
        }
    }

    private static synchronized void flush() {
        Minecraft client = Minecraft.getInstance();
        if (PENDING.isEmpty() || client == null) {
            return;
        }
        Options options = client.options;
        List<KeyMapping> all = new ArrayList<>(Arrays.asList(options.keyMappings));
        for (KeyMapping mapping : PENDING) {
            if (!all.contains(mapping)) {
                all.add(mapping);
            }
        }
        options.keyMappings = all.toArray(new KeyMapping[0]);
        PENDING.clear();
    }
}
