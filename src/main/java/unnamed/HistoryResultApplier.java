/*
 * Applies a loaded day's records on the owner's side: it sets the anchor date and the day's stats,
 * then publishes a rebuilt UI state.
 */
package unnamed;

import java.time.LocalDate;
import java.util.List;

public final class HistoryResultApplier implements Runnable {
	public List records;
	public LocalDate date;
	public long requestId;
	public SyncStateHolder owner;
	
	public HistoryResultApplier(){
	}
	
	@Override
	public void run() {
		SyncStateHolder own = this.owner;
		long reqId = this.requestId;
		LocalDate _dt = this.date;
		List rec = this.records;
		// Ignore results of superseded loads.
		if (reqId == own.loadId) {
			own.anchorDate = _dt;
			// Only the first record is kept as the day's stats, and an empty list clears them.
			own.stats = rec.isEmpty() ? null : (StepRecord) rec.get(0);
			own.uiState.setValue(own.buildUiState());
		}
	}
}
