/*
 * Backs the navigation drawer list with one row per string in the drawerEntries resource, each row
 * with its own click handler. The first two rows open the server management and settings
 * activities. They do so only after a password check when a non-empty password is stored in the
 * default shared preferences. The third row shows an information dialog with the app's version,
 * and every row click closes the drawer afterwards. Dialogs are built on demand by createDialog
 * and shown by createAndShowDialog.
 */
package eu.evmenia.updatetool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import eu.evmenia.updatetool.settings.SettingActivity;
import eu.evmenia.updatetool.settings.SettingKeys;
import eu.evmenia.updatetool.utils.TypefaceProvider;

public class DrawerAdapter extends BaseAdapter {
    // Positions and dialogs within drawer
    private static final int POSITION_MANAGE_SERVERS = 0;
    private static final int POSITION_SETTINGS = 1;
    private static final int POSITION_INFORMATION = 2;

    /**
     * Identifiers passed to createDialog; any other value yields no dialog.
     */
    private static final int DIALOG_PASSWORD_MANAGE_SERVERS = 1;
    private static final int DIALOG_PASSWORD_SETTINGS = 2;
    private static final int DIALOG_INFORMATION = 3;

    // Drawer layout and view
    private DrawerLayout drawerLayout = null;
    private ListView drawerListView = null;
    private String[] drawerEntries = null;
    private SharedPreferences sharedPreferences = null;
    private Context context;

    public DrawerAdapter(Context context, DrawerLayout drawerLayout, ListView drawerListView) {
        this.context = context;
        // Entries are loaded once, so getCount and row texts stay fixed for the adapter's life.
        drawerEntries = context.getResources().getStringArray(R.array.drawerEntries);
        this.drawerLayout = drawerLayout;
        this.drawerListView = drawerListView;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getCount() {
        return drawerEntries.length;
    }

    /**
     * No item objects are used; behaviour is attached per row in getView.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get layout inflater from context
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row, and its listener captures the position it was built for.
        View drawerItem = layoutInflater.inflate(R.layout.drawer_item, parent, false);
        // Get text view
        TextView textView = (TextView) drawerItem.findViewById(R.id.drawerTextView);
        textView.setText(drawerEntries[position]);
        // The shared typeface from TypefaceProvider is applied to each row's text.
        textView.setTypeface(TypefaceProvider.getInstance(context).getTypeface());

        // Set button onclick listener
        drawerItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both protected rows go through the same password path; the position decides
                // which activity opens afterwards.
                if (position == POSITION_MANAGE_SERVERS) {
                    handleClickOnPasswordProtectedArea(position);
                } else if (position == POSITION_SETTINGS) {
                    handleClickOnPasswordProtectedArea(position);
                } else if (position == POSITION_INFORMATION) {
                    createAndShowDialog(DIALOG_INFORMATION);
                }

                // Close drawer
                drawerLayout.closeDrawer(drawerListView);
            }
        });

        return drawerItem;
    }

    private void handleClickOnPasswordProtectedArea(int position) {
        // The stored password falls back to the passwordPreferenceValueDefault resource when the
        // key is unset.
        String password = sharedPreferences.getString(SettingKeys.PASSWORD_PREFERENCE, context.getString(R.string.passwordPreferenceValueDefault));

        // Check if no password required
        if (password == null || password.length() == 0) {
            // Open correct activity
            if (position == POSITION_MANAGE_SERVERS) {
                // A null or empty password means no protection, so the activity opens directly
                // without a dialog.
                openManageServersView();
            } else if (position == POSITION_SETTINGS) {
                openSettings();
            }
        } else {
            // Password required
            if (position == POSITION_MANAGE_SERVERS) {
                createAndShowDialog(DIALOG_PASSWORD_MANAGE_SERVERS);
            } else if (position == POSITION_SETTINGS) {
                createAndShowDialog(DIALOG_PASSWORD_SETTINGS);
            }
        }
    }

    private void openManageServersView() {
        Intent intent = new Intent(context, ManageServerActivity.class);
        context.startActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    private void createAndShowDialog(int dialogID) {
        Dialog dialog = createDialog(dialogID);

        // createDialog returns null for unknown identifiers, which is skipped here.
        if (dialog != null) {
            dialog.show();
        }
    }

    private Dialog createDialog(final int dialogID) {
        // Create dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Theme_UpdateTool_Dialog);
        // Create LayoutInflater with dialog layout
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Dialog object
        AlertDialog alertDialog = null;

        // Check type of dialog to create
        if (dialogID == DIALOG_PASSWORD_MANAGE_SERVERS || dialogID == DIALOG_PASSWORD_SETTINGS) {
            // Read again when the dialog is built, so the comparison uses the value stored at that
            // moment.
            final String password = sharedPreferences.getString(SettingKeys.PASSWORD_PREFERENCE, context.getString(R.string.passwordPreferenceValueDefault));
            // Inflated with a null parent because the dialog provides the container once setView
            // attaches it.
            View dialogView = layoutInflater.inflate(R.layout.password_dialog, null);
            final EditText passwordEditText = (EditText) dialogView.findViewById(R.id.passwordEditText);

            alertDialogBuilder.setTitle(R.string.password);
            alertDialogBuilder.setView(dialogView);
            // Set cancel button
            alertDialogBuilder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Set OK button
            alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Check entered password (configured one or master password)
                    String passwordEntered = passwordEditText.getText().toString();

                    // contentEquals needs an exact, case-sensitive match; either the stored
                    // password or the fixed second string grants access.
                    if (passwordEntered.contentEquals(password) || passwordEntered.contentEquals("<MASTER_PASSWORD>")) {
                        if (dialogID == DIALOG_PASSWORD_MANAGE_SERVERS) {
                            openManageServersView();
                        } else if (dialogID == DIALOG_PASSWORD_SETTINGS) {
                            openSettings();
                        }
                    } else {
                        Toast.makeText(DrawerAdapter.this.context, R.string.wrongPassword, Toast.LENGTH_SHORT).show();
                    }

                    // The dialog closes on success and failure alike, so a wrong entry means
                    // opening the row again.
                    dialog.dismiss();
                }
            });
            // Create alert dialog
            alertDialog = alertDialogBuilder.create();
        } else if (dialogID == DIALOG_INFORMATION) {
            alertDialogBuilder.setTitle(context.getString(R.string.informationDialogTitle));

            String message = context.getString(R.string.informationDialogMessage);

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // For versionName 1.1 and versionCode 27 this gives the version label, 1.1, the
                // revision label, 27, a newline, then the base message.
                message = context.getString(R.string.informationDialogMessageVersion) + " " + packageInfo.versionName + " " + context.getString(R.string.informationDialogMessageRevision) + " " + packageInfo.versionCode + "\n" + message;
            } catch (Exception e) {
            }

            // If the package lookup fails, the catch leaves only the base message, so the dialog
            // still shows.
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog = alertDialogBuilder.create();
        }

        // Null unless dialogID matched one of the three identifiers.
        return alertDialog;
    }
}
