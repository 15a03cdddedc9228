/*
 * Runs one auto-repeat step for a held step button and posts itself again on the button, so the
 * steps come faster the longer it is held.
 */
package unnamed;

import android.widget.Button;

// Repeats the step action while the button stays pressed, shortening the delay each round.
public final class RepeatClickTask implements Runnable {
    public Button button;
    public StepGoalAdjuster action;
    public int amount;
    public long delay;

    @Override
    public void run() {
        if (button.isAttachedToWindow() && button.isEnabled() && button.isPressed()) {
            action.accept(amount);
            button.postDelayed(this, delay);
            // This runs after postDelayed, so each new delay applies to the next round; e.g. 100
            // ms becomes 85, 70, 55, 45, then stays at 45.
            delay = Math.max(45L, delay - 15L);
        }
    }
}
