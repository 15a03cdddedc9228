/*
 * One mutable slot; other types here read it to get the application object.
 */
package unnamed;

public final class ObjectHolder {
    public Object value;
}
