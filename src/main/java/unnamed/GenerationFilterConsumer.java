/*
 * Passes a backup snapshot on only if the state machine's generation still equals the one captured
 * when the work started, so results of superseded operations are dropped.
 */
package unnamed;

import java.util.function.Consumer;

public final class GenerationFilterConsumer implements Consumer {
	public long expectedGeneration;

	public SyncStateMachine target;

	@Override
	public final void accept(Object receiving) {
		var generation = target;
		var snapshot = ((StepsSnapshot) receiving);
		if (expectedGeneration == generation.generation) {
			generation.resultConsumer.accept(snapshot);
		}
	}
}
