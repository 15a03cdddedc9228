/*
 * Changes the stored goal by a delta, clamped to 1 through 100,000, then saves it and sets the
 * observable.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.function.IntConsumer;

public final class StepGoalAdjuster implements IntConsumer {
    public ScreenState host;

    @Override
    public void accept(int delta) {
        var settings = host.preferences;
        var goal     = (ObservableValue) settings.scroll;
        // E.g. 99,800 plus 500 becomes 100,000, and a further 500 leaves it unchanged, so nothing
        // is written.
        var updated  = Math.max(1, Math.min(100_000, (int) goal.value + delta));
        if (updated != (int) goal.value) {
            ((SharedPreferences) settings.dbHelper).edit().putInt("goal", updated).apply();
            goal.setValue(updated);
        }
    }
}
