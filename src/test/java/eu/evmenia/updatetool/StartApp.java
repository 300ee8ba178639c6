/*
 * Runs the app's start screen for inspection rather than asserting anything. The launcher activity
 * is found by an intent query limited to the app's package, loaded by class name and started with
 * that intent. -Dandroid optionally sets the reported Android release beside -Dpanel. printTexts
 * walks the shown view tree depth first, and when a visible TabHost is found each further tab is
 * printed before switching back to the first. The screen and any showing dialog are drawn into one
 * bitmap, which needs the native graphics mode and takes its size from the landscape 1024x600dp
 * mdpi qualifiers.
 */
package eu.evmenia.updatetool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the manifest's launcher entry on the panel model
 * given by -Dpanel (default: an unknown model), prints the visible texts of the screen and of an
 * open dialog, and saves a picture of the screen as target/start-PANEL.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String panel = System.getProperty("panel", "unknown");
        ShadowBuild.setModel(panel);
        if (System.getProperty("android") != null) {
            ShadowBuild.setVersionRelease(System.getProperty("android"));
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Throws if the manifest has no launcher activity; if there are several, the first match
        // is used.
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(entry.activityInfo.name);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + entry.activityInfo.name + " on model " + panel);
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        TabHost tabHost = findTabHost(screen);
        // The tab bar may be hidden on some models, and then only the first tab's content is shown
        // and printed.
        if (tabHost != null && tabHost.getTabWidget().isShown()) {
            // Each tab as a user who taps it sees it; the picture shows the first one.
            for (int i = 1; i < tabHost.getTabWidget().getTabCount(); i++) {
                tabHost.setCurrentTab(i);
                System.out.println("== tab " + (i + 1));
                printTexts(tabHost.getTabContentView());
            }
            tabHost.setCurrentTab(0);
            // Idling after switching back lets the first tab settle before it is drawn.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            View dialogView = dialog.getWindow().getDecorView();
            printTexts(dialogView);
            // Centres the dialog on the screen. For example, a 600-pixel-wide dialog on a
            // 1024-pixel-wide screen is shifted right by 212 pixels.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }

        // The path is relative to the working directory and names the panel, so runs for different
        // models keep separate pictures.
        File picture = new File("target/start-" + panel + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + picture.getPath());
    }

    private static TabHost findTabHost(View view) {
        if (view instanceof TabHost) {
            return (TabHost) view;
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TabHost found = findTabHost(((ViewGroup) view).getChildAt(i));
            // The search is depth first, so the first TabHost in tree order wins.
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A view that is not shown hides its whole subtree, so returning here skips all of it.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() != 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
