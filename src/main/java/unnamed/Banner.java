/*
 * Value pairing a visibility flag with optional message text, equal only when both fields match.
 */
package unnamed;

import java.util.Objects;

public final class Banner extends ValueRecord {
    public final boolean visible;
    public final String text;

    public Banner(boolean visible, String text) {
        this.visible = visible;
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Banner) {
            Banner other = (Banner) o;
            // Objects.equals lets two banners whose text is null compare equal.
            return visible == other.visible && Objects.equals(text, other.text);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The flag's hash is multiplied by 31 and the text's hash is added; null text adds 0.
        return Boolean.hashCode(visible) * 31 + Objects.hashCode(text);
    }

    @Override
    public String toString() {
        Object[] values = {visible, text};
        // Labels match values by position, so both arrays must keep the same order and length;
        // e.g. Banner[a=true, b=null].
        String[] names = "a;b".split(";");
        StringBuilder builder = new StringBuilder(Banner.class.getSimpleName());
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
