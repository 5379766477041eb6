package com.telnero.DashCommand;

/** The Class R. */
public final class R {
    
    /** The Class array. */
    public static final class array {
        
        /** The Min rating strings. */
        public static final int MinRatingStrings = 0x7f090000;
        
        /** The Sort by strings. */
        public static final int SortByStrings    = 0x7f090001;
    }

    /** The Class attr. */
    public static final class attr {
        
        /** The login text. */
        public static final int login_text  = 0x7f010000;
        
        /** The logout text. */
        public static final int logout_text = 0x7f010001;
    }

    /** The Class color. */
    public static final class color {
        
        /** The button background color. */
        public static final int button_background_color           = 0x7f060000;
        
        /** The button background color connected. */
        public static final int button_background_color_connected = 0x7f060001;
        
        /** The button background color focused. */
        public static final int button_background_color_focused   = 0x7f060002;
        
        /** The button background color pressed. */
        public static final int button_background_color_pressed   = 0x7f060003;
        
        /** The button text color. */
        public static final int button_text_color                 = 0x7f060004;
    }

    /** The Class drawable. */
    public static final class drawable {
        
        /** The android icons attention. */
        public static final int android_icons_attention        = 0x7f020000;
        
        /** The android icons nodata. */
        public static final int android_icons_nodata           = 0x7f020001;
        
        /** The android icons okay. */
        public static final int android_icons_okay             = 0x7f020002;
        
        /** The android icons pending. */
        public static final int android_icons_pending          = 0x7f020003;
        
        /** The attention_red. */
        public static final int attention_red                  = 0x7f020004;
        
        /** The average. */
        public static final int average                        = 0x7f020005;
        
        /** The background_gauges. */
        public static final int background_gauges              = 0x7f020006;
        
        /** The background_gauges_dashlink. */
        public static final int background_gauges_dashlink     = 0x7f020007;
        
        /** The button_back. */
        public static final int button_back                    = 0x7f020008;
        
        /** The button_back_background. */
        public static final int button_back_background         = 0x7f020009;
        
        /** The button_back_down. */
        public static final int button_back_down               = 0x7f02000a;
        
        /** The button_background. */
        public static final int button_background              = 0x7f02000b;
        
        /** The button_bg_state_connected. */
        public static final int button_bg_state_connected      = 0x7f02000c;
        
        /** The button_bg_state_focused. */
        public static final int button_bg_state_focused        = 0x7f02000d;
        
        /** The button_bg_state_normal. */
        public static final int button_bg_state_normal         = 0x7f02000e;
        
        /** The button_bg_state_pressed. */
        public static final int button_bg_state_pressed        = 0x7f02000f;
        
        /** The button_exit. */
        public static final int button_exit                    = 0x7f020010;
        
        /** The button_exit_background. */
        public static final int button_exit_background         = 0x7f020011;
        
        /** The button_exit_down. */
        public static final int button_exit_down               = 0x7f020012;
        
        /** The button_forward. */
        public static final int button_forward                 = 0x7f020013;
        
        /** The button_forward_background. */
        public static final int button_forward_background      = 0x7f020014;
        
        /** The button_forward_down. */
        public static final int button_forward_down            = 0x7f020015;
        
        /** The button_pause. */
        public static final int button_pause                   = 0x7f020016;
        
        /** The button_pause_background. */
        public static final int button_pause_background        = 0x7f020017;
        
        /** The button_pause_down. */
        public static final int button_pause_down              = 0x7f020018;
        
        /** The button_play. */
        public static final int button_play                    = 0x7f020019;
        
        /** The button_play_background. */
        public static final int button_play_background         = 0x7f02001a;
        
        /** The button_play_down. */
        public static final int button_play_down               = 0x7f02001b;
        
        /** The checkbox_off_background. */
        public static final int checkbox_off_background        = 0x7f02001c;
        
        /** The checkbox_on_background. */
        public static final int checkbox_on_background         = 0x7f02001d;
        
        /** The checkmark_green. */
        public static final int checkmark_green                = 0x7f02001e;
        
        /** The dashcommand_launcher. */
        public static final int dashcommand_launcher           = 0x7f02001f;
        
        /** The dashcommand_status_bar. */
        public static final int dashcommand_status_bar         = 0x7f020020;
        
        /** The dashlink_appicon_red_v1. */
        public static final int dashlink_appicon_red_v1        = 0x7f020021;
        
        /** The diagnostics_icon. */
        public static final int diagnostics_icon               = 0x7f020022;
        
        /** The ic_dialog_alert. */
        public static final int ic_dialog_alert                = 0x7f020023;
        
        /** The ic_menu_add. */
        public static final int ic_menu_add                    = 0x7f020025;
        
        /** The ic_menu_close_clear_cancel. */
        public static final int ic_menu_close_clear_cancel     = 0x7f020026;
        
        /** The ic_menu_compose. */
        public static final int ic_menu_compose                = 0x7f020027;
        
        /** The ic_menu_edit. */
        public static final int ic_menu_edit                   = 0x7f020028;
        
        /** The ic_menu_info_details. */
        public static final int ic_menu_info_details           = 0x7f020029;
        
        /** The ic_menu_manage. */
        public static final int ic_menu_manage                 = 0x7f02002a;
        
        /** The ic_menu_play_clip. */
        public static final int ic_menu_play_clip              = 0x7f02002b;
        
        /** The ic_menu_send. */
        public static final int ic_menu_send                   = 0x7f02002c;
        
        /** The ic_menu_view. */
        public static final int ic_menu_view                   = 0x7f02002d;
        
        /** The icon. */
        public static final int icon                           = 0x7f02002e;
        
        /** The left_arrow. */
        public static final int left_arrow                     = 0x7f02002f;
        
        /** The max. */
        public static final int max                            = 0x7f020030;
        
        /** The min. */
        public static final int min                            = 0x7f020031;
        
        /** The nodata_red. */
        public static final int nodata_red                     = 0x7f020032;
        
        /** The page_current. */
        public static final int page_current                   = 0x7f020033;
        
        /** The page_noncurrent. */
        public static final int page_noncurrent                = 0x7f020034;
        
        /** The pending_yellow. */
        public static final int pending_yellow                 = 0x7f020035;
        
        /** The playback_seekbar. */
        public static final int playback_seekbar               = 0x7f020036;
        
        /** The purchase_more_information_button. */
        public static final int purchase_more_information_button = 0x7f020037;
        
        /** The quicklink_status_bar. */
        public static final int quicklink_status_bar           = 0x7f020039;
        
        /** The right_arrow. */
        public static final int right_arrow                    = 0x7f02003a;
        
        /** The supported. */
        public static final int supported                      = 0x7f02003b;
        
        /** The supported_locked. */
        public static final int supported_locked               = 0x7f02003c;
        
        /** The supported_locked_selected. */
        public static final int supported_locked_selected      = 0x7f02003d;
        
        /** The supported_selected. */
        public static final int supported_selected             = 0x7f02003e;
        
        /** The unsupported. */
        public static final int unsupported                    = 0x7f02003f;
        
        /** The unsupported_locked. */
        public static final int unsupported_locked             = 0x7f020040;
        
        /** The unsupported_locked_selected. */
        public static final int unsupported_locked_selected    = 0x7f020041;
        
        /** The unsupported_selected. */
        public static final int unsupported_selected           = 0x7f020042;
        
        /** The where_is_vin. */
        public static final int where_is_vin                   = 0x7f020043;
    }

    /** The Class dimen. */
    public static final class dimen {
        
        /** The button corner radius. */
        public static final int button_corner_radius         = 0x7f070000;
        
        /** The button logo drawable padding. */
        public static final int button_logo_drawable_padding = 0x7f070001;
        
        /** The button min width. */
        public static final int button_min_width             = 0x7f070002;
        
        /** The button padding bottom. */
        public static final int button_padding_bottom        = 0x7f070003;
        
        /** The button padding left. */
        public static final int button_padding_left          = 0x7f070004;
        
        /** The button padding right. */
        public static final int button_padding_right         = 0x7f070005;
        
        /** The button padding top. */
        public static final int button_padding_top           = 0x7f070006;
        
        /** The button text size. */
        public static final int button_text_size             = 0x7f070007;
    }

    /** The Class id. */
    public static final class id {
        
        /** The PID. */
        public static final int PID                        = 0x7f0c009c;
        
        /** The PID_name. */
        public static final int PID_name                   = 0x7f0c009d;
        
        /** The active row. */
        public static final int active_row                 = 0x7f0c009e;
        
        /** The ad linear layout. */
        public static final int adLinearLayout             = 0x7f0c0031;
        
        /** The add_pid_scripts_button. */
        public static final int add_pid_scripts_button     = 0x7f0c002f;
        
        /** The auth_webview. */
        public static final int auth_webview               = 0x7f0c002d;
        
        /** The axle_edit. */
        public static final int axle_edit                  = 0x7f0c00d8;
        
        /** The button_add_device. */
        public static final int button_add_device          = 0x7f0c0003;
        
        /** The button_back. */
        public static final int button_back                = 0x7f0c00a4;
        
        /** The button_buy. */
        public static final int button_buy                 = 0x7f0c0024;
        
        /** The button_buy_dongle. */
        public static final int button_buy_dongle          = 0x7f0c00bd;
        
        /** The button_cancel. */
        public static final int button_cancel              = 0x7f0c0033;
        
        /** The button_center. */
        public static final int button_center              = 0x7f0c0072;
        
        /** The button_change_email. */
        public static final int button_change_email        = 0x7f0c0019;
        
        /** The button_change_password. */
        public static final int button_change_password     = 0x7f0c0018;
        
        /** The button_continue. */
        public static final int button_continue            = 0x7f0c00c1;
        
        /** The button_create. */
        public static final int button_create              = 0x7f0c006d;
        
        /** The button_create_account. */
        public static final int button_create_account      = 0x7f0c0016;
        
        /** The button_done. */
        public static final int button_done                = 0x7f0c007b;
        
        /** The button_exit. */
        public static final int button_exit                = 0x7f0c00a8;
        
        /** The button_forgot_password. */
        public static final int button_forgot_password     = 0x7f0c006e;
        
        /** The button_forward. */
        public static final int button_forward             = 0x7f0c00a7;
        
        /** The button_learn_more. */
        public static final int button_learn_more          = 0x7f0c00ba;
        
        /** The button_left. */
        public static final int button_left                = 0x7f0c0070;
        
        /** The button_login. */
        public static final int button_login               = 0x7f0c0021;
        
        /** The button_logout. */
        public static final int button_logout              = 0x7f0c006b;
        
        /** The button_ok. */
        public static final int button_ok                  = 0x7f0c0032;
        
        /** The button_pause. */
        public static final int button_pause               = 0x7f0c00a6;
        
        /** The button_play. */
        public static final int button_play                = 0x7f0c00a5;
        
        /** The button_reconnect. */
        public static final int button_reconnect           = 0x7f0c002a;
        
        /** The button_record. */
        public static final int button_record              = 0x7f0c00eb;
        
        /** The button_redeem. */
        public static final int button_redeem              = 0x7f0c002c;
        
        /** The button_right. */
        public static final int button_right               = 0x7f0c0071;
        
        /** The button_save. */
        public static final int button_save                = 0x7f0c0007;
        
        /** The button_stop. */
        public static final int button_stop                = 0x7f0c00e7;
        
        /** The button_submit. */
        public static final int button_submit              = 0x7f0c007c;
        
        /** The button_validate_pids. */
        public static final int button_validate_pids       = 0x7f0c0029;
        
        /** The buttons. */
        public static final int buttons                    = 0x7f0c00d6;
        
        /** The buy_dongle_layout. */
        public static final int buy_dongle_layout          = 0x7f0c00bb;
        
        /** The buy_dongle_text. */
        public static final int buy_dongle_text            = 0x7f0c00bc;
        
        /** The buy_layout. */
        public static final int buy_layout                 = 0x7f0c00be;
        
        /** The buy_text. */
        public static final int buy_text                   = 0x7f0c00bf;
        
        /** The camera_preview. */
        public static final int camera_preview             = 0x7f0c00e6;
        
        /** The checkbox_optin. */
        public static final int checkbox_optin             = 0x7f0c0015;
        
        /** The console_text. */
        public static final int console_text               = 0x7f0c0040;
        
        /** The custom_header. */
        public static final int custom_header              = 0x7f0c00aa;
        
        /** The custom_item. */
        public static final int custom_item                = 0x7f0c00ac;
        
        /** The dashboard. */
        public static final int dashboard                  = 0x7f0c00e5;
        
        /** The dashboard_author. */
        public static final int dashboard_author           = 0x7f0c0042;
        
        /** The dashboard_date. */
        public static final int dashboard_date             = 0x7f0c0045;
        
        /** The dashboard_description. */
        public static final int dashboard_description      = 0x7f0c0047;
        
        /** The dashboard_download. */
        public static final int dashboard_download         = 0x7f0c0048;
        
        /** The dashboard_downloads. */
        public static final int dashboard_downloads        = 0x7f0c00ef;
        
        /** The dashboard_image. */
        public static final int dashboard_image            = 0x7f0c0046;
        
        /** The dashboard_install. */
        public static final int dashboard_install          = 0x7f0c0049;
        
        /** The dashboard_rating. */
        public static final int dashboard_rating           = 0x7f0c00ee;
        
        /** The dashboard_size. */
        public static final int dashboard_size             = 0x7f0c0043;
        
        /** The dashboard_thumbnail. */
        public static final int dashboard_thumbnail        = 0x7f0c00ed;
        
        /** The dashboard_title. */
        public static final int dashboard_title            = 0x7f0c0041;
        
        /** The dashboard_version. */
        public static final int dashboard_version          = 0x7f0c0044;
        
        /** The dashxl_net. */
        public static final int dashxl_net                 = 0x7f0c004a;
        
        /** The description. */
        public static final int description              = 0x7f0c0065;
        
        /** The duration. */
        public static final int duration                   = 0x7f0c0054;
        
        /** The edit_diameter. */
        public static final int edit_diameter              = 0x7f0c00e3;
        
        /** The edit_field. */
        public static final int edit_field                 = 0x7f0c00c5;
        
        /** The edit_mileage. */
        public static final int edit_mileage               = 0x7f0c0078;
        
        /** The edit_profile. */
        public static final int edit_profile               = 0x7f0c00e1;
        
        /** The edit_text. */
        public static final int edit_text                  = 0x7f0c002e;
        
        /** The edit_vin. */
        public static final int edit_vin                   = 0x7f0c0076;
        
        /** The edit_width. */
        public static final int edit_width                 = 0x7f0c00e0;
        
        /** The edittext. */
        public static final int edittext                   = 0x7f0c0060;
        
        /** The edittext_address. */
        public static final int edittext_address           = 0x7f0c0013;
        
        /** The edittext_blue. */
        public static final int edittext_blue              = 0x7f0c003c;
        
        /** The edittext_company. */
        public static final int edittext_company           = 0x7f0c0012;
        
        /** The edittext_confirm_password. */
        public static final int edittext_confirm_password  = 0x7f0c000a;
        
        /** The edittext_coupon. */
        public static final int edittext_coupon            = 0x7f0c002b;
        
        /** The edittext_device_name. */
        public static final int edittext_device_name       = 0x7f0c0002;
        
        /** The edittext_edittext_phone. */
        public static final int edittext_edittext_phone    = 0x7f0c001a;
        
        /** The edittext_email. */
        public static final int edittext_email             = 0x7f0c0006;
        
        /** The edittext_firstname. */
        public static final int edittext_firstname         = 0x7f0c0066;
        
        /** The edittext_green. */
        public static final int edittext_green             = 0x7f0c0039;
        
        /** The edittext_lastaname. */
        public static final int edittext_lastaname         = 0x7f0c0067;
        
        /** The edittext_lastname. */
        public static final int edittext_lastname          = 0x7f0c0068;
        
        /** The edittext_name. */
        public static final int edittext_name              = 0x7f0c0010;
        
        /** The edittext_password. */
        public static final int edittext_password          = 0x7f0c0009;
        
        /** The edittext_phone. */
        public static final int edittext_phone             = 0x7f0c0014;
        
        /** The edittext_red. */
        public static final int edittext_red               = 0x7f0c0036;
        
        /** The edittext_username. */
        public static final int edittext_username          = 0x7f0c000e;
        
        /** The edittext_verify_password. */
        public static final int edittext_verify_password   = 0x7f0c000f;
        
        /** The edittext_vin. */
        public static final int edittext_vin               = 0x7f0c0064;
        
        /** The edittext_zip. */
        public static final int edittext_zip               = 0x7f0c0069;
        
        /** The fifth_gear_edit. */
        public static final int fifth_gear_edit            = 0x7f0c00dd;
        
        /** The file_name. */
        public static final int file_name                  = 0x7f0c005f;
        
        /** The filename. */
        public static final int filename                   = 0x7f0c0052;
        
        /** The first_gear_edit. */
        public static final int first_gear_edit            = 0x7f0c00d9;
        
        /** The focusable_linear. */
        public static final int focusable_linear           = 0x7f0c00a9;
        
        /** The footer. */
        public static final int footer                     = 0x7f0c001c;
        
        /** The footer_button1. */
        public static final int footer_button1             = 0x7f0c001d;
        
        /** The footer_button2. */
        public static final int footer_button2             = 0x7f0c001e;
        
        /** The footer_button3. */
        public static final int footer_button3             = 0x7f0c001f;
        
        /** The fourth_gear_edit. */
        public static final int fourth_gear_edit           = 0x7f0c00dc;
        
        /** The getting_started1. */
        public static final int getting_started1            = 0x7f0c00b5;
        
        /** The getting_started2. */
        public static final int getting_started2            = 0x7f0c00b6;
        
        /** The getting_started3. */
        public static final int getting_started3            = 0x7f0c00b7;
        
        /** The getting_started4. */
        public static final int getting_started4            = 0x7f0c00b8;
        
        /** The getting_started5. */
        public static final int getting_started5            = 0x7f0c00b9;
        
        /** The getting_started_layout. */
        public static final int getting_started_layout     = 0x7f0c00b3;
        
        /** The getting_started_title. */
        public static final int getting_started_title      = 0x7f0c00b4;
        
        /** The grid_colors. */
        public static final int grid_colors                = 0x7f0c0034;
        
        /** The label. */
        public static final int label                      = 0x7f0c0088;
        
        /** The hint. */
        public static final int hint                       = 0x7f0c00d7;
        
        /** The icon. */
        public static final int icon                       = 0x7f0c00b0;
        
        /** The icon_average. */
        public static final int icon_average                = 0x7f0c0057;
        
        /** The icon_max. */
        public static final int icon_max                   = 0x7f0c0059;
        
        /** The icon_min. */
        public static final int icon_min                   = 0x7f0c005b;
        
        /** The image. */
        public static final int image                      = 0x7f0c0051;
        
        /** The image_active. */
        public static final int image_active               = 0x7f0c009f;
        
        /** The image_selected_color. */
        public static final int image_selected_color       = 0x7f0c003f;
        
        /** The ip_edittext. */
        public static final int ip_edittext                = 0x7f0c0093;
        
        /** The label1_text. */
        public static final int label1_text                = 0x7f0c0081;
        
        /** The label2_text. */
        public static final int label2_text                = 0x7f0c0082;
        
        /** The label3_text. */
        public static final int label3_text                = 0x7f0c0083;
        
        /** The label4_text. */
        public static final int label4_text                = 0x7f0c0084;
        
        /** The label_blue. */
        public static final int label_blue                 = 0x7f0c003b;
        
        /** The label_checkbox_check. */
        public static final int label_checkbox_check       = 0x7f0c0085;
        
        /** The label_checkbox_text. */
        public static final int label_checkbox_text        = 0x7f0c0086;
        
        /** The label_color. */
        public static final int label_color                = 0x7f0c003e;
        
        /** The label_enter_vin. */
        public static final int label_enter_vin            = 0x7f0c0063;
        
        /** The label_green. */
        public static final int label_green                = 0x7f0c0038;
        
        /** The label_radio. */
        public static final int label_radio                = 0x7f0c0087;
        
        /** The label_red. */
        public static final int label_red                  = 0x7f0c0035;
        
        /** The label_rightlabel. */
        public static final int label_rightlabel           = 0x7f0c0089;
        
        /** The label_text. */
        public static final int label_text                 = 0x7f0c0080;
        
        /** The layout_controls. */
        public static final int layout_controls            = 0x7f0c00a2;
        
        /** The leftside_container. */
        public static final int leftside_container         = 0x7f0c00e9;
        
        /** The linear1. */
        public static final int linear1                    = 0x7f0c0095;
        
        /** The linear2. */
        public static final int linear2                    = 0x7f0c00ab;
        
        /** The linear3. */
        public static final int linear3                    = 0x7f0c00ad;
        
        /** The list. */
        public static final int list                       = 0x7f0c0020;
        
        /** The list_footer_button1. */
        public static final int list_footer_button1        = 0x7f0c008d;
        
        /** The list_footer_button2. */
        public static final int list_footer_button2        = 0x7f0c008e;
        
        /** The list_header_title. */
        public static final int list_header_title          = 0x7f0c008f;
        
        /** The list_settings. */
        public static final int list_settings              = 0x7f0c00ec;
        
        /** The list_view. */
        public static final int list_view                  = 0x7f0c00af;
        
        /** The manage_pid_scripts_button_add. */
        public static final int manage_pid_scripts_button_add = 0x7f0c0091;
        
        /** The manage_pid_scripts_button_delete. */
        public static final int manage_pid_scripts_button_delete = 0x7f0c0092;
        
        /** The scripts_list. */
        public static final int scripts_list                = 0x7f0c0090;
        
        /** The menu_console_clear. */
        public static final int menu_console_clear         = 0x7f0c00f4;
        
        /** The menu_console_debug. */
        public static final int menu_console_debug         = 0x7f0c00f2;
        
        /** The menu_console_send. */
        public static final int menu_console_send          = 0x7f0c00f3;
        
        /** The menu_console_sequential_logging. */
        public static final int menu_console_sequential_logging = 0x7f0c00f5;
        
        /** The menu_data_log_record_add. */
        public static final int menu_data_log_record_add   = 0x7f0c00f6;
        
        /** The menu_data_log_record_edit. */
        public static final int menu_data_log_record_edit  = 0x7f0c00f7;
        
        /** The menu_data_log_record_manage. */
        public static final int menu_data_log_record_manage = 0x7f0c00fa;
        
        /** The menu_data_log_record_replay. */
        public static final int menu_data_log_record_replay = 0x7f0c00f8;
        
        /** The menu_data_log_record_stop. */
        public static final int menu_data_log_record_stop  = 0x7f0c00f9;
        
        /** The menu_search_parameters. */
        public static final int menu_search_parameters     = 0x7f0c00fb;
        
        /** The menu_show_pids. */
        public static final int menu_show_pids             = 0x7f0c00f0;
        
        /** The menu_sort_pids. */
        public static final int menu_sort_pids             = 0x7f0c00f1;
        
        /** The message. */
        public static final int message                    = 0x7f0c001b;
        
        /** The message1. */
        public static final int message1                   = 0x7f0c006a;
        
        /** The message2. */
        public static final int message2                   = 0x7f0c006c;
        
        /** The model. */
        public static final int model                      = 0x7f0c00cd;
        
        /** The persistent_pids_button_add. */
        public static final int persistent_pids_button_add = 0x7f0c0099;
        
        /** The persistent_pids_button_delete. */
        public static final int persistent_pids_button_delete = 0x7f0c009a;
        
        /** The persistent_pids_footer. */
        public static final int persistent_pids_footer     = 0x7f0c0098;
        
        /** The pid_description_footer. */
        public static final int pid_description_footer     = 0x7f0c00a1;
        
        /** The pidname. */
        public static final int pidname                    = 0x7f0c005d;
        
        /** The pids_checkbox. */
        public static final int pids_checkbox              = 0x7f0c0096;
        
        /** The pids_list_view. */
        public static final int pids_list_view             = 0x7f0c009b;
        
        /** The port_edittext. */
        public static final int port_edittext              = 0x7f0c0094;
        
        /** The powered_by. */
        public static final int powered_by                 = 0x7f0c00c0;
        
        /** The preview_container. */
        public static final int preview_container          = 0x7f0c00ea;
        
        /** The radio. */
        public static final int radio                      = 0x7f0c0061;
        
        /** The right_column. */
        public static final int right_column               = 0x7f0c0056;
        
        /** The root_layout. */
        public static final int root_layout                = 0x7f0c00e8;
        
        /** The refresh_button. */
        public static final int refresh_button             = 0x7f0c0023;
        
        /** The scroll_container. */
        public static final int scroll_container           = 0x7f0c00c4;
        
        /** The search_button. */
        public static final int search_button              = 0x7f0c0050;
        
        /** The search_creator. */
        public static final int search_creator             = 0x7f0c004d;
        
        /** The search_keyword. */
        public static final int search_keyword             = 0x7f0c004b;
        
        /** The search_rating. */
        public static final int search_rating              = 0x7f0c004e;
        
        /** The search_sort. */
        public static final int search_sort                = 0x7f0c004f;
        
        /** The search_tags. */
        public static final int search_tags                = 0x7f0c004c;
        
        /** The search_text. */
        public static final int search_text                = 0x7f0c008b;
        
        /** The second_gear_edit. */
        public static final int second_gear_edit           = 0x7f0c00da;
        
        /** The seekbar_blue. */
        public static final int seekbar_blue               = 0x7f0c003d;
        
        /** The seekbar_green. */
        public static final int seekbar_green              = 0x7f0c003a;
        
        /** The seekbar_red. */
        public static final int seekbar_red                = 0x7f0c0037;
        
        /** The seekbar_video. */
        public static final int seekbar_video              = 0x7f0c00a3;
        
        /** The settings_list_view. */
        public static final int settings_list_view         = 0x7f0c00c2;
        
        /** The seventh_gear_edit. */
        public static final int seventh_gear_edit          = 0x7f0c00df;
        
        /** The sixth_gear_edit. */
        public static final int sixth_gear_edit            = 0x7f0c00de;
        
        /** The spinner_transmission. */
        public static final int spinner_transmission       = 0x7f0c007a;
        
        /** The standard_header. */
        public static final int standard_header            = 0x7f0c00ae;
        
        /** The status_message. */
        public static final int status_message             = 0x7f0c0000;
        
        /** The subView_container. */
        public static final int subView_container          = 0x7f0c007d;
        
        /** The sublabel_text. */
        public static final int sublabel_text              = 0x7f0c008a;
        
        /** The subview_bar. */
        public static final int subview_bar                = 0x7f0c006f;
        
        /** The subview_bar1. */
        public static final int subview_bar1               = 0x7f0c007e;
        
        /** The subview_bar2. */
        public static final int subview_bar2               = 0x7f0c007f;
        
        /** The summary. */
        public static final int summary                    = 0x7f0c00b2;
        
        /** The text_active. */
        public static final int text_active                = 0x7f0c00a0;
        
        /** The text_confirm_password. */
        public static final int text_confirm_password      = 0x7f0c000b;
        
        /** The text_email. */
        public static final int text_email                 = 0x7f0c0005;
        
        /** The text_hint. */
        public static final int text_hint                  = 0x7f0c0001;
        
        /** The text_item_information. */
        public static final int text_item_information      = 0x7f0c0026;
        
        /** The text_item_price. */
        public static final int text_item_price            = 0x7f0c0027;
        
        /** The text_item_title. */
        public static final int text_item_title            = 0x7f0c0025;
        
        /** The text_message. */
        public static final int text_message               = 0x7f0c0004;
        
        /** The text_message2. */
        public static final int text_message2              = 0x7f0c0022;
        
        /** The text_mileage. */
        public static final int text_mileage               = 0x7f0c0077;
        
        /** The text_optional. */
        public static final int text_optional              = 0x7f0c0011;
        
        /** The text_password. */
        public static final int text_password              = 0x7f0c0008;
        
        /** The text_pids_supported. */
        public static final int text_pids_supported        = 0x7f0c0028;
        
        /** The text_purpose. */
        public static final int text_purpose               = 0x7f0c000c;
        
        /** The text_r. */
        public static final int text_r                     = 0x7f0c00e4;
        
        /** The text_required. */
        public static final int text_required             = 0x7f0c000d;
        
        /** The text_slash. */
        public static final int text_slash                 = 0x7f0c00e2;
        
        /** The text_transmission. */
        public static final int text_transmission          = 0x7f0c0079;
        
        /** The text_username. */
        public static final int text_username              = 0x7f0c0017;
        
        /** The year_make. */
        public static final int year_make                  = 0x7f0c00cc;
        
        /** The text_vin. */
        public static final int text_vin                   = 0x7f0c0075;
        
        /** The textview1. */
        public static final int textview1                  = 0x7f0c0097;
        
        /** The third_gear_edit. */
        public static final int third_gear_edit            = 0x7f0c00db;
        
        /** The timestamp. */
        public static final int timestamp                  = 0x7f0c0053;
        
        /** The title. */
        public static final int title                      = 0x7f0c00b1;
        
        /** The toolbar. */
        public static final int toolbar                    = 0x7f0c00c3;
        
        /** The type. */
        public static final int type                       = 0x7f0c00ce;
        
        /** The units. */
        public static final int units                      = 0x7f0c005e;
        
        /** The value. */
        public static final int value                      = 0x7f0c0055;
        
        /** The value_max. */
        public static final int value_max                  = 0x7f0c005a;
        
        /** The value_average. */
        public static final int value_average              = 0x7f0c0058;
        
        /** The value_min. */
        public static final int value_min                  = 0x7f0c005c;
        
        /** The vehicle_desc_buttons. */
        public static final int vehicle_desc_buttons       = 0x7f0c00c6;
        
        /** The vehicle_desc_cancel. */
        public static final int vehicle_desc_cancel        = 0x7f0c00c8;
        
        /** The vehicle_desc_list. */
        public static final int vehicle_desc_list          = 0x7f0c00c9;
        
        /** The vehicle_desc_save. */
        public static final int vehicle_desc_save          = 0x7f0c00c7;
        
        /** The vehicle_description. */
        public static final int vehicle_description        = 0x7f0c00cb;
        
        /** The vehicle_image. */
        public static final int vehicle_image              = 0x7f0c00ca;
        
        /** The vehicle_edit_buttons. */
        public static final int vehicle_edit_buttons       = 0x7f0c008c;
        
        /** The vehicle_edit_field_cancel. */
        public static final int vehicle_edit_field_cancel  = 0x7f0c00d1;
        
        /** The vehicle_edit_field_desc. */
        public static final int vehicle_edit_field_desc    = 0x7f0c00d5;
        
        /** The vehicle_edit_field_save. */
        public static final int vehicle_edit_field_save    = 0x7f0c00d0;
        
        /** The vehicle_edit_field_units_choice. */
        public static final int vehicle_edit_field_units_choice = 0x7f0c00d3;
        
        /** The vehicle_edit_field_units_static. */
        public static final int vehicle_edit_field_units_static = 0x7f0c00d4;
        
        /** The vehicle_edit_field_value. */
        public static final int vehicle_edit_field_value   = 0x7f0c00d2;
        
        /** The vehicle_edit_list. */
        public static final int vehicle_edit_list          = 0x7f0c00cf;
        
        /** The vin_image. */
        public static final int vin_image                  = 0x7f0c0062;
        
        /** The videoView. */
        public static final int videoView                  = 0x7f0c0074;
        
        /** The viewLinearLayout. */
        public static final int viewLinearLayout           = 0x7f0c0030;
        
        /** The webview. */
        public static final int webview                    = 0x7f0c0073;
    }

    /** The Class layout. */
    public static final class layout {
        
        /** The activity_auth. */
        public static final int activity_auth         = 0x7f04000b;
        
        /** The add_pid_scripts. */
        public static final int add_pid_scripts         = 0x7f04000c;
        
        /** The admob_layout. */
        public static final int admob_layout         = 0x7f04000d;
        
        /** The color_picker. */
        public static final int color_picker         = 0x7f04000e;
        
        /** The console. */
        public static final int console             = 0x7f04000f;
        
        /** The dashboard_details. */
        public static final int dashboard_details   = 0x7f040010;
        
        /** The dashboard_search_parameters. */
        public static final int dashboard_search_parameters = 0x7f040011;
        
        /** The data_log_overview_row. */
        public static final int data_log_overview_row = 0x7f040012;
        
        /** The data_log_record_row. */
        public static final int data_log_record_row = 0x7f040013;
        
        /** The data_log_rename. */
        public static final int data_log_rename     = 0x7f040014;
        
        /** The dialog_input_view. */
        public static final int dialog_input_view   = 0x7f040015;
        
        /** The edittext_radio. */
        public static final int edittext_radio      = 0x7f040016;
        
        /** The enter_vin. */
        public static final int enter_vin           = 0x7f040017;
        
        /** The label. */
        public static final int label               = 0x7f040021;
        
        /** The label_checkbox. */
        public static final int label_checkbox      = 0x7f040024;
        
        /** The label_dialog. */
        public static final int label_dialog        = 0x7f040025;
        
        /** The label_padded. */
        public static final int label_padded        = 0x7f040026;
        
        /** The label_radio. */
        public static final int label_radio         = 0x7f040027;
        
        /** The label_2sublabel_rightimage. */
        public static final int label_2sublabel_rightimage = 0x7f040022;
        
        /** The label_3sublabel_rightimage. */
        public static final int label_3sublabel_rightimage = 0x7f040023;
        
        /** The label_rightimage. */
        public static final int label_rightimage    = 0x7f040028;
        
        /** The label_rightlabel. */
        public static final int label_rightlabel    = 0x7f040029;
        
        /** The label_rightlabel_leftimage. */
        public static final int label_rightlabel_leftimage = 0x7f04002a;
        
        /** The label_rightlabel_radio. */
        public static final int label_rightlabel_radio = 0x7f04002b;
        
        /** The label_sublabel. */
        public static final int label_sublabel      = 0x7f04002c;
        
        /** The label_sublabel_leftimage. */
        public static final int label_sublabel_leftimage = 0x7f04002d;
        
        /** The label_sublabel_radio. */
        public static final int label_sublabel_radio = 0x7f04002e;
        
        /** The label_sublabel_radio_dialog. */
        public static final int label_sublabel_radio_dialog = 0x7f04002f;
        
        /** The labels4. */
        public static final int labels4             = 0x7f040030;
        
        /** The main. */
        public static final int main                = 0x7f040038;
        
        /** The manage_pid_scripts. */
        public static final int manage_pid_scripts         = 0x7f040039;
        
        /** The obdii_data_port_custom_dialog. */
        public static final int obdii_data_port_custom_dialog = 0x7f04003a;
        
        /** The persistent_pids. */
        public static final int persistent_pids     = 0x7f04003b;
        
        /** The pid_description. */
        public static final int pid_description     = 0x7f04003c;
        
        /** The playback_controls. */
        public static final int playback_controls   = 0x7f04003d;
        
        /** The settings. */
        public static final int settings            = 0x7f040040;
        
        /** The single_text_field_activity. */
        public static final int single_text_field_activity = 0x7f040041;
        
        /** The vehicle_description. */
        public static final int vehicle_description = 0x7f040042;
        
        /** The vehicle_description_row. */
        public static final int vehicle_description_row = 0x7f040043;
        
        /** The vehicle_edit. */
        public static final int vehicle_edit        = 0x7f040044;
        
        /** The vehicle_edit_field. */
        public static final int vehicle_edit_field  = 0x7f040045;
        
        /** The vehicle_edit_final_drive_ratios. */
        public static final int vehicle_edit_final_drive_ratios = 0x7f040046;
        
        /** The vehicle_edit_tire_size. */
        public static final int vehicle_edit_tire_size = 0x7f040047;
        
        /** The video_log_playback_activity. */
        public static final int video_log_playback_activity = 0x7f040048;
        
        /** The video_log_record_activity. */
        public static final int video_log_record_activity = 0x7f040049;
        
        /** The view_dashboards_cell. */
        public static final int view_dashboards_cell       = 0x7f04004a;
        
        /** The radio_with_list_and_custom. */
        public static final int radio_with_list_and_custom       = 0x7f04003e;
        
        /** The white_background_drawable. */
        public static final int white_background_drawable       = 0x7f04004b;
        
        /** The list_header. */
        public static final int list_header       = 0x7f040033;
        
        /** The list_plain. */
        public static final int list_plain       = 0x7f040034;
        
        /** The list_footer_2_buttons. */
        public static final int list_footer_2_buttons       = 0x7f040032;
        
        /** The list_expandable. */
        public static final int list_expandable       = 0x7f040031;
                
        /** The list_with_one_button_footer. */
        public static final int list_with_one_button_footer       = 0x7f040035;
        
        /** The list_with_three_button_footer. */
        public static final int list_with_three_button_footer       = 0x7f040036;
        
        /** The list_with_two_button_footer. */
        public static final int list_with_two_button_footer       = 0x7f040037;
        
        /** The rand_mcnally_getting_started. */
        public static final int rand_mcnally_getting_started       = 0x7f04003f;
        
        /** The innova_diagnostic_home. */
        public static final int innova_diagnostic_home       = 0x7f04001d;
        
        /** The innova_diagnostic_fix. */
        public static final int innova_diagnostic_fix       = 0x7f04001c;
        
        /** The innova_account_create. */
        public static final int innova_account_create       = 0x7f040018;

        /** The innova_account_logged_in. */
        public static final int innova_account_logged_in       = 0x7f040019;
        
        /** The innova_account_logged_out. */
        public static final int innova_account_logged_out       = 0x7f04001a;
        
        /** The innova_account_login. */
        public static final int innova_account_login       = 0x7f04001b;
        
        /** The innova_forgot_password. */
        public static final int innova_forgot_password       = 0x7f04001e;
        
        /** The innova_staying_healthy. */
        public static final int innova_staying_healthy       = 0x7f04001f;
        
        /** The innova_subscription. */
        public static final int innova_subscription       = 0x7f040020;
        
        /** The account_logged_out. */
        public static final int account_logged_out       = 0x7f040005;
        
        /** The account_login. */
        public static final int account_login       = 0x7f040006;
        
        /** The account_create. */
        public static final int account_create       = 0x7f040003;
        
        /** The account_edit_details. */
        public static final int account_edit_details       = 0x7f040004;
        
        /** The account_change_password. */
        public static final int account_change_password       = 0x7f040002;
        
        /** The account_reconnect. */
        public static final int account_reconnect       = 0x7f040009;
        
        /** The account_change_email. */
        public static final int account_change_email       = 0x7f040001;
        
        /** The account_purchase. */
        public static final int account_purchase       = 0x7f040007;
        
        /** The account_redeem. */
        public static final int account_redeem       = 0x7f04000a;
        
        /** The account_purchase_item. */
        public static final int account_purchase_item       = 0x7f040008;
        
        /** The account_add_device. */
        public static final int account_add_device       = 0x7f040000;
    }

    /** The Class menu. */
    public static final class menu {
        
        /** The add_pid_menu. */
        public static final int add_pid_menu         = 0x7f0b0000;
        
        /** The console_menu. */
        public static final int console_menu         = 0x7f0b0001;
        
        /** The download_dashboards_menu. */
        public static final int download_dashboards_menu = 0x7f0b0003;
        
        /** The data_log_record_menu. */
        public static final int data_log_record_menu = 0x7f0b0002;
    }

    /** The Class mipmap. */
    public static final class mipmap {
        
        /** The automatic_button_white. */
        public static final int automatic_button_white = 0x7f030000;
    }

    /** The Class raw. */
    public static final class raw {
        
        /** The dashcommand_vid. */
        public static final int dashcommand_vid = 0x7f0d0000;
    }

    /** The Class string. */
    public static final class string {
        
        /** The account. */
        public static final int account                = 0x7f080092;
        
        /** The account_enter_password. */
        public static final int account_enter_password = 0x7f080097;
        
        /** The account_enter_your_password. */
        public static final int account_enter_your_password = 0x7f0800aa;
        
        /** The account_forgot_password. */
        public static final int account_forgot_password = 0x7f08009b;
        
        /** The account_generic. */
        public static final int account_generic        = 0x7f08009f;
        
        /** The account_information_extended_parameters. */
        public static final int account_information_extended_parameters = 0x7f0800a6;
        
        /** The account_information_hardware_no_pids1. */
        public static final int account_information_hardware_no_pids1 = 0x7f0800a7;
        
        /** The account_information_hardware_no_pids2. */
        public static final int account_information_hardware_no_pids2 = 0x7f0800a8;
        
        /** The account_login. */
        public static final int account_login          = 0x7f080093;
        
        /** The account_no_pids_supported. */
        public static final int account_no_pids_supported = 0x7f0800a2;
        
        /** The account_no_vehicle_selected. */
        public static final int account_no_vehicle_selected = 0x7f0800a1;
        
        /** The account_pids_supported. */
        public static final int account_pids_supported = 0x7f0800a0;
        
        /** The account_purchase_message. */
        public static final int account_purchase_message = 0x7f0800c6;
        
        /** The account_purchase_wait. */
        public static final int account_purchase_wait  = 0x7f0800c7;
        
        /** The account_purpose. */
        public static final int account_purpose        = 0x7f08009e;
        
        /** The account_redeem_message. */
        public static final int account_redeem_message = 0x7f0800cc;
        
        /** The account_validate_pids. */
        public static final int account_validate_pids  = 0x7f0800a3;
        
        /** The account_warning_before_purchase. */
        public static final int account_warning_before_purchase = 0x7f0800a5;
        
        /** The account_wrong_vehicle_name. */
        public static final int account_wrong_vehicle_name = 0x7f0800a4;
        
        /** The account_manage_account. */
        public static final int account_manage_account = 0x7f08009d;
        
        /** The account_view_subscriptions. */
        public static final int account_view_subscriptions = 0x7f08009c;
        
        /** The account_logout. */
        public static final int account_logout         = 0x7f080096;
        
        /** The account_not_logged_in. */
        public static final int account_not_logged_in         = 0x7f080098;
        
        /** The account_error_no_account. */
        public static final int account_error_no_account = 0x7f080001;
        
        /** The account_error_more_than_one_account. */
        public static final int account_error_more_than_one_account = 0x7f080000;
        
        /** The account_must_have_created. */
        public static final int account_must_have_created  = 0x7f0800ab;
        
        /** The account_logged_in_as. */
        public static final int account_logged_in_as        = 0x7f080099;
        
        /** The account_new_account. */
        public static final int account_new_account    = 0x7f08009a;
        
        /** The add_device. */
        public static final int add_device             = 0x7f0800bd;
        
        /** The add_device_hint. */
        public static final int add_device_hint        = 0x7f0800be;
        
        /** The add_pid_menu_title1. */
        public static final int add_pid_menu_title1    = 0x7f080020;
        
        /** The add_pid_menu_title2. */
        public static final int add_pid_menu_title2    = 0x7f080021;
        
        /** The add_pid_name. */
        public static final int add_pid_name           = 0x7f08001e;
        
        /** The add_pid_scripts_button. */
        public static final int add_pid_scripts_button = 0x7f080025;
        
        /** The add_pid_scripts_hint. */
        public static final int add_pid_scripts_hint   = 0x7f080024;
        
        /** The add_pids. */
        public static final int add_pids               = 0x7f08008d;
        
        /** The add_pid_scripts_name. */
        public static final int add_pid_scripts_name   = 0x7f080023;
        
        /** The address. */
        public static final int address                = 0x7f0800b5;
        
        /** The adjust_search_parameters. */
        public static final int adjust_search_parameters = 0x7f08002e;
        
        /** The app_name. */
        public static final int app_name               = 0x7f080012;
        
        /** The axle_gear. */
        public static final int axle_gear              = 0x7f0800d9;
        
        /** The blank. */
        public static final int blank                  = 0x7f080005;
        
        /** The blue. */
        public static final int blue                   = 0x7f0800ec;
        
        /** The button_done. */
        public static final int button_done            = 0x7f0800ef;
        
        /** The button_text_connected. */
        public static final int button_text_connected  = 0x7f080002;
        
        /** The button_text_login. */
        public static final int button_text_login      = 0x7f080003;
        
        /** The buy. */
        public static final int buy                    = 0x7f0800a9;
        
        /** The cancel. */
        public static final int cancel                 = 0x7f080007;
        
        /** The cannot_get_auth_from_core. */
        public static final int cannot_get_auth_from_core = 0x7f080004;
        
        /** The change_email. */
        public static final int change_email           = 0x7f0800c4;
        
        /** The change_password. */
        public static final int change_password        = 0x7f0800c3;
        
        /** The clear_codes. */
        public static final int clear_codes            = 0x7f08006d;
        
        /** The clear_codes_warning. */
        public static final int clear_codes_warning    = 0x7f08006e;
        
        /** The color. */
        public static final int color                  = 0x7f0800ed;
        
        /** The color_picker_title. */
        public static final int color_picker_title     = 0x7f0800e9;
        
        /** The company. */
        public static final int company                = 0x7f0800b4;
        
        /** The complete. */
        public static final int complete               = 0x7f080071;
        
        /** The confirm_delete. */
        public static final int confirm_delete         = 0x7f08007c;
        
        /** The confirm_password. */
        public static final int confirm_password       = 0x7f0800ce;
        
        /** The connecting_dashxl. */
        public static final int connecting_dashxl      = 0x7f080018;
        
        /** The console_menu_title1. */
        public static final int console_menu_title1    = 0x7f080027;
        
        /** The console_menu_title1_. */
        public static final int console_menu_title1_   = 0x7f080028;
        
        /** The console_menu_title2. */
        public static final int console_menu_title2    = 0x7f080029;
        
        /** The console_menu_title3. */
        public static final int console_menu_title3    = 0x7f08002a;
        
        /** The console_menu_title4. */
        public static final int console_menu_title4    = 0x7f08002b;
        
        /** The console_name. */
        public static final int console_name           = 0x7f080026;
        
        /** The contact_name. */
        public static final int contact_name           = 0x7f0800d1;
        
        /** The continue_in_google_play. */
        public static final int continue_in_google_play = 0x7f0800c9;
        
        /** The create_account. */
        public static final int create_account         = 0x7f0800ae;
        
        /** The csp5_password_message. */
        public static final int csp5_password_message  = 0x7f08004f;
        
        /** The csp5_purchase_message. */
        public static final int csp5_purchase_message  = 0x7f080050;
        
        /** The currency_name. */
        public static final int currency_name          = 0x7f08001b;
        
        /** The custom. */
        public static final int custom                 = 0x7f0800d3;
        
        /** The dashboard_details_name. */
        public static final int dashboard_details_name = 0x7f080015;
        
        /** The datalogsdetails_name. */
        public static final int datalogsdetails_name   = 0x7f08007e;
        
        /** The datalogsrecord_name. */
        public static final int datalogsrecord_name    = 0x7f080085;
        
        /** The datalogsrename_name. */
        public static final int datalogsrename_name    = 0x7f080084;
        
        /** The datalogsvehicle_name. */
        public static final int datalogsvehicle_name   = 0x7f080075;
        
        /** The delete. */
        public static final int delete                 = 0x7f080008;
        
        /** The delete_dashboard. */
        public static final int delete_dashboard       = 0x7f080016;
        
        /** The delete_log. */
        public static final int delete_log             = 0x7f080079;
        
        /** The delete_log_warning. */
        public static final int delete_log_warning     = 0x7f08007d;
        
        /** The delete_pids. */
        public static final int delete_pids            = 0x7f08001f;
        
        /** The devices. */
        public static final int devices                = 0x7f0800c0;
        
        /** The diagnostics_name. */
        public static final int diagnostics_name       = 0x7f08006b;
        
        /** The download_dashboards. */
        public static final int download_dashboards    = 0x7f080017;
        
        /** The download_dashboards_name. */
        public static final int download_dashboards_name = 0x7f080014;
        
        /** The duration_colon. */
        public static final int duration_colon         = 0x7f080081;
        
        /** The edit. */
        public static final int edit                   = 0x7f0800e2;
        
        /** The edit_account_info. */
        public static final int edit_account_info      = 0x7f0800c2;
        
        /** The edit_gauge_title. */
        public static final int edit_gauge_title       = 0x7f0800e5;
        
        /** The email. */
        public static final int email                  = 0x7f0800b0;
        
        /** The email_warning. */
        public static final int email_warning          = 0x7f0800bb;
        
        /** The end_colon. */
        public static final int end_colon              = 0x7f080080;
        
        /** The enginecodes_name. */
        public static final int enginecodes_name       = 0x7f08006f;
        
        /** The enter_gear_ratios. */
        public static final int enter_gear_ratios      = 0x7f0800d8;
        
        /** The enter_new_email. */
        public static final int enter_new_email        = 0x7f0800cf;
        
        /** The enter_new_password. */
        public static final int enter_new_password     = 0x7f0800cd;
        
        /** The enter_vin. */
        public static final int enter_vin              = 0x7f0800e6;
        
        /** The export_csv. */
        public static final int export_csv             = 0x7f08007b;
        
        /** The fifth_gear. */
        public static final int fifth_gear             = 0x7f0800de;
        
        /** The first_gear. */
        public static final int first_gear             = 0x7f0800da;
        
        /** The first_name. */
        public static final int first_name             = 0x7f0800b2;
        
        /** The fourth_gear. */
        public static final int fourth_gear            = 0x7f0800dd;
        
        /** The green. */
        public static final int green                  = 0x7f0800eb;
        
        /** The help_title. */
        public static final int help_title             = 0x7f0800f0;
        
        /** The incomplete. */
        public static final int incomplete             = 0x7f080072;
        
        /** The innova_account_name. */
        public static final int innova_account_name    = 0x7f0800f3;
        
        /** The innova_clear_codes. */
        public static final int innova_clear_codes     = 0x7f080100;
        
        /** The innova_clear_codes_not_connected. */
        public static final int innova_clear_codes_not_connected = 0x7f080101;
        
        /** The innova_create_account. */
        public static final int innova_create_account  = 0x7f0800f6;
        
        /** The innova_create_your_account. */
        public static final int innova_create_your_account = 0x7f0800fb;
        
        /** The innova_diagnostic_page_prompt. */
        public static final int innova_diagnostic_page_prompt = 0x7f080102;
        
        /** The innova_error_email_password_empty. */
        public static final int innova_error_email_password_empty = 0x7f0800fa;
        
        /** The innova_forgot_password. */
        public static final int innova_forgot_password = 0x7f0800f7;
        
        /** The innova_mileage. */
        public static final int innova_mileage         = 0x7f0800fe;
        
        /** The innova_my_subscriptions. */
        public static final int innova_my_subscriptions = 0x7f080104;
        
        /** The innova_please_log_in. */
        public static final int innova_please_log_in   = 0x7f0800f5;
        
        /** The innova_please_password. */
        public static final int innova_please_password = 0x7f0800f8;
        
        /** The innova_recover_password_text. */
        public static final int innova_recover_password_text = 0x7f0800fc;
        
        /** The innova_thank_you_downloading. */
        public static final int innova_thank_you_downloading = 0x7f0800f4;
        
        /** The innova_transmission. */
        public static final int innova_transmission    = 0x7f0800ff;
        
        /** The innova_vehicle_management. */
        public static final int innova_vehicle_management = 0x7f080103;
        
        /** The innova_vin. */
        public static final int innova_vin             = 0x7f0800fd;
        
        /** The last_name. */
        public static final int last_name              = 0x7f0800b3;
        
        /** The legend. */
        public static final int legend                 = 0x7f080074;
        
        /** The load. */
        public static final int load                   = 0x7f08000a;
        
        /** The load_log. */
        public static final int load_log               = 0x7f080077;
        
        /** The innova_logged_in_as. */
        public static final int innova_logged_in_as    = 0x7f0800f9;
        
        /** The manage_account. */
        public static final int manage_account         = 0x7f0800bc;
        
        /** The manage_devices. */
        public static final int manage_devices         = 0x7f0800bf;
        
        /** The manage_logs. */
        public static final int manage_logs            = 0x7f080091;
        
        /** The manage_pid_scripts_name. */
        public static final int manage_pid_scripts_name = 0x7f080022;
        
        /** The more. */
        public static final int more                   = 0x7f08000d;
        
        /** The must_select_vehicle. */
        public static final int must_select_vehicle    = 0x7f080033;
        
        /** The name. */
        public static final int name                   = 0x7f0800b1;
        
        /** The newvehicle_additional. */
        public static final int newvehicle_additional  = 0x7f080045;
        
        /** The newvehicle_curb. */
        public static final int newvehicle_curb        = 0x7f080044;
        
        /** The newvehicle_drag. */
        public static final int newvehicle_drag        = 0x7f080046;
        
        /** The newvehicle_engine. */
        public static final int newvehicle_engine      = 0x7f08003d;
        
        /** The newvehicle_final. */
        public static final int newvehicle_final       = 0x7f080042;
        
        /** The newvehicle_fontal. */
        public static final int newvehicle_fontal      = 0x7f080047;
        
        /** The newvehicle_fuel. */
        public static final int newvehicle_fuel        = 0x7f08003c;
        
        /** The newvehicle_id. */
        public static final int newvehicle_id          = 0x7f080037;
        
        /** The newvehicle_lambda. */
        public static final int newvehicle_lambda      = 0x7f080040;
        
        /** The newvehicle_maf. */
        public static final int newvehicle_maf         = 0x7f08003f;
        
        /** The newvehicle_name. */
        public static final int newvehicle_name        = 0x7f080034;
        
        /** The newvehicle_owner. */
        public static final int newvehicle_owner       = 0x7f080038;
        
        /** The newvehicle_shift. */
        public static final int newvehicle_shift       = 0x7f080043;
        
        /** The newvehicle_spec. */
        public static final int newvehicle_spec        = 0x7f08003b;
        
        /** The newvehicle_tiresize. */
        public static final int newvehicle_tiresize    = 0x7f080041;
        
        /** The newvehicle_vin. */
        public static final int newvehicle_vin         = 0x7f080039;
        
        /** The newvehicle_vin_hint. */
        public static final int newvehicle_vin_hint    = 0x7f08003a;
        
        /** The newvehicle_volume. */
        public static final int newvehicle_volume      = 0x7f08003e;
        
        /** The no. */
        public static final int no                     = 0x7f0800d7;
        
        /** The not_connected. */
        public static final int not_connected          = 0x7f080094;
        
        /** The ok. */
        public static final int ok                     = 0x7f080009;
        
        /** The optin_text. */
        public static final int optin_text             = 0x7f0800ba;
        
        /** The optional. */
        public static final int optional               = 0x7f0800b9;
        
        /** The or. */
        public static final int or                     = 0x7f0800e8;
        
        /** The other. */
        public static final int other                  = 0x7f0800d4;
        
        /** The password. */
        public static final int password               = 0x7f0800ad;
        
        /** The persistent_pid_hint. */
        public static final int persistent_pid_hint    = 0x7f08001c;
        
        /** The persistent_pid_name. */
        public static final int persistent_pid_name    = 0x7f08001d;
        
        /** The phone. */
        public static final int phone                  = 0x7f0800b7;
        
        /** The pids_colon. */
        public static final int pids_colon             = 0x7f080083;
        
        /** The play. */
        public static final int play                   = 0x7f08000b;
        
        /** The playback_finished. */
        public static final int playback_finished      = 0x7f0800f1;
        
        /** The playback_finished_message. */
        public static final int playback_finished_message = 0x7f0800f2;
        
        /** The predefined. */
        public static final int predefined             = 0x7f0800d2;
        
        /** The purchase. */
        public static final int purchase               = 0x7f0800c5;
        
        /** The quick_gauges. */
        public static final int quick_gauges           = 0x7f0800e1;
        
        /** The randmcnally_buy_dongle. */
        public static final int randmcnally_buy_dongle    = 0x7f08010e;
        
        /** The randmcnally_buy. */
        public static final int randmcnally_buy    = 0x7f080110;
        
        /** The randmcnally_continue. */
        public static final int randmcnally_continue    = 0x7f080111;
        
        /** The randmcnally_getting_started. */
        public static final int randmcnally_getting_started    = 0x7f080106;
        
        /** The randmcnally_getting_started1. */
        public static final int randmcnally_getting_started1    = 0x7f080107;
        
        /** The randmcnally_getting_started2. */
        public static final int randmcnally_getting_started2    = 0x7f080108;
        
        /** The randmcnally_getting_started3. */
        public static final int randmcnally_getting_started3    = 0x7f080109;
        
        /** The randmcnally_getting_started4. */
        public static final int randmcnally_getting_started4    = 0x7f08010a;
        
        /** The randmcnally_getting_started5. */
        public static final int randmcnally_getting_started5    = 0x7f08010b;
        
        /** The randmcnally_info1. */
        public static final int randmcnally_info1    = 0x7f08010d;
        
        /** The randmcnally_info2. */
        public static final int randmcnally_info2    = 0x7f08010f;
        
        /** The randmcnally_learn_more. */
        public static final int randmcnally_learn_more    = 0x7f08010c;
        
        /** The randmcnally_powered_by. */
        public static final int randmcnally_powered_by    = 0x7f080112;
        
        /** The randmcnally_summary. */
        public static final int randmcnally_summary    = 0x7f080105;
        
        /** The read_codes. */
        public static final int read_codes             = 0x7f08006c;
        
        /** The readinessmonitors_name. */
        public static final int readinessmonitors_name = 0x7f080070;
        
        /** The red. */
        public static final int red                    = 0x7f0800ea;
        
        /** The redeem. */
        public static final int redeem                 = 0x7f0800ca;
        
        /** The redeem_coupon. */
        public static final int redeem_coupon          = 0x7f0800cb;
        
        /** The refresh. */
        public static final int refresh                = 0x7f0800c8;
        
        /** The remove_gauge. */
        public static final int remove_gauge           = 0x7f0800e4;
        
        /** The remove_pids. */
        public static final int remove_pids            = 0x7f08008e;
        
        /** The rename_log. */
        public static final int rename_log             = 0x7f08007a;
        
        /** The replay_log. */
        public static final int replay_log             = 0x7f08008f;
        
        /** The required. */
        public static final int required               = 0x7f0800b8;
        
        /** The reset. */
        public static final int reset                  = 0x7f080010;
        
        /** The samples_colon. */
        public static final int samples_colon          = 0x7f080082;
        
        /** The save. */
        public static final int save                   = 0x7f080006;
        
        /** The save_your_changes. */
        public static final int save_your_changes      = 0x7f0800d5;
        
        /** The scan_vin_barcode. */
        public static final int scan_vin_barcode       = 0x7f0800e7;
        
        /** The second_gear. */
        public static final int second_gear            = 0x7f0800db;
        
        /** The send. */
        public static final int send                   = 0x7f08000c;
        
        /** The send_log. */
        public static final int send_log               = 0x7f080078;
        
        /** The start_colon. */
        public static final int start_colon            = 0x7f08007f;
        
        /** The selected_dashboard_name. */
        public static final int selected_dashboard_name = 0x7f080019;
        
        /** The settings_auto_reconnect_name. */
        public static final int settings_auto_reconnect_name = 0x7f08008b;
        
        /** The settings_aux_dataport_name. */
        public static final int settings_aux_dataport_name = 0x7f080088;
        
        /** The settings_bluetooth_name. */
        public static final int settings_bluetooth_name = 0x7f080089;
        
        /** The settings_dashboard_resolution_name. */
        public static final int settings_dashboard_resolution_name = 0x7f08008c;
        
        /** The settings_name. */
        public static final int settings_name          = 0x7f080013;
        
        /** The settings_obdii_dataport_name. */
        public static final int settings_obdii_dataport_name = 0x7f080087;
        
        /** The settings_obdii_interface_name. */
        public static final int settings_obdii_interface_name = 0x7f080086;
        
        /** The settings_screen_orientation_name. */
        public static final int settings_screen_orientation_name = 0x7f08008a;
        
        /** The seventh_gear. */
        public static final int seventh_gear           = 0x7f0800e0;
        
        /** The sixth_gear. */
        public static final int sixth_gear             = 0x7f0800df;
        
        /** The sort_pids. */
        public static final int sort_pids              = 0x7f0800d0;
        
        /** The start. */
        public static final int start                  = 0x7f08000e;
        
        /** The start_of_day_hint. */
        public static final int start_of_day_hint      = 0x7f08001a;
        
        /** The stop. */
        public static final int stop                   = 0x7f08000f;
        
        /** The stop_edit. */
        public static final int stop_edit              = 0x7f0800e3;
        
        /** The stop_replay. */
        public static final int stop_replay            = 0x7f080090;
        
        /** The submit. */
        public static final int submit                 = 0x7f0800ee;
        
        /** The subscriptions. */
        public static final int subscriptions          = 0x7f0800c1;
        
        /** The third_gear. */
        public static final int third_gear             = 0x7f0800dc;
        
        /** The trademark_symbol. */
        public static final int trademark_symbol       = 0x7f08002d;
        
        /** The try_again. */
        public static final int try_again              = 0x7f080095;
        
        /** The unsupported. */
        public static final int unsupported            = 0x7f080073;
        
        /** The username. */
        public static final int username               = 0x7f0800ac;
        
        /** The validate_pids. */
        public static final int validate_pids          = 0x7f080011;
        
        /** The vehicle_additional_weight_hint. */
        public static final int vehicle_additional_weight_hint = 0x7f080060;
        
        /** The vehicle_brake_specific_fuel_consumption_hint. */
        public static final int vehicle_brake_specific_fuel_consumption_hint = 0x7f080067;
        
        /** The vehicle_csp5. */
        public static final int vehicle_csp5           = 0x7f08004e;
        
        /** The vehicle_curb_weight_hint. */
        public static final int vehicle_curb_weight_hint = 0x7f08005f;
        
        /** The vehicle_drag_coefficient_hint. */
        public static final int vehicle_drag_coefficient_hint = 0x7f080061;
        
        /** The vehicle_edit_name. */
        public static final int vehicle_edit_name      = 0x7f080035;
        
        /** The vehicle_engine_displacement_hint. */
        public static final int vehicle_engine_displacement_hint = 0x7f080057;
        
        /** The vehicle_final_drive_ratios_hint. */
        public static final int vehicle_final_drive_ratios_hint = 0x7f08005e;
        
        /** The vehicle_frontal_area_hint. */
        public static final int vehicle_frontal_area_hint = 0x7f080062;
        
        /** The vehicle_fuel_tank_capacity_hint. */
        public static final int vehicle_fuel_tank_capacity_hint = 0x7f080056;
        
        /** The vehicle_isokwp_keep_alive_hint. */
        public static final int vehicle_isokwp_keep_alive_hint = 0x7f080053;
        
        /** The vehicle_lambda_actual_pid_hint. */
        public static final int vehicle_lambda_actual_pid_hint = 0x7f08005b;
        
        /** The vehicle_lambda_commanded_pid_hint. */
        public static final int vehicle_lambda_commanded_pid_hint = 0x7f08005c;
        
        /** The vehicle_maf_pid_hint. */
        public static final int vehicle_maf_pid_hint   = 0x7f080059;
        
        /** The vehicle_manager_advanced_settings_name. */
        public static final int vehicle_manager_advanced_settings_name = 0x7f08006a;
        
        /** The vehicle_manager_obdii_settings_name. */
        public static final int vehicle_manager_obdii_settings_name = 0x7f080069;
        
        /** The vehicle_map_pid_hint. */
        public static final int vehicle_map_pid_hint   = 0x7f08005a;
        
        /** The vehicle_maximum_engine_speed_hint. */
        public static final int vehicle_maximum_engine_speed_hint = 0x7f080063;
        
        /** The vehicle_mileage. */
        public static final int vehicle_mileage        = 0x7f080068;
        
        /** The vehicle_minimum_bus_idle_time_hint. */
        public static final int vehicle_minimum_bus_idle_time_hint = 0x7f080055;
        
        /** The vehicle_minimum_engine_speed_hint. */
        public static final int vehicle_minimum_engine_speed_hint = 0x7f080064;
        
        /** The vehicle_name. */
        public static final int vehicle_name           = 0x7f08004d;
        
        /** The vehicle_obdii_response_timeout_hint. */
        public static final int vehicle_obdii_response_timeout_hint = 0x7f080054;
        
        /** The vehicle_owner_hint. */
        public static final int vehicle_owner_hint     = 0x7f080051;
        
        /** The vehicle_shift_point_hint. */
        public static final int vehicle_shift_point_hint = 0x7f080065;
        
        /** The vehicle_speed_correction_hint. */
        public static final int vehicle_speed_correction_hint = 0x7f080066;
        
        /** The vehicle_tire_size_specification_hint. */
        public static final int vehicle_tire_size_specification_hint = 0x7f08005d;
        
        /** The vehicle_view_name. */
        public static final int vehicle_view_name      = 0x7f080036;
        
        /** The vehicle_vin_hint. */
        public static final int vehicle_vin_hint       = 0x7f080052;
        
        /** The vehicle_volumetric_efficiency_hint. */
        public static final int vehicle_volumetric_efficiency_hint = 0x7f080058;
        
        /** The vehicledescedit_make. */
        public static final int vehicledescedit_make   = 0x7f08004a;
        
        /** The vehicledescedit_model. */
        public static final int vehicledescedit_model  = 0x7f08004b;
        
        /** The vehicledescription_name. */
        public static final int vehicledescription_name = 0x7f080048;
        
        /** The vehicledescedit_type. */
        public static final int vehicledescedit_type   = 0x7f08004c;
        
        /** The vehicledescedit_year. */
        public static final int vehicledescedit_year   = 0x7f080049;
        
        /** The vehicleselected_add. */
        public static final int vehicleselected_add    = 0x7f080032;
        
        /** The vehicleselected_delete_dialog1. */
        public static final int vehicleselected_delete_dialog1 = 0x7f080030;
        
        /** The vehicleselected_delete_dialog2. */
        public static final int vehicleselected_delete_dialog2 = 0x7f080031;
        
        /** The vehicleselected_name. */
        public static final int vehicleselected_name   = 0x7f08002f;
        
        /** The verify_password. */
        public static final int verify_password        = 0x7f0800af;
        
        /** The view_details. */
        public static final int view_details           = 0x7f080076;
        
        /** The warning. */
        public static final int warning                = 0x7f08002c;
        
        /** The yes. */
        public static final int yes                    = 0x7f0800d6;
        
        /** The zip_code. */
        public static final int zip_code               = 0x7f0800b6;
    }

    /** The Class style. */
    public static final class style {
        
        /** The footer. */
        public static final int Footer                = 0x7f0a0000;
        
        /** The label. */
        public static final int Label                 = 0x7f0a0001;
        
        /** The label sub. */
        public static final int LabelSub              = 0x7f0a0002;
        
        /** The list row. */
        public static final int ListRow               = 0x7f0a0003;
    }

    /** The Class xml. */
    public static final class xml {
        
        /** The device_filter. */
        public static final int device_filter = 0x7f050000;
        /** The usb_supported_device_info. */
        public static final int usb_supported_device_info = 0x7f050001;
    }

    /** The Class styleable. */
    public static final class styleable {
        
        /** The login_button_view attributes. */
        public static final int[] login_button_view         = {0x7f010000, 0x7f010001};
        /** The login_button_view_login_text index. */
        public static final int login_button_view_login_text               = 0;
        /** The login_button_view_logout_text index. */
        public static final int login_button_view_logout_text               = 1;
    }
}
