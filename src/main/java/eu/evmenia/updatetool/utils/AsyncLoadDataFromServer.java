/*
 * Downloads an update set from an HTTPS server into the app's download folder on a background
 * thread, then hands the parsed result to a callback on the UI thread. The background work runs in
 * three stages: fetch the first reachable data file and write a local copy of it, fetch every APK
 * that file lists, then fetch the first reachable info file. Progress travels through
 * publishProgress as Object arrays tagged with ProgressType, which onProgressUpdate turns into
 * toasts or dialog text. When done, onPostExecute opens file permissions, rereads the local files
 * through DataReader and dismisses the optional dialog.
 */
package eu.evmenia.updatetool.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import eu.evmenia.updatetool.InstallationDialog;
import eu.evmenia.updatetool.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class AsyncLoadDataFromServer extends AsyncTask<Void, Object, Void> {

    /**
     * Receives the app list and info text read back from the download folder, called on the UI
     * thread from onPostExecute; the info is an empty string when no info file was saved.
     */
    public interface AsyncLoadDataFromServerCallback {
        void asyncLoadDataFromServerDone(ArrayList<AppInformation> appInformationList, String info);
    }

    /**
     * Tag put first in every progress array: TOAST expects one message after it, DIALOG expects a
     * title and then a status.
     */
    private enum ProgressType {
        TOAST, DIALOG
    }

    private Context context;
    /**
     * Passed to DataReader, where it only narrows rows of a data2.txt file; null or empty keeps
     * every row.
     */
    private ArrayList<String> appFilter;
    private String serverDisplayName;
    private String serverUrl;
    /**
     * When false no dialog is created, so DIALOG progress updates are dropped and only toasts
     * appear.
     */
    private boolean withDialog;
    private AsyncLoadDataFromServerCallback asyncLoadDataFromServerCallback;
    /**
     * Set only in onPreExecute and left null without a dialog, which onProgressUpdate and
     * onPostExecute both check before use.
     */
    private InstallationDialog installationDialog = null;

    public AsyncLoadDataFromServer(Context context, AsyncLoadDataFromServerCallback asyncLoadDataFromServerCallback, String serverDisplayName, String serverUrl, boolean withDialog, ArrayList<String> appFilter) {
        this.context = context;
        this.asyncLoadDataFromServerCallback = asyncLoadDataFromServerCallback;
        this.serverDisplayName = serverDisplayName;
        this.serverUrl = serverUrl;
        this.withDialog = withDialog;
        this.appFilter = appFilter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (withDialog) {
            installationDialog = new InstallationDialog(context);
            installationDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // This runs on the worker thread, so status text goes through onProgressUpdate to reach
        // the dialog on the UI thread.
        publishProgress(ProgressType.DIALOG, serverDisplayName, context.getString(R.string.connectingToServer));

        // delete all old data
        Utils.clearDownloadedData(context);

        // load data.txt (if it exists)
        HttpsURLConnection connection = null;
        String dataFileUrl = null;
        // Stays empty if the data file cannot be fetched, so the APK loop below then does nothing
        // while the info file is still tried.
        ArrayList<String> splittedDataFileInformationList = new ArrayList<>();
        String appDownloadPath = Utils.getAppDownloadFolder(context).getAbsolutePath();
        try {
            // The loop keeps the last opened connection: it breaks on the first 200 response,
            // otherwise it ends holding the final candidate, whose failed status the else branch
            // shows as a toast.
            Set<String> dataPathSet = Utils.getPrioritySortedDataPathSet(serverUrl);
            for (String path : dataPathSet) {
                dataFileUrl = path;
                connection = (HttpsURLConnection)(new URL(encodeUrl(dataFileUrl)).openConnection());
                connection.connect();
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    break;
                }
            }

            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = null;
                BufferedWriter bufferedWriter = null;
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // Local copy of the data file that onPostExecute reads back; DataReader writes
                    // only the rows it keeps, in the local row layout.
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Utils.getCreateAppDownloadDataFile(context))));
                    // Returns the relative APK paths to fetch; which column is taken depends on
                    // whether dataFileUrl ends in data.txt or data2.txt.
                    splittedDataFileInformationList = DataReader.downloadReadDataFromOnline(dataFileUrl, bufferedReader, bufferedWriter, appFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                    // a partly written data file would list apps that are not downloaded
                    Utils.clearDownloadedData(context);
                    publishProgress(ProgressType.TOAST, e.toString());
                } finally {
                    try {
                        // Either stream may still be null if opening it failed; the resulting
                        // exception is swallowed here.
                        bufferedReader.close();
                    } catch (Exception e) {
                        // do nothing
                    }

                    try {
                        bufferedWriter.close();
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            } else {
                // Shows the last candidate's status code and message, e.g. "404" and "Not Found"
                // on two lines.
                publishProgress(ProgressType.TOAST, connection.getResponseCode() + "\n" + connection.getResponseMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            publishProgress(ProgressType.TOAST, e.toString());
        }

        // load all apks
        for (int i = 0; i < splittedDataFileInformationList.size(); i++) {
            // For three entries, the second pass shows "2/3" under the downloading text.
            publishProgress(ProgressType.DIALOG, serverDisplayName, context.getString(R.string.downloadingApps) + "\n" + (i + 1) + "/" + splittedDataFileInformationList.size());

            try {
                // Each entry is a path relative to the server URL and is saved under the same
                // relative path in the download folder.
                String apkUrl = Utils.completePath(serverUrl, splittedDataFileInformationList.get(i));
                connection = (HttpsURLConnection) (new URL(encodeUrl(apkUrl)).openConnection());
                connection.connect();
                // A non-200 answer for an APK is skipped without a toast.
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        inputStream = connection.getInputStream();
                        fileOutputStream = new FileOutputStream(new File(Utils.completePath(appDownloadPath, splittedDataFileInformationList.get(i))));
                        int readNum = 0;
                        byte buf[] = new byte[1024];
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // stream.
                        while((readNum = inputStream.read(buf)) > 0) {
                            fileOutputStream.write(buf, 0, readNum);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A partly written APK file is removed rather than left in the download
                        // folder.
                        new File(Utils.completePath(appDownloadPath, splittedDataFileInformationList.get(i))).delete();
                    } finally {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            // do nothing
                        }

                        try {
                            fileOutputStream.close();
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
            } catch (Exception e) {
                // A failing APK does not stop the loop; the remaining entries are still fetched.
                e.printStackTrace();
            }
        }

        // load info.txt
        publishProgress(ProgressType.DIALOG, serverDisplayName, context.getString(R.string.downloadingInfo));

        String infoFileUrl = null;
        try {
            Set<String> infoPathSet = Utils.getPrioritySortedInfoPathSet(serverUrl);
            // Reset so the check below only sees connections from this loop, not the last APK
            // request.
            connection = null;
            for (String path : infoPathSet) {
                infoFileUrl = path;
                connection = (HttpsURLConnection)(new URL(encodeUrl(infoFileUrl)).openConnection());
                connection.connect();
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    break;
                }
            }

            // Unlike the data file, an info file that no candidate serves produces no toast.
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = connection.getInputStream();
                    // Saved to the local info path from Utils.completeInfoPath, whichever
                    // candidate URL answered.
                    fileOutputStream = new FileOutputStream(new File(Utils.completeInfoPath(appDownloadPath)));
                    int readNum = 0;
                    byte buf[] = new byte[1024];
                    while ((readNum = inputStream.read(buf)) > 0) {
                        fileOutputStream.write(buf, 0, readNum);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new File(Utils.completeInfoPath(appDownloadPath)).delete();
                } finally {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        // do nothing
                    }

                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread after doInBackground returns.
        publishProgress(ProgressType.DIALOG, serverDisplayName, context.getString(R.string.finalizing));

        // set permissions to all apks in download folder
        File downloadFolder = Utils.getAppDownloadFolder(context);
        // Makes every file and folder under the download folder readable and executable; false as
        // the second argument means the permission is not limited to the owner.
        recursiveSetPermissions(downloadFolder);

        if (asyncLoadDataFromServerCallback != null) {
            // The list is built from the local data file written during the download, not from the
            // in-memory path list, so it holds only rows DataReader kept.
            ArrayList<AppInformation> appInformationList = DataReader.readAppInformationFromDownload(context);
            String info = DataReader.readInfoFromDownloaded(context);
            asyncLoadDataFromServerCallback.asyncLoadDataFromServerDone(appInformationList, info);
        }

        if (installationDialog != null && installationDialog.isShowing()) {
            installationDialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(Object... progressArr) {
        super.onProgressUpdate(progressArr);
        // Every publishProgress call in this class puts a ProgressType first; TOAST reads index 1,
        // DIALOG reads indexes 1 and 2.
        ProgressType progressType = (ProgressType) progressArr[0];
        if (progressType == ProgressType.TOAST) {
            Toast.makeText(context, String.valueOf(progressArr[1]), Toast.LENGTH_SHORT).show();
        } else if (progressType == ProgressType.DIALOG) {
            if (installationDialog != null) {
                installationDialog.setTitle(String.valueOf(progressArr[1]));
                installationDialog.setStatus(String.valueOf(progressArr[2]));
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // currently not implemented
    }

    private String encodeUrl(String url) {
        // Only spaces are escaped as %20 and other characters pass unchanged, e.g. "my app.apk"
        // becomes "my%20app.apk".
        return url.replaceAll(" ", "%20");
    }

    /**
     * Depth-first: a folder's children get their permissions before the folder itself.
     */
    private void recursiveSetPermissions(File file) {
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            for (File f : subFiles) {
                recursiveSetPermissions(f);
            }
        }

        file.setExecutable(true, false);
        file.setReadable(true, false);
    }
}
