/*
 * Tests the model gate at start. With an unknown Build model, MainActivity shows a "Device not
 * supported" dialog instead of its tabs. Answering the dialog finishes that activity for both
 * codes tried, and the right code also starts a fresh MainActivity that shows the Online and USB
 * tabs. A supported model such as CTP04 opens straight on the main screen.
 */
package eu.evmenia.updatetool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

    private static MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Answers the "device not supported" dialog with the code and returns the gated screen. */
    private static MainActivity answerGate(String code) {
        // No model is set here, so Robolectric's default model counts as unknown.
        MainActivity gated = start(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Device not supported", shadowOf(dialog).getTitle().toString());
        // The tab host is not inflated while the gate is up.
        assertNull(gated.findViewById(R.id.sourceTabHost));
        ((EditText) dialog.findViewById(R.id.deviceNotSupportedPasswordEditText)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gated.isFinishing());
        return gated;
    }

    private static String tabLabel(MainActivity main, int index) {
        TabHost tabHost = main.findViewById(R.id.sourceTabHost);
        View tab = tabHost.getTabWidget().getChildTabViewAt(index);
        return ((TextView) tab.findViewById(R.id.sourceTabHeaderTextView)).getText().toString();
    }

    @Test
    public void unknownModelIsGatedUntilTheCodeIsEntered() {
        Intent next = shadowOf(answerGate("1921161615182054")).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The intent from the gate lets the relaunch through, although the model is still unknown.
        MainActivity main = start(next);
        assertEquals("Online", tabLabel(main, 0));
        assertEquals("USB", tabLabel(main, 1));
        // No gate dialog is left showing after the relaunch.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongCodeClosesTheApp() {
        // A wrong code closes the gated screen without starting anything.
        assertNull(shadowOf(answerGate("1234")).getNextStartedActivity());
    }

    @Test
    public void supportedPanelShowsMainScreenAtOnce() {
        ShadowBuild.setModel("CTP04");
        MainActivity main = start(null);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Reload", ((TextView) main.findViewById(R.id.applistActionButton)).getText().toString());
        // On this model the tab bar is gone, leaving the online list with its Reload button.
        assertEquals(View.GONE, main.findViewById(android.R.id.tabs).getVisibility());
    }
}
