/*
 * Runs the launch screen: it reads any push-notification fields from the launching intent, shows a
 * splash image, and after a fixed delay registers the messaging token and loads the merchant
 * settings before routing to a redirect screen or the main screen. Two chains run side by side.
 * SplashScreenTask fetches and checks remote splash image addresses and paints the image.
 * CountDownProcess waits five seconds and then starts push_AsyncTask when a token has arrived,
 * followed by GetSettingTask. GetSettingTask fills this activity's fields and several
 * UniversalVariable statics, then onDetectRedirectShakeOrNormal picks the next screen, and
 * redirect screens return through onActivityResult to reach MainActivity.
 */
package my.com.elbelio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.PushService.MyFcmListenerService;
import my.com.elbelio.RedirectActivities.ContentLoadWebView;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.RedirectActivities.NotificationDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splashscreen extends AppCompatActivity {
    /**
     * Push routing values; data_type "0" means no push redirect, which sends
     * onDetectRedirectShakeOrNormal down the plain main-screen path.
     */
    String push_id = "0", data_type = "0", getURL = "";
    Bundle bundle;
    /**
     * Kept so onBackPressed can cancel the delayed settings chain.
     */
    CountDownProcess cdProcess;
    /**
     * fcm_token stays null until the Firebase success callback runs; CountDownProcess checks it
     * and skips token registration if it is still null when the five seconds end.
     */
    String fcm_token, osVer;

    /**
     * These keys are used twice: to read fields from the settings JSON in GetSettingTask and as
     * extra names on the intent built in onReturnIntent.
     */
    public static final String TAG_VISITOR = "visitor";
    public static final String TAG_WHATSAPP = "whatsapp";
    public static final String TAG_MESSENGER = "facebook_messenger";
    public static final String TAG_COMPANY_NAME = "company_name";
    public static final String TAG_EMAIL = "email";
    public static final String TAG_CALL = "directcall";
    public static final String TAG_BANNER = "pic1";
    public static final String TAG_THEME_COLOR = "mobile_theme";
    public static final String TAG_SHARE_APP_URL = "share_app_download_link";
    public static final String ANDROID_LINK = "android_link";
    public static final String ANDROID_REVIEW_STATE = "android_review";
    public static final String TAG_PHONE_VERIFIED = "phone_verified";
    public static final String TAG_BANNED_PHONE = "banned_phone";
    public static final String TAG_SHAKE_ACCOUNT = "active";
    public static final String TAG_COUNTRY_CODE = "country_codes";
    public static final String TAG_COM_HOST = "company_host";
    /**
     * Settings values filled by GetSettingTask.onPostExecute; they stay null until a response with
     * status "1" is parsed.
     */
    String com_name, fb_messenger, whatsApp_contact, share_url, email_value, contact_value;
    String color, visitor;
    String banner, member_status;
    String android_link, android_review;

    /**
     * Created empty in onCreate, appended to by GetSettingTask and shared by reference with
     * UniversalVariable.host_list.
     */
    ArrayList<String> host_list;
    /**
     * Deep-link URI from the launching intent; a host of shakecampaigns routes straight to the
     * campaign list.
     */
    Uri data;
    /**
     * Settings key whose value is copied into UniversalVariable.store_identifier, or an empty
     * string when absent.
     */
    public static final String URL_IDENTIFIER = "allow_product_native_url";
    public String store_identifier = "";

    //keys of the splash images in the splash response
    final String TAG_MOBILE_SPLASH = "mobile";
    final String TAG_TABLET_SPLASH = "tablet";
    final String TAG_TABLET_VERTICAL = "tabletv";
    /**
     * Response code of the latest splash image probe, reused for each of the three images in turn.
     */
    int urlValidity;
    /**
     * Checked https splash addresses; an empty string means the bundled drawable is shown instead.
     */
    String mobile = "", tablet_horizontal = "", tablet_vertical = "";
    ImageView imgViewSplash;

    /**
     * Settings JSON keys whose values go straight into UniversalVariable statics rather than into
     * intent extras.
     */
    public final String TAG_ON_OR_OFF_SLIDER = "onoff_slider";
    public final String TAG_HIGHLIGHT = "highlight";
    public final String TAG_MOBILE_LOGO = "mobile_logo";
    public final String TAG_CRM_SHOW_SIGNUP = "crm_show_signup";
    public final String TAG_CRM_MAKE_ORDER = "crm_make_order";

    /**
     * Sets up a full-screen splash, captures intent extras and deep-link data, and starts token
     * retrieval. When UniversalVariable.app_state is 1 the splash is skipped: any push redirect is
     * launched and this activity finishes at once. Otherwise the remote splash fetch runs if a
     * network is available, else the bundled image is shown, and the five-second timer that drives
     * the settings chain starts either way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        bundle = getIntent().getExtras();
        data = getIntent().getData();

        // Notification channels exist only from API 26; creating a channel whose id already exists
        // does not add a duplicate, so repeating this on every launch is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mgr = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            String id = "elbelio_app";
            String name = "app-notifications.example";
            NotificationChannel myChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);

            mgr.createNotificationChannel(myChannel);

        }

        if (bundle != null) {
            // Extras put by MyFcmListenerService carry these known keys; a missing key gives null
            // because of the explicit default.
            if (bundle.containsKey(MyFcmListenerService.INTENT_PUSH_ID)) {
                push_id = bundle.getString(MyFcmListenerService.INTENT_PUSH_ID, null);
                data_type = bundle.getString(MyFcmListenerService.INTENT_DATA_TYPE, null);
                getURL = bundle.getString(MyFcmListenerService.INTENT_PUSH_URL, null);
            } else {
                // Otherwise every extra is scanned and only type, push_id and url_link are taken;
                // other keys are just logged. For example extras type "2" and url_link u give
                // data_type "2" and getURL u, while push_id keeps "0".
                for (String key : bundle.keySet()) {
                    String value = getIntent().getExtras().getString(key);
                    Log.i("payload", "Key: " + key + " Value: " + value);

                    switch (key) {
                        case "type":
                            data_type = value;
                            break;
                        case "push_id":
                            push_id = value;
                            break;
                        case "url_link":
                            getURL = value;
                            break;
                    }
                }
            }
        }

        Log.i("device_id", UniversalVariable.android_device_id);
        imgViewSplash = findViewById(R.id.splash_screen);
        host_list = new ArrayList<>();
        osVer = Build.VERSION.RELEASE;
        //initialize firebase
        FirebaseApp.initializeApp(this);
        // The token arrives asynchronously; registering the listener with this activity ties it to
        // the activity's lifecycle, so it is dropped if the activity stops before it fires.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                fcm_token = instanceIdResult.getToken();
                Log.i("splash_at_token", fcm_token + "");
            }
        });

        // intentForMain only starts a screen for data_type "1", "2" or "3"; no settings are loaded
        // on this path.
        if (UniversalVariable.app_state == 1) {
            intentForMain(push_id, data_type, getURL);
            finish();
        } else {
            if (CheckNetworkStatus.isNetworkAvailable(this)) {
                new SplashScreenTask().execute("https://apps.splash-service.example/menu/apps_splash.php?company_id=" + UniversalVariable.company_id + "&newpages=dev");
            } else {
                runOnWithoutServerSplash();
            }
            // 5000 ms total with 1000 ms ticks; only onFinish does work, so this is a five-second
            // delay before the settings chain, running alongside SplashScreenTask.
            cdProcess = new CountDownProcess(5000L, 1000L);
            cdProcess.start();
        }
    }

    /**
     * Shows a bundled splash chosen by screen size class: the phone image for small and normal
     * screens, the tablet image for large and extra-large; an undefined size leaves whatever the
     * layout shows.
     */
    private void runOnWithoutServerSplash() {
        // screenLayout packs several flags, so masking with SCREENLAYOUT_SIZE_MASK isolates the
        // size class before it is compared.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            Picasso.get().load(R.drawable.msplash730129).fit().into(imgViewSplash);
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            Picasso.get().load(R.drawable.tvsplash730129).fit().into(imgViewSplash);
        }
    }

    /**
     * Maps the push type to a redirect screen: "1" opens notification detail for the push id, "2"
     * a web view of the URL, "3" the campaign list with the theme colour. Any other value,
     * including "0", starts nothing. Each screen uses request code 1999 so onActivityResult
     * forwards to MainActivity afterwards.
     */
    private void intentForMain(String push_id, String data_type, String getUrl) {
        Intent intent;
        switch (data_type) {
            case "1":
                intent = new Intent(this, NotificationDetail.class);
                intent.putExtra("push_id", push_id);
                startActivityForResult(intent, 1999);
                break;
            case "2":
                intent = new Intent(this, ContentLoadWebView.class);
                intent.putExtra("intent_url", getUrl);
                startActivityForResult(intent, 1999);
                break;
            case "3":
                intent = new Intent(this, IntentFragActivity.class);
                intent.putExtra("data_type", "shake_cam_list");
                intent.putExtra("color_intent", color);
                startActivityForResult(intent, 1999);
                break;
        }
    }

    /**
     * Fallback whenever settings cannot be loaded: opens MainActivity with no extras and closes
     * the splash.
     */
    void onEnterMainActivityWithoutData() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Chooses the screen once settings are loaded. A deep link whose host is shakecampaigns wins;
     * otherwise a push type other than "0" goes through intentForMain; otherwise the settings go
     * straight to MainActivity. Both redirect paths come back through onActivityResult.
     */
    void onDetectRedirectShakeOrNormal() {
        Intent intent;
        // The null and empty-text checks run first, so a missing or blank link counts as no link
        // before getHost is read.
        if (data != null && !data.toString().trim().isEmpty() && data.getHost().equals("shakecampaigns")) {
            intent = new Intent(this, IntentFragActivity.class);
            intent.putExtra("data_type", "shake_cam_list");
            intent.putExtra("color_intent", color);
            startActivityForResult(intent, 1999);
        } else {
            if (!data_type.equals("0"))
                intentForMain(push_id, data_type, getURL);
            else
                onReturnIntent(banner, color, whatsApp_contact, fb_messenger, com_name, email_value, contact_value,
                        share_url, visitor, host_list, member_status, android_review);
        }
    }

    /**
     * Packs the loaded settings into extras under the TAG_ keys and finishes the splash, so Back
     * from MainActivity does not return here.
     */
    void onReturnIntent(String banner, String color, String whatsApp_contact, String fb_messenger, String com_name,
                        String email_value, String contact_value, String share_url, String visitor,
                        ArrayList<String> host_list, String member_status, String android_review) {
        //pass to mainactivity
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(TAG_BANNER, banner);
        intent.putExtra(TAG_THEME_COLOR, color);
        intent.putExtra(TAG_WHATSAPP, whatsApp_contact);
        intent.putExtra(TAG_MESSENGER, fb_messenger);
        intent.putExtra(TAG_COMPANY_NAME, com_name);
        intent.putExtra(TAG_EMAIL, email_value);
        intent.putExtra(TAG_CALL, contact_value);
        intent.putExtra(TAG_SHARE_APP_URL, share_url);
        intent.putExtra(TAG_VISITOR, visitor);
        intent.putStringArrayListExtra(TAG_COM_HOST, host_list);
        intent.putExtra("member_has_details", member_status);
        intent.putExtra(ANDROID_REVIEW_STATE, android_review);
        startActivity(intent);
        finish();
    }

    /**
     * Cancelling the timer stops the settings chain from launching screens after the user has left
     * the splash.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (cdProcess != null) cdProcess.cancel();
    }

    /**
     * Request code 1999 marks a return from any redirect screen started here; whatever the result
     * code, the user then goes on to MainActivity with the stored settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1999) {
            //pass to mainactivity
            onReturnIntent(banner, color, whatsApp_contact, fb_messenger, com_name, email_value, contact_value,
                    share_url, visitor, host_list, member_status, android_review);
        }
    }

    /**
     * On finish the settings chain starts: with network and a token it registers the token first
     * and push_AsyncTask then starts GetSettingTask; with network but no token it goes straight to
     * GetSettingTask; with no network it opens MainActivity without data.
     */
    private class CountDownProcess extends CountDownTimer {
        CountDownProcess(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //Do nothing
        }

        @Override
        public void onFinish() {
            if (CheckNetworkStatus.isNetworkAvailable(Splashscreen.this)) {
                if (fcm_token != null) {
                    // Arguments by position: endpoint, token with an fcm: prefix, company id,
                    // device id and OS release; doInBackground reads them as params[0] to
                    // params[4].
                    new push_AsyncTask().execute("https://www.merchant-api.example/customer/android_push.php", "fcm:" + fcm_token, UniversalVariable.company_id, UniversalVariable.android_device_id, osVer);
                } else {
                    if (CheckNetworkStatus.isNetworkAvailable(Splashscreen.this)) {
                        new GetSettingTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id);
                    } else onEnterMainActivityWithoutData();
                }
            } else onEnterMainActivityWithoutData();
        }
    }

    /**
     * Posts the messaging token as a form-encoded body and returns the reply text, or an
     * "Exception: " string on any failure.
     */
    private class push_AsyncTask extends AsyncTask<String, String, String> {
        URLConnection urlConnection = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                urlConnection = url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Builds a url-encoded form body; with token fcm:abc and company 7 it begins
                // myGCMID=fcm%3Aabc&myCompanyID=7, since the colon is encoded. project is always
                // 2.
                String data = URLEncoder.encode("myGCMID", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                data += "&" + URLEncoder.encode("myCompanyID", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");
                data += "&" + URLEncoder.encode("myDeviceID", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8");
                data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8");
                data += "&" + URLEncoder.encode("project", "UTF-8") + "=" + URLEncoder.encode("2", "UTF-8");
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(data);
                outputStreamWriter.flush();

                // Reading the input stream completes the request and waits for the reply; lines
                // are joined with no separator.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String jsonString;

                while ((jsonString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(jsonString);
                }
                return stringBuilder.toString();
            } catch (Exception e) {
                // Failures return a string instead of throwing, so onPostExecute still runs and
                // the chain continues.
                return "Exception: " + e.getMessage();
            }
        }

        /**
         * Whatever the registration result, the chain goes on to settings, or to the main screen
         * if the network has dropped in the meantime.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) if (UniversalVariable.app_state == 1)
                Toast.makeText(Splashscreen.this, "Welcome", Toast.LENGTH_SHORT).show();
            //proceed call other process
            if (CheckNetworkStatus.isNetworkAvailable(Splashscreen.this))
                new GetSettingTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id);
            else onEnterMainActivityWithoutData();
        }
    }

    /**
     * Posts a payload, OS type and device id to the merchant settings endpoint, parses the JSON
     * reply into fields and UniversalVariable statics, then routes on.
     */
    private class GetSettingTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                MCrypt mCrypt = new MCrypt();
                // MCrypt encrypts the payload text and bytesToHex turns the result into hex text,
                // which is then url-encoded like the other fields.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                data += "&" + URLEncoder.encode("os_type", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                URL url = new URL(params[0]);
                URLConnection urlConnection = url.openConnection();
                // 15-second connect and read limits; a timeout lands in the catch and becomes an
                // "Exception: " string.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setDoOutput(true);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(data);
                outputStreamWriter.flush();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String jsonString;
                while ((jsonString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(jsonString);
                }
                // A literal null body becomes an empty string, so onPostExecute treats it like no
                // response.
                return stringBuilder.toString().equals("null") ? "" : stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        /**
         * Empty and "Exception:" results go to MainActivity without data; otherwise status must be
         * "1" before the data object is read. pic1 is read without a has check, so when it is
         * missing getString throws and the catch takes the no-data path, as it does for any other
         * JSON error.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            JSONObject jsonObject;
            JSONArray jsonArray;
            int i;
            Log.i("splash_setting", s);
            if (s.trim().isEmpty()) {
                onEnterMainActivityWithoutData();
            } else if (s.contains("Exception:")) {
                onEnterMainActivityWithoutData();
            } else {
                try {
                    JSONObject jsonObject1 = new JSONObject(s);
                    if (jsonObject1.getString("status").equals("1")) {
                        jsonObject = jsonObject1.getJSONObject("data");
                        banner = jsonObject.getString(TAG_BANNER);
                        // A blank or missing theme colour falls back to the app's primary colour
                        // as #RRGGBB: masking with 0xFFFFFF drops the alpha byte, so 0xFF3F51B5
                        // becomes "#3F51B5".
                        if (jsonObject.has(TAG_THEME_COLOR) && !jsonObject.getString(TAG_THEME_COLOR).trim().isEmpty()) {
                            color = jsonObject.getString(TAG_THEME_COLOR);
                        } else {
                            color = String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(Splashscreen.this, R.color.colorPrimary));
                        }
                        if (jsonObject.has(TAG_WHATSAPP)) {
                            whatsApp_contact = jsonObject.getString(TAG_WHATSAPP);
                        } else {
                            whatsApp_contact = "";
                        }
                        if (jsonObject.has(TAG_MESSENGER)) {
                            fb_messenger = jsonObject.getString(TAG_MESSENGER);
                        } else {
                            fb_messenger = "";
                        }
                        if (jsonObject.has(TAG_COMPANY_NAME)) {
                            com_name = jsonObject.getString(TAG_COMPANY_NAME);
                        } else {
                            // A missing company name falls back to the app's own full-name string
                            // resource.
                            com_name = getResources().getString(R.string.app_full_name);
                        }
                        if (jsonObject.has(TAG_EMAIL)) {
                            email_value = jsonObject.getString(TAG_EMAIL);
                        } else {
                            email_value = "";
                        }
                        if (jsonObject.has(TAG_CALL)) {
                            contact_value = jsonObject.getString(TAG_CALL);
                        } else {
                            contact_value = "";
                        }
                        if (jsonObject.has(TAG_SHARE_APP_URL)) {
                            share_url = jsonObject.getString(TAG_SHARE_APP_URL);
                        } else {
                            share_url = "";
                        }
                        if (jsonObject.has(TAG_VISITOR)) {
                            visitor = jsonObject.getString(TAG_VISITOR);
                        } else {
                            visitor = "";
                        }
                        // member_has_details defaults to "0" and is passed on to MainActivity
                        // under the same key.
                        if (jsonObject.has("member_has_details")) {
                            member_status = jsonObject.getString("member_has_details");
                        } else {
                            member_status = "0";
                        }
                        if (jsonObject.has(ANDROID_LINK)) {
                            android_link = jsonObject.getString(ANDROID_LINK);
                        } else {
                            android_link = "";
                        }
                        if (jsonObject.has(ANDROID_REVIEW_STATE)) {
                            android_review = jsonObject.getString(ANDROID_REVIEW_STATE);
                        } else {
                            android_review = "";
                        }
                        if (jsonObject.has(URL_IDENTIFIER))
                            store_identifier = jsonObject.getString(URL_IDENTIFIER);
                        else store_identifier = "";
                        UniversalVariable.store_identifier = store_identifier;

                        if (jsonObject.has(TAG_MOBILE_LOGO))
                            UniversalVariable.mobile_logo_path = jsonObject.getString(TAG_MOBILE_LOGO);
                        else UniversalVariable.mobile_logo_path = "";

                        if (jsonObject.has(TAG_CRM_SHOW_SIGNUP))
                            UniversalVariable.crm_sign_up_switch = jsonObject.getString(TAG_CRM_SHOW_SIGNUP);
                        else UniversalVariable.crm_sign_up_switch = "0";

                        if (jsonObject.has(TAG_CRM_MAKE_ORDER))
                            UniversalVariable.crm_order_menu_switch = jsonObject.getString(TAG_CRM_MAKE_ORDER);
                        else UniversalVariable.crm_order_menu_switch = "0";

                        // Country codes are joined with a trailing comma, e.g. ["60","65"] gives
                        // "60,65,", the same shape as the default used when the key is absent.
                        if (jsonObject.has(TAG_COUNTRY_CODE)) {
                            jsonArray = jsonObject.getJSONArray(TAG_COUNTRY_CODE);
                            UniversalVariable.phone_prefix = "";
                            for (i = 0; i < jsonArray.length(); i++) {
                                UniversalVariable.phone_prefix = UniversalVariable.phone_prefix + jsonArray.getString(i) + ",";
                            }
                        } else UniversalVariable.phone_prefix = "60,65,";

                        if (jsonObject.has(TAG_BANNED_PHONE))
                            UniversalVariable.banned_phone = jsonObject.getString(TAG_BANNED_PHONE);
                        else UniversalVariable.banned_phone = "";

                        if (jsonObject.has(TAG_PHONE_VERIFIED))
                            UniversalVariable.phone_verified_state = jsonObject.getString(TAG_PHONE_VERIFIED);
                        else UniversalVariable.phone_verified_state = "0";

                        if (jsonObject.has(TAG_SHAKE_ACCOUNT))
                            UniversalVariable.shake_account = jsonObject.getString(TAG_SHAKE_ACCOUNT);
                        else UniversalVariable.shake_account = "";

                        if (jsonObject.has(TAG_ON_OR_OFF_SLIDER))
                            UniversalVariable.slider_status = jsonObject.getString(TAG_ON_OR_OFF_SLIDER);
                        else UniversalVariable.slider_status = "0";

                        // After the join, the padding loop below starts at the item count but
                        // never below 1. For ["A","B"] it adds one separator, giving A/;/B/;/. For
                        // an empty array it adds two, giving /;//;/. Three or more items get no
                        // padding.
                        if (jsonObject.has(TAG_HIGHLIGHT)) {
                            jsonArray = jsonObject.getJSONArray(TAG_HIGHLIGHT);
                            UniversalVariable.highlight_component = "";
                            for (i = 0; i < jsonArray.length(); i++) {
                                // The last item gets no separator, so ["A","B"] joins to A/;/B.
                                if (i == jsonArray.length() - 1)
                                    UniversalVariable.highlight_component = UniversalVariable.highlight_component + jsonArray.getString(i);
                                else
                                    UniversalVariable.highlight_component = UniversalVariable.highlight_component + jsonArray.getString(i) + "/;/";
                            }
                            // The More tabs read three fields (title, introduction, link); missing ones stay blank
                            for (i = Math.max(jsonArray.length(), 1); i < 3; i++)
                                UniversalVariable.highlight_component = UniversalVariable.highlight_component + "/;/";
                        } else UniversalVariable.highlight_component = "";

                        // Hosts are appended to the list made in onCreate, and
                        // UniversalVariable.host_list points at that same list whether or not the
                        // key exists; an absent key leaves it empty.
                        if (jsonObject.has(TAG_COM_HOST)) {
                            jsonArray = jsonObject.getJSONArray(TAG_COM_HOST);
                            for (i = 0; i < jsonArray.length(); i++) {
                                host_list.add(jsonArray.getString(i));
                            }
                            UniversalVariable.host_list = host_list;
                        } else UniversalVariable.host_list = host_list;
                        // Routing comes only after every field above is set, because the redirect
                        // paths and onReturnIntent read them.
                        onDetectRedirectShakeOrNormal();
                    } else {
                        Log.i("intent_splash", "no_go");
                        onEnterMainActivityWithoutData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEnterMainActivityWithoutData();
                }
            }
        }
    }

    /**
     * Fetches the splash config over HTTPS and probes each image address, keeping only addresses
     * that answer 200. onPostExecute then paints the phone or tablet-vertical image, or the
     * bundled one.
     */
    private class SplashScreenTask extends AsyncTask<String, Void, Boolean> {
        URL urlSplash;
        HttpsURLConnection urlConnectionSplash;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            HttpsURLConnection urlConnection = null;
            BufferedReader reader = null;
            JSONObject jsonObject;

            try {
                URL url = new URL(strings[0]);
                // The cast needs an https address; an http one fails the cast, and the generic
                // catch turns that into false.
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();
                // getInputStream throws for error status codes, so those replies reach a catch and
                // return false; the HTTP_OK check below rejects any other code that is not 200.
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    String json = stringBuilder.toString();
                    // Only the splash object is read; if it is missing, JSONException makes the
                    // task return false.
                    jsonObject = new JSONObject(json).getJSONObject("splash");
                    if (jsonObject.has(TAG_MOBILE_SPLASH) && !jsonObject.getString(TAG_MOBILE_SPLASH).isEmpty()) {
                        // http addresses are rewritten to https before probing because the
                        // connection is cast to HttpsURLConnection; replaceFirst changes only the
                        // first match, so the http: prefix becomes https:.
                        urlSplash = new URL(jsonObject.getString(TAG_MOBILE_SPLASH));
                        if (urlSplash.getProtocol().equals("http"))
                            urlSplash = new URL(jsonObject.getString(TAG_MOBILE_SPLASH).replaceFirst("http", "https"));
                        urlConnectionSplash = (HttpsURLConnection) urlSplash.openConnection();
                        // getResponseCode sends the request, so each image gets a real request,
                        // and only a 200 reply lets its address be kept.
                        urlValidity = urlConnectionSplash.getResponseCode();
                        // An address equal to the bare logo folder counts as no image, as does a
                        // probe that does not return 200; either way the field is empty and the
                        // bundled drawable is used.
                        if (jsonObject.getString(TAG_MOBILE_SPLASH).isEmpty() || urlValidity != HttpsURLConnection.HTTP_OK || jsonObject.getString(TAG_MOBILE_SPLASH).equals("https://merchant-api.example/m/logo/"))
                            mobile = "";
                        else {
                            if (jsonObject.getString(TAG_MOBILE_SPLASH).startsWith("http:"))
                                mobile = jsonObject.getString(TAG_MOBILE_SPLASH).replaceFirst("http", "https");
                            else mobile = jsonObject.getString(TAG_MOBILE_SPLASH);
                        }
                    } else mobile = "";

                    // The same rewrite-and-probe steps repeat for the tablet horizontal and tablet
                    // vertical images.
                    if (jsonObject.has(TAG_TABLET_SPLASH) && !jsonObject.getString(TAG_TABLET_SPLASH).isEmpty()) {
                        urlSplash = new URL(jsonObject.getString(TAG_TABLET_SPLASH));
                        if (urlSplash.getProtocol().equals("http"))
                            urlSplash = new URL(jsonObject.getString(TAG_TABLET_SPLASH).replaceFirst("http", "https"));
                        urlConnectionSplash = (HttpsURLConnection) urlSplash.openConnection();
                        urlValidity = urlConnectionSplash.getResponseCode();
                        if (jsonObject.getString(TAG_TABLET_SPLASH).isEmpty() || urlValidity != HttpsURLConnection.HTTP_OK || jsonObject.getString(TAG_TABLET_SPLASH).equals("https://merchant-api.example/m/logo/"))
                            tablet_horizontal = "";
                        else {
                            if (jsonObject.getString(TAG_TABLET_SPLASH).startsWith("http:"))
                                tablet_horizontal = jsonObject.getString(TAG_TABLET_SPLASH).replaceFirst("http", "https");
                            else tablet_horizontal = jsonObject.getString(TAG_TABLET_SPLASH);
                        }
                    } else tablet_horizontal = "";

                    if (jsonObject.has(TAG_TABLET_VERTICAL) && !jsonObject.getString(TAG_TABLET_VERTICAL).isEmpty()) {
                        urlSplash = new URL(jsonObject.getString(TAG_TABLET_VERTICAL));
                        if (urlSplash.getProtocol().equals("http"))
                            urlSplash = new URL(jsonObject.getString(TAG_TABLET_VERTICAL).replaceFirst("http", "https"));
                        urlConnectionSplash = (HttpsURLConnection) urlSplash.openConnection();
                        urlValidity = urlConnectionSplash.getResponseCode();
                        if (jsonObject.getString(TAG_TABLET_VERTICAL).isEmpty() || urlValidity != HttpsURLConnection.HTTP_OK || jsonObject.getString(TAG_TABLET_VERTICAL).equals("https://merchant-api.example/m/logo/"))
                            tablet_vertical = "";
                        else {
                            if (jsonObject.getString(TAG_TABLET_VERTICAL).startsWith("http:"))
                                tablet_vertical = jsonObject.getString(TAG_TABLET_VERTICAL).replaceFirst("http", "https");
                            else tablet_vertical = jsonObject.getString(TAG_TABLET_VERTICAL);
                        }
                    } else tablet_vertical = "";

                    // True only when the config was read with a 200 reply; individual image
                    // addresses may still be empty.
                    return true;
                } else return false;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return false;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on success and on failure, so the config connection and the reader are
                // released before the result is returned.
                if (urlConnection != null) urlConnection.disconnect();
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Paints on the main thread: phones use the mobile address and large screens the
         * tablet-vertical one. Empty addresses and paths that Picasso rejects with
         * IllegalArgumentException fall back to the bundled drawable. NO_CACHE and NO_STORE make
         * each launch fetch the image again rather than reuse a cached copy.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                        (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    try {
                        if (mobile.equals("")) {
                            Picasso.get().load(R.drawable.msplash730129).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
                        } else
                            Picasso.get().load(mobile).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        Picasso.get().load(R.drawable.msplash730129).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                .memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
                    }
                } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                        (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    try {
                        if (tablet_vertical.equals("")) {
                            Picasso.get().load(R.drawable.tvsplash730129).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
                        } else
                            Picasso.get().load(tablet_vertical).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        Picasso.get().load(R.drawable.tvsplash730129).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                .memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
                    }
                }
            } else {
                // Any failure in doInBackground ends here and shows the bundled image for the
                // screen size.
                runOnWithoutServerSplash();
            }
        }
    }
}
