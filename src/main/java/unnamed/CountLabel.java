/*
 * Value pairing a count with a nullable label, equal only when both match.
 */
package unnamed;

import java.util.Objects;

public final class CountLabel extends ValueRecord {
    public final int count;
    public final String label;

    public CountLabel(int count, String label) {
        this.count = count;
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CountLabel) {
            CountLabel other = (CountLabel) o;
            return count == other.count && Objects.equals(label, other.label);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // e.g. count 2 with a null label hashes to 62.
        return count * 31 + Objects.hashCode(label);
    }

    @Override
    public String toString() {
        Object[] values = {count, label};
        // Labels match values by position, e.g. CountLabel[a=2, b=null].
        String[] names = "a;b".split(";");
        StringBuilder builder = new StringBuilder(CountLabel.class.getSimpleName());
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
