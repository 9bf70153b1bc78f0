// Replacement of the Simple GUI API's SimpleGuiCallbacks, written for running the mod here: what the
// Done, Reset and Cancel buttons of a settings screen run.
package JP.BrileTec.simpleguiapi.api;

public record SimpleGuiCallbacks(Runnable save, Runnable reset, Runnable cancel) {
    private static final Runnable NOTHING = () -> {
    };

    public static SimpleGuiCallbacks of(Runnable save, Runnable reset, Runnable cancel) {
        return new SimpleGuiCallbacks(
            save != null ? save : NOTHING,
            reset != null ? reset : NOTHING,
            cancel != null ? cancel : NOTHING
        );
    }

    public static SimpleGuiCallbacks none() {
        return of(NOTHING, NOTHING, NOTHING);
    }
}
