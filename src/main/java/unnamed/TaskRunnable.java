/*
 * Runs one of three UI actions chosen by type, reading its two untyped fields as that action's
 * inputs.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import java.lang.invoke.VarHandle;
import java.util.function.Consumer;

public final class TaskRunnable implements Runnable {
    public final byte type;
    public Object ui;
    public Object activity;

    public TaskRunnable(byte type) {
        this.type = type;
    }

    @Override
    public void run() {
        // Type 0 opens activity as a URL, type 1 scrolls to ui's scroll target, and any other
        // value unregisters activity from ui's listeners.
        switch (type) {
            case 0 -> {
                var ui = (HomeScreenUi) this.ui;
                var url = (String) activity;
                try {
                    ui.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No app is available to open the link
                }
            }
            case 1 -> {
                var ui = (HomeScreenUi) this.ui;
                View target = (FocusScrollView) activity;
                // Positions are only reliable once layout has finished, so a view that is not laid
                // out yet, or still has a layout request pending, takes the listener path.
                if (target.isLaidOut() && !target.isLayoutRequested()) {
                    var rect = new Rect();
                    var screen = ui.scroller;
                    ((FocusScrollView) screen.scroll).offsetDescendantRectToMyCoords(ui.contentContainer, rect);
                    var scroll = (FocusScrollView) screen.scroll;
                    // The empty rect becomes the target's top-left in scroll coordinates, and
                    // subtracting the top padding stops it just below the padding, e.g. top 900
                    // with padding 120 scrolls to 780.
                    scroll.smoothScrollTo(0, rect.top - scroll.getPaddingTop());
                } else {
                    // Scroll once the view has been laid out
                    var listener = new ScrollOnLayoutListener();
                    listener.host = ui;
                    VarHandle.storeStoreFence();
                    target.addOnLayoutChangeListener(listener);
                }
            }
            default ->
                    ((ObservableValue) ui).listeners.remove((Consumer) activity);
        }
    }
}
