/*
 * Holds one UI snapshot: a date, a week summary, today's record, a goal, a load status, the best
 * day and a lifetime total. equals, hashCode and toString all cover the same seven fields, so two
 * snapshots with equal contents compare and hash alike. statusTextRes reads only today and status.
 */
package unnamed;

import dev.norlavik.nemi.R;

import java.time.LocalDate;
import java.util.Objects;

public final class SettingsState extends ValueRecord {
    public LocalDate date;
    public WeekModel week;
    public StepRecord today;
    public int goal;
    public SyncState status;
    public StepRecord best;
    public Long lifetimeSteps;

    /** Message to show when there is no record for today, or null when there is one. */
    public final Integer statusTextRes() {
        // A present record always wins, whatever the status is.
        if (today != null) {
            return null;
        }
        // Any status other than Ready, including null, selects the second string.
        return status == SyncState.Ready ? R.string.no_steps_today : R.string.no_step_total_today;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof SettingsState) {
            SettingsState other = (SettingsState) o;
            // goal is compared as a primitive, and the six reference fields go through
            // Objects.equals, so null fields count as equal to each other.
            if (goal == other.goal && Objects.equals(date, other.date) && Objects.equals(week, other.week)
                    && Objects.equals(today, other.today) && Objects.equals(status, other.status)
                    && Objects.equals(best, other.best) && Objects.equals(lifetimeSteps, other.lifetimeSteps)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with a factor of 31, and int overflow simply wraps. For example,
        // goal 1 with every other field null gives 31*31 here, and that value is then multiplied
        // by 31 four more times.
        int result = (Objects.hashCode(date) + goal * 31) * 31;
        result = (Objects.hashCode(week) + result) * 31;
        result = (Objects.hashCode(today) + result) * 31;
        result = (Objects.hashCode(status) + result) * 31;
        result = (Objects.hashCode(best) + result) * 31;
        return Objects.hashCode(lifetimeSteps) + result;
    }

    @Override
    public final String toString() {
        Object[] values = new Object[7];
        values[0] = date;
        values[1] = week;
        values[2] = today;
        values[3] = (Integer) goal;
        values[4] = status;
        values[5] = best;
        values[6] = lifetimeSteps;
        String[] labels;
        // The seven split labels pair by index with values[0..6].
        if ("a;b;c;d;e;f;g".length() == 0) {
            labels = new String[0];
        } else {
            labels = "a;b;c;d;e;f;g".split(";");
        }
        StringBuilder builder = new StringBuilder(SettingsState.class.getSimpleName());
        builder.append("[");
        // A separator is skipped after the last pair, so the output looks like
        // "SettingsState[label=value, ..., label=value]".
        for (int i = 0; i < labels.length; i++) {
            builder.append(labels[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != labels.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
