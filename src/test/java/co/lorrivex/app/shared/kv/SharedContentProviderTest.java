/*
 * Robolectric tests that drive the shared key-value provider through a ContentResolver. Before
 * each test, keys a=1 and b=2 are stored. The tests then check reads of all rows or one row,
 * replacing writes, deletes and MIME types. They also check which calling uids may read, depending
 * on each uid's package name and signature.
 */
package co.lorrivex.app.shared.kv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class SharedContentProviderTest {

    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    static Uri uri(String path) {
        return Uri.parse("content://co.lorrivex.app.shared.kv.provider/" + path);
    }

    static ContentValues value(String value) {
        var values = new ContentValues();
        values.put("value", value);
        return values;
    }

    /** Rows as "key=value", each with a recent lastUpdated. */
    String read(String path) {
        // Each row adds "key=value " to the string, and the trailing space is trimmed at the end.
        // A query with no rows gives "".
        var rows = "";
        try (var cursor = resolver.query(uri(path), null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Column 2, lastUpdated, must lie within the last 60,000 ms, which shows that the
                // write stamped the current time.
                assertTrue(cursor.getLong(2) > System.currentTimeMillis() - 60_000);
                rows += cursor.getString(0) + "=" + cursor.getString(1) + " ";
            }
        }
        return rows.trim();
    }

    @Before
    public void storeTwoKeys() {
        resolver.insert(uri("key/a"), value("1"));
        resolver.insert(uri("key/b"), value("2"));
    }

    @Test
    public void readsEveryEntryOrOne() {
        // No sort order is passed, so this expected "a=1 b=2" relies on rows coming back in
        // insertion order.
        assertEquals("a=1 b=2", read("keys"));
        assertEquals("b=2", read("key/b"));
        // A key that is absent gives an empty cursor rather than an error, so the read returns "".
        assertEquals("", read("key/c"));
    }

    @Test
    public void writeReplacesAndStoresNothingOnOtherUriOrNoValues() {
        // An insert on an existing key returns the same uri, and the later read shows its value
        // replaced by 3.
        assertEquals(uri("key/a"), resolver.insert(uri("key/a"), value("3")));
        // An update on a key uri also writes, so b becomes 4.
        resolver.update(uri("key/b"), value("4"), null, null);
        // "keys" is not a single-key uri, so the insert returns null and stores nothing.
        assertNull(resolver.insert(uri("keys"), value("5")));
        // Null values store nothing, which is why c is missing from the final read.
        assertNull(resolver.insert(uri("key/c"), null));
        assertEquals("a=3 b=4", read("keys"));
    }

    @Test
    public void deleteRemovesOnlyThatKey() {
        resolver.delete(uri("key/a"), null, null);
        assertEquals("b=2", read("keys"));
    }

    @Test
    public void getTypeAnswersDirItemOrNull() {
        assertEquals("vnd.android.cursor.dir/vnd.app.zann.shared.kv.keys", resolver.getType(uri("keys")));
        assertEquals("vnd.android.cursor.item/vnd.app.zann.shared.kv.key", resolver.getType(uri("key/a")));
        assertNull(resolver.getType(uri("other")));
    }

    @Test
    public void callerCheckTrustsOnlyPrefixedPackagesSignedLikeTheApp() {
        var packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Giving the app package the signature "aa" sets the reference that callers' signatures
        // are compared with.
        packages.getInternalMutablePackageInfo("co.lorrivex.app").signatures = new Signature[] { new Signature("aa") };
        // Uid 20000 + i has names[i], the last signed otherwise; 20004 has none.
        String[] names = { "zann.a", "co.lorrivex.a", "com.a", "co.lorrivex.b" };
        for (int i = 0; i < 4; i++) {
            var info = new PackageInfo();
            info.packageName = names[i];
            // Only index 3 gets the different signature "bb", so uids 20000 to 20002 match the
            // app's signature.
            info.signatures = new Signature[] { new Signature(i < 3 ? "aa" : "bb") };
            packages.installPackage(info);
            packages.setPackagesForUid(20000 + i, names[i]);
        }
        for (int uid = 20000; uid < 20005; uid++) {
            ShadowBinder.setCallingUid(uid);
            // Uids 20000 and 20001 must read without throwing. Uid 20002 is refused although it is
            // signed "aa", 20003 for its "bb" signature, and 20004 because it has no package.
            if (uid < 20002) read("keys");
            else assertThrows(SecurityException.class, () -> read("keys"));
        }
    }
}
