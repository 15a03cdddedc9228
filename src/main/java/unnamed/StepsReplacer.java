/*
 * Replaces the HEALTH_CONNECT rows of daily_steps for the start to end epoch-day range by deleting
 * them and then inserting the byDay entries as mapped records.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.time.LocalDate;
import java.util.Map;
import java.util.function.Consumer;

public final class StepsReplacer implements Consumer<SQLiteDatabase> {
	public Map byDay;
	public LocalDate start, end;
	
	@Override
	public void accept(SQLiteDatabase sql) {
		// BETWEEN includes both bounds, so rows for the start day and the end day are both
		// removed.
		sql.delete("daily_steps", "source = ? AND day BETWEEN ? AND ?", new String[]{"HEALTH_CONNECT", Long.toString(this.start.toEpochDay()), Long.toString(this.end.toEpochDay())});
		StepsScreen.insertSteps(sql, this.byDay.entrySet().stream().map(new StepsMapper((byte) 2)).toList(), "HEALTH_CONNECT");
	}
}
