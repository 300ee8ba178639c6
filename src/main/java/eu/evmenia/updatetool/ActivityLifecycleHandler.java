/*
 * Keeps a periodic broadcast running while at least one activity of the app is resumed. Resume and
 * pause callbacks adjust a static counter and post a delayed check on the main thread. The check
 * creates a single-thread scheduler when the counter is positive and none exists, or shuts it down
 * when the counter reaches zero. The scheduler fires every ten seconds and hands each send back to
 * the main thread, which sends a broadcast with the terminate action through the application
 * context.
 */
package eu.evmenia.updatetool;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "UpdateTool";

    private static final String BROADCAST_CLOSE_LAUNCHER_LOCKSCREEN = "eu.evmenia.launcher.lockscreen.TERMINATE";
    private static final int BROADCAST_INTERVAL_S = 10;
    private static final int SETUP_DELAY_MS = 1000;
    private static int resumedActivityCount = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    private static ScheduledExecutorService scheduledExecutorService = null;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivityCount++;
        // The one-second delay lets a pause followed by the next activity's resume settle first,
        // so switching activities (count 1, 0, 1) does not stop and restart the scheduler.
        handler.postDelayed(setupRunnable, SETUP_DELAY_MS);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivityCount--;
        handler.postDelayed(setupRunnable, SETUP_DELAY_MS);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    // Starts or stops the periodic lockscreen suppression depending on resumed activities
    private Runnable setupRunnable = new Runnable() {
        @Override
        public void run() {
            // Each posted check is idempotent: the null tests mean repeated runs with an unchanged
            // count do nothing.
            if (resumedActivityCount <= 0 && scheduledExecutorService != null) {
                Log.i(TAG, "stopping lockscreen suppression");
                scheduledExecutorService.shutdownNow();
                scheduledExecutorService = null;
            } else if (resumedActivityCount > 0 && scheduledExecutorService == null) {
                Log.i(TAG, "starting lockscreen suppression");
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                scheduledExecutorService.scheduleAtFixedRate(() -> handler.post(() -> {
                    ApplicationContextHolder.getInstance().sendBroadcast(new Intent(BROADCAST_CLOSE_LAUNCHER_LOCKSCREEN));
                    Log.i(TAG, "suppressing lockscreen");
                }), 0, BROADCAST_INTERVAL_S, TimeUnit.SECONDS);
            }
        }
    };

}
