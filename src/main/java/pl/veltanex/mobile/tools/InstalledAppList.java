/*
 * Lists installed packages from the PackageManager as PInfo records holding label, package name
 * and version. getPackages asks for non-system apps, which here means skipping any package whose
 * versionName is null. Auth joins each record's toString form into its d9 value.
 */
package pl.veltanex.mobile.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppList {
    public static ArrayList<PInfo> getPackages(Context context) {
        ArrayList<PInfo> apps = getInstalledApps(context, false);
        return apps;
    }

    public static ArrayList<PInfo> getInstalledApps(Context context, boolean getSysPackages) {
        ArrayList<PInfo> res = new ArrayList<PInfo>();
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // With getSysPackages false the only filter is a null versionName, and passing true
            // keeps every package.
            if ((!getSysPackages) && (p.versionName == null)) {
                continue;
            }
            PInfo newInfo = new PInfo();
            newInfo.appname = p.applicationInfo.loadLabel(context.getPackageManager()).toString();

            newInfo.pname = p.packageName;
            newInfo.versionName = p.versionName;
            newInfo.versionCode = p.versionCode;
            res.add(newInfo);
        }
        return res;
    }

    public static class PInfo {
        private String appname = "";
        private String pname = "";
        private String versionName = "";
        private int versionCode = 0;
        public void prettyPrint() {
            Log.i("app", appname + "\t" + pname + "\t" + versionName + "\t" + versionCode);
        }

        /**
         * Joins with colons, so label "Notes", package "a.b" and version "1.2" give
         * "Notes:a.b:1.2".
         */
        public String toString() {
            return appname + ":" + pname + ":" + versionName;
        }

        public String getPname() {
            return pname;
        }
    }

}
