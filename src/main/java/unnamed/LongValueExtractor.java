/*
 * Maps an element to a long by kind: a step record to its day, or a day entry to its step count.
 */
package unnamed;

import java.util.function.ToLongFunction;

public final class LongValueExtractor implements ToLongFunction {
    public final byte kind;

    public LongValueExtractor(byte kind) {
        this.kind = kind;
    }

    @Override
    public final long applyAsLong(Object o) {
        switch (kind) {
            case 0:
                return ((StepRecord) o).day;
            default:
                {
                    StepRecord record = ((DayCell) o).entry;
                    // An entry with no record counts as 0 steps.
                    return record == null ? 0L : record.steps;
                }
        }
    }
}
