/*
 * Multi-purpose Consumer whose kind, fixed at construction, picks what accept does with the
 * payload and the received value. Kind 0 saves a backup snapshot's date range and daily steps
 * through a StepsReplacer; kind 1 appends one CSV line per step record; kind 2 runs a WeekNavigationTask;
 * any other kind inserts the payload's records into a database.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.function.Consumer;

public final class RecordConsumer implements Consumer {
	/** The implementation that is to be used. */
	public final byte kind;

	/** The payload. */
	public Object payload;

	public RecordConsumer(byte kind) {
		this.kind = kind;
	}

	@Override
	public final void accept(Object receiving) {
		var kind = this.kind;
		var payload = this.payload;
		switch (kind) {
			case 0 -> {
				var database = ((StepsScreen) payload);
				var snapshot = ((StepsSnapshot) receiving);
				var replacer = new StepsReplacer();
				replacer.start = snapshot.startDate;
				replacer.end = snapshot.endDate;
				replacer.byDay = snapshot.dailySteps;
				database.runInTransaction(replacer);
			}
			case 1 -> {
				var out = ((StringBuilder) payload);
				var record = ((StepRecord) receiving);
				// Writes "day,steps" and a newline; negative step counts are clamped to 0, so a
				// record with -5 steps is written as "day,0".
				out.append(record.day)
						.append(',').append(Math.max(record.steps, 0L))
						.append('\n');

			}
			case 2 -> {
				var action = ((WeekNavigationTask) payload);
				// The received Long is unused; the value arriving only triggers the action.
				var changeCount = ((Long) receiving);
				action.run();

			}
			default -> {
				var records = (List<?>) payload;
				var db = (SQLiteDatabase) receiving;
				// Every record is mapped with a kind-3 StepsMapper and all are inserted in one
				// call tagged "BACKUP"; ImportResultFormatter uses kind 3 to reach this branch.
				var stepsRecords = records.stream().map(new StepsMapper((byte)(3))).toList();
				StepsScreen.insertSteps(db, stepsRecords, "BACKUP");
			}
		}
	}
}
