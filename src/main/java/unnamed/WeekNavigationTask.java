/*
 * Runs one week-navigation step on stateHolder, chosen by mode. Mode 0 reloads today's data,
 * forces a summary publish and starts a history stats load. Mode 1 moves the shown week back by
 * one week. Any other mode moves it forward, stopping at the current week.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

public final class WeekNavigationTask implements Runnable {
	public final byte mode;
	public SyncStateHolder stateHolder;
	
	public WeekNavigationTask(byte m){
		this.mode = m;
	}
	
	@Override
	public void run() {
		byte b = this.mode;
		SyncStateHolder st = this.stateHolder;
		switch (b){
			case 0:
				st.requestLoad();
				st.publishSummary(true);
				// The pre-incremented stateId tags the loader so that its later result can be
				// matched with the newest request.
				long _v = ++st.stateId;
				HistoryStatsLoader loader = new HistoryStatsLoader();
				loader.owner = st;
				loader.requestId = _v;
				// The fence makes the loader's fields visible to the background thread that runs
				// it.
				VarHandle.storeStoreFence();
				st.backgroundExecutor.execute(loader);
				
				break;
			case 1:
				st.week = new WeekBounds((st.week).startOfWeek(st.today, st.weekStart).minusWeeks(1));
				st.publishSummary(false);
				break;
			default:
				LocalDate _dl = (st.week).startOfWeek(st.today, st.weekStart).plusWeeks(1);
				WeekBounds _r;
				// Weeks that are not before the current week collapse to the current week.
				if (_dl.isBefore(st.today.with(TemporalAdjusters.previousOrSame(st.weekStart)))) {
					_r = new WeekBounds(_dl);
				} else {
					_r = new WeekBounds(null);
				}
				// Publishing only on a change avoids a redundant summary load when the current
				// week is already shown.
				if (!st.week.equals(_r)) {
					st.week = _r;
					st.publishSummary(false);
				}
		}
	}
}
