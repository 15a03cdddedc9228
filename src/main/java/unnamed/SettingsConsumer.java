/*
 * Reacts to a settings change chosen by type: type 0 saves and publishes a theme, while every
 * other type only notifies the screen state.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.function.Consumer;

public final class SettingsConsumer implements Consumer<Object> {
    public final byte type;
    public ScreenState host;

    public SettingsConsumer(byte type) {
        this.type = type;
    }

    @Override
    public void accept(Object value) {
        var settingChanged = type;
        var state          = host;
        switch (settingChanged) {
            case 0 -> {
                var theme = (ThemeMode) value;
                // The theme's key goes to preferences under "theme" before the observable is set,
                // so listeners run after the save is queued.
                var settings = state.preferences;
                ((SharedPreferences) settings.dbHelper)
                        .edit()
                        .putString("theme", theme.key)
                        .apply();
                ((ObservableValue) settings.container)
                        .setValue(theme);
            }
            case 1 -> {
                // In these branches the cast only checks the value's type, and a wrong type throws
                // ClassCastException before notifyState.
                var progressChanged = (Integer) value;
                state.notifyState();
            }
            case 2 -> {
                var snapshotChanged = (ThemeMode) value;
                state.notifyState();
            }
            default -> {
                var lastResultChanged = (SyncState) value;
                state.notifyState();
            }
        }
    }
}
