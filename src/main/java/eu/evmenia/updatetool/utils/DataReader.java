/*
 * Parses semicolon-separated data files that list APKs, either from a local folder or while
 * streaming one from a server. Local reads turn each one- or two-column row into an AppInformation
 * and keep it only if its package passes the license check; downloaded files go through the same
 * code by pointing it at the download folder. The online reader returns the relative APK paths to
 * fetch and writes a local copy that the local reader later parses, so both server formats
 * collapse into the local layout of "file" or "title;file".
 */
package eu.evmenia.updatetool.utils;

import android.content.Context;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DataReader {
    private final static char CELL_SEPARATOR = ';';

    /**
     * Returns an empty list when the data file is missing or cannot be opened; a failure partway
     * through keeps the rows added before it.
     */
    public static ArrayList<AppInformation> readAppInformationFromUsb(Context context, String path) {
        ArrayList<AppInformation> appInformationList = new ArrayList<AppInformation>();

        String dataFileCompletePath = Utils.completeDataPath(path);
        if (!new File(dataFileCompletePath).exists()) {
            return appInformationList;
        }


        CSVReader csvReader = null;
        try {
            csvReader = new CSVReader(new FileReader(dataFileCompletePath), CELL_SEPARATOR);

            // load licensed app list
            ArrayList<String> licensedAppList = new License().getAllLicensedApps();
            Set<String> licensedAppSet = new HashSet<>();
            if (licensedAppList != null && licensedAppList.size() != 0) {
                licensedAppSet.addAll(licensedAppList);
            }

            String[] nextLine;
            while ((nextLine = csvReader.readNext()) != null) {
                AppInformation appInformation = null;
                // One column is just the APK file name, two columns are title then file name; rows
                // of any other length are skipped.
                if (nextLine.length == 1) {
                    String apkFileName = nextLine[0];
                    // With path /usb1 and row "a.apk" this gives /usb1/a.apk.
                    String apkCompletePath = path + "/" + apkFileName;
                    appInformation = new AppInformation(context, apkCompletePath);
                } else if (nextLine.length == 2) {
                    String title = nextLine[0];
                    String apkFileName = nextLine[1];
                    String apkCompletePath = path + "/" + apkFileName;
                    appInformation = new AppInformation(context, title, apkCompletePath);
                }
                if (appInformation != null) {
                    if (Utils.isAppContainedInLicense(licensedAppSet, appInformation.getPackageName())) {
                        appInformationList.add(appInformation);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                csvReader.close();
            } catch (Exception e) {
                // do nothing
            }
        }

        return appInformationList;
    }

    /**
     * Appends a newline after every line, so lines "a" and "b" give "a\nb\n"; a missing file gives
     * an empty string.
     */
    public static String readInfoFromUsb(Context context, String path){
        String info = "";
        String infoFileCompletePath = Utils.completeInfoPath(path);
        File infoFile = new File(infoFileCompletePath);
        if (!infoFile.exists()) {
            return info;
        }


        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(infoFile));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                info += line + "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
            } catch (Exception e) {
                // do nothing
            }
        }

        return info;
    }

    public static ArrayList<AppInformation> readAppInformationFromDownload(Context context) {
        String path = Utils.getAppDownloadFolder(context).getAbsolutePath();
        return readAppInformationFromUsb(context, path);
    }

    public static String readInfoFromDownloaded(Context context) {
        String path = Utils.getAppDownloadFolder(context).getAbsolutePath();
        return readInfoFromUsb(context, path);
    }

    /**
     * IOException from reading or writing reaches the caller; the returned list holds the file
     * column of each kept row.
     */
    public static ArrayList<String> downloadReadDataFromOnline(String dataFileUrl, BufferedReader bufferedReader, BufferedWriter bufferedWriter, ArrayList<String> appFilter) throws IOException {
        ArrayList<String> splittedDataFileInformationList = new ArrayList<String>();

        CSVReader csvReader = null;
        try {
            // without verifyReader a broken stream throws instead of reading as the end of the file
            csvReader = new CSVReaderBuilder(bufferedReader).withCSVParser(new CSVParserBuilder().withSeparator(CELL_SEPARATOR).build()).withVerifyReader(false).build();
            String[] nextLine;
            while ((nextLine = csvReader.readNext()) != null) {
                // The URL ending is checked on every row; a URL ending in neither name reads the
                // whole stream but returns and writes nothing.
                if (dataFileUrl.endsWith(Constants.DATA_FILE)) {
                    // DATA FILE
                    if (nextLine.length == 1) {
                        splittedDataFileInformationList.add(nextLine[0]);
                        bufferedWriter.write(nextLine[0]);
                    } else if (nextLine.length == 2) {
                        splittedDataFileInformationList.add(nextLine[1]);
                        bufferedWriter.write(nextLine[0] + CELL_SEPARATOR + nextLine[1]);
                    }
                    // The newline is written even for rows of other lengths, so such rows leave
                    // blank lines in the local copy.
                    bufferedWriter.write("\n");
                } else if (dataFileUrl.endsWith(Constants.DATA2_FILE)) {
                    // DATA2 FILE
                    if (nextLine.length == 2) {
                        if (appFilter == null || appFilter.size() == 0 || appFilter.contains(nextLine[1])) {
                            splittedDataFileInformationList.add(nextLine[0]);
                            bufferedWriter.write(nextLine[0]);
                            bufferedWriter.write("\n");
                        }
                    } else if (nextLine.length == 3) {
                        if (appFilter == null || appFilter.size() == 0 || appFilter.contains(nextLine[2])) {
                            splittedDataFileInformationList.add(nextLine[1]);
                            bufferedWriter.write(nextLine[0] + CELL_SEPARATOR + nextLine[1]);
                            bufferedWriter.write("\n");
                        }
                    }
                }
            }
        } finally {
            try {
                csvReader.close();
            } catch (Exception e) {
                // do nothing
            }
        }

        return splittedDataFileInformationList;
    }
}
