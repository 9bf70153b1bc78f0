// Replacement of the Simple GUI API's SimpleGuiTab, written for running the mod here: one tab of a
// settings screen.
package JP.BrileTec.simpleguiapi.api;

/**
 * A tab shows the entries whose tab id matches its id; an "all" tab shows every entry.
 */
public record SimpleGuiTab(String id, String labelKey, boolean showsAll) {
    public static SimpleGuiTab of(String id, String labelKey) {
        return new SimpleGuiTab(id, labelKey, false);
    }

    public static SimpleGuiTab allTab(String id, String labelKey) {
        return new SimpleGuiTab(id, labelKey, true);
    }

    public boolean shows(SimpleGuiDefinition.Entry entry) {
        return showsAll || id.equals(entry.tabId());
    }
}
