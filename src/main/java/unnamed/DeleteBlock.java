/*
 * Runnable that deletes one row of the provider's kv table, chosen by the uri's last path segment.
 */
package unnamed;

import android.net.Uri;

import co.lorrivex.app.shared.kv.SharedContentProvider;

/** Deletes the key that "key/<name>" names. */
public record DeleteBlock(SharedContentProvider provider, Uri uri, Object continuation, int index) implements Runnable {

    @Override
    public void run() {
        // Only match code 2, the single-key form, deletes, so a "keys" uri never clears the table.
        if (provider.uriMatcher.match(uri) != 2) return;
        provider.store.getWritableDatabase().delete("kv", "key = ?", new String[] { uri.getLastPathSegment() });
    }
}
