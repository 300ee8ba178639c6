/*
 * Installs one or more APKs in the background, one after another, using pm install with -r to
 * replace an existing install. When Utils.isCTP08A53Android10() is true, the command goes through
 * JsonRpcUtils.executeShellCommand; otherwise pm runs under su root in a shell. In both cases,
 * success means the first output line equals Constants.APK_INSTALL_SUCCESS. Progress reaches the
 * UI thread either as a dialog title and status or as a toast. After every APK has been tried,
 * onPostExecute refreshes the adapter, closes the dialog and hands a copy of the list to
 * InstallationRunnable on a fixed-rate scheduler.
 */
package eu.evmenia.updatetool.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import eu.evmenia.updatetool.ApplistAdapter;
import eu.evmenia.updatetool.InstallationDialog;
import eu.evmenia.updatetool.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AsyncAppInstallUpdate extends AsyncTask<Void, Object, Void> {

    private Context context;
    private ArrayList<AppInformation> appInformationList;
    private InstallationDialog installationDialog;
    private boolean withDialog;
    private ApplistAdapter applistAdapter;

    /**
     * Initial delay and period, in seconds, of the scheduled InstallationRunnable.
     */
    private static final int INSTALLATION_DELAY_S = 3;
    private static final int INSTALLATION_DELAY_BETWEEN_S = 10;

    /**
     * The first value of every publishProgress call. TOAST carries one message; DIALOG carries a
     * title and a status.
     */
    private enum ProgressType {TOAST, DIALOG}

    public AsyncAppInstallUpdate(Context context, AppInformation appInformation, ApplistAdapter applistAdapter, boolean withDialog) {
        this(context, applistAdapter, withDialog);

        // Relies on the private constructor having created the list.
        this.appInformationList.add(appInformation);
    }

    public AsyncAppInstallUpdate(Context context, ArrayList<AppInformation> appInformationList, ApplistAdapter applistAdapter, boolean withDialog) {
        this(context, applistAdapter, withDialog);

        // Uses the caller's list itself and does not copy it.
        this.appInformationList = appInformationList;
    }

    private AsyncAppInstallUpdate(Context context, ApplistAdapter applistAdapter, boolean withDialog) {
        this.appInformationList = new ArrayList<>();

        this.context = context;
        this.applistAdapter = applistAdapter;
        this.withDialog = withDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Without a dialog, DIALOG updates are dropped and only toasts appear.
        if (withDialog) {
            installationDialog = new InstallationDialog(context);
            installationDialog.show();
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void installApp() {
        //As installing apks silently is only allowed for system apps, we use workaround which requires root
        for (final AppInformation appInformation : appInformationList) {
            // The app name becomes the dialog title, and the name plus the installing text becomes
            // the status.
            publishProgress(ProgressType.DIALOG, appInformation.getDisplayName(), appInformation.getDisplayName() + "\n" + context.getString(R.string.installing));

            boolean success = false;
            Process process = null;
            BufferedReader bufferedReader = null;

            try {
                if (Utils.isCTP08A53Android10()) {
                    String responseAsString = JsonRpcUtils.getStringResultFromResponse(JsonRpcUtils.executeShellCommand("pm", new String[]{"install", "-r", appInformation.getApkLocation()}));
                    // split always returns at least one element, so lines[0] exists even for an
                    // empty response.
                    String[] lines = responseAsString.split("\n");
                    String firstLine = lines[0];

                    // Example: a first line equal to Constants.APK_INSTALL_SUCCESS counts as
                    // success; any other first line, such as an error message, counts as failure.
                    success = (firstLine != null && firstLine.contentEquals(Constants.APK_INSTALL_SUCCESS));
                } else {
                    // Single quotes inside the path are escaped for the single-quoted shell argument
                    String quotedApkLocation = appInformation.getApkLocation().replace("'", "'\\''");
                    // Example: the path a'b.apk becomes 'a'\''b.apk', which the shell reads back
                    // as a'b.apk.
                    String command = "su root pm install -r '" + quotedApkLocation + "'";
                    process = Runtime.getRuntime().exec(new String[]{"/system/bin/sh", "-c", command});

                    // Waits for the command to exit before reading; only the first line of
                    // standard output is checked.
                    process.waitFor();
                    bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    String str;
                    // No output at all leaves success false.
                    if (null != (str = bufferedReader.readLine())) {
                        success = str.contentEquals(Constants.APK_INSTALL_SUCCESS);
                    }
                }

                // A failed app only triggers a toast; the loop still goes on to the next APK.
                if (!success)
                    publishProgress(ProgressType.TOAST, context.getString(R.string.installationFailed));
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(ProgressType.TOAST, context.getString(R.string.installationFailed));
            } finally {
                // Each close is guarded on its own, so one failing close doesn't skip the others
                // or the destroy call.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception ex) {
                    }
                }

                if (process != null) {
                    try {
                        process.getErrorStream().close();
                    } catch (Exception ex) {
                    }
                    try {
                        process.getInputStream().close();
                    } catch (Exception ex) {
                    }
                    try {
                        process.getOutputStream().close();
                    } catch (Exception ex) {
                    }
                    process.destroy();
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        installApp();

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Copies the list so the scheduled runnable works on its own snapshot of the apps.
        final ArrayList<AppInformation> appInformationListFinal = new ArrayList<>(appInformationList);

        // Refreshes the list whether or not any install succeeded.
        if (applistAdapter != null)
            applistAdapter.updateAndNotify();

        if (installationDialog != null && installationDialog.isShowing()) {
            installationDialog.dismiss();
        }

        Toast.makeText(context, context.getString(R.string.restartingApps), Toast.LENGTH_SHORT).show();

        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // The runnable receives the scheduler itself along with the copied list. A fixed-rate task
        // repeats until its executor is shut down or a run throws.
        scheduler.scheduleAtFixedRate(new InstallationRunnable(context, scheduler, appInformationListFinal), INSTALLATION_DELAY_S, INSTALLATION_DELAY_BETWEEN_S, TimeUnit.SECONDS);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);

        // values[0] is always a ProgressType, because every publishProgress call in installApp
        // puts one first.
        ProgressType progressType = (ProgressType) values[0];

        if (progressType == ProgressType.TOAST) {
            Toast.makeText(context, String.valueOf(values[1]), Toast.LENGTH_SHORT).show();
        } else if (progressType == ProgressType.DIALOG) {
            // Null when the task was started without a dialog.
            if (installationDialog != null) {
                installationDialog.setTitle(String.valueOf(values[1]));
                installationDialog.setStatus(String.valueOf(values[2]));
            }
        }
    }
}
