/*
 * Holds fixed names and paths shared by the update tool: the local download folder, the data and
 * info file names in plain and "2" forms, USB mount paths, the preconfigured server name and URL
 * parts, and an install result marker.
 */
package eu.evmenia.updatetool.utils;

public class Constants {
    public static final String APP_DOWNLOAD_FOLDER = "downloads";
    /**
     * DataReader.downloadReadDataFromOnline picks the row layout by which of these two names the
     * data URL ends with.
     */
    public static final String DATA_FILE = "data.txt";
    public static final String DATA2_FILE = "data2.txt";
    public static final String INFO_FILE = "info.txt";
    public static final String INFO2_FILE = "info2.txt";

    public static final String USB1_PATH = "/usb1";
    public static final String USB2_PATH = "/usb2";

    public static final String PRECONFIGURED_SERVER_DISPLAY_NAME_1 = "VENDOR";

    public static final String PRECONFIGURED_SERVER_URL_1_PREFIX = "https://updates.vendor.example/apks/";

    public static final String PRECONFIGURED_SERVER_URL_1_SUFFIX_TZ = "touchzone/";
    public static final String PRECONFIGURED_SERVER_URL_1_SUFFIX_TZ_A72 = "touchzone_A72/";
    public static final String PRECONFIGURED_SERVER_URL_1_SUFFIX_KIQ = "knxiq/";
    public static final String PRECONFIGURED_SERVER_URL_1_SUFFIX_CTP08A53 = "ctp/";
    public static final String PRECONFIGURED_SERVER_URL_1_SUFFIX_CTP08A53A10 = "ctp08_v3/";
    public static final String PRECONFIGURED_SERVER_URL_1_SUFFIX_CTP04 = "ctp04/";

    public static final String APK_INSTALL_SUCCESS = "Success";
}
