/*
 * Background task that queries the lifetime step total and the best day over epoch days 1 to
 * MAX_EPOCH_DAY. It posts the resulting StepSummary, tagged with requestId, to the owner's main
 * executor as a kind 3 DataLoadTask.
 */
package unnamed;

import android.database.Cursor;

import java.lang.invoke.VarHandle;

public final class HistoryStatsLoader implements Runnable {
	public long requestId;
	public SyncStateHolder owner;
	
	public HistoryStatsLoader(){
	}

	@Override
	public void run() {
		SyncStateHolder own = this.owner;
		long reqId = this.requestId;
		StepsScreen db = (StepsScreen) own.repository.value;
		StepSummary res;
		try (final Cursor cur = db.queryRaw(LifetimeStepsQuery.LIFETIME_STEPS_QUERY, 1L, StepRecord.MAX_EPOCH_DAY)) {
			// A query with no row is thrown as an error rather than posted as empty stats.
			if (!cur.moveToFirst()) {
				throw new IllegalStateException("The history stats query returned no rows");
			}
			long lf = cur.getLong(0);
			// A null column 1 means there is no best day; otherwise columns 1 to 3 give its day,
			// its steps and a flag that is nonzero when true.
			StepRecord bd = cur.isNull(1) ? null : new StepRecord(cur.getLong(1), cur.getLong(2), cur.getInt(3) != 0);
			StepSummary _new = new StepSummary();
			_new.lifetimeSteps = lf;
			_new.bestDay = bd;
			// The fence publishes the summary's fields before the object leaves this thread.
			VarHandle.storeStoreFence();
			res = _new;
		}
		DataLoadTask task = new DataLoadTask((byte) 3);
		task.viewModel = own;
		task.requestId = reqId;
		task.payload = res;
		// The task is fenced the same way before it is handed to the main executor.
		VarHandle.storeStoreFence();
		own.mainExecutor.execute(task);
	}
}
