/*
 * Value holding a date range and a map of daily steps, compared and hashed over all three fields.
 */
package unnamed;

import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;

public final class StepsSnapshot extends ValueRecord {
    public LocalDate startDate;
    public LocalDate endDate;
    public Map dailySteps;

    public StepsSnapshot(LocalDate startDate, LocalDate endDate, Map dailySteps) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.dailySteps = dailySteps;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof StepsSnapshot) {
            StepsSnapshot other = (StepsSnapshot) o;
            // endDate must be non-null because equals and hashCode call methods on it directly;
            // startDate and dailySteps go through Objects helpers and may be null.
            return Objects.equals(startDate, other.startDate)
                    && endDate.equals(other.endDate)
                    && Objects.equals(dailySteps, other.dailySteps);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Fields are folded in the order start, end, map, multiplying by 31 before each addition.
        return (Objects.hashCode(startDate) * 31 + endDate.hashCode()) * 31 + Objects.hashCode(dailySteps);
    }

    @Override
    public String toString() {
        Object[] values = {startDate, endDate, dailySteps};
        // Labels match values by position; e.g. StepsSnapshot[a=start, b=end, c=map].
        String[] names = "a;b;c".split(";");
        StringBuilder builder = new StringBuilder(StepsSnapshot.class.getSimpleName());
        builder.append("[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
