/*
 * Runs a callable on one executor and then a formatter on another, with both stages checking one
 * shared cancelled flag.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

public final class CancellableTasks {
    /**
     * Volatile so a cancel set on any thread is seen by stages on the executors.
     */
    public volatile boolean cancelled;
    public ExecutorService ioExecutor;
    public ExecutorService dbExecutor;

    public <T> CompletableFuture<Object> runAsync(
            ExecutorService executor,
            Callable<T> action,
            ExecutorService uiThreadExecutor,
            Formatter uiThreadCallback
    ) {
        var task = new CancellableSupplier();
        task.owner = this;
        task.task = action;
        VarHandle.storeStoreFence();
        CompletableFuture<Object> future = CompletableFuture.supplyAsync(task, executor);
        var callback = new ChainFunction((byte) 0x00);
        callback.ui = this;
        callback.activity = uiThreadCallback;
        VarHandle.storeStoreFence();
        // If the first stage fails or is cancelled, the formatter is skipped and the returned
        // future completes exceptionally.
        return future.thenApplyAsync(callback, uiThreadExecutor);
    }
}
