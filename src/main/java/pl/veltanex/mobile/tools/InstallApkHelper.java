package pl.veltanex.mobile.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the system installer for a downloaded APK (a content URI from the FileProvider).
 */
public class InstallApkHelper {

    public static void installApk(Activity activity, Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
