/*
 * Converts a value to text and may throw IOException doing so.
 */
package unnamed;

import java.io.IOException;

public interface Formatter {
    String format(Object value) throws IOException;
}
