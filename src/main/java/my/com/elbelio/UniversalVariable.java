/*
 * Holds app-wide settings and state in public static fields and fills several of them once per
 * process when the Application is created. onCreate reads the device identifiers and the primary
 * theme color, registers an observer on the process lifecycle that keeps app_state current, logs
 * the app signatures from the phone verification helper, and builds the payment and intent lists.
 * Because the fields are plain statics, any code can read or overwrite them, and their values last
 * only as long as the process.
 */
package my.com.elbelio;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import my.com.elbelio.SMSAuth.AppSignatureHelper;

public class UniversalVariable extends Application {

    //base URL
    public static final String base_url = "https://m.samplegroup.example";

    //API Version
    public static final String post_mode = "v2";

    /**
     * Starts as an empty string; nothing in this class assigns it after startup, so it reads as
     * empty until set.
     */
    public static String shake_account = "";

    public static String mobile_logo_path = "";

    public static String company_id = "21082";
    public static String new_company_id = "730129";

    public static final String shake_url = "open.samplegroup.app://shakecampaigns";

    //set 1 when the app is in the foreground, 0 when it is in the background
    // status get's pushed by event
    public static int app_state = 0;

    public static int crm_mode = 0;

    //set for default color <- defined in colors.xml
    public static int default_color = 0;

    // deviced id
    public static String device_id = "";
    public static String android_device_id = "";

    //logged on user id
    public static String crm_user_id = "";
    public static String crm_paypayl_url = "";
    public static String crm_sign_up_switch = "";
    public static String crm_order_menu_switch = "";

    public static String slider_status = "";
    public static String online_banking_desc = "";

    public static String phone_prefix = "";
    public static String phone_verified_state = "";

    public static String status_bar_color_in_browser = "";

    /**
     * payment_method and the two intent lists stay null until onCreate creates them, so reading
     * them before the Application starts throws NullPointerException.
     */
    public static ArrayList<String> payment_method;
    public static ArrayList<String> host_list;
    public static List<String> intent_url_list;
    public static List<String> intent_menu_list;

    public static final int second_10 = 10000; // 10 second
    public static final int second_15 = 15000; // 15 second
    public static final int second_20 = 20000; // 20 second

    //notification variable
    public static final String channelId = "samplegroup_app";
    public static final String channelName = "samplegroup.example";

    //standard directory / folder
    public static final String dir_name = "/samplegroup";

    public static String highlight_component = "";
    public static String store_identifier = "";

    public static String banned_phone = "";

    //string key
    public static final String STRING_KEY = "STRING_KEY_PLACEHOLDER";

    /*verify phone status code*/
    public static final int RESULT_VERIFIED_FAILED = 999;
    public static final int RESULT_VERIFIED_BACK_TO_BEGINNING = 9999;

    //url regex = allow domain, TLD, sub domain, directory, and query
    public static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";


    /**
     * Short page tags; all but the four more-type tags and TAG_CONTACT_DIALOG are copied into
     * url_list.
     */
    public final static String TAG_TIMELINE_PAGE = "tl_1";
    public final static String TAG_LOCATION_PAGE = "ll_1";
    public final static String TAG_SEARCH_VIEW = "sl_1";
    public final static String TAG_NOTIFICATION = "nl_1";
    public final static String TAG_RECENT_INQUIRY = "ril_1";
    public final static String TAG_RECENT_SEARCH_VIEW = "rsl_1";
    public final static String TAG_NEWS_LIST = "ln_1";
    public final static String TAG_NEWS_LIST_2 = "ln_2";
    public final static String TAG_LUCKY_CAM = "sc_1";
    public final static String TAG_CONTACT_US = "cu_1";
    public final static String TAG_PHOTO_ALBUM = "pg_1";
    public final static String TAG_CRM_MANAGE = "dlogin_1";
    public final static String TAG_MORE_TYPE_1 = "ml_1";
    public final static String TAG_MORE_TYPE_2 = "ml_2";
    public final static String TAG_MORE_TYPE_3 = "ml_3";
    public final static String TAG_MORE_TYPE_4 = "ml_4";
    public final static String TAG_ALL_SERVICES_LIST = "as_1";
    public final static String TAG_DOWNLOAD_LIST = "dl_1";
    public final static String TAG_CAREER_LIST = "cl_1";
    public final static String TAG_VIDEO_LIST = "vl_1";
    public final static String TAG_CONTACT_DIALOG = "more_func";

    /**
     * Sixteen tags copied into intent_url_list in this order, which places notification before
     * search unlike the declaration order; this instance field is read only in onCreate.
     */
    String[] url_list = {TAG_TIMELINE_PAGE,
            TAG_LOCATION_PAGE,
            TAG_NOTIFICATION,
            TAG_SEARCH_VIEW,
            TAG_RECENT_SEARCH_VIEW,
            TAG_RECENT_INQUIRY,
            TAG_NEWS_LIST,
            TAG_NEWS_LIST_2,
            TAG_LUCKY_CAM,
            TAG_CONTACT_US,
            TAG_PHOTO_ALBUM,
            TAG_CRM_MANAGE,
            TAG_ALL_SERVICES_LIST,
            TAG_DOWNLOAD_LIST,
            TAG_CAREER_LIST,
            TAG_VIDEO_LIST};

    AppSignatureHelper appSignature;

    AppLifeCycleObserver alcObserver;

    @Override
    public void onCreate() {
        super.onCreate();

        //get android id
        android_device_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Build.DEVICE is the hardware model's device code, shared by every unit of that model,
        // whereas the ANDROID_ID read above differs per device and app signing key.
        device_id = Build.DEVICE;

        // Resolved once at startup; a later theme or configuration change does not update
        // default_color.
        default_color = ContextCompat.getColor(UniversalVariable.this,R.color.colorPrimary);

        // Observing ProcessLifecycleOwner tracks the whole app rather than one activity: ON_START
        // fires when the first activity starts and ON_STOP, after a short delay, when the last one
        // stops.
        alcObserver = new AppLifeCycleObserver();
        ProcessLifecycleOwner.get()
                .getLifecycle().addObserver(alcObserver);


        //this is for phone verification plugin
        appSignature = new AppSignatureHelper(this);
        // The helper gets the Application context, which lives for the whole process, so holding
        // it in a field ties it to nothing shorter-lived.
        Log.i("AppApplication","appSignatures "+ appSignature.getAppSignatures().toString());

        //setup payment method overall
        payment_method = new ArrayList<>();

        // setup intent url list (reference url)
        intent_url_list = new ArrayList<>();
        intent_menu_list = new ArrayList<>();
        // Appends the sixteen tags in array order to the fresh ArrayList.
        Collections.addAll(intent_url_list, url_list);
        // Menu titles come from the native_page_title string array resource; if that resource is
        // missing, getStringArray throws and startup aborts.
        intent_menu_list.addAll(Arrays.asList(getResources().getStringArray(R.array.native_page_title)));
    }

    //appLifeCycleObserver
    class AppLifeCycleObserver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onEnterForeground() {
            Log.i("status", "started");
            // Lifecycle callbacks run on the main thread, so app_state is written there.
            app_state = 1;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onEnterBackground() {
            Log.i("status", "backgrounded");
            // Because ON_STOP is delayed, app_state can still read 1 briefly after the last
            // activity stops, and a quick rotation does not flip it to 0.
            app_state = 0;
        }
    }
}
