/*
 * Spreads system bar and display cutout insets between the top bar and the scrolling content.
 */
package unnamed;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import dev.norlavik.nemi.ui.MainActivity;

public final class WindowInsetsApplier implements View.OnApplyWindowInsetsListener {
    public StepsScreen model;
    public MainActivity activity;
    public ContentSnapshotLayout toolbar;

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        StepsScreen holder = this.model;
        MainActivity activity = this.activity;
        View topBar = this.toolbar;
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        // The horizontal padding is 16 dp on each side, added on top of the side insets.
        int horizontalPadding = UiFactory.dpToPx(activity, 16);
        int top = bars.top;
        // The height is 56 dp, converted by UiFactory.dpToPx, plus the top inset, so the bar keeps its
        // full size below the status bar.
        topBar.setMinimumHeight(UiFactory.dpToPx(activity, 56) + top);
        topBar.setPadding(bars.left + horizontalPadding, bars.top, bars.right + horizontalPadding, 0);
        View content = (FocusScrollView) holder.scroll;
        // The content keeps its own top padding, since the top bar takes the top inset. The
        // content takes the side and bottom insets.
        content.setPadding(bars.left, content.getPaddingTop(), bars.right, bars.bottom);
        // The insets are returned unchanged.
        return insets;
    }
}
