package eu.evmenia.updatetool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.evmenia.updatetool.db.DatabaseHandler;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageServerTest {
    private static final String U = "https://127.0.0.1:1/";
    private Activity a;

    @Before
    public void freshDatabase() throws Exception {
        ReflectionHelpers.setStaticField(DatabaseHandler.class, "instance", null);
        ShadowBuild.setModel("TZ");
    }

    private void open() {
        a = Robolectric.buildActivity(ManageServerActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int i) {
        ListView list = a.findViewById(R.id.serverListView);
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // "*" marks the default star, " x" a visible delete button
    private String rows() {
        StringBuilder s = new StringBuilder();
        ListView list = a.findViewById(R.id.serverListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = row(i);
            s.append(i > 0 ? "," : "")
                    .append(r.findViewById(R.id.serverUseAsDefaultImageView).getVisibility() == View.VISIBLE ? "*" : "")
                    .append(text(r, R.id.serverDisplayNameTextView))
                    .append(r.findViewById(R.id.serverDeleteImageButton).getVisibility() == View.VISIBLE ? " x" : "");
        }
        return s.toString();
    }

    private void fill(String name, String url, Boolean asDefault) {
        if (name != null) ((TextView) a.findViewById(R.id.serverDisplayNameEditText)).setText(name);
        if (url != null) ((TextView) a.findViewById(R.id.serverUrlEditText)).setText(url);
        if (asDefault != null) ((CheckBox) a.findViewById(R.id.serverUseAsDefaultCheckBox)).setChecked(asDefault);
        a.findViewById(R.id.saveServerButton).performClick();
        idle();
    }

    private void add(String name, String url, boolean asDefault) {
        a.findViewById(R.id.addServerImageButton).performClick();
        fill(name, url, asDefault);
    }

    private void edit(int i) {
        row(i).findViewById(R.id.serverEditImageButton).performClick();
        idle();
    }

    private void delete(int i) {
        row(i).findViewById(R.id.serverDeleteImageButton).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private int panel() {
        return a.findViewById(R.id.configureServerLinearLayout).getVisibility();
    }

    @Test
    public void userAddsEditsDeletesAndMainSpinnerFollows() {
        open();
        assertEquals(View.GONE, panel());
        assertEquals("*Vendor", rows());
        add("Beta", U + "b/", false);
        add("Alpha", U + "a/", true);
        add("Zed", U + "z/", false);
        assertEquals(View.GONE, panel());
        assertEquals("Vendor,*Alpha x,Beta x,Zed x", rows());

        edit(0);
        assertFalse(a.findViewById(R.id.serverDisplayNameEditText).isEnabled());
        assertFalse(a.findViewById(R.id.serverUrlEditText).isEnabled());
        assertTrue(a.findViewById(R.id.serverUseAsDefaultCheckBox).isEnabled());
        a.findViewById(R.id.abortServerButton).performClick();
        assertEquals(View.GONE, panel());

        edit(2);
        assertEquals(View.VISIBLE, panel());
        assertEquals(U + "b/", text(a.getWindow().getDecorView(), R.id.serverUrlEditText));
        fill("Gamma", U + "g/", null);
        assertEquals("Vendor,*Alpha x,Gamma x,Zed x", rows());
        assertEquals(U + "g/", text(row(2), R.id.serverUrlTextView));

        delete(3);
        assertEquals("Vendor,*Alpha x,Gamma x", rows());
        a.findViewById(R.id.backImageButton).performClick();
        assertTrue(a.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Spinner spinner = main.findViewById(R.id.sourceOnlineServerSelectionSpinner);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            names.append(text(spinner.getAdapter().getDropDownView(i, null, spinner), R.id.serverDisplayNameTextView)).append(',');
        }
        assertEquals("Vendor,Alpha,Gamma,", names.toString());
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("Alpha", text(spinner.getSelectedView(), R.id.serverDisplayNameTextView));
    }

    @Test
    public void onlyOneDefaultOnAddAndOnUpdate() {
        open();
        add("A", U, true);
        add("B", U, true);
        assertEquals("Vendor,A x,*B x", rows());
        edit(0);
        fill(null, null, true);
        assertEquals("*Vendor,A x,B x", rows());
        edit(1);
        fill(null, null, true);
        assertEquals("Vendor,*A x,B x", rows());
    }

    @Test
    public void deletedDefaultFallsBackAndPreconfiguredStays() {
        open();
        add("A", U, true);
        delete(1);
        assertEquals("*Vendor", rows());
        delete(0);
        assertEquals("*Vendor", rows());
    }

    @Test
    public void incompleteDataShowsToastAndKeepsPanel() {
        open();
        String msg = a.getString(R.string.dataIncomplete);
        add("A", "", true);
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
        fill("", U, null);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, panel());
        assertEquals(U, text(a.getWindow().getDecorView(), R.id.serverUrlEditText));
        assertEquals("*Vendor", rows());
    }

    @Test
    public void preconfiguredUrlFollowsPanelModel() throws Exception {
        String[][] cases = {{"TZ", "10", "touchzone/"}, {"TZ-A72", "10", "touchzone_A72/"}, {"KIQ", "10", "knxiq/"},
                {"CTP08A53", "9", "ctp/"}, {"CTP08A53", "10", "ctp08_v3/"}, {"CTP04", "10", "ctp04/"}, {"X1", "10", ""}};
        for (String[] c : cases) {
            freshDatabase();
            RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHandler.DATABASE_NAME);
            ShadowBuild.setModel(c[0]);
            ShadowBuild.setVersionRelease(c[1]);
            open();
            assertEquals(c[0], "https://updates.vendor.example/apks/" + c[2], text(row(0), R.id.serverUrlTextView));
        }
    }
}
