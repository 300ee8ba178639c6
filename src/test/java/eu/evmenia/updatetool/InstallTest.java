package eu.evmenia.updatetool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import eu.evmenia.updatetool.db.DatabaseHandler;
import eu.evmenia.updatetool.stubs.DeviceCommandService;
import eu.evmenia.updatetool.stubs.UpdateServer;

import java.io.File;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;
    private DeviceCommandService device;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(DatabaseHandler.class, "instance", null);
        ShadowBuild.setModel("CTP08A53");
        device = DeviceCommandService.start(app);
    }

    @After
    public void tearDown() {
        device.stop();
        if (server != null) server.stop();
    }

    private void open(Intent intent, String data2) throws Exception {
        File folder = tmp.newFolder();
        Files.writeString(new File(folder, "data2.txt").toPath(), data2);
        Files.writeString(new File(folder, "bad.apk").toPath(), "not an archive");
        for (String apk : new String[]{"alpha.apk", "beta.apk"}) {
            Files.copy(new File("target/test-apks", apk).toPath(), new File(folder, apk).toPath());
        }
        server = UpdateServer.start(folder, 0);
        HttpsURLConnection.setDefaultSSLSocketFactory(UpdateServer.trustingSocketFactory());
        DatabaseHandler.getInstance(app).addServer("Stand-in", server.url(), true, false);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (intent == null) {
            online().findViewById(R.id.applistActionButton).performClick();
            await(() -> list().getChildCount() > 0);
        }
    }

    private View online() {
        return main.findViewById(R.id.sourceOnlineApplistLinearLayout);
    }

    private ListView list() {
        return online().findViewById(R.id.applistListView);
    }

    private String row(int position, int viewId) {
        View view = list().getChildAt(position).findViewById(viewId);
        return ((TextView) view).getText() + (view.isEnabled() ? "" : " disabled");
    }

    private Button updateAll() {
        return online().findViewById(R.id.applistUpdateAllButton);
    }

    private boolean installed(String packageName) {
        try {
            app.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int awaitDone() throws InterruptedException {
        await(() -> ShadowToast.showedToast(app.getString(R.string.restartingApps)));
        int failures = ShadowToast.shownToastCount() - 1;
        assertEquals(failures > 0, ShadowToast.showedToast(app.getString(R.string.installationFailed)));
        ShadowToast.reset();
        return failures;
    }

    @Test
    public void rowButtonInstallsAndLaunchesApp() throws Exception {
        open(null, "alpha.apk;a\n");
        assertEquals("Alpha", row(0, R.id.applistNameTextView));
        assertEquals("Install", row(0, R.id.applistItemActionButton));
        list().getChildAt(0).findViewById(R.id.applistItemActionButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        await(() -> !((TextView) dialog.findViewById(R.id.installationStatusTextView)).getText().toString().isEmpty());
        assertEquals("Alpha\n" + app.getString(R.string.installing), ((TextView) dialog.findViewById(R.id.installationStatusTextView)).getText().toString());
        assertEquals("Alpha", dialog.getWindow().getAttributes().getTitle().toString());
        awaitDone();
        assertFalse(dialog.isShowing());
        assertEquals("1.1 - 2", row(0, R.id.applistVersionDeviceTextView));
        assertEquals("Update disabled", row(0, R.id.applistItemActionButton));
        assertFalse(updateAll().isEnabled());
        await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals("com.example.alpha.Main");
        });
    }

    @Test
    public void updateAllInstallsEveryUpdatableApp() throws Exception {
        open(null, "alpha.apk;a\nBeta app;beta.apk;b\n");
        assertEquals(View.VISIBLE, updateAll().getVisibility());
        updateAll().performClick();
        awaitDone();
        assertTrue(installed("com.example.alpha") && installed("com.example.beta"));
        assertEquals("2.0 - 5", row(1, R.id.applistVersionDeviceTextView));
        assertFalse(updateAll().isEnabled());
    }

    @Test
    public void autoUpdateInstallsFilteredRows() throws Exception {
        open(new Intent(app, MainActivity.class).putExtra("AUTO_UPDATE", true).putExtra("AUTO_UPDATE_FILTER", new String[]{"b"}),
                "alpha.apk;a\nBeta app;beta.apk;b\n");
        awaitDone();
        assertEquals(1, list().getCount());
        assertTrue(installed("com.example.beta"));
        assertFalse(installed("com.example.alpha"));
    }

    @Test
    public void failuresToastAndTheLoopGoesOn() throws Exception {
        ShadowBuild.setModel("TZ");
        open(null, "Broken;bad.apk;x\nalpha.apk;a\n");
        updateAll().performClick();
        assertEquals(2, awaitDone());
        assertFalse(installed("com.example.alpha"));

        ShadowBuild.setModel("CTP08A53");
        updateAll().performClick();
        assertEquals(1, awaitDone());
        assertEquals("Update disabled", row(1, R.id.applistItemActionButton));
    }
}
