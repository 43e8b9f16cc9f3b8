package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import co.lorrivex.app.shared.kv.SharedContentProvider;

/** Stores a key's value with the time of the write, replacing an earlier value. */
public record WriteBlock(SharedContentProvider provider, String key, String value, Object continuation, int index)
        implements Runnable {

    @Override
    public void run() {
        var row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        row.put("lastUpdated", System.currentTimeMillis());
        provider.store.getWritableDatabase().insertWithOnConflict("kv", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
