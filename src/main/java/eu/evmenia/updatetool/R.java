package eu.evmenia.updatetool;

public final class R {
    private R() {}

    public static final class array {
        public static int drawerEntries=2130903040;

        private array() {}
    }
    public static final class bool {
        public static int deviceSupportedDefaultValue=2131034114;
        public static int keepDisplayOnPreferenceValueDefault=2131034115;
        public static int showUpdateAllButtonPreferenceValueDefault=2131034117;

        private bool() {}
    }
    public static final class color {
        public static int app_list_button_text_selector=2131099677;
        public static int drawer_item_text_selector=2131099736;
        public static int gray=2131099741;
        public static int source_tab_text_selector=2131100412;
        public static int transparent=2131100421;
        public static int turquoise=2131100422;

        private color() {}
    }
    public static final class dimen {
        public static int applistCornerRadius=2131165266;
        public static int applistHeaderTextSize=2131165267;
        public static int applistNewsAnnoucementsTextSize=2131165268;
        public static int applistTextSize=2131165269;
        public static int directoryPickerTextSize=2131165330;
        public static int drawerTextSize=2131165333;
        public static int drawerWidth=2131165334;
        public static int overallCornerRadius=2131165979;
        public static int overallMargin=2131165980;
        public static int overallTextSize=2131165981;
        public static int tabHeaderCornerRadius=2131165986;
        public static int tabHeaderTextSize=2131165987;
        public static int tabHeight=2131165988;
        public static int tabUsbButtonCornerRadius=2131165989;
        public static int tabUsbButtonHeight=2131165990;
        public static int tabUsbButtonMargin=2131165991;
        public static int tabUsbButtonMarginSingle=2131165992;
        public static int tabUsbButtonMarginSmall=2131165993;
        public static int tabUsbButtonTextSize=2131165994;
        public static int titlebarHeight=2131165995;

        private dimen() {}
    }
    public static final class drawable {
        public static int add=2131230839;
        public static int app_icon=2131230840;
        public static int app_list_button_background_selector=2131230841;
        public static int app_list_item_background=2131230842;
        public static int back=2131230845;
        public static int drawer=2131230859;
        public static int drawer_item_background_selector=2131230860;
        public static int dropdown_arrow=2131230861;
        public static int general_empty_background=2131230862;
        public static int general_full_background=2131230863;
        public static int icon_delete=2131230876;
        public static int icon_edit=2131230877;
        public static int logo=2131230878;
        public static int source_tab_background_selector_left=2131230950;
        public static int source_tab_background_selector_right=2131230951;
        public static int source_usb_button_background_bottom=2131230952;
        public static int source_usb_button_background_left=2131230953;
        public static int source_usb_button_background_right=2131230954;
        public static int source_usb_button_background_single=2131230955;
        public static int source_usb_button_background_top=2131230956;
        public static int star=2131230957;

        private drawable() {}
    }
    public static final class id {
        public static int abortServerButton=2131296270;
        public static int addServerImageButton=2131296326;
        public static int applistActionButton=2131296333;
        public static int applistItemActionButton=2131296334;
        public static int applistListView=2131296335;
        public static int applistNameTextView=2131296336;
        public static int applistNewsAnnoucementsTextView=2131296337;
        public static int applistUpdateAllButton=2131296338;
        public static int applistVersionDeviceTextView=2131296339;
        public static int applistVersionHeaderTextView=2131296340;
        public static int applistVersionSourceTextView=2131296341;
        public static int backImageButton=2131296349;
        public static int changePasswordCurrentEditText=2131296367;
        public static int changePasswordNewEditText=2131296368;
        public static int changePasswordRepeatEditText=2131296369;
        public static int chooseButton=2131296372;
        public static int configureServerLinearLayout=2131296381;
        public static int deviceNotSupportedPasswordEditText=2131296405;
        public static int deviceNotSupportedTextView=2131296406;
        public static int drawerImageButton=2131296420;
        public static int drawerLayout=2131296421;
        public static int drawerListView=2131296422;
        public static int drawerTextView=2131296423;
        public static int installationProgressBar=2131296476;
        public static int installationStatusTextView=2131296477;
        public static int logoImageView=2131296494;
        public static int passwordEditText=2131296593;
        public static int passwordTextView=2131296594;
        public static int saveServerButton=2131296617;
        public static int serverDeleteImageButton=2131296641;
        public static int serverDisplayNameEditText=2131296642;
        public static int serverDisplayNameTextView=2131296643;
        public static int serverEditImageButton=2131296644;
        public static int serverListView=2131296645;
        public static int serverSpace=2131296646;
        public static int serverUrlEditText=2131296647;
        public static int serverUrlTextView=2131296648;
        public static int serverUseAsDefaultCheckBox=2131296649;
        public static int serverUseAsDefaultImageView=2131296650;
        public static int sourceOnlineApplistLinearLayout=2131296662;
        public static int sourceOnlineLinearLayout=2131296663;
        public static int sourceOnlineServerSelectionSpinner=2131296664;
        public static int sourceTabHeaderLayout=2131296665;
        public static int sourceTabHeaderTextView=2131296666;
        public static int sourceTabHost=2131296667;
        public static int sourceUsb1Button=2131296668;
        public static int sourceUsb2Button=2131296669;
        public static int sourceUsbApplistLinearLayout=2131296670;
        public static int sourceUsbRelativeLayout=2131296671;
        public static int sourceUsbSeparatorView=2131296672;
        public static int sourceUsbSingleButton=2131296673;

        private id() {}
    }
    public static final class layout {
        public static int applist=2131492892;
        public static int applist_item=2131492893;
        public static int change_password_dialog=2131492894;
        public static int device_not_supported_dialog=2131492911;
        public static int directory_picker=2131492912;
        public static int directory_picker_item=2131492913;
        public static int drawer_item=2131492914;
        public static int installation_dialog=2131492915;
        public static int main=2131492921;
        public static int manage_server=2131492922;
        public static int password_dialog=2131492984;
        public static int serverlist_item=2131492988;
        public static int serverselection_item=2131492989;
        public static int serverselection_selected=2131492990;
        public static int source_online_tab=2131492991;
        public static int source_tab_header=2131492992;
        public static int source_usb_tab=2131492993;

        private layout() {}
    }
    public static final class string {
        public static int appInfoPreferenceTitle=2131689500;
        public static int appVersionPreferenceTitle=2131689501;
        public static int app_name=2131689502;
        public static int app_settings=2131689503;
        public static int applistAction=2131689505;
        public static int applistActionBack=2131689506;
        public static int applistActionInstall=2131689507;
        public static int applistActionReload=2131689508;
        public static int applistActionUpdate=2131689509;
        public static int applistActionUpdateAll=2131689510;
        public static int applistName=2131689511;
        public static int applistNewsAnnouncements=2131689512;
        public static int applistVersionDevice=2131689513;
        public static int applistVersionOnline=2131689514;
        public static int applistVersionUSB=2131689515;
        public static int backPreferenceSummary=2131689516;
        public static int backPreferenceTitle=2131689517;
        public static int browseUsb1=2131689524;
        public static int browseUsb2=2131689525;
        public static int browseUsbSingle=2131689526;
        public static int changePasswordCurrent=2131689527;
        public static int changePasswordCurrentFail=2131689528;
        public static int changePasswordNew=2131689529;
        public static int changePasswordNewFail=2131689530;
        public static int changePasswordRepeat=2131689531;
        public static int changePasswordSuccess=2131689532;
        public static int chooseDirectory=2131689536;
        public static int connectingToServer=2131689538;
        public static int contactSupportPreferenceTitle=2131689539;
        public static int copyrightPreferenceSummary=2131689540;
        public static int copyrightPreferenceTitle=2131689541;
        public static int dataIncomplete=2131689542;
        public static int deleteServerMessage=2131689543;
        public static int deviceNotSupportedDialogText=2131689544;
        public static int deviceNotSupportedDialogTitle=2131689545;
        public static int downloadingApps=2131689546;
        public static int downloadingInfo=2131689547;
        public static int emailSupportPreferenceSummary=2131689548;
        public static int emailSupportPreferenceTitle=2131689549;
        public static int enterPassword=2131689550;
        public static int finalizing=2131689556;
        public static int generalPreferenceSummary=2131689557;
        public static int generalPreferenceTitle=2131689558;
        public static int homepageSupportPreferenceSummary=2131689560;
        public static int homepageSupportPreferenceTitle=2131689561;
        public static int homepageSupportURL=2131689562;
        public static int informationDialogMessage=2131689564;
        public static int informationDialogMessageRevision=2131689565;
        public static int informationDialogMessageVersion=2131689566;
        public static int informationDialogTitle=2131689567;
        public static int informationPreferenceSummary=2131689568;
        public static int informationPreferenceTitle=2131689569;
        public static int installationFailed=2131689570;
        public static int installing=2131689571;
        public static int invalidFolderNoVersion=2131689572;
        public static int keepDisplayOnPreferenceSummaryOff=2131689574;
        public static int keepDisplayOnPreferenceSummaryOn=2131689575;
        public static int keepDisplayOnPreferenceTitle=2131689576;
        public static int onlineTab=2131689677;
        public static int password=2131689678;
        public static int passwordPreferenceSummary=2131689679;
        public static int passwordPreferenceTitle=2131689680;
        public static int passwordPreferenceValueDefault=2131689681;
        public static int privacyPolicyPreferenceSummary=2131689687;
        public static int privacyPolicyPreferenceTitle=2131689688;
        public static int privacyPolicyURL=2131689689;
        public static int restartingApps=2131689690;
        public static int serverAbort=2131689695;
        public static int serverDisplayName=2131689696;
        public static int serverSave=2131689697;
        public static int serverUrl=2131689698;
        public static int serverUseAsDefault=2131689699;
        public static int showUpdateAllButtonPreferenceSummaryOff=2131689700;
        public static int showUpdateAllButtonPreferenceSummaryOn=2131689701;
        public static int showUpdateAllButtonPreferenceTitle=2131689702;
        public static int telephoneSupportPreferenceSummary=2131689706;
        public static int telephoneSupportPreferenceTitle=2131689707;
        public static int unableReadDirectory=2131689708;
        public static int usbTab=2131689709;
        public static int wrongPassword=2131689710;

        private string() {}
    }
    public static final class style {
        public static int Theme_UpdateTool=2131755752;
        public static int Theme_UpdateTool_Dialog=2131755753;

        private style() {}
    }
    public static final class xml {
        public static int preferences=2131886080;

        private xml() {}
    }
}
