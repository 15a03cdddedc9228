/*
 * Value holding a lifetime step total and a best-day record, with equality, hashing and text built
 * from both fields.
 */
package unnamed;

import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public final class StepSummary extends ValueRecord {
    public long lifetimeSteps;
    public StepRecord bestDay;

    @Override
    public boolean equals(Object o) {
        if (o instanceof StepSummary) {
            StepSummary other = (StepSummary) o;
            // bestDay may be null; Objects.equals treats two nulls as equal.
            if (lifetimeSteps == other.lifetimeSteps && Objects.equals(bestDay, other.bestDay)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 31 times the total's hash plus the best day's hash, which is 0 for null, so equal
        // summaries get equal hashes.
        int result = Long.hashCode(lifetimeSteps) * 31;
        return Objects.hashCode(bestDay) + result;
    }

    @Override
    public String toString() {
        Object[] values = new Object[2];
        values[0] = lifetimeSteps;
        values[1] = bestDay;
        String[] names;
        if ("a;b".length() == 0) {
            names = new String[0];
        } else {
            // Labels come from splitting "a;b" and pair with the values by index, giving for
            // example StepSummary[a=1200, b=null].
            names = "a;b".split(";");
        }
        StringBuilder builder = new StringBuilder(StepSummary.class.getSimpleName());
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
