/*
 * Redraws the top bar on every scroll change, ignoring the scroll offsets.
 */
package unnamed;

import android.view.View;

public final class ScrollInvalidator implements View.OnScrollChangeListener {
    public ContentSnapshotLayout topBar;

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        topBar.invalidate();
    }
}
