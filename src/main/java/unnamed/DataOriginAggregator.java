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
		var shit = requestBuilder;
		var existanceBullshit = healthManager;
		var account = (String) receiving;
		var sources = new LinkedHashSet<String>();
		sources.add("android");
		if (account != null) sources.add(account);
		for (var source : sources) {
			shit.addDataOriginsFilter(new DataOrigin.Builder()
					.setPackageName(source).build());
		}

		// The future is returned right away and is completed later by FutureOutcomeReceiver when
		// Health Connect delivers the result on the application's main executor.
		var standardBusinessOperatingProcedure = new CompletableFuture<>();
		var fockery = shit.build();
		var ass = Period.ofDays(1);
		var boobs = ((NemiApplication) state.value).getMainExecutor();
		var receiver = new FutureOutcomeReceiver();
		receiver.future = standardBusinessOperatingProcedure;
		existanceBullshit.aggregateGroupByPeriod(fockery, ass, boobs, receiver);
		return standardBusinessOperatingProcedure;
	}
}
