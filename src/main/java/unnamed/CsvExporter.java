/*
 * Turns a list of records into CSV text, writes it as UTF-8 to the chosen URI and returns the
 * localized success message. Records are filtered, sorted ascending by a long key and appended to
 * one builder in that order.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import dev.norlavik.nemi.R;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

public final class CsvExporter implements Formatter {
    public ScreenState owner;
    public Uri destination;

    @Override
    public String format(Object value) throws IOException {
        ScreenState owner = this.owner;
        Uri uri = this.destination;
        List records = (List) value;
        StringBuilder csv = new StringBuilder();
        RecordConsumer appender = new RecordConsumer((byte) 1);
        appender.payload = csv;
        // Sorting comes before forEach, so output rows follow the key order whatever the input
        // order.
        records.stream()
                .filter(new RecordFilter((byte) 0))
                .sorted(Comparator.comparingLong(new LongValueExtractor((byte) 0)))
                .forEach(appender);

        String result = csv.toString();
        Context context = owner.application;
        ContentResolver resolver = context.getContentResolver();

        // try-with-resources closes the stream even if the write fails; a null stream from the
        // resolver becomes an IOException.
        try (OutputStream outputStream = resolver.openOutputStream(uri)) {
            if (outputStream == null) {
                throw new IOException("Unable to open export destination");
            }
            outputStream.write(result.getBytes(StandardCharsets.UTF_8));
        }

        // Reached only after the stream has been written and closed without error.
        return context.getString(R.string.data_exported);
    }
}
