package com.solrerex.siriuscompassmanager;

/**
 * @noinspection all
 */
public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int rotate_icon = 2130772012;
    }

    public static final class color {
        public static int black = 2131034145;
        public static int colorPrimary = 2131034158;
        public static int colorRecieveText = 2131034159;
        public static int colorSendText = 2131034160;
        public static int dialogButton = 2131034199;
        public static int dialogText = 2131034200;
        public static int ic_my_launcher_background = 2131034211;
        public static int mainBackground = 2131034644;
        public static int profileBackground = 2131034874;
        public static int profileTextOff = 2131034875;
        public static int red = 2131034876;
        public static int splashLogoBackground = 2131034883;
        public static int textLightGrey = 2131034890;
        public static int textSecondary = 2131034891;
        public static int white = 2131034894;

        private color() {
        }
    }

    public static final class drawable {
        public static int about = 2131165303;
        public static int about_logo = 2131165304;
        public static int about_program = 2131165305;
        public static int action_bar = 2131165306;
        public static int address = 2131165307;
        public static int bluetooth_arrow = 2131165310;
        public static int bluetooth_device = 2131165311;
        public static int border_dark = 2131165312;
        public static int border_dark_2 = 2131165313;
        public static int btn_minus = 2131165318;
        public static int btn_plus = 2131165319;
        public static int calibr = 2131165324;
        public static int connect = 2131165325;
        public static int corr_coord = 2131165326;
        public static int corr_depth = 2131165327;
        public static int corr_magnetic = 2131165328;
        public static int corr_rotate = 2131165329;
        public static int delimiter_horizontal = 2131165330;
        public static int depth = 2131165331;
        public static int depth_icon = 2131165332;
        public static int disconnect = 2131165338;
        public static int gps_icon = 2131165339;
        public static int heading = 2131165340;
        public static int help = 2131165341;
        public static int help_manual_icon = 2131165342;
        public static int help_order_icon = 2131165343;
        public static int help_telega_icon = 2131165344;
        public static int home = 2131165345;
        public static int info = 2131165358;
        public static int logo = 2131165359;
        public static int magnit_icon = 2131165371;
        public static int model = 2131165382;
        public static int oval_layout = 2131165433;
        public static int prof_add = 2131165434;
        public static int prof_collapse = 2131165435;
        public static int prof_depth_off = 2131165436;
        public static int prof_depth_on = 2131165437;
        public static int prof_edit = 2131165438;
        public static int prof_expand = 2131165439;
        public static int prof_gps_off = 2131165440;
        public static int prof_gps_on = 2131165441;
        public static int prof_magnetic_off = 2131165442;
        public static int prof_magnetic_on = 2131165443;
        public static int prof_ok = 2131165444;
        public static int prof_tri = 2131165445;
        public static int prof_turn_off = 2131165446;
        public static int prof_turn_on = 2131165447;
        public static int profile_icon = 2131165448;
        public static int progress_bar = 2131165449;
        public static int reset = 2131165450;
        public static int reset_default = 2131165451;
        public static int rotate_icon = 2131165452;
        public static int search_arrow = 2131165453;
        public static int setting_dark = 2131165454;
        public static int settings = 2131165455;
        public static int settings_help = 2131165456;
        public static int settings_share = 2131165457;
        public static int shadow_button_high = 2131165458;
        public static int shadow_button_short = 2131165459;
        public static int shadow_button_short_1 = 2131165460;
        public static int shadow_button_short_2 = 2131165461;
        public static int shadow_button_short_3 = 2131165462;
        public static int shadow_command = 2131165463;
        public static int shadow_dialog = 2131165464;
        public static int shadow_profile_but_add = 2131165465;
        public static int shadow_profile_correction_down = 2131165466;
        public static int shadow_profile_correction_up = 2131165467;
        public static int shadow_profile_item = 2131165468;
        public static int shadow_profile_move = 2131165469;
        public static int shadow_profile_name = 2131165470;
        public static int shadow_profiles_button = 2131165471;
        public static int splash_background = 2131165472;
        public static int splash_logo = 2131165473;
        public static int terminal_send_icon = 2131165474;
        public static int tool_bar = 2131165476;
        public static int version_prog = 2131165479;
        public static int voltage = 2131165480;

        private drawable() {
        }
    }

    public static final class id {
        public static int aboutProgram = 2131230734;
        public static int address = 2131230792;
        public static int anim_icon = 2131230798;
        public static int applyProfileMenu = 2131230803;
        public static int butAdd = 2131230822;
        public static int butApplyCoordCorrection = 2131230823;
        public static int butApplyDepth = 2131230824;
        public static int butApplyMagnetic = 2131230825;
        public static int butApplyTurn = 2131230826;
        public static int butAutoConnect = 2131230827;
        public static int butCancel = 2131230828;
        public static int butCollapseExpand = 2131230829;
        public static int butCorDepth = 2131230830;
        public static int butCorGPS = 2131230831;
        public static int butCorMagnetic = 2131230832;
        public static int butCorTurn = 2131230833;
        public static int butDepthWarning = 2131230834;
        public static int butOk = 2131230835;
        public static int butResetDefault = 2131230836;
        public static int butSet0 = 2131230837;
        public static int butSet180 = 2131230838;
        public static int butSet270 = 2131230839;
        public static int butSet90 = 2131230840;
        public static int butStartCalibr = 2131230841;
        public static int calibration = 2131230844;
        public static int connect_icon = 2131230868;
        public static int connection = 2131230869;
        public static int coordIcon = 2131230876;
        public static int coordX = 2131230877;
        public static int coordY = 2131230878;
        public static int coordinateCorrection = 2131230879;
        public static int decrease = 2131230892;
        public static int deleteProfileMenu = 2131230894;
        public static int depthCorrection = 2131230897;
        public static int depthIcon = 2131230898;
        public static int depthPostfix = 2131230899;
        public static int depthValue = 2131230900;
        public static int deviceAddressValue = 2131230906;
        public static int editName = 2131230929;
        public static int fragment_container_invisible_terminal = 2131230954;
        public static int fragment_container_view = 2131230955;
        public static int fragment_main_view_title = 2131230957;
        public static int generalSettings = 2131230960;
        public static int headingValue = 2131230970;
        public static int help = 2131230971;
        public static int image = 2131230982;
        public static int img1 = 2131230983;
        public static int increase = 2131230986;
        public static int indicator = 2131230988;
        public static int info = 2131230989;
        public static int infoDevAddr = 2131230990;
        public static int infoModel = 2131230991;
        public static int infoSerNum = 2131230992;
        public static int infoSoftVersion = 2131230993;
        public static int infoVersion = 2131230994;
        public static int languageSpinner = 2131231002;
        public static int loadProfileMenu = 2131231012;
        public static int lvPairedDevices = 2131231013;
        public static int lvProfiles = 2131231014;
        public static int lvScanedDevices = 2131231015;
        public static int magneticCorrection = 2131231017;
        public static int magneticIcon = 2131231018;
        public static int magneticPostfix = 2131231019;
        public static int magneticPrefix = 2131231020;
        public static int magneticValue = 2131231021;
        public static int mainPage = 2131231022;
        public static int manual = 2131231023;
        public static int menu = 2131231049;
        public static int menu_connection = 2131231050;
        public static int modelValue = 2131231054;
        public static int name = 2131231086;
        public static int offset = 2131231106;
        public static int offsetX = 2131231107;
        public static int offsetY = 2131231108;
        public static int openTerminal = 2131231111;
        public static int order = 2131231126;
        public static int presets = 2131231144;
        public static int procent = 2131231146;
        public static int profileData = 2131231147;
        public static int receive_text = 2131231152;
        public static int reset = 2131231155;
        public static int reset_icon = 2131231156;
        public static int scroller = 2131231174;
        public static int send_btn = 2131231188;
        public static int send_text = 2131231189;
        public static int settingsPage = 2131231190;
        public static int share = 2131231191;
        public static int softwareVersionValue = 2131231206;
        public static int switchCoordinateCorrectionEnabled = 2131231231;
        public static int switchDepthCorrectionEnabled = 2131231232;
        public static int switchMagneticCorrectionEnabled = 2131231233;
        public static int switchTurnCorrectionEnabled = 2131231234;
        public static int telegram = 2131231249;
        public static int textDepth = 2131231252;
        public static int textMagnetic = 2131231254;
        public static int textOnOff = 2131231255;
        public static int textSpendTime = 2131231258;
        public static int textTitle = 2131231260;
        public static int textTurn = 2131231262;
        public static int textX = 2131231263;
        public static int textY = 2131231264;
        public static int title = 2131231275;
        public static int title1 = 2131231276;
        public static int title2 = 2131231277;
        public static int toolbar = 2131231281;
        public static int toolbar_logo = 2131231282;
        public static int toolbar_subtitle = 2131231283;
        public static int toolbar_title = 2131231284;
        public static int turn = 2131231296;
        public static int turnCorrection = 2131231297;
        public static int turnIcon = 2131231298;
        public static int turnPostfix = 2131231299;
        public static int turnValue = 2131231300;
        public static int turn_icon = 2131231301;
        public static int version = 2131231307;
        public static int voltageValue = 2131231317;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int dialog_calibration_finished = 2131427373;
        public static int dialog_command_queue = 2131427374;
        public static int dialog_delete_profile = 2131427375;
        public static int dialog_disconnected = 2131427376;
        public static int dialog_edit_coordinates = 2131427377;
        public static int dialog_edit_depth = 2131427378;
        public static int dialog_edit_magnetic = 2131427379;
        public static int dialog_edit_turn = 2131427380;
        public static int dialog_exit = 2131427381;
        public static int dialog_reset_finish = 2131427382;
        public static int dialog_reset_warning = 2131427383;
        public static int dialog_warning_depth_enabled = 2131427384;
        public static int fragment_about_program = 2131427385;
        public static int fragment_calibration = 2131427386;
        public static int fragment_connection = 2131427387;
        public static int fragment_coordinates = 2131427388;
        public static int fragment_depth = 2131427389;
        public static int fragment_general_settings = 2131427390;
        public static int fragment_help = 2131427391;
        public static int fragment_info = 2131427392;
        public static int fragment_magnetic = 2131427393;
        public static int fragment_main_5_2 = 2131427394;
        public static int fragment_main_7_4 = 2131427395;
        public static int fragment_main_7_9 = 2131427396;
        public static int fragment_main_8_2 = 2131427397;
        public static int fragment_main_8_3 = 2131427398;
        public static int fragment_main_title_8_2 = 2131427399;
        public static int fragment_main_title_8_3 = 2131427400;
        public static int fragment_profiles = 2131427401;
        public static int fragment_reset_default = 2131427402;
        public static int fragment_settings = 2131427403;
        public static int fragment_terminal = 2131427404;
        public static int fragment_turn = 2131427405;
        public static int fragment_visible_terminal = 2131427406;
        public static int list_device_item = 2131427407;
        public static int list_profile_item = 2131427408;
        public static int menu_connection_icon = 2131427428;
        public static int spinner_layout = 2131427470;
        public static int spinner_layout_1 = 2131427471;

        private layout() {
        }
    }

    public static final class menu {
        public static int connection_menu = 2131558400;
        public static int list_profile_item_menu = 2131558401;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_my_launcher = 2131623936;
        public static int ic_my_launcher_foreground = 2131623937;
        public static int ic_my_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static int activity_disconnect_text1 = 2131755035;
        public static int activity_disconnect_text2 = 2131755036;
        public static int activity_exit_no = 2131755037;
        public static int activity_exit_ok = 2131755038;
        public static int activity_exit_text = 2131755039;
        public static int activity_exit_yes = 2131755040;
        public static int app_name = 2131755042;
        public static int app_title_name = 2131755043;
        public static int background_service_connected_name = 2131755045;
        public static int background_service_disconnect = 2131755046;
        public static int background_service_name = 2131755047;
        public static int error_coordinates_offset_toast_message = 2131755059;
        public static int error_coordinates_offset_value_toast_message = 2131755060;
        public static int error_depth_toast_message = 2131755061;
        public static int error_depth_value_toast_message = 2131755062;
        public static int error_magnetic_toast_message = 2131755064;
        public static int error_magnetic_value_toast_message = 2131755065;
        public static int error_turn_toast_message = 2131755066;
        public static int error_turn_value_toast_message = 2131755067;
        public static int layout_activity_main_navigation_connection = 2131755074;
        public static int layout_activity_main_navigation_help = 2131755075;
        public static int layout_activity_main_navigation_main = 2131755076;
        public static int layout_activity_main_navigation_settings = 2131755077;
        public static int layout_dialog_but_cancel = 2131755078;
        public static int layout_dialog_but_ok = 2131755079;
        public static int layout_dialog_command_queue_alert = 2131755080;
        public static int layout_dialog_command_queue_title1 = 2131755081;
        public static int layout_dialog_command_queue_title2 = 2131755082;
        public static int layout_fragment_calibr_alert_wait_finish = 2131755083;
        public static int layout_fragment_calibr_but_start = 2131755084;
        public static int layout_fragment_calibr_finished = 2131755085;
        public static int layout_fragment_calibr_started = 2131755086;
        public static int layout_fragment_calibr_text1 = 2131755087;
        public static int layout_fragment_calibr_text2 = 2131755088;
        public static int layout_fragment_calibr_text3 = 2131755089;
        public static int layout_fragment_calibr_title = 2131755090;
        public static int layout_fragment_connection_status_text_btnotexists = 2131755091;
        public static int layout_fragment_connection_status_text_btoff = 2131755092;
        public static int layout_fragment_connection_status_text_btturningoff = 2131755093;
        public static int layout_fragment_connection_status_text_btturningon = 2131755094;
        public static int layout_fragment_connection_status_text_lets_bton = 2131755095;
        public static int layout_fragment_connection_status_text_perm_bton = 2131755096;
        public static int layout_fragment_connection_text_title = 2131755097;
        public static int layout_fragment_connection_text_title1 = 2131755098;
        public static int layout_fragment_connection_text_title2 = 2131755099;
        public static int layout_fragment_coordinates_hint_x = 2131755100;
        public static int layout_fragment_coordinates_hint_y = 2131755101;
        public static int layout_fragment_coordinates_offset_x_left = 2131755102;
        public static int layout_fragment_coordinates_offset_x_right = 2131755103;
        public static int layout_fragment_coordinates_offset_y_back = 2131755104;
        public static int layout_fragment_coordinates_offset_y_forward = 2131755105;
        public static int layout_fragment_coordinates_suffix_x = 2131755106;
        public static int layout_fragment_coordinates_suffix_y = 2131755107;
        public static int layout_fragment_coordinates_text_1 = 2131755108;
        public static int layout_fragment_coordinates_text_2 = 2131755109;
        public static int layout_fragment_coordinates_title_coord = 2131755110;
        public static int layout_fragment_depth_hint_depth = 2131755111;
        public static int layout_fragment_depth_suffix = 2131755112;
        public static int layout_fragment_depth_text1 = 2131755113;
        public static int layout_fragment_depth_title = 2131755114;
        public static int layout_fragment_general_settings_terminal = 2131755115;
        public static int layout_fragment_general_settings_text1 = 2131755116;
        public static int layout_fragment_general_settings_text2 = 2131755117;
        public static int layout_fragment_general_settings_text3 = 2131755118;
        public static int layout_fragment_general_settings_text4 = 2131755119;
        public static int layout_fragment_general_settings_title = 2131755120;
        public static int layout_fragment_general_settings_title_language = 2131755121;
        public static int layout_fragment_help_text1 = 2131755122;
        public static int layout_fragment_help_text2 = 2131755123;
        public static int layout_fragment_help_text3 = 2131755124;
        public static int layout_fragment_help_text4 = 2131755125;
        public static int layout_fragment_help_text5 = 2131755126;
        public static int layout_fragment_help_text6 = 2131755127;
        public static int layout_fragment_help_text7 = 2131755128;
        public static int layout_fragment_help_text8 = 2131755129;
        public static int layout_fragment_help_title = 2131755130;
        public static int layout_fragment_info_device_address = 2131755131;
        public static int layout_fragment_info_software_version = 2131755132;
        public static int layout_fragment_info_title = 2131755133;
        public static int layout_fragment_info_version = 2131755134;
        public static int layout_fragment_magnetic_hint_speed = 2131755135;
        public static int layout_fragment_magnetic_suffix = 2131755136;
        public static int layout_fragment_magnetic_text1 = 2131755137;
        public static int layout_fragment_magnetic_text2 = 2131755138;
        public static int layout_fragment_magnetic_title = 2131755139;
        public static int layout_fragment_main_alert_depth1 = 2131755140;
        public static int layout_fragment_main_alert_depth2 = 2131755141;
        public static int layout_fragment_main_alert_reset1 = 2131755142;
        public static int layout_fragment_main_alert_reset2 = 2131755143;
        public static int layout_fragment_main_calibration_button = 2131755144;
        public static int layout_fragment_main_commands_title = 2131755145;
        public static int layout_fragment_main_coordinates_button = 2131755146;
        public static int layout_fragment_main_coordinates_x_left = 2131755147;
        public static int layout_fragment_main_coordinates_x_right = 2131755148;
        public static int layout_fragment_main_coordinates_y_back = 2131755149;
        public static int layout_fragment_main_coordinates_y_forward = 2131755150;
        public static int layout_fragment_main_corrections_title = 2131755151;
        public static int layout_fragment_main_depth = 2131755152;
        public static int layout_fragment_main_depth_type = 2131755153;
        public static int layout_fragment_main_info_button = 2131755154;
        public static int layout_fragment_main_not_available = 2131755155;
        public static int layout_fragment_main_reset_button = 2131755156;
        public static int layout_fragment_main_rotate = 2131755157;
        public static int layout_fragment_main_rotate_type = 2131755158;
        public static int layout_fragment_main_speed = 2131755159;
        public static int layout_fragment_main_speed_more = 2131755160;
        public static int layout_fragment_main_speed_type = 2131755161;
        public static int layout_fragment_main_title_address = 2131755162;
        public static int layout_fragment_main_title_depth = 2131755163;
        public static int layout_fragment_main_title_depth_type = 2131755164;
        public static int layout_fragment_main_title_heading = 2131755165;
        public static int layout_fragment_main_title_heading_type = 2131755166;
        public static int layout_fragment_main_title_model = 2131755167;
        public static int layout_fragment_main_title_version = 2131755168;
        public static int layout_fragment_main_title_voltage = 2131755169;
        public static int layout_fragment_main_title_voltage_type = 2131755170;
        public static int layout_fragment_profiles_button_add = 2131755171;
        public static int layout_fragment_profiles_button_apply = 2131755172;
        public static int layout_fragment_profiles_button_collapse_expand = 2131755173;
        public static int layout_fragment_profiles_button_delete = 2131755174;
        public static int layout_fragment_profiles_button_edit_name = 2131755175;
        public static int layout_fragment_profiles_button_load = 2131755176;
        public static int layout_fragment_profiles_button_text = 2131755177;
        public static int layout_fragment_profiles_delete_alert1 = 2131755178;
        public static int layout_fragment_profiles_delete_alert2 = 2131755179;
        public static int layout_fragment_profiles_new_name = 2131755180;
        public static int layout_fragment_profiles_title = 2131755181;
        public static int layout_fragment_reset_default_alert_ready = 2131755182;
        public static int layout_fragment_reset_default_alert_wait = 2131755183;
        public static int layout_fragment_reset_default_but_reset = 2131755184;
        public static int layout_fragment_reset_default_text1 = 2131755185;
        public static int layout_fragment_reset_default_text2 = 2131755186;
        public static int layout_fragment_reset_default_text3 = 2131755187;
        public static int layout_fragment_settings_about = 2131755188;
        public static int layout_fragment_settings_about_text1 = 2131755189;
        public static int layout_fragment_settings_about_text2 = 2131755190;
        public static int layout_fragment_settings_about_text3 = 2131755191;
        public static int layout_fragment_settings_help = 2131755192;
        public static int layout_fragment_settings_share = 2131755193;
        public static int layout_fragment_settings_text1 = 2131755194;
        public static int layout_fragment_settings_text2 = 2131755195;
        public static int layout_fragment_settings_title = 2131755196;
        public static int layout_fragment_terminal_status_text_connected = 2131755197;
        public static int layout_fragment_terminal_status_text_connecting = 2131755198;
        public static int layout_fragment_terminal_status_text_connection_failed = 2131755199;
        public static int layout_fragment_terminal_status_text_connection_lost = 2131755200;
        public static int layout_fragment_terminal_status_text_no_device = 2131755201;
        public static int layout_fragment_terminal_status_text_not_connected = 2131755202;
        public static int layout_fragment_terminal_text_title = 2131755203;
        public static int layout_fragment_turn_angle_but_text_0 = 2131755204;
        public static int layout_fragment_turn_angle_but_text_180 = 2131755205;
        public static int layout_fragment_turn_angle_but_text_270 = 2131755206;
        public static int layout_fragment_turn_angle_but_text_90 = 2131755207;
        public static int layout_fragment_turn_angle_corr_switch_off = 2131755208;
        public static int layout_fragment_turn_angle_corr_switch_on = 2131755209;
        public static int layout_fragment_turn_angle_corr_switch_text = 2131755210;
        public static int layout_fragment_turn_but_apply_angle = 2131755211;
        public static int layout_fragment_turn_hint_angle = 2131755212;
        public static int layout_fragment_turn_suffix = 2131755213;
        public static int layout_fragment_turn_text1 = 2131755214;
        public static int layout_fragment_turn_title = 2131755215;
        public static int layout_menu_language_en = 2131755216;
        public static int layout_menu_language_ru = 2131755217;
        public static int no_permission_location = 2131755318;
        public static int no_permission_nearby = 2131755319;
        public static int no_permission_nearby_location = 2131755320;
        public static int parameter_command_queue = 2131755321;
        public static int parameter_terminal_device = 2131755322;
        public static int parameter_terminal_tag = 2131755323;
        public static int profile_prefix = 2131755329;
        public static int profiles_guids = 2131755330;
        public static int savedInstanceState_auto_connect = 2131755331;
        public static int savedInstanceState_check_permission_step = 2131755332;
        public static int savedInstanceState_current_frame = 2131755333;
        public static int savedInstanceState_depth_warning = 2131755334;
        public static int savedInstanceState_is_calibration = 2131755335;
        public static int savedInstanceState_is_connected = 2131755336;
        public static int savedInstanceState_is_exit_process = 2131755337;
        public static int savedInstanceState_last_connected_address = 2131755338;
        public static int savedInstanceState_name_current_language = 2131755339;
        public static int savedInstanceState_name_settings = 2131755340;
        public static int savedInstanceState_permission_check_started = 2131755341;
        public static int savedInstanceState_permission_is_granted = 2131755342;
        public static int savedInstanceState_sc_info_class = 2131755343;
        public static int savedInstanceState_terminal_single_command = 2131755344;
        public static int savedInstanceState_terminal_waiting_text = 2131755345;
        public static int savedInstanceState_unregister_broadcast_receiver = 2131755346;
        public static int savedInstanceState_value_current_language_en = 2131755347;
        public static int savedInstanceState_value_current_language_ru = 2131755348;
        public static int terminal_command_coordinate_correction_off = 2131755356;
        public static int terminal_command_coordinate_correction_on = 2131755357;
        public static int terminal_command_coordinate_correction_x = 2131755358;
        public static int terminal_command_coordinate_correction_y = 2131755359;
        public static int terminal_command_default = 2131755360;
        public static int terminal_command_depth_correction_off = 2131755361;
        public static int terminal_command_depth_correction_on = 2131755362;
        public static int terminal_command_depth_correction_value = 2131755363;
        public static int terminal_command_depth_request_off = 2131755364;
        public static int terminal_command_depth_request_on = 2131755365;
        public static int terminal_command_get_info = 2131755366;
        public static int terminal_command_magnetic_correction_off = 2131755367;
        public static int terminal_command_magnetic_correction_on = 2131755368;
        public static int terminal_command_magnetic_speed_value = 2131755369;
        public static int terminal_command_start_calibration = 2131755370;
        public static int terminal_command_turn_correction_off = 2131755371;
        public static int terminal_command_turn_correction_on = 2131755372;
        public static int terminal_command_turn_offset_value = 2131755373;
        public static int thread_background_disconnect = 2131755374;
        public static int thread_expected_non_ui_context = 2131755375;
        public static int thread_not_in_main_thread = 2131755376;
        public static int thread_parameter_1 = 2131755377;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_SiriusCompassManager = 2131820664;
        public static int MyOverflowButtonStyle = 2131820855;
        public static int MySwitch = 2131820856;
        public static int SplashTheme = 2131820950;
        public static int Theme_SiriusCompassLight = 2131821173;
        public static int Theme_SiriusCompassManager = 2131821174;

        private style() {
        }
    }

    public static final class xml {
        public static int animate_scale = 2131951616;
        public static int backup_rules = 2131951617;
        public static int data_extraction_rules = 2131951618;

        private xml() {
        }
    }
}
