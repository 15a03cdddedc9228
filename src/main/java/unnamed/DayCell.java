/*
 * Pairs a calendar date with its step entry, null when none.
 */
package unnamed;

import java.time.LocalDate;
import java.util.Objects;

public final class DayCell extends ValueRecord {
    public final LocalDate date;
    public final StepRecord entry;

    public DayCell(LocalDate date, StepRecord entry) {
        this.date = date;
        this.entry = entry;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DayCell other && date.equals(other.date) && Objects.equals(entry, other.entry);
    }

    @Override
    public int hashCode() {
        return date.hashCode() * 31 + Objects.hashCode(entry);
    }

    @Override
    public String toString() {
        return DayCell.class.getSimpleName() + "[a=" + date + ", b=" + entry + "]";
    }
}
