/*
 * Holds a sync state holder together with a screen state.
 */
package unnamed;

public final record StatePair(SyncStateHolder primary, ScreenState secondary) {
}
