/*
 * Runs one of two chained steps by type: the cancellable formatting stage of CancellableTasks, or
 * packing the incoming map into a StepsSnapshot.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.function.Function;

public final class ChainFunction implements Function<Object, Object> {
    public final byte type;
    public Object ui;
    public Object activity;

    public ChainFunction(byte type) {
        this.type = type;
    }

    @Override
    public Object apply(Object text) {
        return switch (type) {
            case 0 -> {
                var tasks     = (CancellableTasks) ui;
                var formatter = (Formatter) activity;
                // Cancellation is checked again on the UI executor, so a task cancelled while its
                // background work ran fails here without formatting.
                if (tasks.cancelled) {
                    throw new CancellationException();
                }
                try {
                    yield formatter.format(text);
                } catch (Exception e) {
                    throw new CompletionException(e);
                }
            }
            // Any type other than 0 reads ui and activity as start and end dates.
            default -> {
                var startDate  = (LocalDate) ui;
                var endDate    = (LocalDate) activity;
                var dailySteps = (Map) text;
                var snapshot   = new StepsSnapshot(startDate, endDate, dailySteps);
                VarHandle.storeStoreFence();
                yield snapshot;
            }
        };
    }
}
