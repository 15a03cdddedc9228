/*
 * Function from an optional package name to a future of step totals grouped by one-day periods.
 * The request is limited to the "android" origin plus the given package, if any; a LinkedHashSet
 * keeps a repeated name from being added twice.
 */
package unnamed;

import android.health.connect.AggregateRecordsRequest;
import android.health.connect.HealthConnectManager;
import android.health.connect.datatypes.DataOrigin;

import dev.norlavik.nemi.NemiApplication;

import java.time.Period;
import java.util.LinkedHashSet;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class DataOriginAggregator implements Function {
	public ObjectHolder state;

	public AggregateRecordsRequest.Builder requestBuilder;

	public HealthConnectManager healthManager;

	@Override
	public final Object apply(Object receiving){
		var state = this.state;
		var builder = requestBuilder;
		var manager = healthManager;
		var packageName = (String) receiving;
		var sources = new LinkedHashSet<String>();
		sources.add("android");
		if (packageName != null) sources.add(packageName);
		for (var source : sources) {
			builder.addDataOriginsFilter(new DataOrigin.Builder()
					.setPackageName(source).build());
		}

		// The future is returned right away and is completed later by FutureOutcomeReceiver when
		// Health Connect delivers the result on the application's main executor.
		var future = new CompletableFuture<>();
		var request = builder.build();
		var period = Period.ofDays(1);
		var executor = ((NemiApplication) state.value).getMainExecutor();
		var receiver = new FutureOutcomeReceiver();
		receiver.future = future;
		manager.aggregateGroupByPeriod(request, period, executor, receiver);
		return future;
	}
}
