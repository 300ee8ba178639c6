/*
 * Holds the string keys shared by the preference XML, SharedPreferences lookups and the settings
 * code. Each preference key must match the key attribute in the XML exactly, otherwise
 * findPreference returns null and the field stays null.
 */
package eu.evmenia.updatetool.settings;

public class SettingKeys {

    public static final String DEVICE_SUPPORTED = "deviceSupported";

    public static final String GENERAL_PREFERENCE_SCREEN = "generalPreferenceScreen";
    public static final String INFORMATION_PREFERENCE_SCREEN = "informationPreferenceScreen";
    public static final String APP_INFO_PREFERENCE_CATEGORY = "appInfoPreferenceCategory";
    public static final String CONTACT_SUPPORT_PREFERENCE_CATEGORY = "contactSupportPreferenceCategory";
    public static final String PASSWORD_PREFERENCE = "passwordPreference";
    public static final String APP_VERSION_PREFERENCE = "appVersionPreference";
    public static final String COPYRIGHT_PREFERENCE = "copyrightPreference";
    public static final String PRIVACY_POLICY_PREFERENCE = "privacyPolicyPreference";
    /**
     * The literal differs from the constant's name, so the XML must use this exact text and not
     * one derived from the name.
     */
    public static final String HOMEPAGE_SUPPORT_PREFERENCE = "homepageSupportVersionPreference";
    public static final String EMAIL_SUPPORT_PREFERENCE = "emailSupportPreference";
    /**
     * Like the homepage key, the literal contains "Version" although the constant's name does not.
     */
    public static final String TELEPHONE_SUPPORT_PREFERENCE = "telephoneSupportVersionPreference";
    public static final String BACK_PREFERENCE = "backPreference";
    public static final String KEEP_DISPLAY_ON_CHECKBOX_PREFERENCE = "keepDisplayOnCheckBoxPreference";
    public static final String SHOW_UPDATE_ALL_BUTTON_CHECKBOX_PREFERENCE = "showUpdateAllButtonCheckBoxPreference";
}
