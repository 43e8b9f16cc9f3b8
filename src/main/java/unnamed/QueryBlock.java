/*
 * Copies rows of the provider's kv table into a MatrixCursor: every row for any matched uri form,
 * but only the row whose key equals the last path segment for match code 2.
 */
package unnamed;

import android.content.UriMatcher;
import android.database.MatrixCursor;
import android.net.Uri;

import co.lorrivex.app.shared.kv.SharedContentProvider;

/** Fills the cursor with every entry for "keys", with the one entry for "key/<name>". */
public record QueryBlock(SharedContentProvider provider, Uri uri, MatrixCursor cursor, Object continuation)
        implements Runnable {

    @Override
    public void run() {
        int match = provider.uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) return;
        try (var rows = provider.store.getReadableDatabase().query("kv", null, match == 2 ? "key = ?" : null,
                match == 2 ? new String[] { uri.getLastPathSegment() } : null, null, null, null)) {
            while (rows.moveToNext()) {
                // Columns are read by position, so the table's order key, value, lastUpdated must
                // match the cursor's columns.
                cursor.addRow(new Object[] { rows.getString(0), rows.getString(1), rows.getLong(2) });
            }
        }
    }
}
