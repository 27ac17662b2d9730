package kankan.wheel;

/** Wrapper class for accessing Android resources. */
public final class R {

    public static final class anim {

        public static final int fadeinanimation=0x7f040000;

        public static final int fadeinpanzoom=0x7f040001;

        public static final int fadeoutanimation=0x7f040002;

        public static final int noanimation=0x7f040003;

        public static final int panzoom=0x7f040004;

        public static final int slide_in_bottom=0x7f040005;

        public static final int slide_in_left=0x7f040006;

        public static final int slide_in_right=0x7f040007;

        public static final int slide_in_top=0x7f040008;

        public static final int slide_out_bottom=0x7f040009;

        public static final int slide_out_left=0x7f04000a;

        public static final int slide_out_right=0x7f04000b;

        public static final int slide_out_top=0x7f04000c;
    }
    public static final class attr {

        public static final int childHeight=0x7f01000c;

        public static final int labelerClass=0x7f010009;

        public static final int labelerFormat=0x7f01000a;

        public static final int switchMinWidth=0x7f010006;

        public static final int switchPadding=0x7f010007;

        public static final int switchTextAppearance=0x7f010005;

        public static final int track=0x7f010001;

        public static final int textOff=0x7f010003;

        public static final int textOn=0x7f010002;

        public static final int thumbTextPadding=0x7f010004;

        public static final int thumb=0x7f010000;

        public static final int childWidth=0x7f01000b;

        public static final int switchStyle=0x7f010008;
    }
    public static final class bool {

        public static final int isTablet=0x7f0b0000;
    }
    public static final class color {

        public static final int black=0x7f070018;

        public static final int contents_text=0x7f070000;

        public static final int encode_view=0x7f070001;

        public static final int green=0x7f070019;

        public static final int help_button_view=0x7f070002;

        public static final int help_view=0x7f070003;

        public static final int possible_result_points=0x7f070004;

        public static final int result_image_border=0x7f070005;

        public static final int result_minor_text=0x7f070006;

        public static final int result_points=0x7f070007;

        public static final int result_text=0x7f070008;

        public static final int result_view=0x7f070009;

        public static final int sbc_header_text=0x7f07000a;

        public static final int sbc_header_view=0x7f07000b;

        public static final int sbc_layout_view=0x7f07000d;

        public static final int sbc_list_item=0x7f07000c;

        public static final int sbc_page_number_text=0x7f07000e;

        public static final int sbc_snippet_text=0x7f07000f;

        public static final int share_text=0x7f070010;

        public static final int status_text=0x7f070012;

        public static final int status_view=0x7f070011;

        public static final int transparent=0x7f070013;

        public static final int viewfinder_frame=0x7f070014;

        public static final int viewfinder_laser=0x7f070015;

        public static final int viewfinder_mask=0x7f070016;

        public static final int white=0x7f070017;
    }
    public static final class drawable {

        public static final int bagde=0x7f020001;

        public static final int badge=0x7f020000;

        public static final int bingmaps_icon=0x7f020002;

        public static final int bingmaps_logo=0x7f020003;

        public static final int close=0x7f020004;

        public static final int close_button=0x7f020005;

        public static final int close_button_selector=0x7f020006;

        public static final int close_touch=0x7f020007;

        public static final int company_logo=0x7f020008;

        public static final int custom_menu_header=0x7f020009;

        public static final int eqw=0x7f02000a;

        public static final int eqw1=0x7f02000b;

        public static final int eqw10=0x7f02000c;

        public static final int eqw11=0x7f02000d;

        public static final int eqw12=0x7f02000e;

        public static final int eqw13=0x7f02000f;

        public static final int eqw14=0x7f020010;

        public static final int eqw15=0x7f020011;

        public static final int eqw16=0x7f020012;

        public static final int eqw2=0x7f020013;

        public static final int eqw3=0x7f020014;

        public static final int eqw4=0x7f020015;

        public static final int eqw5=0x7f020016;

        public static final int eqw6=0x7f020017;

        public static final int eqw7=0x7f020018;

        public static final int eqw8=0x7f020019;

        public static final int eqw9=0x7f02001a;

        public static final int facebook_icon=0x7f02001b;

        public static final int ic_pulltorefresh_arrow=0x7f02001c;

        public static final int icon=0x7f02001d;

        public static final int image_for_rotation=0x7f02001e;

        public static final int launcher_icon=0x7f02001f;

        public static final int left_shadow=0x7f020020;

        public static final int my_progress_indeterminate=0x7f020021;

        public static final int playbutton=0x7f020022;

        public static final int right_shadow=0x7f020023;

        public static final int share_via_barcode=0x7f020024;

        public static final int shopper_icon=0x7f020025;

        public static final int slider_back=0x7f020026;

        public static final int stopbutton=0x7f020027;

        public static final int switch_bg_disabled_holo_dark=0x7f020028;

        public static final int switch_bg_disabled_holo_light=0x7f020029;

        public static final int switch_bg_focused_holo_dark=0x7f02002a;

        public static final int switch_bg_focused_holo_light=0x7f02002b;

        public static final int switch_bg_holo_dark=0x7f02002c;

        public static final int switch_bg_holo_light=0x7f02002d;

        public static final int switch_inner_holo_dark=0x7f02002e;

        public static final int switch_inner_holo_light=0x7f02002f;

        public static final int switch_thumb_activated_holo_dark=0x7f020030;

        public static final int switch_thumb_activated_holo_light=0x7f020031;

        public static final int switch_thumb_disabled_holo_dark=0x7f020032;

        public static final int switch_thumb_disabled_holo_light=0x7f020033;

        public static final int switch_thumb_holo_dark=0x7f020034;

        public static final int switch_thumb_holo_light=0x7f020035;

        public static final int switch_thumb_pressed_holo_dark=0x7f020036;

        public static final int switch_thumb_pressed_holo_light=0x7f020037;

        public static final int switch_track_holo_dark=0x7f020038;

        public static final int switch_track_holo_light=0x7f020039;

        public static final int tab_bg_selected=0x7f02003a;

        public static final int tab_bg_selector=0x7f02003b;

        public static final int tab_bg_unselected=0x7f02003c;

        public static final int tab_text_selector=0x7f02003d;

        public static final int trackingdot=0x7f02003e;

        public static final int twitter_icon=0x7f02003f;

        public static final int twitter_img_off=0x7f020040;

        public static final int twitter_img_on=0x7f020041;

        public static final int wheel_bg;

        public static final int wheel_val;

        static {
            wheel_bg=0x7f020042;
            wheel_val=0x7f020043;
        }
    }
    public static final class id {

        public static final int AlbumImage=0x7f080028;

        public static final int AlbumLayout=0x7f080027;

        public static final int AudioLayout=0x7f080024;

        public static final int AudioManagerArtist=0x7f08002a;

        public static final int AudioManagerSong=0x7f080029;

        public static final int BuyButton=0x7f0800b9;

        public static final int CloseButton=0x7f080030;

        public static final int ControlButton=0x7f08002c;

        public static final int ControlsLayout=0x7f08002b;

        public static final int Description=0x7f0800b8;

        public static final int FirstLayout=0x7f080025;

        public static final int Image=0x7f0800b6;

        public static final int ImageLayout=0x7f0800b5;

        public static final int ImageView=0x7f080046;

        public static final int MainLayout=0x7f080095;

        public static final int NotificationArtist=0x7f08004c;

        public static final int NotificationImage=0x7f080048;

        public static final int NotificationName=0x7f080049;

        public static final int NotificationSong=0x7f08004b;

        public static final int NotificationSubtitle=0x7f080051;

        public static final int NotificationTime=0x7f080052;

        public static final int NotificationTitle=0x7f08004a;

        public static final int PickerLayout=0x7f080094;

        public static final int Playlist=0x7f080031;

        public static final int PlaylistItem=0x7f080085;

        public static final int PlaylistTitle=0x7f08002f;

        public static final int PlaylistTitleLayout=0x7f08002e;

        public static final int RestoreButton=0x7f0800ba;

        public static final int SearchLayout=0x7f0800a7;

        public static final int SeekBar=0x7f08002d;

        public static final int TextView=0x7f080047;

        public static final int TextView1=0x7f080081;

        public static final int Title=0x7f0800b7;

        public static final int TitleBarLayout=0x7f08007f;

        public static final int TopLayout=0x7f080026;

        public static final int aboutMenuBtn=0x7f08008f;

        public static final int aboutView=0x7f080022;

        public static final int accessoryRelativeLayout=0x7f080065;

        public static final int adwhirl_layout=0x7f08000a;

        public static final int aerialBtn=0x7f08008b;

        public static final int autoBtn=0x7f080089;

        public static final int auto_focus=0x7f080000;

        public static final int back_button=0x7f08006a;

        public static final int badgeRelativeLayout=0x7f08007c;

        public static final int badgeText=0x7f0800c8;

        public static final int barcode_image_view=0x7f080037;

        public static final int bcimg=0x7f0800c3;

        public static final int birdseyeBtn=0x7f08008c;

        public static final int blimg=0x7f0800c2;

        public static final int bookmark_title=0x7f080032;

        public static final int bookmark_url=0x7f080033;

        public static final int brimg=0x7f0800c4;

        public static final int buttonsLayout=0x7f0800b2;

        public static final int ccimg=0x7f0800c0;

        public static final int centerNavigation=0x7f080018;

        public static final int childView=0x7f080015;

        public static final int clearCache=0x7f08009d;

        public static final int clearMapMenuBtn=0x7f080091;

        public static final int climg=0x7f0800bf;

        public static final int contentPrimaryRelativeLayout=0x7f080072;

        public static final int contentRelativeLayout=0x7f080071;

        public static final int contentSecondaryContentsRelativeLayout=0x7f080079;

        public static final int contentSecondaryLogoRelativeLayout=0x7f080077;

        public static final int contentSecondaryRelativeLayout=0x7f080076;

        public static final int contents_supplement_text_view=0x7f080041;

        public static final int contents_text_view=0x7f080040;

        public static final int crimg=0x7f0800c1;

        public static final int custom_menu_item_caption=0x7f08004f;

        public static final int custom_menu_item_icon=0x7f08004e;

        public static final int custom_menu_layout=0x7f08004d;

        public static final int dateSliderButLayout=0x7f080058;

        public static final int dateSliderCancelButton=0x7f08005a;

        public static final int dateSliderContainer=0x7f080023;

        public static final int dateSliderOkButton=0x7f080059;

        public static final int dateSliderTitleText=0x7f08005b;

        public static final int decode=0x7f080001;

        public static final int decode_failed=0x7f080002;

        public static final int decode_succeeded=0x7f080003;

        public static final int defaultDateSelectButton=0x7f0800b0;

        public static final int descriptionRelativeLayout=0x7f080064;

        public static final int detailsAddress=0x7f080055;

        public static final int detailsCustomContent=0x7f080056;

        public static final int detailsPhoneBtn=0x7f080057;

        public static final int detailsView=0x7f080054;

        public static final int directionsFromInput=0x7f08005d;

        public static final int directionsInputView=0x7f08005c;

        public static final int directionsMenuBtn=0x7f080087;

        public static final int directionsToInput=0x7f08005e;

        public static final int done_button=0x7f08006b;

        public static final int dv2pos=0x7f080020;

        public static final int dvpos=0x7f08001f;

        public static final int encode_view=0x7f08005f;

        public static final int first=0x7f080097;

        public static final int format_text_view=0x7f080039;

        public static final int format_text_view_label=0x7f080038;

        public static final int gpsMenuBtn=0x7f08008d;

        public static final int groupedType=0x7f080011;

        public static final int help_contents=0x7f080069;

        public static final int image=0x7f080067;

        public static final int imageProcessed=0x7f08001d;

        public static final int image_view=0x7f080060;

        public static final int imgViewAccessory=0x7f080066;

        public static final int imgViewDetailLogo=0x7f080078;

        public static final int imgViewLogo=0x7f08006f;

        public static final int launch_product_query=0x7f080004;

        public static final int layersMenuBtn=0x7f080090;

        public static final int layout=0x7f080050;

        public static final int layout_main=0x7f08000e;

        public static final int leftNavigation=0x7f080017;

        public static final int listItem=0x7f080013;

        public static final int listItemPosition=0x7f08001e;

        public static final int listView=0x7f080092;

        public static final int loadImage=0x7f08006c;

        public static final int localreminders=0x7f080021;

        public static final int logoRelativeLayout=0x7f08006e;

        public static final int mainBackgroundImage=0x7f080062;

        public static final int mainLayout=0x7f080045;

        public static final int mainNavigationBarLayout=0x7f080014;

        public static final int mainRelativeLayout=0x7f080061;

        public static final int mapModeMenuBtn=0x7f080088;

        public static final int mapView=0x7f080082;

        public static final int menuBarElement=0x7f08001a;

        public static final int menuBarID=0x7f08001b;

        public static final int meta_text_view=0x7f08003f;

        public static final int meta_text_view_label=0x7f08003e;

        public static final int moreMenuBtn=0x7f08008e;

        public static final int myTitleBarLayout=0x7f080016;

        public static final int myTitleBarTextView=0x7f080080;

        public static final int nameRelativeLayout=0x7f080063;

        public static final int navigationBarTitle=0x7f08000d;

        public static final int networkStatus=0x7f080093;

        public static final int page_number_view=0x7f0800a3;

        public static final int preview_view=0x7f080034;

        public static final int pull_to_refresh_image=0x7f08009a;

        public static final int pull_to_refresh_progress=0x7f080099;

        public static final int pull_to_refresh_text=0x7f08009b;

        public static final int pull_to_refresh_updated_at=0x7f08009c;

        public static final int query_button=0x7f0800a1;

        public static final int query_text_view=0x7f0800a0;

        public static final int quit=0x7f080005;

        public static final int reloadApp=0x7f08009e;

        public static final int restart_preview=0x7f080006;

        public static final int result_button_view=0x7f080042;

        public static final int result_list_view=0x7f0800a2;

        public static final int result_view=0x7f080036;

        public static final int return_scan_result=0x7f080007;

        public static final int rightNavigation=0x7f080019;

        public static final int roadBtn=0x7f08008a;

        public static final int searchButton=0x7f0800a9;

        public static final int searchInput=0x7f0800a6;

        public static final int searchInputView=0x7f0800a5;

        public static final int searchMenuBtn=0x7f080086;

        public static final int searchText=0x7f0800a8;

        public static final int search_book_contents_failed=0x7f080008;

        public static final int search_book_contents_succeeded=0x7f080009;

        public static final int second=0x7f080098;

        public static final int sectionIndex=0x7f0800aa;

        public static final int sectionIndexLayout=0x7f080012;

        public static final int selectButton=0x7f080096;

        public static final int selectedDateLabel=0x7f0800b1;

        public static final int share_app_button=0x7f0800ab;

        public static final int share_bookmark_button=0x7f0800ac;

        public static final int share_clipboard_button=0x7f0800ae;

        public static final int share_contact_button=0x7f0800ad;

        public static final int share_text_view=0x7f0800af;

        public static final int shopper_button=0x7f080043;

        public static final int signOut=0x7f08009f;

        public static final int snippet_view=0x7f0800a4;

        public static final int spinnerTarget=0x7f080053;

        public static final int splashScreen=0x7f0800b4;

        public static final int status_view=0x7f080044;

        public static final int strechableImage=0x7f08000f;

        public static final int strechableImageCenter=0x7f080010;

        public static final int tabbar_layout=0x7f08000c;

        public static final int tableImage=0x7f0800bb;

        public static final int tabsImage=0x7f0800c6;

        public static final int tabsLayout=0x7f0800c5;

        public static final int tabsText=0x7f0800c7;

        public static final int takeImage=0x7f08006d;

        public static final int tcimg=0x7f0800bd;

        public static final int text=0x7f080068;

        public static final int textView=0x7f0800b3;

        public static final int time_text_view=0x7f08003d;

        public static final int time_text_view_label=0x7f08003c;

        public static final int tlimg=0x7f0800bc;

        public static final int toolbar_layout=0x7f08000b;

        public static final int trimg=0x7f0800be;

        public static final int txtViewAccessory=0x7f08007e;

        public static final int txtViewBadge=0x7f08007d;

        public static final int txtViewDescription=0x7f080075;

        public static final int txtViewDetailDescription=0x7f08007b;

        public static final int txtViewDetailName=0x7f08007a;

        public static final int txtViewLogo=0x7f080070;

        public static final int txtViewName=0x7f080073;

        public static final int txtViewSubtitle=0x7f080074;

        public static final int type_text_view=0x7f08003b;

        public static final int type_text_view_label=0x7f08003a;

        public static final int viewfinder_view=0x7f080035;

        public static final int videoPlayer=0x7f0800c9;

        public static final int widgetID=0x7f08001c;

        public static final int zoomInBtn=0x7f080083;

        public static final int zoomOutBtn=0x7f080084;
    }
    public static final class layout {

        public static final int about=0x7f030000;

        public static final int altdateslider=0x7f030001;

        public static final int audiomanagerdialog=0x7f030002;

        public static final int bookmark_picker_list_item=0x7f030003;

        public static final int capture=0x7f030004;

        public static final int coverflowitem=0x7f030005;

        public static final int custom_audiomanagernotification=0x7f030006;

        public static final int custom_menu=0x7f030007;

        public static final int custom_menu_item=0x7f030008;

        public static final int custom_notification=0x7f030009;

        public static final int custom_spinner_item=0x7f03000a;

        public static final int customdateslider=0x7f03000b;

        public static final int datetimeslider=0x7f03000c;

        public static final int defaultdateslider=0x7f03000d;

        public static final int details_view=0x7f03000e;

        public static final int dialogbuttons=0x7f03000f;

        public static final int dialogtitle=0x7f030010;

        public static final int directions_input=0x7f030011;

        public static final int encode=0x7f030012;

        public static final int formitem=0x7f030013;

        public static final int griditem=0x7f030014;

        public static final int help=0x7f030015;

        public static final int imagepickerdialog=0x7f030016;

        public static final int listitem=0x7f030017;

        public static final int main=0x7f030018;

        public static final int map=0x7f030019;

        public static final int mediaplayerlistitem=0x7f03001a;

        public static final int menu=0x7f03001b;

        public static final int menudialog=0x7f03001c;

        public static final int monthyeardateslider=0x7f03001d;

        public static final int network=0x7f03001e;

        public static final int pickerdialog=0x7f03001f;

        public static final int pull_to_refresh_header=0x7f030020;

        public static final int resetdialog=0x7f030021;

        public static final int search_book_contents=0x7f030022;

        public static final int search_book_contents_header=0x7f030023;

        public static final int search_book_contents_list_item=0x7f030024;

        public static final int search_input=0x7f030025;

        public static final int searchdialog=0x7f030026;

        public static final int sectionindex=0x7f030027;

        public static final int share=0x7f030028;

        public static final int simple_main=0x7f030029;

        public static final int sociallogindialog=0x7f03002a;

        public static final int socialsharedialog=0x7f03002b;

        public static final int splash=0x7f03002c;

        public static final int storewindow=0x7f03002d;

        public static final int tablelayout=0x7f03002e;

        public static final int tabs_bg=0x7f03002f;

        public static final int test=0x7f030030;

        public static final int timeslider=0x7f030031;

        public static final int videoplayer=0x7f030032;
    }
    public static final class raw {

        public static final int beep=0x7f060000;
    }
    public static final class string {

        public static final int about=0x7f090089;

        public static final int aerial=0x7f09008d;

        public static final int app_description=0x7f09007f;

        public static final int app_name=0x7f090000;

        public static final int app_picker_name=0x7f090001;

        public static final int auto=0x7f09008b;

        public static final int birdseye=0x7f09008e;

        public static final int bookmark_picker_name=0x7f090002;

        public static final int button_add_calendar=0x7f090003;

        public static final int button_add_contact=0x7f090004;

        public static final int button_back=0x7f090005;

        public static final int button_book_search=0x7f090006;

        public static final int button_cancel=0x7f090007;

        public static final int button_clipboard_empty=0x7f090008;

        public static final int button_custom_product_search=0x7f090009;

        public static final int button_dial=0x7f09000a;

        public static final int button_done=0x7f09000b;

        public static final int button_email=0x7f09000c;

        public static final int button_get_directions=0x7f09000d;

        public static final int button_google_shopper=0x7f09000e;

        public static final int button_mms=0x7f09000f;

        public static final int button_ok=0x7f090010;

        public static final int button_open_browser=0x7f090011;

        public static final int button_product_search=0x7f090012;

        public static final int button_read_book=0x7f090013;

        public static final int button_search_book_contents=0x7f090014;

        public static final int button_share_app=0x7f090015;

        public static final int button_share_bookmark=0x7f090016;

        public static final int button_share_by_email=0x7f090017;

        public static final int button_share_by_sms=0x7f090018;

        public static final int button_share_clipboard=0x7f090019;

        public static final int button_share_contact=0x7f09001a;

        public static final int button_show_map=0x7f09001b;

        public static final int button_sms=0x7f09001c;

        public static final int button_web_search=0x7f09001d;

        public static final int button_wifi=0x7f09001e;

        public static final int clearMap=0x7f090088;

        public static final int contents_contact=0x7f09001f;

        public static final int contents_email=0x7f090020;

        public static final int contents_location=0x7f090021;

        public static final int contents_phone=0x7f090022;

        public static final int contents_sms=0x7f090023;

        public static final int contents_text=0x7f090024;

        public static final int dateSliderTitle=0x7f09007e;

        public static final int details=0x7f090083;

        public static final int directions=0x7f090086;

        public static final int hello=0x7f090091;

        public static final int history_clear_text=0x7f090025;

        public static final int history_email_title=0x7f090026;

        public static final int history_send=0x7f090027;

        public static final int history_title=0x7f090028;

        public static final int layers=0x7f09008f;

        public static final int loading=0x7f090082;

        public static final int mapCulture=0x7f090080;

        public static final int mapMode=0x7f09008a;

        public static final int menu_about=0x7f090029;

        public static final int menu_help=0x7f09002a;

        public static final int menu_history=0x7f09002b;

        public static final int menu_settings=0x7f09002c;

        public static final int menu_share=0x7f09002d;

        public static final int more=0x7f090087;

        public static final int msg_about=0x7f09002e;

        public static final int msg_buggy=0x7f09002f;

        public static final int msg_bulk_mode_scanned=0x7f090030;

        public static final int msg_camera_framework_bug=0x7f090031;

        public static final int msg_default_contents=0x7f090032;

        public static final int msg_default_format=0x7f090033;

        public static final int msg_default_meta=0x7f090034;

        public static final int msg_default_mms_subject=0x7f090035;

        public static final int msg_default_status=0x7f090036;

        public static final int msg_default_time=0x7f090037;

        public static final int msg_default_type=0x7f090038;

        public static final int msg_encode_barcode_failed=0x7f090039;

        public static final int msg_encode_contents_failed=0x7f09003a;

        public static final int msg_google_shopper_missing=0x7f09003b;

        public static final int msg_install_google_shopper=0x7f09003c;

        public static final int msg_intent_failed=0x7f09003d;

        public static final int msg_loading_apps=0x7f09003e;

        public static final int msg_not_our_results=0x7f09003f;

        public static final int msg_redirect=0x7f090040;

        public static final int msg_sbc_book_not_searchable=0x7f090041;

        public static final int msg_sbc_failed=0x7f090042;

        public static final int msg_sbc_no_page_returned=0x7f090043;

        public static final int msg_sbc_page=0x7f090044;

        public static final int msg_sbc_searching_book=0x7f090045;

        public static final int msg_sbc_snippet_unavailable=0x7f090046;

        public static final int msg_sbc_unknown_page=0x7f090047;

        public static final int msg_share_explanation=0x7f090048;

        public static final int msg_share_subject_line=0x7f090049;

        public static final int msg_share_text=0x7f09004a;

        public static final int msg_unmount_usb=0x7f09004b;

        public static final int myLocation=0x7f090084;

        public static final int preferences_actions_title=0x7f09004c;

        public static final int preferences_bulk_mode_summary=0x7f09004d;

        public static final int preferences_bulk_mode_title=0x7f09004e;

        public static final int preferences_copy_to_clipboard_title=0x7f09004f;

        public static final int preferences_custom_product_search_summary=0x7f090050;

        public static final int preferences_custom_product_search_title=0x7f090051;

        public static final int preferences_decode_1D_title=0x7f090052;

        public static final int preferences_decode_Data_Matrix_title=0x7f090053;

        public static final int preferences_decode_QR_title=0x7f090054;

        public static final int preferences_front_light_summary=0x7f090055;

        public static final int preferences_front_light_title=0x7f090056;

        public static final int preferences_general_title=0x7f090057;

        public static final int preferences_name=0x7f090058;

        public static final int preferences_play_beep_title=0x7f090059;

        public static final int preferences_remember_duplicates_summary=0x7f09005a;

        public static final int preferences_remember_duplicates_title=0x7f09005b;

        public static final int preferences_result_title=0x7f09005e;

        public static final int preferences_reverse_image_summary=0x7f09005c;

        public static final int preferences_reverse_image_title=0x7f09005d;

        public static final int preferences_scanning_title=0x7f09005f;

        public static final int preferences_supplemental_summary=0x7f090060;

        public static final int preferences_supplemental_title=0x7f090061;

        public static final int preferences_vibrate_title=0x7f090062;

        public static final int pull_to_refresh_pull_label=0x7f090092;

        public static final int pull_to_refresh_refreshing_label=0x7f090094;

        public static final int pull_to_refresh_release_label=0x7f090093;

        public static final int result_address_book=0x7f090063;

        public static final int result_calendar=0x7f090064;

        public static final int result_email_address=0x7f090065;

        public static final int result_geo=0x7f090066;

        public static final int result_isbn=0x7f090067;

        public static final int result_product=0x7f090068;

        public static final int result_sms=0x7f090069;

        public static final int result_tel=0x7f09006a;

        public static final int result_text=0x7f09006b;

        public static final int result_uri=0x7f09006c;

        public static final int result_wifi=0x7f09006d;

        public static final int road=0x7f09008c;

        public static final int sbc_name=0x7f09006e;

        public static final int search=0x7f090085;

        public static final int serviceCulture=0x7f090081;

        public static final int share_name=0x7f09006f;

        public static final int switch_off=0x7f09007d;

        public static final int switch_on=0x7f09007c;

        public static final int title_about=0x7f090070;

        public static final int traffic=0x7f090090;

        public static final int wa_name=0x7f090071;

        public static final int wifi_changing_network=0x7f090072;

        public static final int wifi_connect_failed=0x7f090078;

        public static final int wifi_connected=0x7f090073;

        public static final int wifi_creating_network=0x7f090074;

        public static final int wifi_modifying_network=0x7f090075;

        public static final int wifi_ssid_label=0x7f090079;

        public static final int wifi_ssid_missing=0x7f090076;

        public static final int wifi_type_incorrect=0x7f090077;

        public static final int wifi_type_label=0x7f09007a;

        public static final int zxing_url=0x7f09007b;
    }
    public static final class style {

        public static final int AudioManager=0x7f0a0003;

        public static final int Scroller=0x7f0a0002;

        public static final int SocialShare=0x7f0a0004;

        public static final int SocialShareWindow=0x7f0a0005;

        public static final int Theme_NoBackground=0x7f0a0006;

        public static final int Widget_Holo_CompoundButton_Switch=0x7f0a0000;

        public static final int Widget_Holo_Light_CompoundButton_Switch=0x7f0a0001;
    }
    public static final class styleable {

        public static final int[] Android={
            0x01010095, 0x01010096, 0x01010097, 0x01010098,
            0x01010099, 0x0101009a, 0x0101009b
        };

        public static final int Android_android_textSize=0;

        public static final int Android_android_typeface=1;

        public static final int Android_android_textStyle=2;

        public static final int Android_android_textColor=3;

        public static final int Android_android_textColorHighlight=4;

        public static final int Android_android_textColorHint=5;

        public static final int Android_android_textColorLink=6;

        public static final int[] ScrollLayout=new int[]{
            R.attr.labelerClass, R.attr.labelerFormat, R.attr.childWidth, R.attr.childHeight
        };

        public static final int ScrollLayout_childHeight=3;

        public static final int ScrollLayout_childWidth=2;

        public static final int ScrollLayout_labelerClass=0;

        public static final int ScrollLayout_labelerFormat=1;

        public static final int[] Switch={
            R.attr.thumb, R.attr.track, R.attr.textOn, R.attr.textOff, R.attr.thumbTextPadding, R.attr.switchTextAppearance, R.attr.switchMinWidth,
            R.attr.switchPadding
        };

        public static final int Switch_switchMinWidth=6;

        public static final int Switch_switchPadding=7;

        public static final int Switch_switchTextAppearance=5;

        public static final int Switch_textOff=3;

        public static final int Switch_textOn=2;

        public static final int Switch_thumb=0;

        public static final int Switch_thumbTextPadding=4;

        public static final int Switch_track=1;

        public static final int[] Theme={
            R.attr.switchStyle
        };

        public static final int Theme_switchStyle=0;

        public static final int[] ViewfinderView={

        };
    }
    public static final class xml {

        public static final int preferences=0x7f050000;
    }
}
