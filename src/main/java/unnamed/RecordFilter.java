/*
 * Filters elements by kind: step records by day range, or day entries by whether they carry a
 * record.
 */
package unnamed;

import java.util.function.Predicate;

public final class RecordFilter implements Predicate {
    public final byte kind;

    public RecordFilter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object o) {
        switch (this.kind) {
            case 0:
                {
                    // Keep records whose day lies in the supported range.
                    long day = ((StepRecord) o).day;
                    // Both bounds are inclusive, so day 0 is rejected and MAX_EPOCH_DAY is kept.
                    return day >= 1L && day <= StepRecord.MAX_EPOCH_DAY;
                }
            // Every kind other than 0 expects DayEntry elements.
            default:
                return ((DayCell) o).entry != null;
        }
    }
}
