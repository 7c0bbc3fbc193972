/*
 * Builds the JSON body for a login request. createAuthJSON puts the login, a salted SHA-1 hash of
 * the password, the device id and the salt. It then copies in the device description that
 * getDeviceParams gathers under keys d1 to d12. Those values come from the app version, screen
 * metrics, the telephony id, build fields, non-system installed apps via InstalledAppList and free
 * space via FreeSpaceUtil, with a placeholder wherever a read throws. The salt sent in the body is
 * the exact string that was appended to the password before hashing.
 */
package pl.veltanex.mobile.tasks.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pl.veltanex.mobile.tools.FreeSpaceUtil;
import pl.veltanex.mobile.tools.InstalledAppList;

public class Auth {


    /**
     * Returns pairs in a fixed order, d1 to d12, and each read that may throw is wrapped so a
     * failing source yields a placeholder instead of dropping the key. It takes an Activity rather
     * than a plain Context because getWindowManager is needed for the display metrics.
     */
    private static ArrayList<NameValuePair> getDeviceParams(Activity context, String deviceID) {
        String version = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package name leaves "?" as the version sent under d10.
            version = "?";
        }

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);


        // d3 becomes width x height in pixels, e.g. 1080 and 1920 give "1080x1920", and d4 is the
        // density in dpi.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);

        params.add(new BasicNameValuePair("d1", deviceID));
        params.add(new BasicNameValuePair("d2", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("d3", metrics.widthPixels + "x" + metrics.heightPixels));
        params.add(new BasicNameValuePair("d4", String.valueOf(metrics.densityDpi)));
        try {
            // getDeviceId can throw, e.g. a SecurityException without the phone-state permission,
            // and a null telephonyManager also lands here; either case sends "-".
            params.add(new BasicNameValuePair("d5", telephonyManager.getDeviceId()));
        } catch (Exception e) {
            params.add(new BasicNameValuePair("d5", "-"));
        }
        params.add(new BasicNameValuePair("d6", Build.BRAND));
        params.add(new BasicNameValuePair("d7", Build.MODEL));
        params.add(new BasicNameValuePair("d8", Build.CPU_ABI));
        try {
            ArrayList<InstalledAppList.PInfo> apps = InstalledAppList.getPackages(context);
            StringBuilder builder = new StringBuilder(5000);
            for (InstalledAppList.PInfo x : apps) {
                // Packages whose name starts with com.google.android or com.android are left out.
                // Each kept app is written as its toString form plus ";", so two apps give
                // "A:a.b:1.0;B:c.d:2;". The 5000 passed to the builder is only an initial size,
                // and the builder grows past it.
                if (!(x.getPname().startsWith("com.google.android") || x.getPname().startsWith("com.android"))) {
                    builder.append(x.toString());
                    builder.append(";");
                }
            }
            params.add(new BasicNameValuePair("d9", builder.toString()));
        } catch (Exception e) {
            params.add(new BasicNameValuePair("d9", ""));
        }
        params.add(new BasicNameValuePair("d10", version));

        try {
            // d11 and d12 carry the free/total strings from FreeSpaceUtil; on any exception a
            // fixed error text is sent instead.
            params.add(new BasicNameValuePair("d11", FreeSpaceUtil.freeInternal(context)));
        } catch (Exception e) {
            params.add(new BasicNameValuePair("d11", "Błąd..."));
        }
        try {
            params.add(new BasicNameValuePair("d12", FreeSpaceUtil.freeExternal(context)));
        } catch (Exception e) {
            params.add(new BasicNameValuePair("d12", "Błąd..."));
        }

        return params;
    }

    /**
     * Any exception while filling stops the loop and is only logged, so the caller gets whatever
     * keys were put up to that point and never null. JSONObject.put with a null value removes the
     * key, so a null login or a null versionName for d10 leaves that key out.
     */
    public static JSONObject createAuthJSON(Activity context, String login, String passwd, String deviceID) {


        JSONObject jsonObject = new JSONObject();
        // The salt is the current time in milliseconds without its first three digits, so a
        // 13-digit value such as 1234567890123 gives "4567890123".
        String salt = Long.toString(System.currentTimeMillis()).substring(3);
        try {
            jsonObject.put("user_login", login);
            jsonObject.put("user_password", makePasswdHash(passwd, salt));
            jsonObject.put("device_id", deviceID);
            jsonObject.put("salt", salt);

            // d1 repeats device_id, since getDeviceParams puts the same deviceID there.
            ArrayList<NameValuePair> deviceParams = getDeviceParams(context, deviceID);
            for (NameValuePair param : deviceParams) {
                jsonObject.put(param.getName(), param.getValue());
            }
        } catch (Exception ex) {
            Log.e("sync", "createAuthJSON", ex);
        }

        return jsonObject;
    }

    /**
     * Hashes the UTF-8 bytes of pass followed by saltString. BigInteger.toString(16) drops leading
     * zeros, so the hex text can be shorter than 40 characters; a digest starting with byte 0x0a
     * yields text starting with "a".
     */
    public static String makePasswdHash(String pass, String saltString) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update((pass + saltString).getBytes("UTF-8"));
            BigInteger b = new BigInteger(1, md.digest());

            return b.toString(16);
        } catch (Exception exception) {
            Log.e("HASH", "makePasswdHash", exception);
        }

        return "asdf";
    }
}
