/*
 * Hosts the update tool's main screen, which lists installable apps from either an online server
 * or a USB folder and installs them one by one or all at once. onCreate binds the views and wires
 * listeners once; onResume checks whether the device is supported, clears the online list and,
 * when launched with the auto-update extra, clicks reload. When the server load finishes,
 * asyncLoadDataFromServerDone fills the list and can chain into update-all. The USB tab swaps its
 * folder buttons for a list after DirectoryPicker returns a valid folder, and its back button
 * swaps them back again.
 */
package eu.evmenia.updatetool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import eu.evmenia.updatetool.db.ServerDB;
import eu.evmenia.updatetool.settings.SettingKeys;
import eu.evmenia.updatetool.utils.AppInformation;
import eu.evmenia.updatetool.utils.AsyncAppInstallUpdate;
import eu.evmenia.updatetool.utils.AsyncLoadDataFromServer;
import eu.evmenia.updatetool.utils.Constants;
import eu.evmenia.updatetool.utils.DataReader;
import eu.evmenia.updatetool.utils.TypefaceProvider;
import eu.evmenia.updatetool.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends Activity implements AsyncLoadDataFromServer.AsyncLoadDataFromServerCallback {
	/**
	 * The only id createDialog builds; any other id yields null and createAndShowDialog shows
	 * nothing.
	 */
	private static final int DIALOG_DEVICE_NOT_SUPPORTED = 1;

	private ImageView logoImageView = null;
	
	private DrawerLayout drawerLayout = null;
	private ImageButton drawerImageButton = null;
	private ListView drawerListView = null;
	
	/**
	 * Request code passed to startActivityForResult for DirectoryPicker and matched again in
	 * onActivityResult.
	 */
	private static final int SELECT_SOURCE_USB_FOLDER = 1;
	
	private TabHost sourceTabHost = null;
	private TabWidget sourceTabWidget = null;

	private Spinner sourceOnlineServerSelectionSpinner = null;

	private LinearLayout sourceOnlineApplistLinearLayout = null;
	private ListView sourceOnlineApplistListView = null;
	private TextView sourceOnlineApplistNewsAnnouncementsTextView = null;
	private Button sourceOnlineApplistActionButton = null;
	private Button sourceOnlineApplistUpdateAllButton = null;

	private Button sourceUsbSingleButton = null;

	private Button sourceUsb1Button = null;
	private Button sourceUsb2Button = null;

	private LinearLayout sourceUsbApplistLinearLayout = null;
	private ListView sourceUsbApplistListView = null;
	private TextView sourceUsbApplistNewsAnnouncementsTextView = null;
	private Button sourceUsbApplistActionButton = null;
	private Button sourceUsbApplistUpdateAllButton = null;
	
	private SharedPreferences sharedPreferences = null;

	/**
	 * Only the presence of this extra is checked, with hasExtra, so its value is never read.
	 */
	private static final String AUTO_UPDATE_EXTRA = "AUTO_UPDATE";
	private static final String AUTO_UPDATE_FILTER_EXTRA = "AUTO_UPDATE_FILTER";
	/**
	 * Both auto-update fields are set in onResume from the launching intent and cleared in
	 * onPause; the filter is handed to every server load.
	 */
	private boolean autoUpdate = false;
	private ArrayList<String> autoUpdateFilter = new ArrayList<>();

	/**
	 * The order matters: loadElements must run first because every configure method dereferences
	 * the fields it fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		loadElements();

		configureDrawerButton();
		configureDrawer();

		configureSourceTabs();

		configureSourceUsbButtons();
		configureApplistActionButtons();
		configureApplistUpdateAllButtons();
		configureMarquee();
		
		setSourceUsbButtonsVisibility();

		// Runs after all views exist so the recursive font pass reaches every one of them.
		applyFont();
		
		((TextView) sourceOnlineApplistLinearLayout.findViewById(R.id.applistVersionHeaderTextView)).setText(R.string.applistVersionOnline);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		
		Utils.changeTaskDescription(this, getString(R.string.app_name), R.drawable.app_icon, android.R.style.Theme_NoTitleBar_Fullscreen);
		
		// The device counts as supported when Utils.isSupportedTouchPanel() is true or the
		// DEVICE_SUPPORTED preference is set; that preference defaults to a resource value and is
		// written by the unsupported-device dialog.
		if (Utils.isSupportedTouchPanel() || sharedPreferences.getBoolean(SettingKeys.DEVICE_SUPPORTED, getResources().getBoolean(R.bool.deviceSupportedDefaultValue))) {
			requestPermissions();
			
			configureSourceOnlineServerSelectionSpinner();

			// Each resume resets the online list to an empty adapter and clears the news text, so
			// online data appears only after a reload click, a server change or an auto-update.
			populateAppList(sourceOnlineApplistListView, sourceOnlineApplistUpdateAllButton, new ArrayList<AppInformation>());
			 
			sourceOnlineApplistNewsAnnouncementsTextView.setText("");
			configureApplistUpdateAllButtonsVisibility();
			
			Utils.configureKeepDisplayOnForActivity(this, this);		
			
			if (getIntent().hasExtra(AUTO_UPDATE_EXTRA)) {
				autoUpdate = true;
				
				// When the filter extra is absent, getStringArrayExtra returns null and
				// Arrays.asList throws; the exception is swallowed and the filter keeps the empty
				// list it already held.
				try {
					autoUpdateFilter = new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra(AUTO_UPDATE_FILTER_EXTRA)));
				}
				catch (Exception ex) {
					// NOP
				}
			}
			
			if (autoUpdate) {
				// Starts the auto-update chain: reload loads the selected server, and
				// asyncLoadDataFromServerDone then clicks update-all.
				sourceOnlineApplistActionButton.performClick();
			}
		}
		else {
			// Replaces the whole layout with a blank view so none of the main screen shows behind
			// the unsupported-device dialog.
			setContentView(new View(this));
			createAndShowDialog(DIALOG_DEVICE_NOT_SUPPORTED);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		autoUpdate = false;
		autoUpdateFilter = new ArrayList<>();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == SELECT_SOURCE_USB_FOLDER && resultCode == Activity.RESULT_OK) {
			// DirectoryPicker hands back the chosen folder as a string extra under CHOSEN_PATH.
			final String chosenPath = (String) data.getExtras().get(DirectoryPicker.CHOSEN_PATH);
			
			// When the folder passes Utils.isUsbFolderValid, the app list and the news text are
			// both read from it and the folder buttons are swapped for the list; otherwise a toast
			// reports that no version was found.
			if (Utils.isUsbFolderValid(chosenPath)) {
				final ArrayList<AppInformation> appList = DataReader.readAppInformationFromUsb(this, chosenPath);
				populateAppList(sourceUsbApplistListView, sourceUsbApplistUpdateAllButton, appList);
				showSourceUsbAppList();
				final String newsAnnouncements = DataReader.readInfoFromUsb(this, chosenPath);
				sourceUsbApplistNewsAnnouncementsTextView.setText(newsAnnouncements);
			}
			else {
				Toast.makeText(this, R.string.invalidFolderNoVersion, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Callback from AsyncLoadDataFromServer, started in loadFromSelectedServer with this activity
	 * as the callback.
	 */
	@Override
	public void asyncLoadDataFromServerDone(ArrayList<AppInformation> appList, String newsAnnouncements) {
		populateAppList(sourceOnlineApplistListView, sourceOnlineApplistUpdateAllButton, appList);
		sourceOnlineApplistNewsAnnouncementsTextView.setText(newsAnnouncements);
		
		// Update-all fires on its own only during an auto-update launch, and only if the button is
		// enabled. The button was just passed to the new ApplistAdapter by populateAppList.
		if (autoUpdate && sourceOnlineApplistUpdateAllButton.isEnabled()) {
			sourceOnlineApplistUpdateAllButton.performClick();
		}
	}
	
	private void createAndShowDialog(int dialogId) {
		final Dialog dialog = createDialog(dialogId);
		if (dialog != null) {
			dialog.show();
		}
	}
	
	private Dialog createDialog(int dialogId) {
		Dialog dialog = null;
		// The builder and inflater are created for every call, even for ids that build no dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_UpdateTool_Dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		if (dialogId == DIALOG_DEVICE_NOT_SUPPORTED) {
			View layout = inflater.inflate(R.layout.device_not_supported_dialog, null);
			final EditText deviceNotSupportedPasswordEditText = (EditText) layout.findViewById(R.id.deviceNotSupportedPasswordEditText);
			builder.setView(layout);
			builder.setTitle(R.string.deviceNotSupportedDialogTitle);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The entered text must match a fixed string literal exactly. On a match the
					// flag is committed synchronously, so that the new instance started next reads
					// it; a wrong entry just closes the activity.
					if (deviceNotSupportedPasswordEditText.getText().toString().contentEquals("1921161615182054")) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean(SettingKeys.DEVICE_SUPPORTED, true);
						editor.commit();
	
						finish();
				
						Intent i = new Intent(MainActivity.this, MainActivity.class);
						// FLAG_ACTIVITY_NEW_TASK starts the fresh instance in a new task after
						// this one has finished.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
					else {
						finish();
					}
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			// Disabling both kinds of cancel leaves OK as the only way out of the dialog.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}
		
		return dialog;
	}

	private void loadElements() {
		logoImageView = (ImageView) findViewById(R.id.logoImageView);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		drawerImageButton = (ImageButton) findViewById(R.id.drawerImageButton);
		drawerListView = (ListView) findViewById(R.id.drawerListView);

		sourceTabHost = (TabHost) findViewById(R.id.sourceTabHost);
		// A TabHost set up by hand requires its TabWidget to carry android.R.id.tabs.
		sourceTabWidget = (TabWidget) findViewById(android.R.id.tabs);

		sourceOnlineServerSelectionSpinner = (Spinner) findViewById(R.id.sourceOnlineServerSelectionSpinner);
		
		sourceOnlineApplistLinearLayout = (LinearLayout) findViewById(R.id.sourceOnlineApplistLinearLayout);
		// The online and USB panels reuse the same applist ids, so each lookup is scoped to its
		// own parent layout to get the right instance.
		sourceOnlineApplistListView = (ListView) sourceOnlineApplistLinearLayout.findViewById(R.id.applistListView);
		sourceOnlineApplistNewsAnnouncementsTextView = (TextView) sourceOnlineApplistLinearLayout.findViewById(R.id.applistNewsAnnoucementsTextView);
		sourceOnlineApplistActionButton = (Button) sourceOnlineApplistLinearLayout.findViewById(R.id.applistActionButton);
		sourceOnlineApplistUpdateAllButton = (Button) sourceOnlineApplistLinearLayout.findViewById(R.id.applistUpdateAllButton);

		sourceUsbSingleButton = (Button) findViewById(R.id.sourceUsbSingleButton);
		
		sourceUsb1Button = (Button) findViewById(R.id.sourceUsb1Button);
		sourceUsb2Button = (Button) findViewById(R.id.sourceUsb2Button);
		
		sourceUsbApplistLinearLayout = (LinearLayout) findViewById(R.id.sourceUsbApplistLinearLayout);
		sourceUsbApplistListView = (ListView) sourceUsbApplistLinearLayout.findViewById(R.id.applistListView);
		sourceUsbApplistNewsAnnouncementsTextView = (TextView) sourceUsbApplistLinearLayout.findViewById(R.id.applistNewsAnnoucementsTextView);
		sourceUsbApplistActionButton = (Button) sourceUsbApplistLinearLayout.findViewById(R.id.applistActionButton);
		sourceUsbApplistUpdateAllButton = (Button) sourceUsbApplistLinearLayout.findViewById(R.id.applistUpdateAllButton);
	}

	/**
	 * Builds a request containing only the storage permissions not yet granted, and skips the
	 * request entirely when both are held; request code 1 is fixed.
	 */
	private void requestPermissions() {
		final List<String> permissions = new ArrayList<>();

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (permissions.size() != 0) {
			final String [] permissionsArray = new String[permissions.size()];
			permissions.toArray(permissionsArray);
			ActivityCompat.requestPermissions(this, permissionsArray, 1);
		}
	}

	/**
	 * Toggles the drawer: it closes if open and opens otherwise.
	 */
	private void configureDrawerButton() {
		drawerImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (drawerLayout.isDrawerOpen(drawerListView)) {
					drawerLayout.closeDrawer(drawerListView);
				}
				else {
					drawerLayout.openDrawer(drawerListView);
				}
			}
		});
	}
	
	private void configureDrawer() {
		DrawerAdapter drawerAdapter = new DrawerAdapter(this, drawerLayout, drawerListView);
		drawerListView.setAdapter(drawerAdapter);
	}

	private void configureSourceTabs() {
		// setup() must come before addTab because this TabHost is found by id rather than hosted
		// by a TabActivity.
		sourceTabHost.setup();

		String tabTag = null;
		View tabHeaderView = null;
		TabHost.TabSpec tabSpec;

		tabTag = getString(R.string.onlineTab);
		tabSpec = sourceTabHost.newTabSpec(tabTag);
		tabSpec.setContent(R.id.sourceOnlineLinearLayout);
		tabHeaderView = createSourceTabHeaderView(tabTag, R.drawable.source_tab_background_selector_left);
		tabSpec.setIndicator(tabHeaderView);
		// The online tab is added first, so it is the tab shown initially; the USB tab follows
		// with the right-hand background selector.
		sourceTabHost.addTab(tabSpec);

		tabTag = getString(R.string.usbTab);
		tabSpec = sourceTabHost.newTabSpec(tabTag);
		tabSpec.setContent(R.id.sourceUsbRelativeLayout);
		tabHeaderView = createSourceTabHeaderView(tabTag, R.drawable.source_tab_background_selector_right);
		tabSpec.setIndicator(tabHeaderView);
		sourceTabHost.addTab(tabSpec);
		
		// When Utils.isCTP04() is true the tab headers are hidden, leaving no way to switch away
		// from the first (online) tab.
		if (Utils.isCTP04()) {
			sourceTabWidget.setVisibility(View.GONE);
		}
	}

	private View createSourceTabHeaderView(String label, int drawableResId) {
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.source_tab_header, null);
		
		final TextView sourceTabHeaderTextView = (TextView) view.findViewById(R.id.sourceTabHeaderTextView);
		sourceTabHeaderTextView.setText(label);
		
		final LinearLayout sourceTabHeaderLayout = (LinearLayout) view.findViewById(R.id.sourceTabHeaderLayout);
		sourceTabHeaderLayout.setBackgroundResource(drawableResId);
		
		return view;
	}

	private void applyFont() {
		final Typeface typeface = TypefaceProvider.getInstance(this).getTypeface();
		// Applies the provider's typeface to the whole view tree first. The two news views are
		// then overridden to italic, and that would be undone if the order were reversed.
		Utils.recursiveApplyFont(findViewById(android.R.id.content).getRootView(), typeface);
		
		sourceOnlineApplistNewsAnnouncementsTextView.setTypeface(typeface, Typeface.ITALIC);
		sourceUsbApplistNewsAnnouncementsTextView.setTypeface(typeface, Typeface.ITALIC);
	}
	
	private void configureSourceOnlineServerSelectionSpinner() {
		// The real listener reloads from the newly chosen server; it is installed only after the
		// placeholder below has seen its first callback.
		final AdapterView.OnItemSelectedListener realOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadFromSelectedServer();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// NOP
			}
		};
		
		ServerSelectionAdapter adapter = new ServerSelectionAdapter(this);
		sourceOnlineServerSelectionSpinner.setAdapter(adapter);

		// The initial selection is ignored; only later selections trigger a load
		sourceOnlineServerSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// On its first callback the placeholder swaps itself out, so the selection event
				// caused by setSelection does not start a load.
				sourceOnlineServerSelectionSpinner.setOnItemSelectedListener(realOnItemSelectedListener);		
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// NOP
			}
		});
		// Selects the server the adapter marks as default; a new adapter and placeholder are built
		// on every resume.
		sourceOnlineServerSelectionSpinner.setSelection(adapter.getUseAsDefaultServerPosition());
	}

	private void configureSourceUsbButtons() {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every folder button opens the same directory-only picker, and only the start
				// directory differs: the USB1 button starts at USB1_PATH, while the USB2 and
				// single buttons start at USB2_PATH.
				Intent intent = new Intent(MainActivity.this, DirectoryPicker.class);
				intent.putExtra(DirectoryPicker.ONLY_DIRECTORIES, true);
				if (v.getId() == R.id.sourceUsb1Button) intent.putExtra(DirectoryPicker.START_DIRECTORY, Constants.USB1_PATH);
				else if (v.getId() == R.id.sourceUsb2Button || v.getId() == R.id.sourceUsbSingleButton) intent.putExtra(DirectoryPicker.START_DIRECTORY, Constants.USB2_PATH);
				startActivityForResult(intent, SELECT_SOURCE_USB_FOLDER);
			}
		};
		
		sourceUsbSingleButton.setOnClickListener(onClickListener);
		sourceUsb1Button.setOnClickListener(onClickListener);
		sourceUsb2Button.setOnClickListener(onClickListener);
	}
	
	private void configureApplistActionButtons() {
		// On the online panel the action button reloads from the selected server; on the USB panel
		// it acts as back, returning to the folder buttons.
		sourceOnlineApplistActionButton.setText(R.string.applistActionReload);
		sourceOnlineApplistActionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadFromSelectedServer();
			}
		});
		
		sourceUsbApplistActionButton.setText(R.string.applistActionBack);
		sourceUsbApplistActionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    showSourceUsbButtons();				
			}
		});
	}
	
	private void configureApplistUpdateAllButtons() {
		final OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				ApplistAdapter adapter = null;
				
				if (view.getId() == sourceOnlineApplistUpdateAllButton.getId()) {
					adapter = (ApplistAdapter) sourceOnlineApplistListView.getAdapter();
				}
				else if (view.getId() == sourceUsbApplistUpdateAllButton.getId()) {
					adapter = (ApplistAdapter) sourceUsbApplistListView.getAdapter();
				}
				
				// Starts the install for every entry the adapter reports as updatable, passing the
				// adapter as well and true as the last argument.
				new AsyncAppInstallUpdate(MainActivity.this, adapter.getAppInformationUpdatableList(), adapter, true).execute();			
			}
		};
		
		sourceOnlineApplistUpdateAllButton.setOnClickListener(onClickListener);
		sourceUsbApplistUpdateAllButton.setOnClickListener(onClickListener);
	}
	
	private void configureApplistUpdateAllButtonsVisibility() {
		// The preference falls back to a boolean resource. Hiding uses INVISIBLE rather than GONE,
		// so the buttons keep their space in the layout.
		if (sharedPreferences.getBoolean(SettingKeys.SHOW_UPDATE_ALL_BUTTON_CHECKBOX_PREFERENCE, getResources().getBoolean(R.bool.showUpdateAllButtonPreferenceValueDefault))) {
			sourceOnlineApplistUpdateAllButton.setVisibility(View.VISIBLE);
			sourceUsbApplistUpdateAllButton.setVisibility(View.VISIBLE);
		}
		else {
			sourceOnlineApplistUpdateAllButton.setVisibility(View.INVISIBLE);
			sourceUsbApplistUpdateAllButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A TextView with marquee ellipsizing scrolls only while selected, so these four buttons are
	 * marked selected once up front.
	 */
	private void configureMarquee() {
		sourceOnlineApplistActionButton.setSelected(true);
		sourceOnlineApplistUpdateAllButton.setSelected(true);
		
		sourceUsbApplistActionButton.setSelected(true);
		sourceUsbApplistUpdateAllButton.setSelected(true);
	}
	
	private void populateAppList(ListView listView, Button updateAllButton, ArrayList<AppInformation> appList) {
		// Each call replaces the list's adapter and hands the update-all button to the new one.
		ApplistAdapter adapter = new ApplistAdapter(this, appList, updateAllButton);
		listView.setAdapter(adapter);
	}
	
	private void showSourceUsbButtons() {
		// Back action: hides the USB list and restores whichever folder buttons fit this device.
		sourceUsbApplistLinearLayout.setVisibility(View.INVISIBLE);
		setSourceUsbButtonsVisibility();
	}
	
	private void setSourceUsbButtonsVisibility() {
		// Devices matching any of these three checks show one folder button; all others show the
		// USB1 and USB2 pair.
		if (Utils.isCTP08A53() || Utils.isCTP08A53Android10() || Utils.isKIQ()) {
			sourceUsbSingleButton.setVisibility(View.VISIBLE);
			
			sourceUsb1Button.setVisibility(View.INVISIBLE);
			sourceUsb2Button.setVisibility(View.INVISIBLE);
		}
		else {
			sourceUsbSingleButton.setVisibility(View.INVISIBLE);
			
			sourceUsb1Button.setVisibility(View.VISIBLE);
			sourceUsb2Button.setVisibility(View.VISIBLE);
		}
	}
	
	private void showSourceUsbAppList() {
		// Hides all three folder buttons whatever the device, then labels the version column for
		// USB before showing the list.
		sourceUsbSingleButton.setVisibility(View.INVISIBLE);
		
		sourceUsb1Button.setVisibility(View.INVISIBLE);
		sourceUsb2Button.setVisibility(View.INVISIBLE);
		
		((TextView) sourceUsbApplistLinearLayout.findViewById(R.id.applistVersionHeaderTextView)).setText(R.string.applistVersionUSB);
		sourceUsbApplistLinearLayout.setVisibility(View.VISIBLE);
	}
	
	private void loadFromSelectedServer() {
		final ServerSelectionAdapter adapter = (ServerSelectionAdapter) sourceOnlineServerSelectionSpinner.getAdapter();
		// Reads the server at the spinner's current position and starts an async load with its
		// display name and URL. This activity serves as both context and callback, and the current
		// auto-update filter is passed along.
		final ServerDB serverDB = adapter.getItem(sourceOnlineServerSelectionSpinner.getSelectedItemPosition());
		new AsyncLoadDataFromServer(this, this, serverDB.getDisplayName(), serverDB.getUrl(), true, autoUpdateFilter).execute();
	}
}
