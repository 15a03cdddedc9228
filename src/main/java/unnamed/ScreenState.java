/*
 * Holds the backup screen's services and results and derives one UiState from them. Each change to
 * a result field must be followed by notifyState, which rebuilds the state and publishes it
 * through stateHolder.
 */
package unnamed;

import dev.norlavik.nemi.NemiApplication;

public final class ScreenState {
    public NemiApplication application;
    public ObservableValue stateHolder;
    public Banner lastResult;
    public String versionName;
    public StepsScreen database;
    public StepsScreen preferences;
    public CancellableTasks tasks;
    public SyncStateMachine syncController;
    public TaskRunnable goalSubscription;
    public TaskRunnable themeSubscription;
    public TaskRunnable syncSubscription;
    public boolean destroyed;
    public final void notifyState() {
        var screenState = this;
        var stateObservable = (ObservableValue) screenState.stateHolder;
        var uiState = (screenState.buildState());
        // Listeners run only when the new UiState is not equal to the current one.
        stateObservable.setValue(uiState);
    }

    /**
     * Gathers the goal and theme mode from observables held by preferences, the last result as
     * the banner, the version name as the version text, and the sync controller's current
     * state. The fence orders these field writes before the returned object is published.
     */
    public final UiState buildState() {
        var result = this.lastResult;
        var uiState = new UiState();
        var goal = (ObservableValue) preferences.scroll;
        var theme = (ObservableValue) preferences.container;
        var syncState = syncController.observable;
        uiState.goal = ((int) goal.value);
        uiState.source = ((ThemeMode) theme.value);
        uiState.banner = result;
        uiState.version = versionName;
        uiState.status = ((SyncState) syncState.value);
        java.lang.invoke.VarHandle.storeStoreFence();
        return uiState;
    }
}
