/*
 * Receives a result for the settings controller and re-renders it. Mode 0 also sets
 * backCallbackWanted and takes the value as the new scrollRestorePending flag.
 */
package unnamed;

import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
    public SettingsController owner;
    public final byte mode;

    public ResultConsumer(byte mode) {
        this.mode = mode;
    }

    @Override
    public void accept(Object value) {
        switch (mode) {
            case 0 -> {
                owner.backCallbackWanted = true;
                // value must be a non-null Boolean; null fails when unboxed.
                owner.scrollRestorePending = (Boolean) value;
                owner.render();
            }
            case 1 -> {
                // The cast still checks the type, so a value of another type throws
                // ClassCastException before render runs.
                SettingsState state = (SettingsState) value;
                owner.render();
            }
            default -> {
                UiState state = (UiState) value;
                owner.render();
            }
        }
    }
}
