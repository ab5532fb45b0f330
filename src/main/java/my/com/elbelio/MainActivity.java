/*
 * Main screen of the app: it reads company settings passed in the launching Intent, optionally
 * checks the published app version, then downloads up to five bottom-navigation tabs (labels,
 * icons, target URLs) and shows them as fragments in a pager that cannot be swiped. Control runs
 * onCreate → GetAppVersion (only when android_review is "0") → onImplementMainTask →
 * GetTabIconTask, which fires one GetImageTask per tab and builds the FragmentAdapter. The
 * settings are kept in public static fields that other screens can read, and they are sent again
 * in the extras when the activity restarts itself. The pager and the bottom menu are kept in step
 * through onPageSelected and onNavigationItemSelected, with menuItem holding the currently checked
 * item.
 */
package my.com.elbelio;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import my.com.elbelio.Adapter.FragmentAdapter;
import my.com.elbelio.FragmentActivity.FragmentDistribution.FragLocate;
import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.Helper.NonSwipeableViewPager;
import my.com.elbelio.PublicClassCall.StatusBarCustom;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.RedirectActivities.CRMManage.CRMDashboard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own pager, its bottom menu and its two buttons, so all the wiring lives in this
 * class.
 */
public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    Bundle bundle;
    LinearLayout layout_content;
    RelativeLayout layout_loading;
    NonSwipeableViewPager frag_view_pager;
    BottomNavigationView bottom_navigation_view;
    /**
     * Menu item last checked by onPageSelected; null until the first page change, and GetImageTask
     * also writes to it.
     */
    MenuItem menuItem;
    List<Fragment> fragList;
    FragmentAdapter fragmentAdapter;

    StatusBarCustom sbCustom;

    /**
     * Tab target URLs in tab order, filled by GetTabIconTask; a static field so code outside this
     * activity can read them.
     */
    public static List<String> url_to_tab;
    /**
     * Tab labels in tab order, at the same indexes as url_to_tab, so GetImageTask can look up a
     * label by the index of its tab.
     */
    ArrayList<String> tab_title_list;
    Menu menu;

    public static boolean isRunning;

    /**
     * Icon tint colors in the order of the states array in onCreate: index 0 for unchecked, index
     * 1 for checked.
     */
    int[] color;
    int[] text_color;

    /**
     * Settings copied from the launching Intent's extras; they stay null when the Intent had no
     * extras.
     */
    public static String banner_file,
            theme_color,
            whatsApp_num,
            messenger_contact,
            com_name,
            email,
            contact_num,
            share_url,
            visitor,
            member_status,
            android_review;

    public static ArrayList<String> host_url_list;

    public static final String TAG_DATA = "data",
            TAG_MEMBER_STATUS = "member_has_details",
            TAG_STATUS_BAR_COLOR = "status_bar_color",
            TAG_STATUS = "status",
            TAG_URL = "url",
            TAG_LABEL = "label",
            TAG_ANDROID_INFO = "android_info",
            TAG_ICON = "icon",
            TAG_APP_VERSION = "version";

    RelativeLayout layout_disconnected;
    Button button_retry, btn_update;

    Dialog dialog_update;
    TextView text_content ;
    /**
     * Lets the first selection of the CRM page skip its refresh, since it has just been created.
     */
    boolean firstViewedForCRMPage=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bundle = getIntent().getExtras();

        // Without extras every setting stays null, and android_review being null later sends the
        // screen to the disconnected state.
        if (bundle!=null){
            banner_file = bundle.getString("pic1");
            theme_color = bundle.getString("mobile_theme");
            whatsApp_num = bundle.getString("whatsapp");
            messenger_contact = bundle.getString("facebook_messenger");
            com_name = bundle.getString("company_name");
            email = bundle.getString("email");
            contact_num = bundle.getString("directcall");
            share_url = bundle.getString("share_app_download_link");
            visitor = bundle.getString("visitor");
            host_url_list = bundle.getStringArrayList("company_host");
            member_status = bundle.getString(TAG_MEMBER_STATUS);
            android_review = bundle.getString("android_review");

            if (messenger_contact!=null && !messenger_contact.trim().isEmpty()){

                // Swaps the host of a full profile link for the short messaging host and keeps the
                // path, so only links that begin with that exact prefix are rewritten.
                if (messenger_contact.startsWith("https://www.facebook.com")){

                    messenger_contact = messenger_contact.replace("www.facebook.com","m.me");

                }

            }

        }

        layout_loading = findViewById(R.id.layout_loading);
        layout_content = findViewById(R.id.layout_content);
        frag_view_pager = findViewById(R.id.frag_view_pager);
        bottom_navigation_view = findViewById(R.id.bottom_navigation_view);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        button_retry = findViewById(R.id.button_retry);

        // The content stays hidden behind the loading layout until the tabs are built.
        layout_content.setVisibility(View.GONE);
        // Index 0 of the shared menu list is set to the company name, which is null when the
        // Intent carried no extras.
        UniversalVariable.intent_menu_list.add(0,com_name);

        // Child 0 of the BottomNavigationView is its menu view; each item view inside it has a
        // largeLabel TextView whose padding is cleared here.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView)bottom_navigation_view.getChildAt(0);

        for (int i =0; i<menuView.getChildCount();i++){

            BottomNavigationItemView itemView = (BottomNavigationItemView)menuView.getChildAt(i);

            View largeLabel = itemView.findViewById(R.id.largeLabel);
            if(largeLabel instanceof TextView) {
                largeLabel.setPadding(0, 0, 0, 0);
            }

        }

        // A state whose attribute is negated matches when that state is off, so row 0 applies to
        // unchecked items and row 1 to checked ones, lining up with color[i] and text_color[i].
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] {android.R.attr.state_checked}  // checked
        };

        // Only a non-blank theme_color is parsed; Color.parseColor throws IllegalArgumentException
        // on a string it cannot read, such as one missing the leading '#'.
        if (theme_color!=null){

            if (!theme_color.trim().isEmpty()){

                sbCustom = new StatusBarCustom(MainActivity.this);

                layout_loading.setBackgroundColor(Color.parseColor(theme_color));

                color = new int[]{
                        ContextCompat.getColor(MainActivity.this,R.color.grey_tab_icon),
                        Color.parseColor(theme_color)
                };

                // Labels use the same grey whether checked or not, so only the icon tint shows
                // which tab is selected.
                text_color = new int[]{
                        ContextCompat.getColor(MainActivity.this,R.color.grey_666666),
                        ContextCompat.getColor(MainActivity.this,R.color.grey_666666)
                };

            }
            else {

                color = new int[]{
                        ContextCompat.getColor(MainActivity.this,R.color.grey_tab_icon),
                        ContextCompat.getColor(MainActivity.this,R.color.colorPrimary)
                };

                text_color = new int[]{
                        ContextCompat.getColor(MainActivity.this,R.color.grey_666666),
                        ContextCompat.getColor(MainActivity.this,R.color.grey_666666)
                };

            }
        }
        else{

            color = new int[]{
                    ContextCompat.getColor(MainActivity.this,R.color.grey_tab_icon),
                    ContextCompat.getColor(MainActivity.this,R.color.colorPrimary)
            };

            text_color = new int[]{
                    ContextCompat.getColor(MainActivity.this,R.color.grey_666666),
                    ContextCompat.getColor(MainActivity.this,R.color.grey_666666)
            };

        }

        bottom_navigation_view.setItemIconTintList(new ColorStateList(states, color));
        bottom_navigation_view.setItemTextColor(new ColorStateList(states, text_color));

        menu = bottom_navigation_view.getMenu();

        // The update dialog is built once here and shown later by GetAppVersion; it cannot be
        // cancelled, so its only way out is btn_update.
        dialog_update = new Dialog(MainActivity.this);
        dialog_update.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_update.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_update.setContentView(R.layout.dialog_update_check);
        dialog_update.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_update.setCancelable(false);

        text_content = dialog_update.findViewById(R.id.text_content);
        btn_update = dialog_update.findViewById(R.id.btn_update);

        // With android_review null (the splash had no settings) or with "0" and no network, nothing
        // is fetched and the disconnected screen shows.
        if (android_review!=null){

            // "0" means the version check runs first; any other value goes straight to loading the
            // tabs.
            if (android_review.equals("0")){

                if (CheckNetworkStatus.isNetworkAvailable(MainActivity.this)){

                    new GetAppVersion().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/app/info");

                }
                else onDisconnectScreenVisible();

            }
            else onImplementMainTask();

        }
        else onDisconnectScreenVisible();



        // These lists are created after the tasks above have started, which is fine:
        // AsyncTask.onPostExecute runs on the main thread after onCreate has returned, so the
        // lists exist by the time the results use them.
        tab_title_list = new ArrayList<>();
        url_to_tab = new ArrayList<>();
        fragList = new ArrayList<>();

        frag_view_pager.addOnPageChangeListener(this);
        bottom_navigation_view.setOnNavigationItemSelectedListener(this);

        // With five tabs, keeping up to five pages on either side alive means no tab fragment is
        // destroyed while the user switches tabs.
        frag_view_pager.setOffscreenPageLimit(5);

        button_retry.setOnClickListener(this);
        btn_update.setOnClickListener(this);


    }

    /**
     * Shared end state for every failure path: the content and loading views are hidden, the
     * disconnected layout is shown with its retry button hidden, and a toast explains.
     */
    void onDisconnectScreenVisible(){

        layout_content.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
        layout_loading.setVisibility(View.GONE);

        button_retry.setVisibility(View.GONE);
        Toast.makeText(MainActivity.this, getResources().getString(R.string.no_data_at_beginning), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the bottom menu in step with the pager: it unchecks the last checked item (item 0
     * before any change), checks the item at position and remembers it.
     */
    @Override
    public void onPageSelected(int position) {

        if (menuItem == null) {

            bottom_navigation_view.getMenu().getItem(0).setChecked(false);

        }
        else {
            menuItem.setChecked(false);

        }

        bottom_navigation_view.getMenu().getItem(position).setChecked(true);

        menuItem = bottom_navigation_view.getMenu().getItem(position);

        // The fragment tag decides the case: a tag starting with "CRMDashboard" gets a refresh on
        // every visit after the first one and a fixed dark status bar.
        if (fragmentAdapter.getFragmentTag(position).startsWith("CRMDashboard")){

            if (!firstViewedForCRMPage) {
                CRMDashboard frag = (CRMDashboard) fragmentAdapter.getItem(position);
                frag.onRunMainTask();
            }else{
                firstViewedForCRMPage = false;
            }

            Utils.darkStatusBar(MainActivity.this,R.color.olive_3D4958);

        }else{

            // Other pages darken the status bar to the theme color; with no theme color the status
            // bar is left as it is.
            if(theme_color!= null && !theme_color.trim().isEmpty()){

                Utils.darkenStatusBar(MainActivity.this,Color.parseColor(theme_color));

            }

        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Item ids menu_1 to menu_4 map to pages 0 to 3 and any other id maps to page 4. Returning
     * false leaves the item unchecked here, and the page change then checks it through
     * onPageSelected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()){

            case R.id.menu_1 :
                frag_view_pager.setCurrentItem(0);
                break;

            case R.id.menu_2 :
                frag_view_pager.setCurrentItem(1);
                break;

            case R.id.menu_3 :
                frag_view_pager.setCurrentItem(2);
                break;

            case R.id.menu_4 :
                frag_view_pager.setCurrentItem(3);
                break;

            default:
                frag_view_pager.setCurrentItem(4);
                break;

        }


        return false;
    }

    @Override
    public void onClick(View v) {

        if (v==button_retry){

            // Retrying restarts this activity with the same extras rather than running the tasks
            // again, so the new instance does all of its setup from scratch.
            if (CheckNetworkStatus.isNetworkAvailable(MainActivity.this)){

                Intent intent_restart = new Intent(MainActivity.this,MainActivity.class);
                intent_restart.putExtra("pic1",banner_file);

                // A null theme is sent as an empty string, which the new instance treats as no
                // theme and colors with colorPrimary.
                if (theme_color!=null){
                    intent_restart.putExtra("mobile_theme",theme_color);
                }
                else intent_restart.putExtra("mobile_theme","");

                intent_restart.putExtra("whatsapp",whatsApp_num);
                intent_restart.putExtra("facebook_messenger",messenger_contact);
                intent_restart.putExtra("company_name",com_name);
                intent_restart.putExtra("email",email);
                intent_restart.putExtra("directcall",contact_num);
                intent_restart.putExtra("share_app_download_link",share_url);
                intent_restart.putExtra("visitor",visitor);
                intent_restart.putExtra("company_host",host_url_list);
                intent_restart.putExtra("member_has_details",member_status);

                startActivity(intent_restart);
                finish();

            }
            else{

                Toast.makeText(MainActivity.this,getResources().getString(R.string.check_connection),Toast.LENGTH_SHORT).show();
            }

        }
        else if(v == btn_update){

            final String packageName = getPackageName();
            // Tries the store app's market scheme first; if no app can handle it,
            // ActivityNotFoundException is thrown and the same package page is opened through its
            // web address.
            try {
                Intent update = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageName));
                startActivity(update);
            }catch (ActivityNotFoundException e){

                Intent update = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(update);
            }
        }

    }

    /**
     * Starts the tab download when the network is up, otherwise ends on the disconnected screen;
     * GetAppVersion calls it whatever the outcome of the version check.
     */
    private void onImplementMainTask(){
        if (CheckNetworkStatus.isNetworkAvailable(MainActivity.this)){

            new GetTabIconTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/icons/5");

        }
        else{

            onDisconnectScreenVisible();
        }
    }

    /**
     * Downloads the tab list and turns it into fragments. Its result string is either the response
     * body, an empty string, or a message starting with "Exception", and onPostExecute branches on
     * which of these it gets.
     */
    private class GetTabIconTask extends AsyncTask<String,Void,String>{


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the calling thread before the request starts, so the disconnected layout is
            // hidden even if an earlier attempt had shown it.
            layout_content.setVisibility(View.VISIBLE);
            layout_disconnected.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(String... strUrl) {

            try {

                MCrypt mCrypt = new MCrypt();

                // Form-encoded body with two fields: the MCrypt-encrypted payload as hex, and the
                // platform name.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAGE_ROLE_CODE")),"UTF-8");
                data  += "&" + URLEncoder.encode("os_type", "UTF-8") + "=" + URLEncoder.encode("android","UTF-8");

                URLConnection connection = new URL(strUrl[0]).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);

                // Turning on output makes the connection send the body as a POST request.
                connection.setDoOutput(true);

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                outputStreamWriter.write(data);
                outputStreamWriter.flush();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                StringBuilder response = new StringBuilder();
                String line;

                // readLine drops the line breaks, so a response spread over several lines is
                // joined into one string, which is still valid JSON.
                while ((line = bufferedReader.readLine())!=null){

                    response.append(line);
                }

                String result = response.toString();

                // A body that is the literal text null is turned into an empty string so
                // onPostExecute treats it as "no data".
                return result.equals("null") ? "" : result;

            } catch (Exception e) {
                e.printStackTrace();

                // Errors come back as text so onPostExecute, running on the main thread, can spot
                // them by the "Exception" prefix.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("tab_5",s);

            // An empty response, like a status other than "1", ends on the disconnected screen.
            if (s.trim().isEmpty()){

                Toast.makeText(MainActivity.this,getResources().getString(R.string.data_empty),Toast.LENGTH_SHORT).show();
                onDisconnectScreenVisible();

            }
            else{
                if (s.startsWith("Exception")){

                    onDisconnectScreenVisible();
                    layout_loading.setVisibility(View.GONE);

                }
                else {

                    try {

                        JSONObject response_Obj = new JSONObject(s);

                        // Expects {"status":"1","data":[...]} where each element has label, icon,
                        // status_bar_color and url; any other status shows the disconnected
                        // screen.
                        if (response_Obj.getString(TAG_STATUS).equals("1")){

                            JSONArray dataArray = response_Obj.getJSONArray(TAG_DATA);

                            for (int i =0; i<dataArray.length();i++){

                                JSONObject dataObj = dataArray.getJSONObject(i);

                                tab_title_list.add(dataObj.getString(TAG_LABEL));

                                // Cuts the icon name at its first dot, e.g. "home.png" gives
                                // "home", which goes into the image path; the full name goes in
                                // the query string.
                                String file_name = dataObj.getString(TAG_ICON).substring(0,dataObj.getString(TAG_ICON).indexOf("."));

                                // Overwritten on every pass, so the status bar color of the last
                                // tab is the one that remains.
                                UniversalVariable.status_bar_color_in_browser = dataObj.getString(TAG_STATUS_BAR_COLOR);

                                // An icon is fetched only while the network is up; without one the
                                // tab keeps its default icon and title, while its URL is still
                                // added below so the indexes stay aligned.
                                if (CheckNetworkStatus.isNetworkAvailable(MainActivity.this)){

                                    String Img_URL = "https://www.merchant-portal.example/customer/native_api/v2/icon/image/"+ file_name + "/width/100/height/100/?=" + dataObj.getString(TAG_ICON);

                                    GetImageTask getImageTask = new GetImageTask();
                                    // Passes the tab index as text so the result can be placed on
                                    // the matching menu item; the downloads may finish in any
                                    // order.
                                    getImageTask.execute(Img_URL,String.valueOf(i));

                                }

                                url_to_tab.add(dataObj.getString(TAG_URL));

                            }

                            FragLocate fragLocate = new FragLocate(MainActivity.this);
                            // Fragments are built from the URLs and labels gathered above, in the
                            // same order, so page i matches menu item i.
                            fragList.addAll(fragLocate.onSetFragmentToTab(url_to_tab,tab_title_list));
                            FragmentManager supportFragmentManager = getSupportFragmentManager();
                            fragmentAdapter = new FragmentAdapter(supportFragmentManager,fragList);

                            frag_view_pager.setAdapter(fragmentAdapter);

                            // The loading layout is kept up for two more seconds after the adapter
                            // is set, then the content is shown.
                            new Handler().postDelayed(() -> {

                                layout_loading.setVisibility(View.GONE);
                                layout_content.setVisibility(View.VISIBLE);

                            },2000);

                        }
                        else onDisconnectScreenVisible();

                    } catch (JSONException e) {
                        // A malformed response only shows a toast; the views are left as they
                        // were.
                        e.printStackTrace();

                        Toast.makeText(MainActivity.this,getResources().getString(R.string.data_exception),Toast.LENGTH_SHORT).show();
                    }

                }

            }

        }
    }

    /**
     * Downloads one tab icon in the background and, if it decodes, sets it and the tab's label on
     * menu item order.
     */
    private class GetImageTask extends AsyncTask<String,Void,Bitmap>{

        String order;
        URLConnection httpURL;

        @Override
        protected Bitmap doInBackground(String... strUrl) {

            URL url ;
            Bitmap bitmap = null;

            try {

                url = new URL(strUrl[0]);
                // The index is stored in a field because doInBackground returns only the bitmap,
                // and onPostExecute needs to know which item to update.
                order = strUrl[1];

                httpURL = url.openConnection();

                httpURL.setConnectTimeout(10000);
                httpURL.setReadTimeout(10000);

                httpURL.connect();

                InputStream inputStream = httpURL.getInputStream();
                // decodeStream returns null when the data is not an image, and an exception also
                // leaves bitmap null; either way the item is left unchanged.
                bitmap = BitmapFactory.decodeStream(inputStream);

            } catch (Exception e) {
                e.printStackTrace();

            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            int order_int = Integer.valueOf(order);

            if (bitmap!=null){

                // Writes to the same menuItem field that onPageSelected reads to know which item
                // to uncheck.
                menuItem = menu.getItem(order_int);

                Drawable drawable = new BitmapDrawable(getResources(),bitmap);

                menuItem.setIcon(drawable);
                menuItem.setTitle(tab_title_list.get(order_int));

            }

        }
    }

    @Override
    public void onBackPressed() {

        // Back first returns to the first tab; only from the first tab does it leave the activity.
        if (frag_view_pager.getCurrentItem() != 0)
            frag_view_pager.setCurrentItem(0);
        else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        MainActivity.isRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        MainActivity.isRunning = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isRunning = false;
    }

    /**
     * Fetches the published Android version, shows the update dialog when the installed version is
     * older, and then always goes on to load the tabs.
     */
    private class GetAppVersion extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {

            try {
                MCrypt mCrypt = new MCrypt();

                String data = URLEncoder.encode("payload","UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAGE_ROLE_CODE")),"UTF-8");

                URL url = new URL(strings[0]);
                // The cast to HttpsURLConnection holds because the URL passed in uses https.
                HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);

                urlConnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder s = new StringBuilder();
                String line ;

                while ((line = reader.readLine())!=null){

                    s.append(line);

                }

                String result = s.toString();
                return result.equals("null") ? "" : result;

            } catch (Exception e) {
                e.printStackTrace();

                return "Exception: " + e.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.i("result_app_version",s);

            if (s != null){

                try {

                    JSONObject res_obj = new JSONObject(s);

                    // Reads data.android_info.version; a missing key or a body that is not JSON,
                    // including an "Exception" message, throws JSONException, so the version check
                    // is skipped.
                    if (res_obj.getString(TAG_STATUS).equals("1")){

                        JSONObject data_obj = res_obj.getJSONObject(TAG_DATA);
                        JSONObject android_info_obj = data_obj.getJSONObject(TAG_ANDROID_INFO);

                        String app_version = android_info_obj.getString(TAG_APP_VERSION).trim();

                        // The message is filled in before the empty check, so the dialog text
                        // exists whenever the dialog is shown.
                        text_content.setText(String.format(getResources().getString(R.string.update_message_text), getResources().getString(R.string.app_name), app_version));

                        if (!app_version.trim().isEmpty()){

                            String[] frag_version = app_version.split("\\.");

                            PackageManager manager = getPackageManager();

                            try {
                                PackageInfo info = manager.getPackageInfo(getPackageName(),0);

                                String current_version = info.versionName;

                                String[] current_frag_version = current_version.split("\\.");

                                // update only when an installed version part is lower than the published one
                                boolean shouldUpdate = false;

                                // Compares the dot-separated parts as numbers, left to right, up
                                // to the shorter length: installed 1.2.3 against published 1.3.0
                                // is equal at part 0 and then 2 < 3, so an update is due; 1.10
                                // against 1.9 stops at 10 > 9 with no update; 1.2 against 1.2.1
                                // finds no difference and gives no update.
                                for(int i = 0, l = Math.min(current_frag_version.length, frag_version.length); i < l; i++){
                                    int current_part = Integer.valueOf(current_frag_version[i]);
                                    int published_part = Integer.valueOf(frag_version[i]);

                                    if(current_part < published_part) {
                                        shouldUpdate = true;
                                        break;
                                    }
                                    else if(current_part > published_part) {
                                        break;
                                    }
                                }

                                if (shouldUpdate){
                                    dialog_update.show();

                                }


                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Runs after every outcome, so the tabs load whether or not the version check worked;
            // if the dialog is shown it stays on top of them.
            onImplementMainTask();
        }
    }
}
