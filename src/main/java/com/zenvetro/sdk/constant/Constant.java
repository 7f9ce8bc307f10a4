/*
 * Holds process-wide state as static fields: final ids, key strings and source labels, plus
 * mutable fields for the current activity, context, language, web view, logger and progress bar.
 * Nine lists of NetworkCheck objects start empty when the class loads, and nothing here adds to
 * them. Every mutable member is static, so each assignment replaces the value for all later
 * readers in the process.
 */
package com.zenvetro.sdk.constant;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.facebook.appevents.AppEventsLogger;
import com.zenvetro.sdk.net.NetworkCheck;

import java.util.ArrayList;
import java.util.List;

public class Constant {

    /**
     * The six codes form three groups of two, numbered 1001 to 3002; if callers switch on them,
     * every value must stay distinct.
     */
    public static final int FBLG = 1001;
    public static final int FBBD = 1002;
    public static final int GOLG = 2001;
    public static final int GOBD = 2002;
    public static final int AKLG = 3001;
    public static final int AKBD = 3002;

    /**
     * APP_ID and GAME_ID are separate constants that share the value "24", so either can change
     * without the other.
     */
    public static final String APP_ID = "24";
    public static final String GAME_ID = "24";
    public static final String CHANNEL = "Google play";

    /**
     * These start as empty strings rather than null, so readers get an empty value until something
     * assigns one.
     */
    public static String FILEPATH = "";
    public static String SHARE_TYPE = "";
    public static String IMEI = "";
    /**
     * Static references keep whatever activity or context is stored reachable until the field is
     * replaced or set to null.
     */
    public static Activity act;
    public static Context ctx;
    public static String LANGUAGE = "pt";

    public static final String ENTRY_NAME = "com.zenvetro.ninjaworldh5.gp";

    public static final String EMAIL = "email";
    /**
     * Changing one of these key strings stops it matching data that was written under the old
     * string.
     */
    public static final String SP_KEY_SID = "sid";
    public static final String SP_KEY_UID = "uid";
    public static final String SP_KEY_RID = "rid";
    public static final String SP_KEY_TOKEN = "token";

    /**
     * ON_LOGIN is a boxed Boolean, so if it is ever set to null, unboxing it in a condition throws
     * NullPointerException.
     */
    public static Boolean ON_LOGIN = false;

    public static final String SHARE_CDK1 = "share_whatsapp_cdk";
    public static final String SHARE_CDK2 = "share_messenger_cdk";


    public static final String LOGIN_DATA_MAP = "login_data_map";
    public static final String LOGIN_DATA_STATUS = "login_data_status";
    public static final String PAY_CHECKS_TIMES = "pay_checks_times";
    public static final String PAY_CHECKS = "pay_checks";
    public static final String PHONE_NUM = "phone_num";
    public static final String NAME = "name";
    public static final String STATUS = "status";
    public static final String PAY_TYPE = "pay_type";

    public static String FB_APP_ID = "";
    public static String KOCHAVA_APP_GUID = "";

    public static boolean noneflag = false;
    /**
     * Unlike the neighbouring source labels, SOURCE_IS_SEND holds "ok" rather than a name ending
     * in _source.
     */
    public static final String SOURCE_IS_SEND = "ok";
    public static final String SOURCE_TYPE = "source_type";
    public static final String DEFAULT_SOURCE = "default_source";
    public static final String GOOGLE_SOURCE = "google_source";
    public static final String KOCHAVA_SOURCE = "kochava_source";
    public static final String BRANCH_SOURCE = "branch_source";
    public static final String MENU_ITEM = "menu_item";

    public static final String GID_LOGIN_ID = "gidloginid";

    public static boolean isPaying = false;

    /**
     * pBar, logger, wv, floatballWebViewActivity and loginAct start null, so callers must check
     * them before use.
     */
    public static ProgressBar pBar = null;

    public static final String TECNOFUT_SHARE_TITLE = "descarregar";
    public static String SHARE_URL = "";

    public static AppEventsLogger logger;

    public static WebView wv;

    public static Activity floatballWebViewActivity;

    public static Activity loginAct;


    /**
     * The list fields are not final: reassigning one swaps the list for later readers, while code
     * holding the old reference keeps the old list.
     */
    public static List<NetworkCheck> GO_60_LIST = new ArrayList<NetworkCheck>();
    public static List<NetworkCheck> GO_300_LIST = new ArrayList<NetworkCheck>();
    public static List<NetworkCheck> GO_600_LIST = new ArrayList<NetworkCheck>();

    public static List<NetworkCheck> BR_60_LIST = new ArrayList<NetworkCheck>();
    public static List<NetworkCheck> BR_300_LIST = new ArrayList<NetworkCheck>();
    public static List<NetworkCheck> BR_600_LIST = new ArrayList<NetworkCheck>();

    public static List<NetworkCheck> US_60_LIST = new ArrayList<NetworkCheck>();
    public static List<NetworkCheck> US_300_LIST = new ArrayList<NetworkCheck>();
    public static List<NetworkCheck> US_600_LIST = new ArrayList<NetworkCheck>();
}
