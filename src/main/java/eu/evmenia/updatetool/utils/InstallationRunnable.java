/*
 * Runs on the given ScheduledExecutorService: each run removes apps from the front of a shared
 * list until one yields a launch intent, then starts it, and a run that finds the list already
 * empty shuts the executor down.
 */
package eu.evmenia.updatetool.utils;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

class InstallationRunnable implements Runnable {

    private Context context;
    private ScheduledExecutorService scheduledExecutorService;
    private ArrayList<AppInformation> appInformationList;

    public InstallationRunnable(Context context, ScheduledExecutorService scheduledExecutorService, ArrayList<AppInformation> appInformationList) {
        this.context = context;
        this.scheduledExecutorService = scheduledExecutorService;
        this.appInformationList = appInformationList;
    }

    @Override
    public void run() {
        if (appInformationList.isEmpty()){
            // Execution continues after this, but the loop below is skipped because the list is
            // empty.
            scheduledExecutorService.shutdownNow();
        }

        Intent launchIntent = null;
        // Apps with no launch intent are dropped from the list and the next one is tried in the
        // same run.
        while (launchIntent == null && !appInformationList.isEmpty()) {
            AppInformation appInformation = appInformationList.remove(0);
            launchIntent = appInformation.generateIntentToLaunchApp();
        }
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }

}
