// Replacement of the Simple GUI API's SimpleGuiDefinition, written for running the mod here: the
// title, tabs, entries and callbacks a settings screen is built from.
package JP.BrileTec.simpleguiapi.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;

public record SimpleGuiDefinition(String titleKey, List<SimpleGuiTab> tabs, List<Entry> entries, SimpleGuiCallbacks callbacks) {
    public static Builder builder(String titleKey) {
        return new Builder(titleKey);
    }

    /** One row of the screen, shown on the tab with the same id and on every "all" tab. */
    public sealed interface Entry permits BooleanSetting, KeyBindSetting {
        String tabId();

        String labelKey();
    }

    /** An ON/OFF value, read through the getter and written through the setter. */
    public record BooleanSetting(String tabId, String labelKey, BooleanSupplier getter, Consumer<Boolean> setter) implements Entry {
        public BooleanSetting {
            Objects.requireNonNull(getter, "getter");
            Objects.requireNonNull(setter, "setter");
        }
    }

    /** A key mapping that the screen can rebind. */
    public record KeyBindSetting(String tabId, String labelKey, KeyMapping mapping) implements Entry {
        public KeyBindSetting {
            Objects.requireNonNull(mapping, "mapping");
        }
    }

    public static final class Builder {
        private final String titleKey;
        private final List<SimpleGuiTab> tabs = new ArrayList<>();
        private final List<Entry> entries = new ArrayList<>();
        private SimpleGuiCallbacks callbacks = SimpleGuiCallbacks.none();

        private Builder(String titleKey) {
            this.titleKey = Objects.requireNonNull(titleKey, "titleKey");
        }

        public Builder addTab(SimpleGuiTab tab) {
            tabs.add(Objects.requireNonNull(tab, "tab"));
            return this;
        }

        public Builder addEntry(Entry entry) {
            entries.add(Objects.requireNonNull(entry, "entry"));
            return this;
        }

        public Builder callbacks(SimpleGuiCallbacks callbacks) {
            this.callbacks = Objects.requireNonNull(callbacks, "callbacks");
            return this;
        }

        public SimpleGuiDefinition build() {
            return new SimpleGuiDefinition(titleKey, List.copyOf(tabs), List.copyOf(entries), callbacks);
        }
    }
}
