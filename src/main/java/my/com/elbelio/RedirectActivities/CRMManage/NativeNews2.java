/*
 * Shows a paged news list in a RecyclerView. It fetches the list by POST from either a public
 * merchant endpoint or a CRM endpoint that also sends the device id and a saved token. Loading
 * starts only once the view exists and the fragment has become visible. Scroll callbacks from the
 * adapter request later pages, and pull-to-refresh or retry reloads page one. The AsyncTask parses
 * the JSON into maps appended to one shared list. The UI callbacks and the task coordinate through
 * loadPage, item_limit, isPageContinueLoaded and isPageRefresh.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.ActivityRequestCode;
import my.com.elbelio.PublicClassCall.ContactDialog;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.PublicClassCall.SavedCRMData;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMNewsAdapter;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.RedirectActivities.NewsFullDetail;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeNews2 extends Fragment implements View.OnClickListener, CRMNewsAdapter.OnNewsListItemAction, SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction{
    static final String INTENT_CRM_TOKEN = "intent_crm_token";
    private Context context;
    ActivityRequestCode arc;
    NoticeDialog noticeDialog;
    private RelativeLayout layout_content, layout_no_data, layout_disconnected;
    private ProgressBar progressBar_loading;
    private TextView textView_back_action;
    private RecyclerView recyclerView_item_list;
    private SwipeRefreshLayout layout_refresh;
    Bundle bundle;

    // Fragment lazy load mechanism
    private boolean mUserSeen = false;
    /**
     * Both flags are cleared in onDestroyView, so a recreated view loads again once it is seen.
     */
    private boolean mViewCreated = false;

    Typeface typefaceFA;
    ImageView imageView_more_menu;
    /**
     * frag_mode comes from the "intent_crm_news_mode" argument; 0 means the page title is used,
     * other values mean tab mode.
     */
    private int frag_mode = 0, item_limit = 0;
    /**
     * news_mode "0" selects the public news endpoint; any other value, set from the "crm_news"
     * argument, selects the CRM endpoint with token_string.
     */
    private String tab_news_title = "", token_string = "", page_title = "", news_mode = "0";
    Button button_retry;

    /**
     * One-based page number appended to the request URL.
     */
    private int loadPage = 1;
    /**
     * Cleared by an empty or failed response and set again by a non-empty page; while false,
     * scrolling requests nothing.
     */
    private boolean isPageContinueLoaded = true;
    /**
     * True for retry and pull-to-refresh: the task then clears the list and shows the spinner
     * instead of adding a placeholder row.
     */
    private boolean isPageRefresh = false;

    private CRMNewsAdapter crmNewsAdapter;
    private ArrayList<HashMap<String, String>> crm_news_list;
    private static final String INTENT_NEWS_MODE = "intent_crm_news_mode";

    private ContactDialog contactDialog;
    private int shown_color = 0;
    private int shown_line_color = 0;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for inflation, dialogs, network checks and the task's toasts, which run after the
        // view is built.
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the first visible hint triggers a load; later visibility changes do nothing until
        // the view is destroyed.
        if(!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
        mUserSeen = false;
    }

    private void tryViewCreatedFirstSight() {
        // Example: if the visible hint arrives before the view exists, mUserSeen is true but
        // mViewCreated is false, so nothing runs; onViewCreated later finds both true and starts
        // the load.
        if(mUserSeen && mViewCreated) {
            onRunMainTask();
        }
    }
    private void onRunMainTask(){
        // Restarts paging at page 1 with no rows counted; without a network it shows the
        // disconnected layout instead.
        if(CheckNetworkStatus.isNetworkAvailable(context)){
            loadPage = 1;
            item_limit = 0;
            if(news_mode.equals("0")){
                new CRMNewsListTask().execute("https://www.directory-portal.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/newses/"+loadPage);
            }else {
                // The extra device id and token arguments make doInBackground add them as form
                // fields, because it checks for more than one argument.
                new CRMNewsListTask().execute("https://www.directory-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/newses/"+loadPage, UniversalVariable.android_device_id, token_string);
            }
        }else{
            onNoWifiLayoutVisible();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);

        bundle = getArguments();
        if (bundle != null) {
            // With the mode key, the fragment acts as a tab and takes only the tab title;
            // otherwise it takes a page title and, if "crm_news" is present, switches to CRM mode.
            if (bundle.containsKey("intent_crm_news_mode")) {
                frag_mode = getArguments().getInt("intent_crm_news_mode");
                if (bundle.containsKey("news_title_intent_2")) {
                    tab_news_title = getArguments().getString("news_title_intent_2");
                }
            } else {
                if (bundle.containsKey("news_title_intent_2")) {
                    page_title = bundle.getString("news_title_intent_2");
                }

                if(bundle.containsKey("crm_news")){
                    SavedCRMData savedCRMData = new SavedCRMData(context);
                    // The CRM token comes from SavedCRMData storage, not from the arguments.
                    token_string = savedCRMData.onFindCRMToken();
                    news_mode = bundle.getString("crm_news");
                }
            }
        }

        layout_content = view.findViewById(R.id.layout_content);
        RelativeLayout layout_header_menu = view.findViewById(R.id.layout_header_menu);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        TextView textView_font_sign = view.findViewById(R.id.textView_font_sign);
        TextView textView_data_plain = view.findViewById(R.id.textView_data_plain);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        TextView textView_bar_title = view.findViewById(R.id.textView_bar_title);
        imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        button_retry = view.findViewById(R.id.button_retry);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);

        if(getActivity() != null){
            contactDialog = new ContactDialog(getActivity(), context);
        }
        noticeDialog = new NoticeDialog(context);
        noticeDialog.onGetCancelActionInterface(this);

        textView_font_sign.setText(getResources().getString(R.string.fa_newsletter_ico));
        textView_data_plain.setText(getResources().getString(R.string.no_news_list_text));
        textView_font_sign.setTypeface(FontManager.getTypeface(context, "icofont.ttf"));

        // shown_color holds a colour value and shown_line_color a colour resource id; both are
        // passed on to onSetColorForDate.
        if(news_mode.equals("1")){
            if(getActivity() != null) {
                Utils.darkStatusBar(getActivity(), R.color.olive_3D4958);
                layout_header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.olive_3D4958));
                shown_color = ContextCompat.getColor(context, R.color.olive_3D4958);
                shown_line_color = R.color.indigo_4A5CE3;
            }else{
                Utils.darkStatusBar(getActivity(), R.color.colorPrimary);
                layout_header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                shown_color = ContextCompat.getColor(context, R.color.colorPrimary);
                shown_line_color = R.color.grey_666666;
            }
        }else{
            // A non-blank theme colour string is parsed with Color.parseColor, which accepts forms
            // such as "#RRGGBB", and tints the status bar, the header and the date colour.
            if(MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()){
                Utils.darkenStatusBar(getActivity(), Color.parseColor(MainActivity.theme_color));
                layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
                shown_color = Color.parseColor(MainActivity.theme_color);
                shown_line_color = R.color.grey_666666;
            }else{
                Utils.darkStatusBar(getActivity(), R.color.colorPrimary);
                layout_header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                shown_color = ContextCompat.getColor(context, R.color.colorPrimary);
                shown_line_color = R.color.grey_666666;
            }
        }

        typefaceFA = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        textView_back_action.setTypeface(typefaceFA);

        // Page mode shows page_title, or the default title when it is blank.
        if(frag_mode == 0) {
            if (!page_title.trim().isEmpty()) {
                textView_bar_title.setText(page_title);
            } else {
                textView_bar_title.setText(getResources().getString(R.string.latest_news_title));
            }
        }else{
            // Tab mode shows the tab title, or the default title when it is blank.
            if(!tab_news_title.trim().isEmpty()){
                textView_bar_title.setText(tab_news_title);
            }else{
                textView_bar_title.setText(getResources().getString(R.string.latest_news_title));
            }

            if (frag_mode == 0) {
                textView_back_action.setVisibility(View.GONE);
            } else {
                textView_back_action.setVisibility(View.VISIBLE);
            }
        }
        // A fresh list goes with each new view; the task fills it and builds an adapter around it.
        crm_news_list = new ArrayList<>();
        // A new view gets a new adapter for its new list on the next load
        crmNewsAdapter = null;
        layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
        layout_refresh.setOnRefreshListener(this);

        // Orientation 1 is RecyclerView.VERTICAL, and the list is not reversed.
        LinearLayoutManager ll = new LinearLayoutManager(context, 1, false);
        recyclerView_item_list.setLayoutManager(ll);
        arc = new ActivityRequestCode();
        textView_back_action.setOnClickListener(this);
        imageView_more_menu.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Click targets are told apart by view identity.
        if(v == textView_back_action){
            if(getActivity() != null) {
                getActivity().finish();
            }
        }else if(v == imageView_more_menu){
            contactDialog.onDialogShow();
        }else if(v == button_retry){
            if(CheckNetworkStatus.isNetworkAvailable(context)){
                // Refresh mode makes the task hide the disconnected and no-data layouts and clear
                // old rows before reloading page 1.
                isPageRefresh = true;
                onRunMainTask();
            }else{
                onNoWifiLayoutVisible();
            }
        }
    }

    @Override
    public void onCRMNewsItemClick(View view, int position) {
        TextView textView_date_card = view.findViewById(R.id.textView_date_card);
        TextView textView_crm_product_desc = view.findViewById(R.id.textView_crm_product_desc);
        TextView textView_crm_news_post_title = view.findViewById(R.id.textView_crm_news_post_title);
        TextView textView_crm_news_post_author = view.findViewById(R.id.textView_crm_news_post_author);
        ImageView imageView_crm_news_image = view.findViewById(R.id.imageView_crm_news_image);

        Intent intent = new Intent(context, NewsFullDetail.class);
        intent.putExtra("intent_news_id", textView_crm_product_desc.getContentDescription().toString());
        intent.putExtra("intent_news_title", textView_crm_news_post_title.getText().toString());
        intent.putExtra("intent_news_date", textView_date_card.getContentDescription().toString());
        intent.putExtra("intent_news_big_pic", imageView_crm_news_image.getContentDescription().toString());
        intent.putExtra("intent_news_desc", textView_crm_product_desc.getText().toString());
        intent.putExtra("intent_news_url", textView_crm_news_post_title.getContentDescription().toString());
        // Author and mode extras are added only for CRM news.
        if(news_mode.equals("1")) {
            intent.putExtra("intent_news_authors", textView_crm_news_post_author.getText().toString());
            intent.putExtra("intent_news_mode", "1");
        }
        startActivity(intent);
    }

    @Override
    public void onCRMFullNewsScroll() {
        // item_limit is the number of rows loaded. The next page is requested only while
        // item_limit is at least the adapter count.
        if (item_limit >= crmNewsAdapter.getItemCount()) {
            // check whether still have next page to load
            if(isPageContinueLoaded) {
                // Example: page 1 returns 10 rows, so item_limit is 10 and the count is 10, and
                // page 2 is requested. The task's placeholder makes the count 11, so further
                // scroll calls take the else branch until the response arrives.
                loadPage++;
                isPageRefresh = false;
                if(news_mode.equals("0")){
                    new CRMNewsListTask().execute("https://www.directory-portal.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/newses/"+loadPage);
                }else {
                    new CRMNewsListTask().execute("https://www.directory-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/newses/"+loadPage, UniversalVariable.android_device_id, token_string);
                }
            }
        } else {
            // Resetting the adapter's loading flag lets it report a later scroll again.
            crmNewsAdapter.loading_status = false;
        }
    }

    @Override
    public void onRefresh() {
        // Shows the spinner for 2000 ms, then reloads page 1 in refresh mode.
        layout_refresh.setRefreshing(true);
        // stop the refresh after a short delay
        Handler handler = new Handler();
        // The Handler is bound to the main looper here, so the delayed reload runs on the UI
        // thread.
        handler.postDelayed(() -> {
            layout_refresh.setRefreshing(false);
            // call a function to get data again
            isPageRefresh = true;
            onRunMainTask();
        }, 2000);

    }

    /**
     * Cancelling the notice dialog needs no action here.
     */
    @Override
    public void onCancelHandleListener() {

    }

    /**
     * Takes either [url] or [url, device id, token]. It returns the response body, an empty string
     * for an empty or literal "null" body, or text starting with "Exception: " on any failure;
     * onPostExecute tells these apart.
     */
    private class CRMNewsListTask extends AsyncTask<String,Void,String> {
        protected void onPreExecute(){
            super.onPreExecute();
            // refer if it is manual refresh method
            if(isPageRefresh) {
                // Refresh path: the full-screen spinner replaces any error layout, and old rows
                // are cleared so page 1 starts a new list.
                progressBar_loading.setVisibility(View.VISIBLE);
                // refer if the 'No internet connection' is shown
                if(layout_disconnected.getVisibility() == View.VISIBLE){
                    layout_disconnected.setVisibility(View.GONE);
                }

                // refer if the 'No Data' is shown
                if(layout_no_data.getVisibility() == View.VISIBLE){
                    layout_no_data.setVisibility(View.GONE);
                }

                // clear the existing list on refresh
                if(crmNewsAdapter != null && crm_news_list.size() > 0) {
                    crm_news_list.clear();
                    crmNewsAdapter.notifyDataSetChanged();
                }
            }else if(crmNewsAdapter != null){
                // refer if list already have item
                if(crm_news_list.size() > 0){
                    // add a null to list so we can know the list last item
                    crm_news_list.add(null);
                    // The insert notice is posted rather than called directly, because
                    // RecyclerView rejects adapter changes while it is scrolling or computing
                    // layout, and this can run inside a scroll callback.
                    new Handler().post(() -> {
                        crmNewsAdapter.notifyItemInserted(crm_news_list.size() - 1);
                    });
                }else{
                    // With no rows yet, the spinner stands in for the placeholder row.
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }else{
                progressBar_loading.setVisibility(View.VISIBLE);
            }
        }

        protected String doInBackground(String... arg0){
            try{
                MCrypt mCrypt = new MCrypt();
                // The payload field carries a fixed string encrypted by MCrypt, hex-encoded, then
                // URL-encoded.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                // CRM requests must pass both the device id and the token, because index 2 is read
                // whenever there is more than one argument.
                if(arg0.length > 1) {
                    data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(arg0[1], "UTF-8");
                    data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(arg0[2], "UTF-8");
                }

                URL mURL = new URL(arg0[0]);
                URLConnection connection = mURL.openConnection();
                // Each timeout is 15 s; a timeout throws and becomes the "Exception: " result.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // On an HttpURLConnection, enabling output turns the request into a POST of the
                // form body.
                connection.setDoOutput(true);

                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(data);
                writer.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null){
                    sb.append(line);
                }
                // Lines are joined without separators, which keeps JSON intact.
                return sb.toString().equals("null") ? "" : sb.toString();
            }catch (Exception e){
                e.printStackTrace();
                // Any failure, including a timeout or an HTTP error status raised by
                // getInputStream, becomes text with this prefix.
                return "Exception: " + e.getMessage();
            }
        }

        protected void onPostExecute(String result){
            super.onPostExecute(result);
            Log.i("news_list", result);
            // refer if adapter is not null
            if(crmNewsAdapter != null){
                // refer if list already have item
                if(crm_news_list.size() > 0) {
                    // remove the trailing NULL loading item
                    crm_news_list.remove(crm_news_list.size() - 1);
                    // After removal, the list's size equals the index the placeholder had, e.g. 11
                    // rows with the placeholder become 10, and position 10 is reported as removed.
                    crmNewsAdapter.notifyItemRemoved(crm_news_list.size());
                    // reset the adapter's loading flag
                    crmNewsAdapter.loading_status = false;
                }else{
                    // A refreshed or empty list had no placeholder, so only the spinner needs
                    // hiding.
                    progressBar_loading.setVisibility(View.GONE);
                }
            }else{
                progressBar_loading.setVisibility(View.GONE);
            }

            // refer if the JSON response is empty
            if(result.trim().isEmpty()){
                // An empty body stops further paging.
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            }else{
                // refer if an exception occurs
                if(result.startsWith("Exception")){
                    // Failure shows the disconnected layout and stops paging; rows already loaded
                    // stay in the list.
                    Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    layout_disconnected.setVisibility(View.VISIBLE);
                    isPageContinueLoaded = false;
                }else{ // refer if no exception occur
                    try {
                        // refer if the content is hidden then show it
                        if(layout_content.getVisibility() == View.GONE){
                            layout_content.setVisibility(View.VISIBLE);
                        }
                        // Expects {"status":"1","data":[...]} where each item has id, date,
                        // thumbnail, picture, desc and title, plus optional postby and url. A
                        // missing required key throws JSONException, which shows the
                        // data_exception toast.
                        JSONObject jsonObject = new JSONObject(result);
                        // 1 means process successful
                        if(jsonObject.getString("status").equals("1")){
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // refer if JSON Array have data
                            if(jsonArray.length() > 0){
                                isPageContinueLoaded = true;
                                for(int i = 0; i <jsonArray.length(); i++){
                                    JSONObject jsonObject_sub = jsonArray.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("id", jsonObject_sub.getString("id"));
                                    map.put("date", jsonObject_sub.getString("date"));
                                    map.put("thumbnail", jsonObject_sub.getString("thumbnail"));
                                    map.put("picture", jsonObject_sub.getString("picture"));
                                    // API 24 and above use the flags overload of fromHtml; either
                                    // way the markup is reduced to plain text.
                                    if(Build.VERSION.SDK_INT > 23){
                                        map.put("desc", Html.fromHtml(jsonObject_sub.getString("desc"), Html.FROM_HTML_MODE_LEGACY).toString());
                                        map.put("title", Html.fromHtml(jsonObject_sub.getString("title"), Html.FROM_HTML_MODE_LEGACY).toString());
                                    }else {
                                        map.put("desc", Html.fromHtml(jsonObject_sub.getString("desc")).toString());
                                        map.put("title", Html.fromHtml(jsonObject_sub.getString("title")).toString());
                                    }
                                    // Optional fields default to an empty string so every map has
                                    // the same keys.
                                    if(jsonObject_sub.has("postby")) {
                                        map.put("postby", jsonObject_sub.getString("postby"));
                                    }else{
                                        map.put("postby", "");
                                    }

                                    if(jsonObject_sub.has("url")) {
                                        map.put("url", jsonObject_sub.getString("url"));
                                    }else{
                                        map.put("url", "");
                                    }
                                    crm_news_list.add(map);
                                }
                                // refer if adapter is already be created then just notify data set changed
                                if(crmNewsAdapter != null){
                                    // Later pages reuse the adapter; the first non-empty page
                                    // creates it, sets its colours and registers this fragment for
                                    // its callbacks.
                                    crmNewsAdapter.notifyDataSetChanged();
                                }else{ // refer if adapter is not created then run this function
                                    crmNewsAdapter = new CRMNewsAdapter(context, crm_news_list);
                                    recyclerView_item_list.setAdapter(crmNewsAdapter);
                                    crmNewsAdapter.onSetColorForDate(shown_color, shown_line_color);
                                    onSetAdapterAction(crmNewsAdapter);
                                }
                                // item_limit is the number of rows loaded, so a scroll while the next page's
                                // placeholder row is shown asks for nothing more.
                                item_limit = crm_news_list.size(); // set for limit of showing
                            }else{
                                // refer if it is the first page refresh and no data then show the "No Data" layout
                                if(crm_news_list.size() == 0) {
                                    // The no-data layout appears only when nothing has been loaded
                                    // at all; an empty later page just ends that load.
                                    layout_no_data.setVisibility(View.VISIBLE);
                                    // refer if the main content list is visible
                                    if(layout_refresh.getVisibility() == View.VISIBLE) {
                                        layout_refresh.setVisibility(View.GONE);
                                    }
                                }
                                // Steps the page back, e.g. an empty page 3 leaves loadPage at 2,
                                // so the next scroll asks for page 3 again.
                                loadPage--;
                            }
                        }else{
                            // check if it is token expired
                            JSONObject jsonObject_sub = jsonObject.getJSONObject("data");
                            // A non-success status carries a data object; token_expired "1" asks
                            // the host, which must be an IntentFragActivity, to set its result. A
                            // missing key throws JSONException and shows the data_exception toast.
                            if(jsonObject_sub.getString("token_expired").equals("1")){
                                if(getActivity() != null) {
                                    ((IntentFragActivity) getActivity()).onSetIntentResult();
                                }
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Routes the adapter's item clicks and scroll-to-end events to this fragment.
     */
    private void onSetAdapterAction(CRMNewsAdapter crmNewsAdapter){
        crmNewsAdapter.setOnNewsListItemAction(this);
    }

    /**
     * The first call hides the content and shows the disconnected layout; if that layout is
     * already visible, a notice dialog repeats the message instead.
     */
    private void onNoWifiLayoutVisible(){
        if(layout_content.getVisibility() == View.VISIBLE){
            layout_content.setVisibility(View.GONE);
        }
        if(layout_disconnected.getVisibility() == View.GONE){
            layout_disconnected.setVisibility(View.VISIBLE);
        }else {
            noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
        }
    }
}
