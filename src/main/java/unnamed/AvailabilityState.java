/*
 * Five availability outcomes, without SyncState's syncing, ready and error states.
 */
package unnamed;

@SuppressWarnings("WeakerAccess")
public enum AvailabilityState {
    Available,
    PermissionRequired,
    Unavailable,
    UpdateRequired,
    NoStepCounter
}
