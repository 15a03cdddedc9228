/*
 * One day's step total, keyed by epoch day, flagged when from backup.
 */
package unnamed;

import java.time.LocalDate;

public final class StepRecord extends ValueRecord {
    public static final int UNSET = 0;
    public static final long MAX_EPOCH_DAY = LocalDate.MAX.toEpochDay();
    public final long day;
    public final long steps;
    public final boolean fromBackup;

    public StepRecord(long day, long steps, boolean fromBackup) {
        this.day = day;
        this.steps = steps;
        this.fromBackup = fromBackup;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StepRecord other && day == other.day && steps == other.steps && fromBackup == other.fromBackup;
    }

    @Override
    public int hashCode() {
        return (Long.hashCode(day) * 31 + Long.hashCode(steps)) * 31 + Boolean.hashCode(fromBackup);
    }

    @Override
    public String toString() {
        return StepRecord.class.getSimpleName() + "[a=" + day + ", b=" + steps + ", c=" + fromBackup + "]";
    }
}
