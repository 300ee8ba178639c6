package eu.evmenia.updatetool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import eu.evmenia.updatetool.utils.AppInformation;
import eu.evmenia.updatetool.utils.AsyncAppInstallUpdate;
import eu.evmenia.updatetool.utils.TypefaceProvider;
import eu.evmenia.updatetool.utils.Utils;

import java.util.ArrayList;

/**
 * Lists the apps from the server next to their installed versions. It also keeps the list of apps
 * that need an install or update, and enables or disables the update-all button from that list.
 */
public class ApplistAdapter extends BaseAdapter {
    // Context of parent activity
    private Context context = null;
    // List of all available information
    private ArrayList<AppInformation> appInformationList = null;
    // Reference to update all button (bottom of activity)
    private Button updateAllButton = null;
    // List of updatable apps
    private ArrayList<AppInformation> appInformationUpdatableList = new ArrayList<>();

    // Constructor
    public ApplistAdapter(Context context, ArrayList<AppInformation> appInformationList, Button updateAllButton) {
        this.context = context;
        this.appInformationList = appInformationList;
        this.updateAllButton = updateAllButton;
        // Compare server list with apps on device
        compareWithDevice();
    }

    // Get item count within array list
    public int getCount() {
        return appInformationList.size();
    }

    // Get item at position
    public AppInformation getItem(int position) {
        AppInformation appInformation = null;

        // A position at or past the end returns null. A negative position still throws.
        if (position < appInformationList.size()) {
            appInformation = appInformationList.get(position);
        }

        return appInformation;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get layout inflater from context
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so the button starts enabled and is only ever
        // disabled here.
        View listItem = layoutInflater.inflate(R.layout.applist_item, parent, false);
        // Get text view and button
        TextView appNameTextView = (TextView) listItem.findViewById(R.id.applistNameTextView);
        TextView appVersionDeviceTextView = (TextView) listItem.findViewById(R.id.applistVersionDeviceTextView);
        TextView appVersionSourceTextView = (TextView) listItem.findViewById(R.id.applistVersionSourceTextView);
        Button actionButton = (Button) listItem.findViewById(R.id.applistItemActionButton);
        Utils.recursiveApplyFont(listItem, TypefaceProvider.getInstance(context).getTypeface());
        // Read package info for app
        PackageInfo packageInfoDeviceApp = appInformationList.get(position).getPackageInfoDevice();

        // Set text of app name, version, revision
        appNameTextView.setText(appInformationList.get(position).getDisplayName());
        appVersionSourceTextView.setText(appInformationList.get(position).getVersion() + " - " + appInformationList.get(position).getRevision());

        if (packageInfoDeviceApp == null) {
            // No version & revision on device available, app isn't installed
            appVersionDeviceTextView.setText("");
            actionButton.setText(context.getString(R.string.applistActionInstall));
        } else {
            // Set app version, revision on device
            appVersionDeviceTextView.setText(packageInfoDeviceApp.versionName + " - " + packageInfoDeviceApp.versionCode);
            // Check if update required
            if (packageInfoDeviceApp.versionCode >= appInformationList.get(position).getRevision()) {
                // No update required, disable button
                actionButton.setEnabled(false);
            }
        }

        // Set button onclick listener
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up by position when the button is clicked, not when the row
                // is built.
                AsyncAppInstallUpdate asyncAppInstallUpdate = new AsyncAppInstallUpdate(context, appInformationList.get(position), ApplistAdapter.this, true);
                asyncAppInstallUpdate.execute();
            }
        });

        // Select action button
        actionButton.setSelected(true);

        return listItem;
    }

    /**
     * Call after an install or update so the updatable list and the update-all button match the
     * device before the list redraws.
     */
    public void updateAndNotify() {
        compareWithDevice();
        notifyDataSetChanged();
    }

    private void configureUpdateAllButton() {
        // Check if updatable apps exists, otherwise disable update button (bottom of activity)
        if (appInformationUpdatableList.size() != 0) {
            updateAllButton.setEnabled(true);
        } else {
            updateAllButton.setEnabled(false);
        }
    }

    /**
     * Rebuilds the updatable list from scratch. Apps that are not installed count as updatable. An
     * empty server list leaves the update-all button disabled.
     */
    private void compareWithDevice() {
        // Reset list of updatable packages on device
        appInformationUpdatableList.clear();

        // Compare whole list with device, add updatable apps
        for (AppInformation appInformationListApp : appInformationList) {
            // Get package info of app on device
            PackageInfo packageInfoDeviceApp = appInformationListApp.getPackageInfoDevice();

            if (packageInfoDeviceApp == null) {
                // App doesn't exist on device, update
                appInformationUpdatableList.add(appInformationListApp);
            } else if (packageInfoDeviceApp.versionCode < appInformationListApp.getRevision()) {
                // Version on device older than version on server, update
                appInformationUpdatableList.add(appInformationListApp);
            }
        }

        configureUpdateAllButton();
    }

    /**
     * Returns the adapter's own list, which is cleared and refilled on every compareWithDevice.
     */
    public ArrayList<AppInformation> getAppInformationUpdatableList() {
        return appInformationUpdatableList;
    }
}
