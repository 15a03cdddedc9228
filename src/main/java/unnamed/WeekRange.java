/*
 * Builds the seven-day model of a week from start, attaching step entries by epoch day and leaving
 * days after end empty.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final record WeekRange(LocalDate start, LocalDate end, boolean before) {
    public WeekModel buildWeek(List<StepRecord> entries) {
        var snapshot = new HashMap<Long, StepRecord>();
        for (var entry : entries) {
            // A later entry for the same day replaces an earlier one.
            snapshot.put(entry.day, entry);
        }

        var days = new ArrayList<DayCell>(7);
        for (int offset = 0; offset < 7; offset++) {
            var date = start.plusDays(offset);
            // Days after end, such as the rest of the current week, get a null entry.
            var cell = new DayCell(date, date.isAfter(end) ? null : snapshot.get(date.toEpochDay()));
            VarHandle.storeStoreFence();
            days.add(cell);
        }

        var model = new WeekModel(List.copyOf(days), this);
        VarHandle.storeStoreFence();
        return model;
    }
}
