package eu.evmenia.updatetool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void unknownModelShowsGateAndCodeOpensMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Device not supported", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.deviceNotSupportedPasswordEditText)).setText("1921161615182054");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabHost tabHost = main.findViewById(R.id.sourceTabHost);
        System.out.println("DBG " + tabHost.getTabWidget().getChildCount() + " " + tabHost.getTabWidget().getTabCount() + " " + main.isFinishing() + " " + (main.findViewById(android.R.id.tabs) == tabHost.getTabWidget()));
        assertEquals("Online", ((TextView) tabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.sourceTabHeaderTextView)).getText().toString());
    }

    @Test
    public void supportedPanelShowsMainScreenAtOnce() {
        ShadowBuild.setModel("CTP04");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Reload", ((TextView) main.findViewById(R.id.applistActionButton)).getText().toString());
        System.out.println("DBG2 " + ((TabHost) main.findViewById(R.id.sourceTabHost)).getTabWidget().getChildCount());
    }
}
