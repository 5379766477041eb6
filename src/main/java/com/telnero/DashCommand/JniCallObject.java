/*
 * Carries one request to the native core: an integer method code, its argument array and a slot
 * for a result. The public static final int codes name each operation a caller can request. For
 * example, InnovaAppBridge passes METHOD_VEHICLE_GET_TRANSMISSION with a one-element array holding
 * the vehicle key to MainActivity.JniCall and casts the returned Object to String. Codes are
 * grouped by feature into numeric blocks, with gaps between and inside the blocks, and declaration
 * order does not always follow numeric order. Each constant has its own distinct value, so a code
 * identifies exactly one operation.
 */
package com.telnero.DashCommand;

public class JniCallObject
{

    /**
     * Holds one of the METHOD_ constants below, which selects the operation.
     */
    public int m_method;
    /**
     * Arguments in the order the operation expects. Callers pass null when there are none, as the
     * Innova username and password getters do.
     */
    public Object[] m_parameters;
    /**
     * Not set by the constructor, so it stays null until a result is stored in it.
     */
    public Object m_returnObject;

    /**
     * Stores both references as given. The array is not copied, so later changes to it are visible
     * through m_parameters.
     */
    public JniCallObject(int method, Object[] parameters)
    {
        m_method = method;
        m_parameters = parameters;
    }

    /**
     * View, rendering and menu codes run from 1 to 11; 12 to 14 are not assigned in this class.
     */
    public static final int METHOD_SET_CURRENT_VIEW = 1;
    public static final int METHOD_GET_CURRENT_VIEW = 2;
    public static final int METHOD_GET_VIEW_IS_RENDERED = 3;
    public static final int METHOD_START_GRAVITY_CALIBRATION = 4;
    public static final int METHOD_TOGGLE_OPTIONS_MENU = 5;
    public static final int METHOD_IS_OPTIONS_MENU_DISPLAYED = 6;
    public static final int METHOD_POST_INIT_TASKS = 7;
    public static final int METHOD_UI_IDLE_TASKS = 8;
    public static final int METHOD_GET_CURRENT_STATUS_TEXT = 9;
    public static final int METHOD_SHOULD_SHOW_FPS = 10;
    public static final int METHOD_SET_ALTERNATE_FRONT_VECTOR = 11;
    /**
     * Prompt codes come in pairs: a getter that asks whether to prompt and a setter that turns the
     * prompt off, such as 15 and 16 for vehicle creation.
     */
    public static final int METHOD_GET_SHOULD_PROMPT_CREATE_VEHICLE = 15;
    public static final int METHOD_SET_PROMPT_CREATE_VEHICLE_FALSE = 16;
    public static final int METHOD_GET_SHOULD_PROMPT_SURVEY = 17;
    public static final int METHOD_SET_PROMPT_SURVEY_FALSE = 18;
    public static final int METHOD_GET_SHOULD_PROMPT_RATE = 19;
    public static final int METHOD_SAVE_APP_STATE = 20;
    /**
     * Each settings getter is paired with the setter one above it, such as 21 and 22 for
     * reconnect; 23 and 24 are not assigned.
     */
    public static final int METHOD_SETTINGS_GET_RECONNECT = 21;
    public static final int METHOD_SETTINGS_SET_RECONNECT = 22;
    public static final int METHOD_SETTINGS_GET_AUX_DATAPORT = 25;
    public static final int METHOD_SETTINGS_SET_AUX_DATAPORT = 26;
    public static final int METHOD_SETTINGS_INSTALL_SKINSET = 27;
    public static final int METHOD_SETTINGS_GET_ENABLE_GPS = 28;
    public static final int METHOD_SETTINGS_SET_ENABLE_GPS = 29;
    public static final int METHOD_SETTINGS_GET_ENABLE_ACCELEROMETER = 30;
    public static final int METHOD_SETTINGS_SET_ENABLE_ACCELEROMETER = 31;
    public static final int METHOD_GET_DASHBOARD_RESOLUTION = 32;
    public static final int METHOD_SET_DASHBOARD_RESOLUTION = 33;

    /**
     * Subscription codes fill 60 to 69. The username and password setters are at 60 and 61, and
     * the matching getters are two higher, at 62 and 63.
     */
    public static final int METHOD_SUBSCRIPTION_SET_USERNAME = 60;
    public static final int METHOD_SUBSCRIPTION_SET_PASSWORD = 61;
    public static final int METHOD_SUBSCRIPTION_GET_USERNAME = 62;
    public static final int METHOD_SUBSCRIPTION_GET_PASSWORD = 63;
    public static final int METHOD_SUBSCRIPTION_ADD_NEW_LICENSE = 64;
    public static final int METHOD_SUBSCRIPTION_SET_LICENSE_COUNT = 65;
    public static final int METHOD_SUBSCRIPTION_IS_LICENSED = 66;
    public static final int METHOD_SUBSCRIPTION_RESET_REQUIRE_LOGIN = 67;
    public static final int METHOD_SUBSCRIPTION_CHECK_REQUIRE_LOGIN = 68;
    public static final int METHOD_SUBSCRIPTION_REFRESH_PURCHASES = 69;

    /**
     * The system identifier and the system language share the 70 block.
     */
    public static final int METHOD_GET_SYSTEM_IDENTIFIER_STRING = 70;
    public static final int METHOD_GET_SYSTEM_LANGUAGE = 71;

    // MainActivity Methods
    public static final int METHOD_SELECT_VEHICLE = 100;
    /**
     * Vehicle management codes continue upward from 100 through 110.
     */
    public static final int METHOD_ADD_VEHICLE = 101;
    public static final int METHOD_DELETE_VEHICLE = 102;
    public static final int METHOD_SAVE_VEHICLE_PHOTO = 103;

    public static final int METHOD_GET_YEAR_MAKE_MODEL_LIST = 104;
    
    public static final int METHOD_VALIDATE_PIDS = 105;
    /**
     * InnovaAppBridge sends codes 106 to 110. It casts the results of 106 and 107 to String, of
     * 109 to Boolean and of 110 to Integer, and it treats a null key from 110 as a VIN that has no
     * vehicle.
     */
    public static final int METHOD_GET_LAST_SCANNED_VIN = 106;
    public static final int METHOD_GET_INTERFACE_SERIAL_NUMBER = 107;
    public static final int METHOD_VEHICLE_DISCONNECT = 108;
    public static final int METHOD_AUTO_SELECT_VEHICLE = 109;
    public static final int METHOD_VEHICLE_GET_KEY_BY_VIN = 110;
    /**
     * The transmission setter and getter sit apart at 120 and 121. The getter takes the vehicle
     * key as its single argument and returns a String.
     */
    public static final int METHOD_VEHICLE_SET_TRANSMISSION = 120;
    public static final int METHOD_VEHICLE_GET_TRANSMISSION = 121;

    public static final int METHOD_LOAD_VEHICLE_LOG_FILE = 150;
    public static final int METHOD_DELETE_VEHICLES_LOG_FILES = 151;

    /**
     * Numbered 400 even though it is declared among the 100 and 200 codes.
     */
    public static final int METHOD_PID_SCRIPT_ADD_FROM_URL = 400;

    /**
     * Diagnostic codes run from 200 to 204. 201 is declared before 200, so this list is not in
     * numeric order.
     */
    public static final int METHOD_GET_MONITORS = 201;
    public static final int METHOD_READ_CODES = 200;
    public static final int METHOD_CLEAR_CODES = 202;
    public static final int METHOD_SCAN_PID_VALUE = 203;
    public static final int METHOD_OBDII_CSP5_REQUEST = 204;

    /**
     * Data logging codes run from 370 to 383 with no gaps.
     */
    public static final int METHOD_DATALOGGING_SET_REQUIRE_UPDATES = 370;
    public static final int METHOD_DATALOGGING_RESTART_DATALOGGING = 371;
    public static final int METHOD_DATALOGGING_START_RECORDING = 372;
    public static final int METHOD_DATALOGGING_MONITOR = 373;
    public static final int METHOD_DATALOGGING_START_PLAYBACK = 374;
    public static final int METHOD_DATALOGGING_PAUSE_PLAYBACK = 375;
    public static final int METHOD_DATALOGGING_SEEK_PERCENT = 376;
    public static final int METHOD_DATALOGGING_SEEK_FRAMES = 377;
    public static final int METHOD_DATALOGGING_SAVE_LOG_FILE = 378;
    public static final int METHOD_DATALOGGING_LOAD_VEHICLE_LOG_FILE_BY_FILENAME = 379;
    public static final int METHOD_DATALOGGING_SET_PLAYBACK_ADJUST_MILLI = 380;
    public static final int METHOD_DATALOGGING_GET_LOGGING_STATE = 381;
    public static final int METHOD_DATALOGGING_GET_FRAME_COUNT = 382;
    public static final int METHOD_DATALOGGING_GET_CURRENT_FRAME = 383;
    
    public static final int METHOD_SET_MANDATORY_PID_LIST = 390;
    
    /**
     * Dashboard codes use 300 to 305; 301 is not assigned.
     */
    public static final int METHOD_DASHBOARD_RENDER = 304;
    public static final int METHOD_DASHBOARD_RENDER_DIRECT = 305;

    public static final int METHOD_GET_DASHXL_DASHBOARDS = 300;

    public static final int METHOD_DOWNLOAD_DASHBOARD = 302;
    public static final int METHOD_LOAD_INSTALLED_DASHBOARD = 303;

    /**
     * Export codes 410 and 411 come after the PID script code at 400.
     */
    public static final int METHOD_DATALOG_EXPORT_CSV = 410;
    public static final int METHOD_DATALOG_EXPORT_LGF = 411;

    /**
     * Private-label codes cover every value from 40 to 55 but are declared out of order. A new
     * code here must be checked against the whole block, not just the last line.
     */
    public static final int METHOD_PRIVATELABEL_GET_SOFTWARE_VERSION_STRING = 41;
    public static final int METHOD_PRIVATELABEL_GET_PRODUCT_NAME = 40;
    public static final int METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK = 42;
    public static final int METHOD_PRIVATELABEL_GET_COMPATIBLE_HARDWARE_URL = 44;
    public static final int METHOD_PRIVATELABEL_GET_COMPATIBLE_HARDWARE_DISPLAY_TEXT = 47;
    public static final int METHOD_PRIVATELABEL_GET_BUILD_TYPE_STRING = 43;
    public static final int METHOD_PRIVATELABEL_GET_SOFTWARE_BUILD_NUMBER_STRING = 48;
    public static final int METHOD_PRIVATELABEL_GET_USER_SURVEY_URL = 49;
    public static final int METHOD_PRIVATELABEL_GET_APP_REVIEW_URL = 45;
    public static final int METHOD_PRIVATELABEL_GET_FORUM_URL = 50;
    public static final int METHOD_PRIVATELABEL_GET_EULA_TEXT = 52;
    public static final int METHOD_PRIVATELABEL_GET_TERMS_AND_CONDITIONS_TEXT = 53;
    public static final int METHOD_PRIVATELABEL_GET_VENDOR_SUPPORT_EMAIL = 54;
    public static final int METHOD_PRIVATELABEL_GET_VENDOR_NAME = 55;
    public static final int METHOD_PRIVATELABEL_GET_OBDII_INTERFACE_STRINGS = 46;
    public static final int METHOD_PRIVATELABEL_GET_LABEL_TYPE = 51;

    public static final int METHOD_LOG_INFO_STRING = 250;
    public static final int METHOD_LOG_DEBUG_STRING = 251;

    /**
     * Analytics uses the 80 block on its own.
     */
    public static final int METHOD_ANALYTICS_SET_ADDITIONAL_ACCESSORY = 80;

    /**
     * Innova codes run from 600 to 603. InnovaAppBridge sends 601 with a username and password
     * array, and sends 602 and 603 with null arguments, casting their results to String.
     */
    public static final int METHOD_INNOVA_READ_VEHICLE_DATA = 600;
    public static final int METHOD_INNOVA_SAVE_USERNAME_PASSWORD = 601;
    public static final int METHOD_INNOVA_GET_USERNAME = 602;
    public static final int METHOD_INNOVA_GET_PASSWORD = 603;

    // *** updates for QuickGauge ***//
    public static final int METHOD_RENDER_QUICKGAUGE = 450;
    /**
     * QuickGauge codes fill 450 to 507, except for 487 and 488.
     */
    public static final int METHOD_RENDER_QUICKGAUGE_MENU = 451;
    public static final int METHOD_CREATE_QUICKGAUGE = 452;
    public static final int METHOD_DESTROY_QUICKGAUGE = 453;

    public static final int METHOD_QUICKGAUGE_GET_STYLE_LIST = 454;
    public static final int METHOD_QUICKGAUGE_GET_TYPE_LIST = 455;

    public static final int METHOD_QUICKGAUGE_GET_STYLE = 456;
    public static final int METHOD_QUICKGAUGE_GET_TYPE = 457;
    public static final int METHOD_QUICKGAUGE_SET_STYLE_AND_TYPE = 458;

    public static final int METHOD_QUICKGAUGE_GET_NUMBER_OF_PIDS = 459;
    public static final int METHOD_QUICKGAUGE_GET_NUMBER_OF_COLORS = 460;

    /**
     * PID getters run from 461 to 465. The setters for PID, units, value type and label come
     * later, at 480 to 484, not beside their getters.
     */
    public static final int METHOD_QUICKGAUGE_GET_PID = 461;
    public static final int METHOD_QUICKGAUGE_GET_PID_NAME = 462;
    public static final int METHOD_QUICKGAUGE_GET_PID_UNITS = 463;
    public static final int METHOD_QUICKGAUGE_GET_PID_UNIT_SYSTEM = 464;
    public static final int METHOD_QUICKGAUGE_GET_PID_VALUE_TYPE = 465;

    // getters/setters for gauges
    public static final int METHOD_QUICKGAUGE_GET_LABEL = 466;
    /**
     * The getters at 467 to 471 have setters exactly seven higher, at 474 to 478, in the same
     * order: low limit, high limit, multiplier, low warning, high warning.
     */
    public static final int METHOD_QUICKGAUGE_GET_LOW_LIMIT = 467;
    public static final int METHOD_QUICKGAUGE_GET_HIGH_LIMIT = 468;
    public static final int METHOD_QUICKGAUGE_GET_MULTIPLIER = 469;
    public static final int METHOD_QUICKGAUGE_GET_LOW_WARNING = 470;
    public static final int METHOD_QUICKGAUGE_GET_HIGH_WARNING = 471;
    public static final int METHOD_QUICKGAUGE_GET_COLOR = 472;
    public static final int METHOD_QUICKGAUGE_GET_COLOR_NAME = 473;
    public static final int METHOD_QUICKGAUGE_SET_LOW_LIMIT = 474;
    public static final int METHOD_QUICKGAUGE_SET_HIGH_LIMIT = 475;
    public static final int METHOD_QUICKGAUGE_SET_MULTIPLIER = 476;
    public static final int METHOD_QUICKGAUGE_SET_LOW_WARNING = 477;
    public static final int METHOD_QUICKGAUGE_SET_HIGH_WARNING = 478;

    public static final int METHOD_QUICKGAUGE_GET_PREFERRED_ASPECT_RATIO = 479;
    public static final int METHOD_QUICKGAUGE_SET_PID = 480;
    public static final int METHOD_QUICKGAUGE_GET_PID_UNIT_ARRAY = 481;
    public static final int METHOD_QUICKGAUGE_SET_PID_UNITS = 482;
    public static final int METHOD_QUICKGAUGE_SET_PID_VALUE_TYPE = 483;
    public static final int METHOD_QUICKGAUGE_SET_LABEL = 484;
    /**
     * Loading and saving gauge settings form a pair at 485 and 486.
     */
    public static final int METHOD_QUICKGAUGE_LOAD_FROM_SETTINGS = 485;
    public static final int METHOD_QUICKGAUGE_SAVE_TO_SETTINGS = 486;
    /**
     * 489 follows 486 in the declarations; 487 and 488 are skipped.
     */
    public static final int METHOD_QUICKGAUGE_SET_PID_LIST = 489;
    public static final int METHOD_QUICKGAUGE_SET_COLOR = 490;
    public static final int METHOD_QUICKGAUGE_EXPORT_PAGE = 491;
    public static final int METHOD_QUICKGAUGE_IMPORT_PAGE = 492;
    public static final int METHOD_QUICKGAUGE_SET_BACKGROUND_FILENAME = 493;

    public static final int METHOD_QUICKGAUGE_GET_BACKGROUND_FILENAME = 494;
    public static final int METHOD_QUICKGAUGE_GET_CURRENT_PAGE = 495;
    public static final int METHOD_QUICKGAUGE_SAVE_CURRENT_PAGE = 496;
    public static final int METHOD_QUICKGAUGE_COPY_GAUGE = 497;

    /**
     * 498 and 499 close the 400s, and the block continues into the 500s below.
     */
    public static final int METHOD_RENDER_QUICKGAUGE_DIRECT = 498;
    public static final int METHOD_QUICKGAUGE_GET_IS_AUTOMETER = 499;

    /**
     * The warning and alert getters at 500 to 503 have setters four higher, at 504 to 507, in the
     * same order.
     */
    public static final int METHOD_QUICKGAUGE_GET_WARNING_DISPLAY_TYPE = 500;
    public static final int METHOD_QUICKGAUGE_GET_LOW_ALERT = 501;
    public static final int METHOD_QUICKGAUGE_GET_HIGH_ALERT = 502;
    public static final int METHOD_QUICKGAUGE_GET_ALERT_DISPLAY_TYPE = 503;

    public static final int METHOD_QUICKGAUGE_SET_WARNING_DISPLAY_TYPE = 504;
    public static final int METHOD_QUICKGAUGE_SET_LOW_ALERT = 505;
    public static final int METHOD_QUICKGAUGE_SET_HIGH_ALERT = 506;
    public static final int METHOD_QUICKGAUGE_SET_ALERT_DISPLAY_TYPE = 507;
}
