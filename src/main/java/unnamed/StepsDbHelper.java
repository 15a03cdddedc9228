/*
 * Opens the step database and creates its single daily_steps table.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class StepsDbHelper extends SQLiteOpenHelper {

    public StepsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The (day, source) key allows one count per day per source, which lets INSERT OR REPLACE
        // in insertSteps overwrite a count from the same source.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS daily_steps ("
                + "day INTEGER NOT NULL, "
                + "steps INTEGER NOT NULL, "
                + "source TEXT NOT NULL, "
                + "PRIMARY KEY (day, source)"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change makes opening fail, so the version passed in must match the existing
        // database.
        throw new IllegalStateException("Unsupported Nemi database upgrade from " + oldVersion + " to " + newVersion);
    }
}
