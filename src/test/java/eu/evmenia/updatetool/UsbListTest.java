/*
 * Tests the USB source. A USB button on MainActivity starts DirectoryPicker for a result with a
 * start folder, and each tapped folder starts a child picker for a result. A choice then unwinds
 * through every level back to the main screen, which lists the chosen folder's data.txt.
 * Robolectric runs none of the started activities, so next builds each one from its intent, and
 * back passes each finished child's result to its parent by hand, innermost first. The started
 * field carries the last intent and request code from next to the tests. The remaining tests cover
 * the picker's listing, the toasts for a folder without data.txt and an unreadable folder, and
 * which USB buttons each panel model shows.
 */
package eu.evmenia.updatetool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UsbListTest {
    /**
     * Overwritten by every next call, so a request code needed later must be copied first, as
     * mainCode is.
     */
    private IntentForResult started;

    @Test
    public void usbTabPicksNestedFolderAndListsItsApps() throws Exception {
        // The apps folder sits two levels down, so the picker must be walked through nested
        // folders.
        File storage = Environment.getExternalStorageDirectory(), apps = new File(storage, "stick/apps");
        apps.mkdirs();
        for (String apk : new String[]{"alpha.apk", "beta.apk"}) Files.copy(new File("target/test-apks", apk).toPath(), new File(apps, apk).toPath());
        // Only alpha gets a display name, so beta's row must fall back to its APK label.
        Files.write(new File(apps, "data.txt").toPath(), "My Alpha;alpha.apk\nbeta.apk\n".getBytes());
        Files.write(new File(apps, "info.txt").toPath(), "Fresh apps".getBytes());
        MainActivity main = main("TZ");
        ((TabHost) main.findViewById(R.id.sourceTabHost)).getTabWidget().getChildTabViewAt(1).performClick();
        View usb1 = main.findViewById(R.id.sourceUsb1Button);
        assertTrue(usb1.isShown());
        usb1.performClick();
        DirectoryPicker storagePicker = next(main);
        // Saved now because the next calls below replace started.
        int mainCode = started.requestCode;
        assertEquals("/usb1", started.intent.getStringExtra(DirectoryPicker.START_DIRECTORY));
        // No /usb1 here: the picker falls back to external storage, where "stick" plays the USB stick.
        assertEquals(storage.getAbsolutePath(), storagePicker.getTitle().toString());
        tap(storagePicker, "stick");
        DirectoryPicker stickPicker = next(storagePicker);
        tap(stickPicker, "apps");
        DirectoryPicker appsPicker = next(stickPicker);
        choose(appsPicker, "Choose apps");
        // Innermost first: each parent receives its child's result and finishes with it, so
        // storagePicker ends up holding the chosen path.
        back(stickPicker, appsPicker);
        back(storagePicker, stickPicker);
        // Main receives the result under the request code it used itself, not DIRECTORY_PICKED.
        shadowOf(main).callOnActivityResult(mainCode, shadowOf(storagePicker).getResultCode(), shadowOf(storagePicker).getResultIntent());

        View list = main.findViewById(R.id.sourceUsbApplistLinearLayout);
        assertTrue(list.isShown());
        // The list takes the place of the USB buttons, and the list's action button swaps them
        // back.
        assertFalse(usb1.isShown());
        assertEquals("USB version", text(list, R.id.applistVersionHeaderTextView));
        assertEquals("Fresh apps\n", text(list, R.id.applistNewsAnnoucementsTextView));
        ListView listView = list.findViewById(R.id.applistListView);
        assertEquals(2, listView.getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        // Alpha is not installed on the device, so its button offers Install.
        assertEquals("My Alpha 1.1 - 2 Install", text(row, R.id.applistNameTextView) + " " + text(row, R.id.applistVersionSourceTextView) + " " + text(row, R.id.applistItemActionButton));
        assertEquals("Beta", text(listView.getAdapter().getView(1, null, listView), R.id.applistNameTextView));
        list.findViewById(R.id.applistActionButton).performClick();
        assertTrue(usb1.isShown());
        assertFalse(list.isShown());
    }

    @Test
    public void pickerListsSortedVisibleFoldersAndUnwindsOnlyOnChoice() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "tree");
        // The dotted folder and the plain file must both be left out, and the remaining folders
        // sorted.
        for (String d : new String[]{"zeta", ".hidden", "Alpha"}) new File(dir, d).mkdirs();
        new File(dir, "notes.txt").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectoryPicker.class).putExtra(DirectoryPicker.START_DIRECTORY, dir.getPath());
        DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, intent).setup().get();
        assertEquals(Arrays.asList("Alpha", "zeta"), names(picker));

        tap(picker, "zeta");
        DirectoryPicker zeta = next(picker);
        assertEquals(new File(dir, "zeta").getAbsolutePath(), zeta.getTitle().toString());
        // Back finishes only the child; its result does not make the parent finish.
        zeta.onBackPressed();
        back(picker, zeta);
        assertFalse(picker.isFinishing());

        tap(picker, "Alpha");
        DirectoryPicker alpha = next(picker);
        // Choosing in the child returns RESULT_OK with CHOSEN_PATH, and the parent passes it on by
        // finishing too.
        choose(alpha, "Choose Alpha");
        back(picker, alpha);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new File(dir, "Alpha").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra(DirectoryPicker.CHOSEN_PATH));
    }

    @Test
    public void folderWithoutDataFileGivesInvalidFolderToast() {
        MainActivity main = main("TZ");
        main.findViewById(R.id.sourceUsb2Button).performClick();
        DirectoryPicker picker = next(main);
        // Chooses the external storage root directly, which holds no data.txt.
        choose(picker, "Choose " + Environment.getExternalStorageDirectory().getName());
        shadowOf(main).callOnActivityResult(started.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Invalid folder: it holds no data.txt", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sourceUsb2Button).getVisibility());
        // A rejected folder leaves the buttons up and the list hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.sourceUsbApplistLinearLayout).getVisibility());
    }

    // Root reads every folder on this host, so the device's storage itself reports that it can't be read.
    @Implements(Environment.class)
    public static class LockedStorage {
        @Implementation
        protected static File getExternalStorageDirectory() {
            // The folder is never created; only canRead is overridden, to report it unreadable.
            return new File("/storage/locked") {
                @Override
                public boolean canRead() {
                    return false;
                }
            };
        }
    }

    @Test
    @Config(shadows = LockedStorage.class)
    public void unreadableFolderGivesToast() {
        // Without START_DIRECTORY the picker reads the shadowed external storage, so it meets the
        // unreadable folder.
        DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, new Intent(RuntimeEnvironment.getApplication(), DirectoryPicker.class)).setup().get();
        assertEquals("Unable to read this folder", ShadowToast.getTextOfLatestToast());
        assertEquals(0, picker.getListView().getCount());
    }

    @Test
    public void usbButtonsPerModel() {
        // Each case gives the model, the Android release and the expected USB button layout.
        // CTP08A53 shows a single button under both releases.
        String[][] cases = {{"TZ", "15", "pair"}, {"TZ-A72", "15", "pair"}, {"CTP04", "15", "pair"},
                {"KIQ", "15", "single"}, {"CTP08A53", "9", "single"}, {"CTP08A53", "15", "single"}};
        for (String[] c : cases) {
            // The release stays set into the next case unless replaced, so every case sets its
            // own.
            ShadowBuild.setVersionRelease(c[1]);
            MainActivity main = main(c[0]);
            boolean single = c[2].equals("single");
            assertEquals(c[0], single, main.findViewById(R.id.sourceUsbSingleButton).getVisibility() == View.VISIBLE);
            assertEquals(c[0], !single, main.findViewById(R.id.sourceUsb1Button).getVisibility() == View.VISIBLE);
            assertEquals(c[0], !single, main.findViewById(R.id.sourceUsb2Button).getVisibility() == View.VISIBLE);
            // Both the single button and USB 2 start the picker at /usb2.
            main.findViewById(single ? R.id.sourceUsbSingleButton : R.id.sourceUsb2Button).performClick();
            assertEquals("/usb2", shadowOf(main).getNextStartedActivity().getStringExtra(DirectoryPicker.START_DIRECTORY));
        }
    }

    private static MainActivity main(String model) {
        ShadowBuild.setModel(model);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private DirectoryPicker next(Activity from) {
        // Idling first lets a click's posted work start the activity before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(from).getNextStartedActivityForResult();
        return Robolectric.buildActivity(DirectoryPicker.class, started.intent).setup().get();
    }

    private void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The parent is handed its child's result under DIRECTORY_PICKED.
        shadowOf(parent).callOnActivityResult(DirectoryPicker.DIRECTORY_PICKED, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void choose(DirectoryPicker picker, String label) {
        TextView button = picker.findViewById(R.id.chooseButton);
        assertEquals(label, button.getText().toString());
        button.performClick();
    }

    private static List<String> names(DirectoryPicker picker) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = picker.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) names.add((String) adapter.getItem(i));
        return names;
    }

    private static void tap(DirectoryPicker picker, String name) {
        ListView list = picker.getListView();
        // A name that is not listed gives -1, which makes getView fail.
        int i = names(picker).indexOf(name);
        // The row's position is passed as its id as well.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
