/*
 * Runnable whose target and value mean different things by mode: 0 clears a settings message, 1
 * scrolls a steps screen, and any other mode passes value to a goal adjuster.
 */
package unnamed;

import dev.norlavik.nemi.R;

public final class DeferredAction implements Runnable {
    public Object target;
    public int value;
    public final byte mode;

    public DeferredAction(byte mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                SettingsController owner = (SettingsController) target;
                // Here value is a string resource id. privacy_title clears the pending privacy
                // flag; any other id drops the banner text but keeps its visibility.
                if (value == R.string.privacy_title) {
                    owner.privacyPolicyPending = false;
                } else {
                    ScreenState state = owner.state;
                    state.lastResult = new Banner(state.lastResult.visible, null);
                    state.notifyState();
                }
                owner.render();
            }
            case 1 -> {
                StepsScreen screen = (StepsScreen) target;
                ((FocusScrollView) screen.scroll).scrollTo(0, value);
            }
            default -> ((StepGoalAdjuster) target).accept(value);
        }
    }
}
