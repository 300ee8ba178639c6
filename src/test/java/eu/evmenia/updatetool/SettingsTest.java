/*
 * Tests SettingActivity through its preference lists. click taps an item and idles the main
 * looper, and screen opens a nested preference screen (shown as a dialog) and returns its list.
 * change drives the change-password dialog and returns the latest toast. The password tests
 * combine this with DrawerTest's helpers to enter settings from MainActivity. The other tests
 * check the wake-lock and main-screen checkboxes, the info screen's privacy link and the top-level
 * item that closes settings.
 */
package eu.evmenia.updatetool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import eu.evmenia.updatetool.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static void click(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        // Idling runs whatever the click posted, such as dialogs or toasts, before the caller
        // inspects them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView screen(SettingActivity settings, int position) {
        click(settings.getListView(), position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Every nested screen must offer up navigation in its action bar.
        assertTrue((dialog.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        return dialog.findViewById(android.R.id.list);
    }

    static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    static String change(SettingActivity settings, String current, String next, String repeat) {
        // The first item of the first nested screen opens the password dialog, which is then taken
        // as the latest dialog shown.
        click(screen(settings, 0), 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.changePasswordCurrentEditText)).setText(current);
        ((EditText) dialog.findViewById(R.id.changePasswordNewEditText)).setText(next);
        ((EditText) dialog.findViewById(R.id.changePasswordRepeatEditText)).setText(repeat);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric keeps the last toast, so an outcome that shows no toast of its own would
        // return the previous text.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changedPasswordGuardsTheDrawer() {
        MainActivity main = DrawerTest.main();
        Intent intent = DrawerTest.enter(main, 1, "1234");
        // Settings is started from the intent returned for the right password.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("Password changed", change(settings, "1234", "5678", "5678"));

        // The old password now fails: enter returns no intent and shows a toast.
        assertNull(DrawerTest.enter(main, 1, "1234"));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(SettingActivity.class.getName(), DrawerTest.enter(main, 1, "5678").getComponent().getClassName());
    }

    @Test
    public void currentMustMatchAndNewMustEqualRepeat() {
        SettingActivity settings = settings();
        assertEquals("The current password is wrong", change(settings, "4321", "5678", "5678"));
        assertEquals("The new passwords differ", change(settings, "1234", "5678", "8765"));
        // Neither failed attempt writes anything, so the preference is still absent.
        assertNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("passwordPreference", null));
        // With nothing stored, this string is accepted as the current password. The empty new
        // password is stored as an empty string, not removed.
        assertEquals("Password changed", change(settings, "MASTER_PASSWORD_PLACEHOLDER", "", ""));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("passwordPreference", null));
    }

    @Test
    public void checkboxesDriveWakeLockAndMainScreen() {
        // The controller is kept so the activity can be paused later.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        assertNull(ShadowPowerManager.getLatestWakeLock());
        ListView general = screen(controller.get(), 0);
        // Each click on item 1 of the general screen flips whether the wake lock is held.
        click(general, 1);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        click(general, 1);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        click(general, 1);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        click(general, 2);
        // Pausing releases the lock even though item 1 is left checked.
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A new main screen reads the stored checkboxes: it keeps the screen on and hides Update
        // All.
        MainActivity main = DrawerTest.main();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.sourceOnlineApplistLinearLayout)
                .findViewById(R.id.applistUpdateAllButton).getVisibility());
    }

    @Test
    public void privacyPolicyOpensBrowserAndBackCloses() {
        SettingActivity settings = settings();
        ListView info = screen(settings, 1);
        assertEquals("1.1 - 27", ((Preference) info.getItemAtPosition(1)).getSummary());
        // Item 3 opens the policy URL in a browser and also finishes settings.
        click(info, 3);
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(settings.getString(R.string.privacyPolicyURL), browser.getDataString());
        assertTrue(settings.isFinishing());

        settings = settings();
        // Item 2 of the top-level list closes settings.
        click(settings.getListView(), 2);
        assertTrue(settings.isFinishing());
    }
}
