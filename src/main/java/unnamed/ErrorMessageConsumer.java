/*
 * Completion callback of a file task that records its outcome as a failed ImportResult and pushes
 * a new UI state. It does nothing while the screen state is busy.
 */
package unnamed;

import dev.norlavik.nemi.R;

import java.util.concurrent.CompletionException;
import java.util.function.BiConsumer;

public final class ErrorMessageConsumer implements BiConsumer {
	public ScreenState state;

	@Override
	public final void accept( Object receiving,Object receiving1) {
		var screenState = state;
		var message = (String) receiving;
		var error = (Throwable) receiving1;
		if (screenState.destroyed) return;
		if (error != null) {
			// Future failures arrive wrapped in CompletionException, so the cause's message is
			// used instead of the wrapper's.
			var failure = error instanceof CompletionException ce ? ce.getCause() : error;
			var cause = failure.getLocalizedMessage();
			// Any failure replaces the incoming string; a null message becomes the empty string,
			// so the format never receives null.
			message = screenState.application.getString(
					R.string.error_file,
					cause != null ? cause : "");
		}
		screenState.lastResult = new Banner(false, message);
		screenState.notifyState();
	}
}
