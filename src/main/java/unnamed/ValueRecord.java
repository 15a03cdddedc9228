/*
 * Base of the small value classes here: each compares, hashes and prints all of its own fields.
 */
package unnamed;

public abstract class ValueRecord {
    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();
}
