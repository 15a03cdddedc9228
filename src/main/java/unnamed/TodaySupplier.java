/*
 * Gives the current date from the system clock in the default time zone on each call.
 */
package unnamed;

import java.time.LocalDate;
import java.util.function.Supplier;

public final class TodaySupplier implements Supplier {
    @Override
    public Object get() {
        return LocalDate.now();
    }
}
