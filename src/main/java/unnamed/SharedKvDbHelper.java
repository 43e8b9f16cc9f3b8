/*
 * SQLite helper that opens shared_kv.db at the version it is given and creates the single kv table
 * on first use.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The store: one table, kv, of key, value and lastUpdated (milliseconds). */
public final class SharedKvDbHelper extends SQLiteOpenHelper {

    public SharedKvDbHelper(Context context, int version) {
        super(context, "shared_kv.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making key the primary key is what lets a replacing insert overwrite a key's row instead
        // of adding a second one.
        db.execSQL("CREATE TABLE kv (key TEXT PRIMARY KEY, value TEXT, lastUpdated INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
