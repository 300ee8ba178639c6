package eu.evmenia.updatetool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import eu.evmenia.updatetool.settings.SettingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    static MainActivity main() {
        ShadowBuild.setModel("TZ");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).getNextStartedActivity(); // the permission request
        return main;
    }

    /** Lets the drawer animation run: idles the clock and draws frames, as the device does. */
    static void frames(Activity a) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    static AlertDialog row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.drawerListView);
        list.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static Intent enter(MainActivity main, int position, String password) {
        AlertDialog dialog = row(main, position);
        ((EditText) dialog.findViewById(R.id.passwordEditText)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerOpensAndGateOpensManageServers() {
        MainActivity main = main();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        ListView list = main.findViewById(R.id.drawerListView);
        main.findViewById(R.id.drawerImageButton).performClick();
        frames(main);
        assertTrue(drawer.isDrawerOpen(list));
        main.findViewById(R.id.drawerImageButton).performClick();
        frames(main);
        assertFalse(drawer.isDrawerVisible(list));

        main.findViewById(R.id.drawerImageButton).performClick();
        frames(main);
        assertNull(enter(main, 0, "4321"));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        frames(main);
        assertFalse(drawer.isDrawerVisible(list));
        assertEquals(ManageServerActivity.class.getName(), enter(main, 0, "1234").getComponent().getClassName());
        assertEquals(ManageServerActivity.class.getName(), enter(main, 0, "<MASTER_PASSWORD>").getComponent().getClassName());

        AlertDialog info = row(main, 2);
        assertEquals("Information", shadowOf(info).getTitle().toString());
        assertEquals("version 1.1 revision 27\n" + main.getString(R.string.informationDialogMessage),
                shadowOf(info).getMessage().toString());
    }

    @Test
    public void emptyPasswordOpensSettingsAtOnce() {
        MainActivity main = main();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("passwordPreference", "").commit();
        assertNull(row(main, 1));
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
