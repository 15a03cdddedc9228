/*
 * On long press, applies delta once, then sets the repeater's delay to 135 and posts it after 150
 * ms.
 */
package unnamed;

import android.view.View;

public final class LongPressRepeater implements View.OnLongClickListener {
    public StepGoalAdjuster adjuster;
    public int delta;
    public RepeatClickTask repeater;

    @Override
    public boolean onLongClick(View view) {
        var adjuster        = this.adjuster;
        var delta           = this.delta;
        var repeatableClick = this.repeater;
        adjuster.accept(delta);
        repeatableClick.delay = 135;
        repeatableClick.button.postDelayed(repeatableClick, 150);
        // True consumes the long press so no click follows.
        return true;
    }
}
