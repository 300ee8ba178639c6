/*
 * Tests the online app list end to end. serve writes files into a temporary folder behind an HTTPS
 * UpdateServer stub, and open registers those servers through DatabaseHandler and starts
 * MainActivity. reload then clicks the reload button and waits for the background load before the
 * list and news view are read. Each row is flattened by row into one pipe-joined string and
 * compared with versions taken from the test APKs (archive, server) and from the shadow
 * PackageManager (device). The last tests call DataReader and Utils directly for data-file
 * parsing, a stream that breaks off, and the licence check. Every serve replaces the JVM-wide
 * default SSL socket factory, and stopServers ends all stubs after each test.
 */
package eu.evmenia.updatetool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.evmenia.updatetool.db.DatabaseHandler;
import eu.evmenia.updatetool.stubs.UpdateServer;
import eu.evmenia.updatetool.utils.DataReader;
import eu.evmenia.updatetool.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineListTest {
    /**
     * Each serve call takes a fresh folder from here, and JUnit deletes them all after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every started stub is kept here so stopServers can stop them all, including the two that a
     * single test may start.
     */
    private final List<UpdateServer> servers = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    @After
    public void stopServers() {
        servers.forEach(UpdateServer::stop);
    }

    /**
     * The path is relative to the working directory, so the tests expect to run from the project
     * root with the APKs already placed in target/test-apks.
     */
    private static File apk(String name) {
        return new File("target/test-apks/" + name);
    }

    /** Serves a new folder; each pair is a file name and its text, a null text copies that test APK. */
    private String serve(String... files) throws Exception {
        File folder = tmp.newFolder();
        // Arguments come in name/text pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException. For example, serve("data.txt", "beta.apk\n", "beta.apk",
        // null) writes data.txt and copies the beta test APK beside it.
        for (int i = 0; i < files.length; i += 2) {
            File f = new File(folder, files[i]);
            if (files[i + 1] == null) Files.copy(apk(files[i]).toPath(), f.toPath());
            else Files.writeString(f.toPath(), files[i + 1]);
        }
        servers.add(UpdateServer.start(folder, 0));
        // The default factory is static, so it also covers the connections MainActivity opens
        // later. A test that wants the certificate refused must reset it after calling serve.
        HttpsURLConnection.setDefaultSSLSocketFactory(UpdateServer.trustingSocketFactory());
        return servers.get(servers.size() - 1).url();
    }

    /** Adds the servers as Manage servers does (first one default) and opens the main screen on a TZ panel. */
    private MainActivity open(String... urls) throws Exception {
        // TZ is a model that MainActivity opens without the "Device not supported" dialog, which
        // StartTest shows for unknown models.
        ShadowBuild.setModel("TZ");
        // Clears DatabaseHandler's static instance field so that servers added in an earlier test
        // are not carried into this one.
        ReflectionHelpers.setStaticField(DatabaseHandler.class, "instance", null);
        for (int i = 0; i < urls.length; i++) {
            // Only the first URL gets true for the default flag.
            DatabaseHandler.getInstance(app).addServer("Server " + i, urls[i], i == 0, false);
        }
        // Nothing is loaded yet: the list stays empty until a reload or a server selection starts
        // the load task.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the load task has run (tasks run one after another), then delivers its results. */
    private static void awaitLoad() throws Exception {
        // A no-op task queued on the same serial executor can only run after the load task queued
        // before it, so get returning means the load has finished. The 60-second limit makes a
        // stuck load fail the test with a TimeoutException instead of hanging.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(60, TimeUnit.SECONDS);
        // Load results are handed back on the main looper, so it must be idled before the views
        // show them.
        idle();
    }

    private static MainActivity reload(MainActivity main) throws Exception {
        online(main, R.id.applistActionButton).performClick();
        awaitLoad();
        return main;
    }

    private static <T extends View> T online(MainActivity main, int id) {
        // The search starts inside the online layout because the USB layout reuses the same view
        // ids.
        return main.findViewById(R.id.sourceOnlineApplistLinearLayout).findViewById(id);
    }

    private static ListView list(MainActivity main) {
        return online(main, R.id.applistListView);
    }

    /** Row texts: name, server version, device version, button text and "on"/"off". */
    private static String row(MainActivity main, int position) {
        ListView list = list(main);
        // A null convertView makes the adapter inflate a new row, so nothing is reused from
        // earlier calls.
        View row = list.getAdapter().getView(position, null, list);
        Button button = row.findViewById(R.id.applistItemActionButton);
        // For the installed older alpha this yields "Alpha App|1.1 - 2|0.9 - 1|Update|on".
        return ((TextView) row.findViewById(R.id.applistNameTextView)).getText() + "|"
                + ((TextView) row.findViewById(R.id.applistVersionSourceTextView)).getText() + "|"
                + ((TextView) row.findViewById(R.id.applistVersionDeviceTextView)).getText() + "|"
                + button.getText() + "|" + (button.isEnabled() ? "on" : "off");
    }

    private PackageInfo archive(String name) {
        PackageInfo info = pm.getPackageArchiveInfo(apk(name).getPath(), 0);
        // Both paths point at the archive so getApplicationLabel can load the label from the APK
        // file. A missing file makes getPackageArchiveInfo return null and this line throw.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk(name).getPath();
        return info;
    }

    private String device(PackageInfo apk) throws Exception {
        // Throws NameNotFoundException when the package is not installed, so call it only for
        // installed apps.
        PackageInfo info = pm.getPackageInfo(apk.packageName, 0);
        return info.versionName + " - " + info.versionCode;
    }

    private static String server(PackageInfo apk) {
        return apk.versionName + " - " + apk.versionCode;
    }

    @Test
    public void reloadListsServedAppsAgainstDeviceVersions() throws Exception {
        PackageInfo alpha = archive("alpha.apk"), beta = archive("beta.apk");
        PackageInfo older = new PackageInfo();
        older.packageName = alpha.packageName;
        older.versionName = "0.9";
        // One version code below the served APK, so alpha counts as outdated, while beta is
        // installed at exactly the served version.
        older.versionCode = alpha.versionCode - 1;
        shadowOf(pm).installPackage(older);
        shadowOf(pm).installPackage(beta);
        // The first data line gives a display name before the semicolon. The second has only the
        // file name, so beta's label comes from its APK.
        MainActivity main = reload(open(serve("data.txt", "Alpha App;alpha.apk\nbeta.apk\n",
                "alpha.apk", null, "beta.apk", null, "info.txt", "Maintenance on Friday\nNew Beta")));

        assertEquals(2, list(main).getCount());
        assertEquals("Alpha App|" + server(alpha) + "|" + device(alpha) + "|Update|on", row(main, 0));
        // Beta is already current, so its Update button is shown but disabled; with alpha
        // outdated, Update All is enabled.
        assertEquals(pm.getApplicationLabel(beta.applicationInfo) + "|" + server(beta) + "|" + device(beta) + "|Update|off", row(main, 1));
        assertTrue(online(main, R.id.applistUpdateAllButton).isEnabled());
        TextView news = online(main, R.id.applistNewsAnnoucementsTextView);
        // Each news line is read back followed by a newline, the last one included.
        assertEquals("Maintenance on Friday\nNew Beta\n", news.getText().toString());
        // Masking keeps only the italic bit, so the check also passes for a bold italic face.
        assertEquals(Typeface.ITALIC, news.getTypeface().getStyle() & Typeface.ITALIC);
    }

    @Test
    public void pickedServerPrefersData2AndInfo2() throws Exception {
        String first = serve("data.txt", "beta.apk\n", "beta.apk", null);
        // This server also holds data.txt and info.txt, which the list must ignore in favour of
        // data2.txt and info2.txt.
        String second = serve("data2.txt", "Gamma G;gamma.apk;x\nalpha.apk;y\n", "data.txt", "beta.apk\n",
                "alpha.apk", null, "beta.apk", null, "gamma.apk", null, "info2.txt", "two", "info.txt", "one");
        MainActivity main = open(first, second);
        // Opening alone starts no load, so the list is empty before a server is picked.
        assertEquals(0, list(main).getCount());

        Spinner spinner = main.findViewById(R.id.sourceOnlineServerSelectionSpinner);
        // Position 2 picks the second URL here. Selecting it starts the load without a Reload
        // click, and awaitLoad waits for that load.
        spinner.setSelection(2);
        idle();
        awaitLoad();

        PackageInfo gamma = archive("gamma.apk"), alpha = archive("alpha.apk");
        assertEquals(2, list(main).getCount());
        // Gamma is not installed, so the device column is empty and the button offers Install.
        assertEquals("Gamma G|" + server(gamma) + "||Install|on", row(main, 0));
        assertEquals(pm.getApplicationLabel(alpha.applicationInfo) + "|" + server(alpha) + "||Install|on", row(main, 1));
        assertEquals("two\n", ((TextView) online(main, R.id.applistNewsAnnoucementsTextView)).getText().toString());
    }

    @Test
    public void serverCertificateThePanelDoesNotTrustListsNothing() throws Exception {
        String url = serve("data.txt", "alpha.apk\n", "alpha.apk", null);
        // Set back after serve, the JVM default factory refuses the stub's certificate, so the
        // load fails and nothing is listed.
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        assertEquals(0, list(reload(open(url))).getCount());
    }

    @Test
    public void serverWithoutDataFileToastsCodeAndListsNothing() throws Exception {
        MainActivity main = reload(open(serve("info.txt", "news")));
        // With no data.txt the stub answers 404, and the toast starts with that code on its own
        // line.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("404\n"));
        assertEquals(0, list(main).getCount());
        assertFalse(online(main, R.id.applistUpdateAllButton).isEnabled());
    }

    private static String read(String url, String data, String... filter) throws Exception {
        StringWriter written = new StringWriter();
        BufferedWriter writer = new BufferedWriter(written);
        // The filter holds the auto-update tags to keep; an empty list keeps every line.
        List<String> apks = DataReader.downloadReadDataFromOnline(url, new BufferedReader(new StringReader(data)),
                writer, new ArrayList<>(Arrays.asList(filter)));
        writer.flush();
        return apks + " " + written;
    }

    @Test
    public void dataFileColumnsAndAutoUpdateTagFilter() throws Exception {
        String data2 = "a.apk;x\nB;b.apk;y\nc.apk;z\n";
        // In data2.txt the last column is a tag. It is dropped from the written lines, and with no
        // filter all three APKs stay.
        assertEquals("[a.apk, b.apk, c.apk] a.apk\nB;b.apk\nc.apk\n", read("https://h/data2.txt", data2));
        // With tags x and y, c.apk (tag z) is dropped from both the returned list and the written
        // text.
        assertEquals("[a.apk, b.apk] a.apk\nB;b.apk\n", read("https://h/data2.txt", data2, "x", "y"));
        // A data.txt line has no tag column, so the filter is not applied and both lines stay
        // despite tag x.
        assertEquals("[a.apk, b.apk] a.apk\nB;b.apk\n", read("https://h/data.txt", "a.apk\nB;b.apk\n", "x"));
    }

    @Test
    public void dataStreamBreakingOffIsAnErrorNotAShortList() {
        Reader breaksOff = new StringReader("a.apk\nb.apk\n") {
            private boolean sent;

            @Override
            public int read(char[] buf, int off, int len) throws IOException {
                // The first read hands over all 12 chars at once, since BufferedReader asks for
                // far more. Only the next read fails, as a reset connection would after a full
                // chunk.
                if (sent) throw new IOException("connection reset");
                sent = true;
                return super.read(buf, off, len);
            }
        };
        // The failure must surface as IOException rather than as a list that simply ends after
        // b.apk.
        assertThrows(IOException.class, () -> DataReader.downloadReadDataFromOnline("https://h/data.txt",
                new BufferedReader(breaksOff), new BufferedWriter(new StringWriter()), new ArrayList<>()));
    }

    @Test
    public void licenceKeepsEveryAppWithoutListElseOnlyListed() {
        // An empty licence set means there is no licence list, so every package is accepted.
        assertTrue(Utils.isAppContainedInLicense(new HashSet<>(), "com.example.alpha"));
        Set<String> licensed = new HashSet<>(Arrays.asList("com.example.beta"));
        assertTrue(Utils.isAppContainedInLicense(licensed, "com.example.beta"));
        assertFalse(Utils.isAppContainedInLicense(licensed, "com.example.alpha"));
    }
}
