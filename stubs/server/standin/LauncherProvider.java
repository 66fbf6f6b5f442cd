// Stand-in for the launcher app that the shared-login library reads (it is not on this device):
// its content providers answer the login token, user_info_json and the profiler's userGender and
// userBirthday from the values they hold; an update changes them and notifies the change. install()
// registers the providers and the launcher package with meta-data support_shared_login.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LauncherProvider extends ContentProvider {
    public static final String PACKAGE = "com.renvivex.studystation.launcher";
    public static final Uri TOKEN_URI =
            Uri.parse("content://com.renvivex.studystation.login.UserDataProviderV2.encrypted/user_token");
    private static final String[] AUTHORITIES = {
            TOKEN_URI.getAuthority(),
            "com.renvivex.studystation.login.UserDataProviderV2",
            "com.renvivex.studystation.launcher.ProfilerContentProvider"};

    // One launcher: every provider of it reads the same values.
    private static final Map<String, String> values = new ConcurrentHashMap<>();

    public static void install(Context context, boolean supportSharedLogin) {
        values.clear();
        for (String authority : AUTHORITIES) {
            Robolectric.setupContentProvider(LauncherProvider.class, authority);
        }
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = PACKAGE;
        launcher.applicationInfo = new ApplicationInfo();
        launcher.applicationInfo.packageName = PACKAGE;
        launcher.applicationInfo.metaData = new Bundle();
        launcher.applicationInfo.metaData.putBoolean("support_shared_login", supportSharedLogin);
        shadowOf(context.getPackageManager()).installPackage(launcher);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * One row with the asked columns, or none when the launcher holds none of them.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        boolean any = false;
        for (int i = 0; i < projection.length; i++) {
            row[i] = values.get(projection[i]);
            any |= row[i] != null;
        }
        if (any) {
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * Sets the given columns; a null value removes one.
     */
    @Override
    public int update(Uri uri, ContentValues changes, String selection, String[] selectionArgs) {
        for (String key : changes.keySet()) {
            String value = changes.getAsString(key);
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return changes.size();
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
