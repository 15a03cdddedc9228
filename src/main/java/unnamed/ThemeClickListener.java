/*
 * Passes its fixed theme mode to the settings consumer when the view is clicked.
 */
package unnamed;

import android.view.View;

public final class ThemeClickListener implements View.OnClickListener {
    public SettingsConsumer action;
    public ThemeMode mode;

    @Override
    public void onClick(View view) {
        action.accept(mode);
    }
}
