/*
 * Bridges an OutcomeReceiver to a CompletableFuture: a result completes future normally and an
 * error completes it exceptionally. future must be set before either callback fires.
 */
package unnamed;

import android.health.connect.HealthConnectException;
import android.os.OutcomeReceiver;

import java.util.concurrent.CompletableFuture;

@SuppressWarnings("WeakerAccess")
public final class FutureOutcomeReceiver implements OutcomeReceiver {

    public CompletableFuture future;

    public FutureOutcomeReceiver() {
    }

    @Override
    public void onError(Throwable throwable) {
        HealthConnectException exception = (HealthConnectException) throwable;
        future.completeExceptionally(exception);
    }

    @Override
    public void onResult(Object obj) {
        future.complete(obj);
    }
}
