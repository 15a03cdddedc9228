/*
 * Reads the whole document at source as UTF-8 text and parses it into entries with
 * UiFactory.parseEntries. Failures to open or read surface as IOException.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

public final class ImportTask implements Callable {
    public ScreenState owner;
    public Uri source;

    @Override
    public Object call() throws IOException {
        ScreenState owner = this.owner;
        Uri uri = this.source;
        Context context = owner.application;
        ContentResolver resolver = context.getContentResolver();

        try (InputStream input = resolver.openInputStream(uri)) {
            // The resolver can return null, and that case is turned into an IOException so callers
            // see a single failure type.
            if (input == null) {
                throw new IOException("Unable to open import source");
            }

            // readAllBytes loads the full file into memory before it is decoded.
            String content = new String(input.readAllBytes(), StandardCharsets.UTF_8);
            return UiFactory.parseEntries(content);
        }
    }
}
