/*
 * Holds what the home screen shows: the goal, the source, the banner, the version string and the
 * sync status. HomeScreenUi compares each field with its last copy to decide which views to
 * redraw.
 */
package unnamed;

import java.util.Objects;

public final class UiState extends ValueRecord {
    public int goal;
    public ThemeMode source;
    public Banner banner;
    public String version;
    public SyncState status;

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiState) {
            UiState other = (UiState) o;
            // source is dereferenced, so it must be non-null; banner, version and status go
            // through Objects.equals and may be null.
            return goal == other.goal
                    && source.equals(other.source)
                    && Objects.equals(banner, other.banner)
                    && Objects.equals(version, other.version)
                    && Objects.equals(status, other.status);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Fields are combined in declaration order with multiplier 31; e.g. goal 1 with source
        // hash h starts at 31 + h.
        int result = goal * 31 + source.hashCode();
        result = result * 31 + Objects.hashCode(banner);
        result = result * 31 + Objects.hashCode(version);
        return result * 31 + Objects.hashCode(status);
    }

    @Override
    public String toString() {
        Object[] values = {goal, source, banner, version, status};
        // Labels match values by position, e.g. UiState[a=goal, ..., e=status].
        String[] names = "a;b;c;d;e".split(";");
        StringBuilder builder = new StringBuilder(UiState.class.getSimpleName());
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
