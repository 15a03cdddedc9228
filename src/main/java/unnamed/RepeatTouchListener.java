/*
 * Stops a repeating button action when the finger lifts or the gesture is cancelled.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public final class RepeatTouchListener implements View.OnTouchListener {
    public Button button;
    public RepeatClickTask repeater;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        var button          = this.button;
        var repeatableClick = this.repeater;
        var action          = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            button.removeCallbacks(repeatableClick);
        }
        // Returning false leaves the event to the button's own handling, so press, click and
        // long-press still work.
        return false;
    }
}
