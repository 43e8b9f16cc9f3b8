/*
 * Exposes a key-value store to other apps as a content provider whose URIs are matched against an
 * authority built from the package name in onCreate. Query, insert and delete each first run
 * checkCallerTrusted, then pass their work as a block holding this provider to WorkRunner.run on
 * the IO dispatcher. Update just reuses insert. onCreate must have run before any other call,
 * since the other methods read the matcher it sets.
 */
package co.lorrivex.app.shared.kv;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;

import java.util.List;

import unnamed.DeleteBlock;
import unnamed.IoWorkDispatcher;
import unnamed.QueryBlock;
import unnamed.SharedKvDbHelper;
import unnamed.WorkDispatcher;
import unnamed.WorkDispatchers;
import unnamed.WorkRunner;
import unnamed.WriteBlock;

/**
 * Shared content provider for key-value store.
 * Only the app itself and packages with a trusted name prefix that are signed with
 * the same certificate as this app may access the store.
 */
public final class SharedContentProvider extends ContentProvider {

    /**
     * Maps the keys URI to code 1 and key/<name> to code 2; any other URI gives
     * UriMatcher.NO_MATCH.
     */
    public UriMatcher uriMatcher;
    public SharedKvDbHelper store;
    public String authority;

    @Override
    public boolean onCreate() {
        var context = getContext();
        // Without a context the provider reports failure and its fields stay null.
        if (context == null) return false;

        // The matcher only answers for this authority, e.g. package "co.lorrivex.app" gives
        // "co.lorrivex.app.shared.kv.provider".
        authority = context.getPackageName() + ".shared.kv.provider";

        var uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "keys", 1);
        uriMatcher.addURI(authority, "key/*", 2);
        this.uriMatcher = uriMatcher;
        store = new SharedKvDbHelper(context, 18);
        return true;
    }

    @Override
    public Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder
    ) {
        // Throws a NullPointerException on a null URI before any other work.
        uri.getClass();
        checkCallerTrusted();
        // The cursor is returned once WorkRunner.run comes back, so its rows are those the
        // QueryBlock has added by then.
        var cursor = new MatrixCursor(new String[] { "key", "value", "lastUpdated" });
        // read kept for its class initialisation
        WorkDispatcher dispatcher = WorkDispatchers.defaultDispatcher;
        WorkRunner.run(IoWorkDispatcher.INSTANCE, new QueryBlock(this, uri, cursor, null));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        uri.getClass();
        // Code 1 yields a directory type and code 2 a single-item type; an unmatched URI gets
        // null.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.app.zann.shared.kv.keys";
            case 2:
                return "vnd.android.cursor.item/vnd.app.zann.shared.kv.key";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        uri.getClass();
        checkCallerTrusted();
        // Only key/<name> URIs that come with values are written; for key/theme with value "dark",
        // key "theme" is written. Any other URI returns null with nothing written.
        if (uriMatcher.match(uri) == 2 && values != null) {
            var key = uri.getLastPathSegment();
            if (key == null) return null;
            // A ContentValues without a "value" entry gives null here, and that null is passed on
            // to the WriteBlock.
            var value = values.getAsString("value");
            // read kept for its class initialisation
            WorkDispatcher dispatcher = WorkDispatchers.defaultDispatcher;
            WorkRunner.run(IoWorkDispatcher.INSTANCE, new WriteBlock(this, key, value, null, 7));
            return uri;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        uri.getClass();
        // Selection and its arguments are ignored, so the result is 1 when insert accepted the URI
        // and 0 otherwise.
        return insert(uri, values) == null ? 0 : 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        uri.getClass();
        checkCallerTrusted();
        // read kept for its class initialisation
        WorkDispatcher dispatcher = WorkDispatchers.defaultDispatcher;
        WorkRunner.run(IoWorkDispatcher.INSTANCE, new DeleteBlock(this, uri, null, 11));
        // The count comes from the URI match alone, not from what DeleteBlock removed: key/x gives
        // 1, while keys gives 0.
        return uriMatcher.match(uri) == 2 ? 1 : 0;
    }

    /**
     * Returns quietly for an allowed caller and throws SecurityException otherwise, so query,
     * insert and delete call it before starting any work.
     */
    public void checkCallerTrusted() {
        var context = getContext();
        if (context == null) throw new SecurityException("Context unavailable");
        int callingUid = Binder.getCallingUid();
        if (callingUid == android.os.Process.myUid()) {
            return; // calls from this app are always trusted
        }

        PackageManager packageManager = context.getPackageManager();
        String[] callerPackages = packageManager.getPackagesForUid(callingUid);
        // A uid with no packages becomes an empty array, so the loops are skipped and the call is
        // rejected.
        if (callerPackages == null) callerPackages = new String[0];
        List<String> trustedPrefixes = List.of("co.lorrivex.", "zann.");
        for (String callerPackage : callerPackages) {
            for (String trustedPrefix : trustedPrefixes) {
                // A caller passes when any of its packages has a listed prefix and a matching
                // signature. The prefix test runs first, so signatures are checked only for
                // packages with a listed prefix.
                if (callerPackage.startsWith(trustedPrefix)
                        && packageManager.checkSignatures(context.getPackageName(), callerPackage)
                                == PackageManager.SIGNATURE_MATCH) {
                    return;
                }
            }
        }
        throw new SecurityException("Calling package is not trusted");
    }
}
