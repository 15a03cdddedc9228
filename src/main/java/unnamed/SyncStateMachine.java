/*
 * Tracks the state of one sync operation at a time. generation marks the current operation, and
 * results tagged with an older one are ignored; setResult clears running and publishes the new
 * SyncState through observable.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class SyncStateMachine {
	public Executor mainExecutor;

	public ObservableValue observable;

	public Executor ioExecutor;

	public StatusSupplier importer;

	public StatusSupplier exporter;

	public RecordConsumer resultConsumer;

	/**
	 * Id of the current operation; results tagged with another
	 * id are ignored.
	 */
	public volatile long generation;

	/**
	 * Whether an operation is in progress; cleared when the
	 * current operation reports its result.
	 */
	public boolean running;

	public final void setResult(long generation,SyncState state){
		// A stale report changes neither running nor the published state.
		if (generation != this.generation) {
			return;
		}
		running = false;
		observable.setValue(state);
	}
}
