/*
 * Holds the step screen's state and starts its background work. requestLoad and publishSummary
 * each bump a counter and hand a tagged DataLoadTask to backgroundExecutor, so that results can be
 * matched with the newest request, as HistoryResultApplier does for loadId. buildUiState gathers
 * the current fields into a SettingsState. refresh rolls the date over when the day changes and
 * drives syncCoordinator from Loading to a final state based on availability.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SyncStateHolder {
	public SyncStateMachine syncCoordinator;
	public ObservableValue uiState;
	public ObjectHolder repository;
	public TodaySupplier clock;
	
	public LocalDate today;
	public LocalDate anchorDate;
	public WeekRange summary;
	public StepSummary historyStats;
	public StepRecord stats;
	public WeekBounds week;
	
	public WeekModel weekModel;
	
	public TaskRunnable goalSubscription, syncSubscription, databaseSubscription;
	
	
	/**
	 * Each counter identifies the newest request of its kind, and each task carries a copy of the
	 * counter for comparison.
	 */
	public long summaryId, stateId, loadId;
	
	public DayOfWeek weekStart;
	
	public Executor mainExecutor;
	
	public ExecutorService backgroundExecutor;
	public StepsScreen preferences;
	public void requestLoad(){
		// A compound assignment yields the updated value, so id equals the new loadId.
		long id = this.loadId += 1;
		LocalDate dt = this.today;
		DataLoadTask task = new DataLoadTask((byte) 0);
		task.viewModel = this;
		task.payload = dt;
		task.requestId = id;
		// The fence publishes the task's fields before another thread runs it.
		VarHandle.storeStoreFence();
		this.backgroundExecutor.execute(task);
	}
	
	/**
	 * Recomputes the shown week's range; when b is true, a load starts even if the range is
	 * unchanged.
	 */
	public void publishSummary(boolean b){
		WeekRange _week = this.week.weekOf(this.today, this.weekStart);
		// Example: refresh on a new day calls this with false, so a week load starts only if the
		// range for the new date differs.
		if (!b && _week.equals(this.summary)){
			return;
		}
		this.summary = _week;
		++this.summaryId;
		DataLoadTask task = new DataLoadTask((byte) 1);
		task.viewModel = this;
		task.payload = _week;
		task.requestId = this.summaryId;
		VarHandle.storeStoreFence();
		this.backgroundExecutor.execute(task);
	}
	
	public SettingsState buildUiState() {
		LocalDate day = this.anchorDate;
		WeekModel summary = this.weekModel;
		StepRecord today = this.stats;
		// The goal comes from the ObservableValue held in the preferences screen's scroll field.
		int goal = (Integer) ((ObservableValue) this.preferences.scroll).value;
		SyncState syncStatus = (SyncState) this.syncCoordinator.observable.value;
		StepSummary b = this.historyStats;
		StepRecord bd = null;
		Long l = null;
		// Without history stats, the best day and the lifetime total stay null in the UI state.
		if (b != null){
			bd = b.bestDay;
			l = b.lifetimeSteps;
		}
		
		SettingsState z = new SettingsState();
		z.date = day;
		z.week = summary;
		z.today = today;
		z.goal = goal;
		z.status = syncStatus;
		z.best = bd;
		z.lifetimeSteps = l;
		VarHandle.storeStoreFence();
		return z;
	}
	
	/**
	 * force restarts the sync even while one is running, and a date change reloads the day and
	 * week data and then always restarts it.
	 */
	public void refresh(boolean force) {
		LocalDate tday = LocalDate.now();
		if (!this.today.equals(tday)) {
			this.today = tday;
			this.requestLoad();
			this.publishSummary(false);
		} else if (!force && this.syncCoordinator.running) {
			return;
		}
		SyncStateMachine coordinator = this.syncCoordinator;
		// The new generation token is passed to every callback and to setResult, which ties them
		// to this run.
		long token = ++coordinator.generation;
		coordinator.running = true;
		coordinator.observable.setValue(SyncState.Loading);
		try {
			final AvailabilityState state = (AvailabilityState) coordinator.importer.get();
			switch (state) {
				case Available -> {
					coordinator.observable.setValue(SyncState.Syncing);
					CompletableFuture future = (CompletableFuture) coordinator.exporter.get();
					GenerationFilterConsumer consumer = new GenerationFilterConsumer();
					consumer.target = coordinator;
					consumer.expectedGeneration = token;
					VarHandle.storeStoreFence();
					// The future's result is consumed on ioExecutor, and handler then receives
					// success or failure on mainExecutor.
					CompletableFuture stored = future.thenAcceptAsync(consumer, coordinator.ioExecutor);
					StateCompletionHandler handler = new StateCompletionHandler();
					handler.target = coordinator;
					handler.generation = token;
					VarHandle.storeStoreFence();
					stored.whenCompleteAsync(handler, coordinator.mainExecutor);
				}
				case PermissionRequired ->
						coordinator.setResult(token, SyncState.PermissionRequired);
				case Unavailable ->
						coordinator.setResult(token, SyncState.Unavailable);
				case UpdateRequired ->
						coordinator.setResult(token, SyncState.UpdateRequired);
				case NoStepCounter ->
						coordinator.setResult(token, SyncState.NoStepCounter);
			}
		} catch (Exception error) {
			// Any Exception thrown while checking availability or starting the chain ends this
			// generation as Error.
			coordinator.setResult(token, SyncState.Error);
		}
	}
}
