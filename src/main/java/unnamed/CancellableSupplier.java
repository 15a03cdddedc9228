/*
 * First stage of CancellableTasks.runAsync: runs the task unless its owner was cancelled.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.function.Supplier;

public final class CancellableSupplier implements Supplier<Object> {
    public CancellableTasks owner;
    public Callable<?> task;

    @Override
    public Object get() {
        var owner = this.owner;
        var task = this.task;
        if (owner.cancelled) {
            throw new CancellationException();
        }
        try {
            return task.call();
        } catch (Exception e) {
            throw new CompletionException(e);
        }
    }
}
