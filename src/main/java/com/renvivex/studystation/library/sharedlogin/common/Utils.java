/*
 * Groups helpers for shared login. One set reads the current user's data from two content
 * providers and hashes it into a single fingerprint string. Another checks a launcher's manifest
 * metadata for shared-login support. A third reads the calling app's own metadata, label, icon and
 * SHA-1 signing fingerprint. The rest are small view and string helpers. Failures mostly return
 * null, "" or false instead of throwing.
 */
package com.renvivex.studystation.library.sharedlogin.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Description：共享登录工具类
 **/
@SuppressWarnings("unused")
public class Utils {

    /**
     * Queried for the user_info_json column.
     */
    private static final String URI_USER_ENCRYPTED_DATA = "content://com.renvivex.studystation.login.UserDataProviderV2/user_info_json";
    /**
     * Queried for the userGender and userBirthday columns.
     */
    private static final String URI_USER_ENCRYPTED_INFO = "content://com.renvivex.studystation.launcher.ProfilerContentProvider/";

    /**
     * Concatenates the user-info JSON, gender and birthday in that fixed order, then hashes the
     * result with Md5Helper.toMd5. A missing value is appended by StringBuilder as the text
     * "null", so it still affects the hash. Any exception is logged and yields "".
     */
    public static String getEncryptedBaseInfo(Context context) {
        try {
            StringBuilder builder = new StringBuilder();
            String baseUserInfoJson = getCurrentUserInfoByKey(context, URI_USER_ENCRYPTED_DATA, "user_info_json");
            builder.append(baseUserInfoJson);
            String gender = getCurrentUserInfoByKey(context, URI_USER_ENCRYPTED_INFO, "userGender");
            builder.append(gender);
            String birthday = getCurrentUserInfoByKey(context, URI_USER_ENCRYPTED_INFO, "userBirthday");
            builder.append(birthday);
            return Md5Helper.toMd5(builder.toString());
        } catch (Exception e) {
            Logger.logE("getEncryptedBaseInfo Exception："+e.getMessage());
        }
        return "";
    }

    public static String getStringFromContentProvider(Context context, String uriStr, String key) {
        return getStringFromContentProvider(context, uriStr, key, null);
    }

    /**
     * Queries a single column and passes selectArgs without a selection string. It returns that
     * column from the first row, or null when the cursor is null or has no rows.
     */
    public static String getStringFromContentProvider(Context context, String uriStr, String key, String[] selectArgs) {
        String result = null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.parse(uriStr);
        Cursor cursor = contentResolver.query(uri, new String[]{key}, null, selectArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(key);
                result = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Reads column 0 of the first row, which is the requested column since it is the only one
     * projected. The cursor is closed on both paths, and the method returns null when there is no
     * cursor or no row.
     */
    public static String getCurrentUserInfoByKey(Context context, String uriStr, String colName) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.parse(uriStr);
        Cursor cursor = contentResolver.query(uri, new String[]{colName}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String result = cursor.getString(0);
            cursor.close();
            return result;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Checks the studystation launcher first and falls back to the studyfamily launcher only when
     * the first is not installed or has no metadata. If neither is found, or the flag is absent,
     * the result is false.
     */
    public static boolean isLauncherSupportSharedLogin(Context context) {
        try {
            Bundle bundle = getMetaDataBundle(context, "com.renvivex.studystation.launcher");
            if (bundle == null) {
                bundle = getMetaDataBundle(context, "com.renvivex.studyfamily.launcher");
            }
            if (bundle == null) {
                return false;
            }
            return bundle.getBoolean("support_shared_login", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the package is not installed. It can also return null when the app
     * declares no meta-data.
     */
    private static Bundle getMetaDataBundle(Context context, String appPkgName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(appPkgName, PackageManager.GET_META_DATA);
            return appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Object getMetaData(Context context, String key) {
        String packageName = context.getPackageName();
        Object value = null;
        ApplicationInfo appInfo;
        try {
            appInfo =
                    context.getPackageManager()
                            .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (null != appInfo) {
                // If the app declares no meta-data, metaData is null. The resulting exception is
                // caught, and the method returns null.
                value = appInfo.metaData.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getAppName(Context context) {
        String appName;
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), 0);
            // If the label is not a String, the cast throws, and the method falls back to "".
            appName = (String) manager.getApplicationLabel(info);
        } catch (Exception e) {
            appName = "";
        }
        return appName;
    }

    public static Drawable getAppIcon(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return pm.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Hashes the first signing certificate with SHA-1 and formats it as uppercase hex pairs joined
     * by colons. For example, the bytes 0x0A and 0xFF give "0A:FF". Any failure, including an app
     * with no signatures, returns "".
     */
    public static String getAppSignSha1(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (byte aByte : publicKey) {
                // The 0xFF mask reads the byte as unsigned, so -1 becomes 255 and then "FF". A
                // one-digit result is zero-padded, so 10 becomes "A" and then "0A".
                String appendString = Integer.toHexString(0xFF & aByte)
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1) hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops the trailing colon left by the loop.
            return result.substring(0, result.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null for a null drawable or a non-positive size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        final Rect bounds = drawable.getBounds();
        final int iLeft = bounds.left;
        final int iTop = bounds.top;
        final int iRight = bounds.right;
        final int iBottom = bounds.bottom;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        // Restores the original bounds so that callers sharing this drawable see it unchanged.
        drawable.setBounds(iLeft, iTop, iRight, iBottom);
        return bitmap;
    }

    /**
     * Scales by the display density; for example, 10dp at density 2.0 gives 20px.
     */
    public static float dp2px(Context context, float pDipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDipValue,
                metrics);
    }

    /**
     * Trims the string, treating null as "", then cuts or right-pads it with '0' characters to
     * exactly length. For example, "ab" with 4 gives "ab00", and "abcdef" with 3 gives "abc". A
     * negative length makes substring throw.
     */
    public static String toLength(String str, int length) {
        if (str != null) str = str.trim();
        else str = "";

        final int strLen = str.length();
        if (strLen == length) {
            return str;
        }
        if (strLen > length) {
            return str.substring(0, length);
        } else {
            int n = length - strLen;
            StringBuilder sb = new StringBuilder();
            sb.append(str);
            for (int i = 0; i < n; i++) {
                sb.append("0");
            }
            return sb.toString();
        }
    }
}
