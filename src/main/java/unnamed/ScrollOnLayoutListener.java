/*
 * Scrolls the host's scroll view to its scroll target after the next layout.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

public final class ScrollOnLayoutListener implements View.OnLayoutChangeListener {
    public HomeScreenUi host;

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing itself first makes this one-shot, so later layouts do not scroll again.
        view.removeOnLayoutChangeListener(this);
        var host = this.host;
        var rect = new Rect();
        var screen = host.scroller;
        ((FocusScrollView) screen.scroll).offsetDescendantRectToMyCoords(host.contentContainer, rect);
        var scroll = (FocusScrollView) screen.scroll;
        // Same offset calculation as TaskRunnable type 1.
        scroll.smoothScrollTo(0, rect.top - scroll.getPaddingTop());
    }
}
