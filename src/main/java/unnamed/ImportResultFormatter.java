/*
 * Turns a finished import batch into a user message: it saves the batch's entries through a
 * RecordConsumer of kind 3, which inserts them into the database, then formats a string with the
 * entry count and the batch count.
 */
package unnamed;

import dev.norlavik.nemi.R;

public final class ImportResultFormatter implements Formatter {
	public ScreenState state;

	@Override
    public final String format(Object receiving) {
		var screenState = state;
		var batch = (ParsedEntries) receiving;
		var saveAction = new RecordConsumer((byte)3);
		saveAction.payload = batch.entries();
		// The save is only requested here; the message is returned at once and does not wait for
		// the insert.
		screenState.database.runInTransaction(saveAction);
		return screenState.application.getString(R.string.entries_imported,
				batch.entries().size(),
				batch.count());
	}
}
