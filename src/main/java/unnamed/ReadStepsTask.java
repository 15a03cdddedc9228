/*
 * Callable that loads steps through the owner's screen, passing 1 and the step record pattern.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class ReadStepsTask implements Callable {
    public ScreenState owner;

    @Override
    public Object call() {
        StepsScreen screen = this.owner.database;
        return screen.loadSteps(1L, StepRecord.MAX_EPOCH_DAY);
    }
}
