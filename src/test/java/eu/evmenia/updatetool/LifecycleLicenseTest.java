package eu.evmenia.updatetool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;

import eu.evmenia.updatetool.utils.License;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

@RunWith(RobolectricTestRunner.class)
public class LifecycleLicenseTest {
    private static final String TERMINATE = "eu.evmenia.launcher.lockscreen.TERMINATE";

    @Before
    public void resetSuppression() {
        // The resumed count and the executor are static: screens of earlier tests must not count here.
        ScheduledExecutorService executor = ReflectionHelpers.getStaticField(ActivityLifecycleHandler.class, "scheduledExecutorService");
        if (executor != null) {
            executor.shutdownNow();
        }
        ReflectionHelpers.setStaticField(ActivityLifecycleHandler.class, "scheduledExecutorService", null);
        ReflectionHelpers.setStaticField(ActivityLifecycleHandler.class, "resumedActivityCount", 0);
    }

    private long terminateBroadcasts() {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return intents.stream().filter(i -> TERMINATE.equals(i.getAction())).count();
    }

    /** Lets the executor's thread post its broadcasts, and runs them on the main looper. */
    private long broadcastsAfter(long millis, long expected) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (int i = 0; i < 100 && terminateBroadcasts() < expected; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return terminateBroadcasts();
    }

    @Test
    public void resumedScreenSuppressesLockscreenUntilPausedAndNamesTask() throws Exception {
        ShadowBuild.setModel("TZ");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, terminateBroadcasts());

        assertEquals(1, broadcastsAfter(1000, 1));

        ActivityManager.TaskDescription task = ReflectionHelpers.getField(controller.get(), "mTaskDescription");
        assertEquals("Update Tool", task.getLabel());

        controller.pause();
        assertEquals(1, broadcastsAfter(1000, 1));
        assertNull(ReflectionHelpers.getStaticField(ActivityLifecycleHandler.class, "scheduledExecutorService"));
    }

    @Test
    public void unverifiableLicenseIsRefused() {
        License license = new License("eyJhbGciOiJSUzI1NiJ9.eyJ2ZXJzaW9uIjoxfQ.c2lnbmF0dXJl");
        assertFalse(license.isLicensePresent());
        assertNull(license.getLicenseSource());
        assertFalse(license.isValidLicenseForDevice());
        assertFalse(license.saveLicenseToDevice());
        assertTrue(license.getAllLicensedApps().isEmpty());
    }
}
