/*
 * One day's step total, keyed by epoch day, flagged when from backup.
 */
package unnamed;

import java.time.LocalDate;

public final record StepRecord(long day, long steps, boolean fromBackup) {
    public static final int UNSET = 0;
    public static final long MAX_EPOCH_DAY = LocalDate.MAX.toEpochDay();
}
