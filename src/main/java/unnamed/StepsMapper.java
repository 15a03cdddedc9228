/*
 * Untyped Function that converts step data for charts, choosing its conversion by the type byte
 * fixed at construction.
 */
package unnamed;

import android.health.connect.AggregateRecordsGroupedByPeriodResponse;
import android.health.connect.datatypes.StepsRecord;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

@SuppressWarnings("WeakerAccess")
public final class StepsMapper implements Function {

    public final byte type;

    public StepsMapper(byte type) {
        this.type = type;
    }

    @Override
    public Object apply(Object arg0) {
        // Mode 0 maps each period's start date to its total steps, skipping periods whose total is
        // null. A later period with the same start date overwrites an earlier one, and the HashMap
        // keeps no order.
        switch (type) {
            case 0:
                List<?> list = (List<?>) arg0;
                Map<LocalDate, Long> steps = new HashMap<>();
                for (Object obj : list) {
                    AggregateRecordsGroupedByPeriodResponse<Long> record = (AggregateRecordsGroupedByPeriodResponse<Long>) obj;
                    Long value = record.get(StepsRecord.STEPS_COUNT_TOTAL);
                    if (value == null) continue;
                    steps.put(record.getStartTime().toLocalDate(), value);
                }
                return steps;
            case 1:
                Throwable throwable = (Throwable) arg0;
                // Mode 1 maps any throwable to null.
                return null;
            case 2:
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) arg0;
                // Mode 2 turns a date-to-steps entry into a point keyed by epoch day; any other
                // type byte reads a StepRecord's day and steps.
                return new ChartPoint(((LocalDate) entry.getKey()).toEpochDay(), (Long) entry.getValue());
            default:
                StepRecord record = (StepRecord) arg0;
                return new ChartPoint(record.day, record.steps);
        }
    }
}
