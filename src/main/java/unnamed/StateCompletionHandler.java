/*
 * Completion callback of a sync operation that reports Ready when it ended without a throwable and
 * Error otherwise, tagged with the generation it was created for.
 */
package unnamed;

import java.util.function.BiConsumer;

public final class StateCompletionHandler implements BiConsumer {
	public SyncStateMachine target;

	public long generation;

	@Override
	public final void accept(Object receiving,Object receiving1) {
		var machine = target;
		var nothing = (Void) receiving;
		var error = (Throwable) receiving1;
		// setResult drops the report if a newer operation has started since.
		machine.setResult(
				generation,
				error != null ? SyncState.Error : SyncState.Ready);
	}
}
