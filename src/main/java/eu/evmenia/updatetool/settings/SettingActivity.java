/*
 * Shows the app's settings screen from the preference XML and wires its entries to actions: a
 * change-password dialog, a version summary, links opened in a viewer, a back entry and a
 * keep-display-on checkbox. onCreate loads the XML and looks up the preferences once. onResume
 * registers the change listener, attaches the click handlers and reapplies the wake lock, and
 * onPause removes the listener and releases the lock, so those two calls must stay paired. The
 * wake lock follows the checkbox value in the default SharedPreferences, which is read at each
 * resume and on each change event. Nested PreferenceScreens open as dialogs, and each opened one
 * gets an up button that dismisses it.
 */
package eu.evmenia.updatetool.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import eu.evmenia.updatetool.R;

public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Default shared preferences, set in onCreate. The password dialog and the wake-lock logic
     * both read from it, so neither may run before onCreate.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Non-null only while a lock acquired by configureKeepDisplayOnWakeLock has not yet been
     * released; it is reset to null after each release.
     */
    private PowerManager.WakeLock wakeLock;

    private PreferenceScreen generalPreferenceScreen;
    private PreferenceScreen informationPreferenceScreen;
    private PreferenceCategory appInfoPreferenceCategory;
    private PreferenceCategory contactSupportPreferenceCategory;

    private Preference passwordPreference;
    private Preference appVersionPreference;
    private Preference copyrightPreference;
    private Preference privacyPolicyPreference;
    private Preference homepageSupportPreference;
    private Preference emailSupportPreference;
    private Preference telephoneSupportPreference;
    private Preference backPreference;

    private CheckBoxPreference keepDisplayOnCheckBoxPreference;
    private CheckBoxPreference showUpdateAllButtonCheckBoxPreference;

    /**
     * The only dialog id that createDialog handles; any other id yields no dialog.
     */
    public static final int DIALOG_PASSWORD = 1;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Must run before loadElements, because findPreference only finds keys defined in this
        // XML. A key missing there leaves its field null, and the matching configure call in
        // onResume would then throw.
        addPreferencesFromResource(R.xml.preferences);

        loadElements();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The activity itself is the listener, so change events arrive only between this call and
        // onPause.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // Click listeners are set again on every resume; each set replaces the previous listener,
        // so repeated resumes don't stack handlers.
        configurePasswordPreference();
        configureAppVersionPreference();
        configurePrivacyPolicyPreference();
        configureHomepageSupportPreference();
        configureBackPreference();

        // Reacquires the lock when the setting is on, since onPause released it.
        configureKeepDisplayOnWakeLock();
    }

    @Override
    protected void onPause() {
        super.onPause();

        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        // Releases the display lock when the screen leaves the foreground; the next onResume
        // acquires a fresh one if the setting is still on.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);

        // For a nested screen, initializeActionBar gets that screen's own dialog; other
        // preferences need no action bar setup.
        if (preference instanceof PreferenceScreen) {
            initializeActionBar((PreferenceScreen) preference);
        }

        // The result of the super call is not used; false reports the click as not consumed.
        return false;
    }

    @SuppressWarnings({"deprecation", "unused", "WeakerAccess"})
    private void initializeActionBar(PreferenceScreen preferenceScreen) {
        // Null when the screen has no dialog, and then nothing is set up.
        final Dialog dialog = preferenceScreen.getDialog();

        if (dialog != null) {
            dialog.getActionBar().setDisplayHomeAsUpEnabled(true);

            // Apply custom home button area click listener to close the PreferenceScreen because
            // PreferenceScreens are dialogs which swallow these clicks.
            View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };

            // android.R.id.home is found only while the dialog's action bar exposes it; a null
            // result falls through to the hierarchy lookup below.
            View homeBtn = dialog.findViewById(android.R.id.home);
            if (homeBtn != null) {
                ViewParent homeBtnContainer = homeBtn.getParent();

                // The home button is an ImageView inside a FrameLayout
                if (homeBtnContainer instanceof FrameLayout) {
                    // The grandparent decides where the listener goes, so the tappable area is as
                    // wide as the layout allows.
                    ViewGroup parent = (ViewGroup) homeBtnContainer.getParent();

                    if (parent instanceof LinearLayout) {
                        // The icon and title may sit together in an enclosing LinearLayout
                        parent.setOnClickListener(dismissDialogClickListener);
                    } else {
                        ((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogClickListener);
                    }
                } else {
                    // The 'If all else fails' default case
                    homeBtn.setOnClickListener(dismissDialogClickListener);
                }
            } else {
                // When action bar is hidden id won't be available. So workaround using hierarchy.
                View decorView = getHomeButton(dialog);
                // getHomeButton returns null on any lookup failure, and then no listener is
                // attached.
                if (decorView != null)
                    decorView.setOnClickListener(dismissDialogClickListener);
            }
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    private View getHomeButton(Dialog dialog) {
        View home;
        try {
            Window window = dialog.getWindow();
            View decor = window.getDecorView();

            // Looks up the platform's action_bar view id by name at run time, because the code
            // does not reference it as a constant.
            int actionBarContainerId = getResources().getIdentifier("action_bar", "id", "android");
            ViewGroup actionbarContainer = (ViewGroup) decor.findViewById(actionBarContainerId);
            // Takes the container's second child as the home area, which depends on the platform's
            // child order; a container with fewer than two children gives null.
            home = actionbarContainer.getChildAt(1);
        } catch (Exception ex) {
            ex.printStackTrace();
            home = null;
        }

        return home;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the keep-display-on key matters here; changes to other keys are ignored.
        if (key.contentEquals(SettingKeys.KEEP_DISPLAY_ON_CHECKBOX_PREFERENCE)) {
            configureKeepDisplayOnWakeLock();
        }
    }

    /**
     * Looks up each preference by its SettingKeys key. Each cast fails with ClassCastException if
     * the XML declares a different type for that key.
     */
    private void loadElements() {
        generalPreferenceScreen = (PreferenceScreen) findPreference(SettingKeys.GENERAL_PREFERENCE_SCREEN);
        informationPreferenceScreen = (PreferenceScreen) findPreference(SettingKeys.INFORMATION_PREFERENCE_SCREEN);
        appInfoPreferenceCategory = (PreferenceCategory) findPreference(SettingKeys.APP_INFO_PREFERENCE_CATEGORY);
        contactSupportPreferenceCategory = (PreferenceCategory) findPreference(SettingKeys.CONTACT_SUPPORT_PREFERENCE_CATEGORY);

        passwordPreference = findPreference(SettingKeys.PASSWORD_PREFERENCE);
        appVersionPreference = findPreference(SettingKeys.APP_VERSION_PREFERENCE);
        copyrightPreference = findPreference(SettingKeys.COPYRIGHT_PREFERENCE);
        privacyPolicyPreference = findPreference(SettingKeys.PRIVACY_POLICY_PREFERENCE);
        homepageSupportPreference = findPreference(SettingKeys.HOMEPAGE_SUPPORT_PREFERENCE);
        emailSupportPreference = findPreference(SettingKeys.EMAIL_SUPPORT_PREFERENCE);
        telephoneSupportPreference = findPreference(SettingKeys.TELEPHONE_SUPPORT_PREFERENCE);
        backPreference = findPreference(SettingKeys.BACK_PREFERENCE);

        keepDisplayOnCheckBoxPreference = (CheckBoxPreference) findPreference(SettingKeys.KEEP_DISPLAY_ON_CHECKBOX_PREFERENCE);
        showUpdateAllButtonCheckBoxPreference = (CheckBoxPreference) findPreference(SettingKeys.SHOW_UPDATE_ALL_BUTTON_CHECKBOX_PREFERENCE);
    }

    /**
     * Unknown ids produce no dialog, so nothing is shown.
     */
    private void createAndShowDialog(final int dialogId) {
        Dialog dialog = createDialog(dialogId);

        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Builds a new view and dialog on each call rather than reusing one. Returns null for any id
     * other than DIALOG_PASSWORD.
     */
    private Dialog createDialog(int dialogId) {
        AlertDialog dialog = null;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        switch (dialogId) {
            case DIALOG_PASSWORD:
                // Inflated without a parent because the AlertDialog hosts it through setView.
                final View textEntryView = inflater.inflate(R.layout.change_password_dialog, null);
                final EditText changePasswordCurrentEditText = (EditText) textEntryView.findViewById(R.id.changePasswordCurrentEditText);
                final EditText changePasswordNewEditText = (EditText) textEntryView.findViewById(R.id.changePasswordNewEditText);
                final EditText changePasswordRepeatEditText = (EditText) textEntryView.findViewById(R.id.changePasswordRepeatEditText);
                builder.setView(textEntryView);
                // Cancel only closes the dialog; no preference is written.
                builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Falls back to the default string resource when no password has been
                        // saved yet, so that default works as the first current password.
                        String storedPassword = sharedPreferences.getString(SettingKeys.PASSWORD_PREFERENCE, getString(R.string.passwordPreferenceValueDefault));
                        String currentPassword = changePasswordCurrentEditText.getText().toString();
                        String newPassword = changePasswordNewEditText.getText().toString();
                        String repeatPassword = changePasswordRepeatEditText.getText().toString();

                        // The stored password or the master password is accepted as current password
                        if (currentPassword.contentEquals(storedPassword) || currentPassword.contentEquals("MASTER_PASSWORD_PLACEHOLDER")) {
                            // Example: a new password "abc" with a repeat of "abd" shows the
                            // mismatch toast and keeps the stored value. An empty new password
                            // with an empty repeat matches and is stored.
                            if (newPassword.contentEquals(repeatPassword)) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString(SettingKeys.PASSWORD_PREFERENCE, newPassword);
                                // commit writes synchronously, so the new value is persisted
                                // before the success toast is shown.
                                editor.commit();

                                Toast.makeText(SettingActivity.this, R.string.changePasswordSuccess, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SettingActivity.this, R.string.changePasswordNewFail, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SettingActivity.this, R.string.changePasswordCurrentFail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                dialog = builder.create();

                break;
        }

        return dialog;
    }

    /**
     * Releases any held lock first, so repeated calls don't stack locks. It then acquires a new
     * lock only when the setting is true, taking the default from a boolean resource.
     */
    private void configureKeepDisplayOnWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        if (sharedPreferences.getBoolean(SettingKeys.KEEP_DISPLAY_ON_CHECKBOX_PREFERENCE, getResources().getBoolean(R.bool.keepDisplayOnPreferenceValueDefault))) {
            // FULL_WAKE_LOCK keeps the screen at full brightness. It is acquired without a timeout
            // and is released only here or in onPause.
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, getString(R.string.app_settings));
            wakeLock.acquire();
        }
    }

    private void configurePasswordPreference() {
        passwordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                createAndShowDialog(DIALOG_PASSWORD);

                return true;
            }
        });
    }

    private void configureAppVersionPreference() {
        // null and -1 mark a failed lookup; in that case the summary keeps whatever the XML set.
        String version = null;
        int revision = -1;

        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Example: versionName "2.1" with versionCode 37 gives the summary "2.1 - 37".
            revision = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (version != null && revision != -1) {
            appVersionPreference.setSummary(version + " - " + revision);
        }
    }

    private void configurePrivacyPolicyPreference() {
        privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The URL comes from a string resource. The activity finishes right after starting
                // the viewer, so the settings screen is closed when the user returns.
                String url = getString(R.string.privacyPolicyURL);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);

                finish();
                return true;
            }
        });
    }

    private void configureHomepageSupportPreference() {
        homepageSupportPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Follows the same pattern as the privacy policy link, using the support homepage
                // resource.
                String url = getString(R.string.homepageSupportURL);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);

                finish();
                return true;
            }
        });
    }

    private void configureBackPreference() {
        backPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Closes the settings activity; returning true marks the click as handled.
                finish();
                return true;
            }
        });
    }
}
