package eu.evmenia.updatetool.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import eu.evmenia.updatetool.R;
import eu.evmenia.updatetool.settings.SettingKeys;

import java.io.File;
import java.net.NetworkInterface;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Static helpers: panel model checks, screen set-up, download and USB paths, and the device data
 * the licence is matched against.
 */
public class Utils {

    // Build.MODEL prefixes of the supported panels. A TZ A72 is a TZ whose model also names A72.
    public static final String MODEL_TZ = "TZ";
    public static final String MODEL_A72 = "A72";
    public static final String MODEL_KIQ = "KIQ";
    public static final String MODEL_CTP04 = "CTP04";
    public static final String MODEL_CTP08A53 = "CTP08A53";

    private static final int ANDROID_10 = 10;

    private static String model() {
        return Build.MODEL == null ? "" : Build.MODEL.toUpperCase(Locale.ROOT);
    }

    /**
     * The major number of Build.VERSION.RELEASE; 0 when it can't be read.
     */
    private static int androidRelease() {
        try {
            return Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isTZ() {
        return model().startsWith(MODEL_TZ);
    }

    public static boolean isTZA72() {
        return isTZ() && model().contains(MODEL_A72);
    }

    public static boolean isKIQ() {
        return model().startsWith(MODEL_KIQ);
    }

    public static boolean isCTP04() {
        return model().startsWith(MODEL_CTP04);
    }

    public static boolean isCTP08A53() {
        return model().startsWith(MODEL_CTP08A53) && androidRelease() < ANDROID_10;
    }

    public static boolean isCTP08A53Android10() {
        return model().startsWith(MODEL_CTP08A53) && androidRelease() >= ANDROID_10;
    }

    public static boolean isSupportedTouchPanel() {
        return isTZ() || isTZA72() || isKIQ() || isCTP04() || isCTP08A53() || isCTP08A53Android10();
    }

    /**
     * Sets the label and icon of the task in the recent apps, in the primary colour of the given
     * theme.
     */
    public static void changeTaskDescription(Activity activity, String label, int iconResId, int themeResId) {
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), iconResId);
        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(themeResId, new int[]{android.R.attr.colorPrimary});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        activity.setTaskDescription(new ActivityManager.TaskDescription(label, icon, color));
    }

    public static void configureKeepDisplayOnForActivity(Activity activity, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean keepDisplayOn = sharedPreferences.getBoolean(SettingKeys.KEEP_DISPLAY_ON_CHECKBOX_PREFERENCE,
                context.getResources().getBoolean(R.bool.keepDisplayOnPreferenceValueDefault));

        if (keepDisplayOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void recursiveApplyFont(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                recursiveApplyFont(viewGroup.getChildAt(i), typeface);
            }
        }
    }

    /**
     * Joins a folder or URL and a name with exactly one "/".
     */
    public static String completePath(String base, String name) {
        String start = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        String end = name.startsWith("/") ? name.substring(1) : name;
        return start + "/" + end;
    }

    public static String completeDataPath(String path) {
        return completePath(path, Constants.DATA_FILE);
    }

    public static String completeInfoPath(String path) {
        return completePath(path, Constants.INFO_FILE);
    }

    public static File getAppDownloadFolder(Context context) {
        File folder = new File(context.getFilesDir(), Constants.APP_DOWNLOAD_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static File getCreateAppDownloadDataFile(Context context) throws java.io.IOException {
        File dataFile = new File(completeDataPath(getAppDownloadFolder(context).getAbsolutePath()));
        dataFile.createNewFile();
        return dataFile;
    }

    public static void clearDownloadedData(Context context) {
        deleteContent(getAppDownloadFolder(context));
    }

    private static void deleteContent(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContent(file);
                }
                file.delete();
            }
        }
    }

    /**
     * data2.txt first, then data.txt; the first one the server has is used.
     */
    public static Set<String> getPrioritySortedDataPathSet(String serverUrl) {
        Set<String> pathSet = new LinkedHashSet<>();
        pathSet.add(completePath(serverUrl, Constants.DATA2_FILE));
        pathSet.add(completePath(serverUrl, Constants.DATA_FILE));
        return pathSet;
    }

    /**
     * info2.txt first, then info.txt.
     */
    public static Set<String> getPrioritySortedInfoPathSet(String serverUrl) {
        Set<String> pathSet = new LinkedHashSet<>();
        pathSet.add(completePath(serverUrl, Constants.INFO2_FILE));
        pathSet.add(completePath(serverUrl, Constants.INFO_FILE));
        return pathSet;
    }

    public static boolean isUsbFolderValid(String path) {
        return path != null && new File(completeDataPath(path)).isFile();
    }

    /**
     * An empty set means no licence restriction (no licence, or "*"); otherwise the package must
     * be in it.
     */
    public static boolean isAppContainedInLicense(Set<String> licensedApps, String packageName) {
        return licensedApps == null || licensedApps.isEmpty() || licensedApps.contains(packageName);
    }

    @SuppressWarnings("deprecation")
    public static String readSerialNumber() {
        try {
            return Build.getSerial();
        } catch (Exception e) {
            return Build.SERIAL;
        }
    }

    /**
     * The MAC address of eth0 as "AA:BB:CC:DD:EE:FF", or null when there is none.
     */
    public static String getEthMacAddress() {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("eth0");
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                if (builder.length() != 0) {
                    builder.append(':');
                }
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
