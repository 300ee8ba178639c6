/*
 * Describes one app package as found in an APK file: its display name, package name, version name,
 * version code and APK path. The two shorter constructors read these values from the archive
 * through PackageManager, while the full constructor takes them as given. An instance can then
 * fetch the installed copy's info for comparison and build an intent that starts the installed
 * app's launcher activity.
 */
package eu.evmenia.updatetool.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class AppInformation {

    private Context context;
    private String displayName;
    private String apkLocation;
    private String packageName;
    private String version;
    private int revision;

    public AppInformation(Context context, String displayName, String apkLocation, String packageName, String version, int revision) {
        this.context = context;
        this.displayName = displayName;
        this.apkLocation = apkLocation;
        this.packageName = packageName;
        this.version = version;
        this.revision = revision;
    }

    /**
     * If the archive can't be parsed, every field except the path stays null and revision stays 0.
     */
    public AppInformation(Context context, String apkLocation) {
        this(context, null, apkLocation, null, null, 0);
        loadDataFromApk();
    }

    /**
     * A name passed in here is kept; the APK supplies only the other fields.
     */
    public AppInformation(Context context, String displayName, String apkLocation) {
        this(context, displayName, apkLocation, null, null, 0);
        loadDataFromApk();
    }

    private void loadDataFromApk() {
        PackageInfo packageInfoApk = getPackageInfoApk();

        if (packageInfoApk != null) {
            PackageManager packageManager = context.getPackageManager();

            // Pointing both source paths at the APK lets getApplicationLabel load the label from
            // the archive's own resources.
            packageInfoApk.applicationInfo.sourceDir = this.apkLocation;
            packageInfoApk.applicationInfo.publicSourceDir = this.apkLocation;

            // A display name given by the caller takes priority over the APK's label.
            if (displayName == null)
                this.displayName = String.valueOf(packageManager.getApplicationLabel(packageInfoApk.applicationInfo));

            this.packageName = packageInfoApk.packageName;
            this.version = packageInfoApk.versionName;
            this.revision = packageInfoApk.versionCode;
        }
    }

    /**
     * Returns the installed package's info, or null on any failure, such as the package not being
     * installed.
     */
    public PackageInfo getPackageInfoDevice() {
        PackageInfo packageInfoDevice;

        try {
            packageInfoDevice = context.getPackageManager().getPackageInfo(this.packageName, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            packageInfoDevice = null;
        }

        return packageInfoDevice;
    }

    public PackageInfo getPackageInfoApk() {
        PackageInfo packageInfoApk;

        try {
            // getPackageArchiveInfo returns null for an unparsable file, and any exception is also
            // turned into null.
            packageInfoApk = context.getPackageManager().getPackageArchiveInfo(this.apkLocation, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            packageInfoApk = null;
        }

        return packageInfoApk;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getApkLocation() {
        return apkLocation;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public int getRevision() {
        return revision;
    }

    /**
     * @return Intent to start the app
     */
    public Intent generateIntentToLaunchApp() {
        // A null or empty package name returns null without querying PackageManager.
        if (packageName != null && packageName.length() != 0) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setPackage(packageName);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Null when the package has no launcher activity or isn't installed, and this method
            // then returns null.
            ResolveInfo launchable = context.getPackageManager().resolveActivity(intent, 0);
            if (launchable != null) {
                ComponentName componentName = new ComponentName(launchable.activityInfo.packageName, launchable.activityInfo.name);
                Intent intentLaunch = new Intent(Intent.ACTION_MAIN);
                intentLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
                intentLaunch.setComponent(componentName);
                // NEW_TASK allows a start from a non-activity context and is required for
                // CLEAR_TASK, which removes the app's existing task so the activity starts fresh.
                intentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentLaunch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                return intentLaunch;
            }
        }

        return null;
    }
}
