/*
 * Runs one step of the view model's data loading, chosen by kind. Kinds 0 and 1 read rows through
 * the DAO in viewModel.daoHolder and post a follow-up task to viewModel.mainExecutor. Kind 2, and
 * any other kind, applies a result only when its requestId still matches the view model's latest
 * day or week request id, then pushes a rebuilt state into uiState.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Executor;

public final class DataLoadTask implements Runnable {
    /**
     * viewModel, requestId and payload must be set before the task is executed, because run reads
     * them without null checks.
     */
    public SyncStateHolder viewModel;
    public long requestId;
    public Object payload;
    /**
     * 0 loads a day, 1 loads a week, 2 applies a week, and any other value applies a day whose
     * payload must be DayDetails.
     */
    public final byte kind;

    public DataLoadTask(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    // Load the records of a single day and hand them to the main executor.
                    SyncStateHolder viewModel = this.viewModel;
                    LocalDate day = (LocalDate) this.payload;
                    long requestId = this.requestId;
                    StepsScreen dao = (StepsScreen) viewModel.repository.value;
                    // The start of the range is clamped to at least epoch day 1, matching
                    // RecordFilter's lower bound. For example, day 19000 queries 19000..19000,
                    // while a day at epoch 0 or earlier asks for a start above its end.
                    List records = dao.loadSteps(Math.max(day.toEpochDay(), 1L), day.toEpochDay());
                    Executor executor = viewModel.mainExecutor;
                    HistoryResultApplier task = new HistoryResultApplier();
                    task.owner = viewModel;
                    task.requestId = requestId;
                    task.date = day;
                    task.records = records;
                    // Orders the writes to the task's fields before the task is handed to another
                    // executor.
                    VarHandle.storeStoreFence();
                    executor.execute(task);
                    return;
                }
            case 1:
                {
                    // Load and summarize a week range, then apply it on the main executor.
                    SyncStateHolder viewModel = this.viewModel;
                    WeekRange range = (WeekRange) this.payload;
                    long requestId = this.requestId;
                    ObjectHolder daoHolder = viewModel.repository;
                    LocalDate firstDay = range.start();
                    LocalDate lastDay = range.end();
                    StepsScreen dao = (StepsScreen) daoHolder.value;
                    // The week's range is read in a single query and then reduced by the range
                    // itself into a WeekModel.
                    WeekModel week = range.buildWeek(dao.loadSteps(Math.max(firstDay.toEpochDay(), 1L), lastDay.toEpochDay()));
                    Executor executor = viewModel.mainExecutor;
                    DataLoadTask task = new DataLoadTask((byte) 2);
                    task.viewModel = viewModel;
                    task.requestId = requestId;
                    task.payload = week;
                    VarHandle.storeStoreFence();
                    executor.execute(task);
                    return;
                }
            case 2:
                {
                    // Apply a week result unless a newer request superseded it.
                    SyncStateHolder viewModel = this.viewModel;
                    long requestId = this.requestId;
                    WeekModel week = (WeekModel) this.payload;
                    // Results from superseded requests are dropped, so only the latest week
                    // request updates the state.
                    if (requestId == viewModel.summaryId) {
                        viewModel.weekModel = week;
                        viewModel.uiState.setValue(viewModel.buildUiState());
                    }
                    return;
                }
            default:
                {
                    // Apply a day result unless a newer request superseded it.
                    SyncStateHolder viewModel = this.viewModel;
                    long requestId = this.requestId;
                    StepSummary details = (StepSummary) this.payload;
                    // The same stale-result check as in kind 2, applied against dayRequestId.
                    if (requestId == viewModel.stateId) {
                        viewModel.historyStats = details;
                        viewModel.uiState.setValue(viewModel.buildUiState());
                    }
                    return;
                }
        }
    }
}
