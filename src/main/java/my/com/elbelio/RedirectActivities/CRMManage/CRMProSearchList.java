/*
 * Lets the user submit a keyword and shows the matching products in a two-column grid, fetched one
 * page at a time from the server by a background POST task. Submitting a query, tapping retry or
 * swiping to refresh resets paging and fetches page 1. The adapter's scroll callback asks for the
 * next page while isPageContinueLoaded stays true. Before each request the task shows either the
 * full-screen progress bar or a placeholder row appended to the shared list. After the request it
 * removes that row, parses the JSON into maps appended to the same list, and builds the adapter on
 * the first results. Tapping an item opens the details screen, and its result codes are routed to
 * ActivityRequestCode handlers.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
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
import my.com.elbelio.PublicClassCall.ActivityRequestCode;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.PublicClassCall.SavedCRMData;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMFullProductAdapter;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRMProSearchList extends AppCompatActivity implements View.OnClickListener, CRMFullProductAdapter.CRMProductItemsListener
        , SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction {
    RecyclerView recyclerView_item_list;
    TextView textView_back_to_main, textView_menu_header, textView_font_sign;
    ProgressBar progressBar_loading;
    Typeface typefaceFA, typefaceICO;
    SearchView searchView_keyword;
    SwipeRefreshLayout layout_swipe_refresh;
    RelativeLayout layout_disconnected, layout_no_data;
    Button button_retry;
    CRMFullProductAdapter cfpAdapter;
    NoticeDialog noticeDialog;
    /**
     * Rows shown by the grid, one map per product. The adapter is built with this same list, so
     * every change here is followed by a notify call on the adapter.
     */
    ArrayList<HashMap<String, String>> crm_pro_searched_list;
    Handler handler;
    GridLayoutManager glManager;
    ActivityRequestCode arc;
    SavedCRMData crmData;

    /**
     * Gates scroll-driven paging. It is set false when a response is empty, fails, or returns an
     * empty page, and set back to true by onLoadContent or by a non-empty page.
     */
    boolean isPageContinueLoaded = true;
    /**
     * Set true only by onRefresh and set false only before a scroll-driven fetch. While true,
     * onPreExecute clears the list and shows the full-screen progress bar instead of a placeholder
     * row.
     */
    boolean restartMode = false;
    /**
     * Last submitted keyword, reused by retry, refresh and every next-page request.
     */
    String current_query = "";

    /**
     * loadPage is the last page requested. It goes up before each scroll fetch and down again when
     * that page comes back empty, so the next attempt asks for the same page. item_limit holds the
     * row count after the last non-empty page.
     */
    int loadPage = 1, item_limit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_crm_pro_layout);
        crmData = new SavedCRMData(CRMProSearchList.this);
        arc = new ActivityRequestCode();
        Utils.darkStatusBar(CRMProSearchList.this, R.color.olive_3D4958);

        textView_back_to_main = findViewById(R.id.textView_back_to_main);
        searchView_keyword = findViewById(R.id.searchView_keyword);
        progressBar_loading = findViewById(R.id.progressBar_loading);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        layout_no_data = findViewById(R.id.layout_no_data);
        layout_swipe_refresh = findViewById(R.id.layout_swipe_refresh);
        textView_menu_header = findViewById(R.id.textView_menu_header);
        recyclerView_item_list = findViewById(R.id.recyclerView_item_list);
        textView_font_sign = findViewById(R.id.textView_font_sign);
        button_retry = findViewById(R.id.button_retry);
        // Two columns, so a normal product row takes one span of two.
        glManager = new GridLayoutManager(CRMProSearchList.this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(glManager);
        noticeDialog = new NoticeDialog(CRMProSearchList.this);
        // Registers this activity for the dialog's cancel callback, which has an empty body here.
        noticeDialog.onGetCancelActionInterface(this);

        crm_pro_searched_list = new ArrayList<>();

        typefaceFA = FontManager.getTypeface(CRMProSearchList.this, "fontawesome-webfont.ttf");
        typefaceICO = FontManager.getTypeface(CRMProSearchList.this, "icofont.ttf");
        textView_back_to_main.setTypeface(typefaceFA);
        textView_font_sign.setTypeface(typefaceICO);

        layout_swipe_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // getSystemService can return null, so searchable info is attached only when the search
        // service exists.
        if (searchManager != null) {
            searchView_keyword.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView_keyword.setMaxWidth(Integer.MAX_VALUE);
        // Opens the SearchView expanded instead of as an icon. The following clearFocus stops the
        // field from holding input focus when the screen opens.
        searchView_keyword.onActionViewExpanded();
        searchView_keyword.clearFocus();

        // These ids belong to the androidx SearchView's own layout: its text field, background
        // plate and close button, restyled for the dark header.
        SearchView.SearchAutoComplete searchAutoComplete = searchView_keyword.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(Color.WHITE);
        searchAutoComplete.setTextColor(Color.WHITE);
        searchAutoComplete.setHint(getResources().getString(R.string.search_product_hint));

        View view = searchView_keyword.findViewById(R.id.search_plate);
        view.setBackgroundResource(R.drawable.searchview_box);

        ImageView imageView = searchView_keyword.findViewById(R.id.search_close_btn);
        imageView.setImageResource(R.drawable.ic_close_black_24dp);
        imageView.setColorFilter(ContextCompat.getColor(CRMProSearchList.this, R.color.default_snow));

        searchView_keyword.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is stored before the network check, so retry and refresh reuse it even
                // if this submit happens offline.
                current_query = query;
                if (CheckNetworkStatus.isNetworkAvailable(CRMProSearchList.this)) {
                    onLoadContent(current_query);
                } else {
                    onSetNoWifiNotice();
                }

                searchView_keyword.clearFocus();
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing triggers nothing; a search runs only on submit.
                return false;
            }
        });

        textView_back_to_main.setOnClickListener(this);
        layout_swipe_refresh.setOnRefreshListener(this);
        button_retry.setOnClickListener(this);
    }

    /**
     * Starts a fresh search for the query. It resets paging state, empties the grid if it already
     * exists, and requests page 1. Before the adapter is built the list is still empty, so
     * clearing is skipped.
     */
    void onLoadContent(String query) {
        loadPage = 1;
        isPageContinueLoaded = true;
        item_limit = 0;

        if (cfpAdapter != null) {
            crm_pro_searched_list.clear();
            cfpAdapter.notifyDataSetChanged();
        }

        if (layout_disconnected.getVisibility() == View.VISIBLE) {
            layout_disconnected.setVisibility(View.GONE);
        }

        if (CheckNetworkStatus.isNetworkAvailable(CRMProSearchList.this)) {
            // The parameters map to urls[0..3] in doInBackground: endpoint, device id, token,
            // keyword. The literal page 1 matches the loadPage reset above.
            new GetCRMSearchResult().execute("https://www.shop-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/search/"
                    + 1, UniversalVariable.android_device_id, crmData.onFindCRMToken(), query);
        } else {
            onSetNoWifiNotice();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == textView_back_to_main) {
            finish();
        } else if (v == button_retry) {
            // Retry repeats the last submitted keyword from page 1.
            onLoadContent(current_query);
        }
    }

    /**
     * Runs one page request. onPreExecute and onPostExecute run on the UI thread and touch the
     * views and the shared list, while doInBackground only does network I/O and returns the raw
     * body.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetCRMSearchResult extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (restartMode) {
                progressBar_loading.setVisibility(View.VISIBLE);
                if (layout_no_data.getVisibility() == View.VISIBLE)
                    layout_no_data.setVisibility(View.GONE);

                if (layout_disconnected.getVisibility() == View.VISIBLE)
                    layout_disconnected.setVisibility(View.GONE);

                // Refresh clears any rows before the request. onLoadContent has usually emptied
                // the list already, so this runs only if rows remain.
                if (cfpAdapter != null) {
                    if (crm_pro_searched_list.size() > 0) {
                        crm_pro_searched_list.clear();
                        cfpAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // A placeholder row is added only when the grid already has rows. A fresh search
                // reaches here with an empty list, so it gets the full-screen progress bar
                // instead.
                if (cfpAdapter != null) {
                    if (crm_pro_searched_list.size() > 0) {
                        // A null entry acts as the loading row at the end of the list
                        crm_pro_searched_list.add(null);
                        handler = new Handler();
                        // The post is deferred so notifyItemInserted runs after the current pass;
                        // the index passed is the null row's position.
                        Runnable runnable = () -> cfpAdapter.notifyItemInserted(crm_pro_searched_list.size() - 1);
                        handler.post(runnable);
                    } else {
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                MCrypt mc = new MCrypt();
                // The payload field carries an MCrypt-encrypted value rendered as a hex string.
                // The other three fields are sent as plain form values, all URL-encoded as UTF-8.
                String encryptedCode = MCrypt.bytesToHex(mc.encrypt("YOUR_CRM_PAYLOAD_SECRET"));
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encryptedCode, "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(urls[1], "UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(urls[2], "UTF-8");
                data += "&" + URLEncoder.encode("keyword", "UTF-8") + "=" + URLEncoder.encode(urls[3], "UTF-8");

                URLConnection connection = new URL(urls[0]).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Enabling output and writing to the connection makes this an HTTP POST with a
                // form-encoded body.
                connection.setDoOutput(true);

                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(data);
                writer.flush();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // Lines are joined without separators, which does not affect JSON parsing.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                // A literal "null" body is mapped to an empty string, so onPostExecute treats it
                // the same as an empty response.
                return stringBuilder.toString().equals("null") ? "" : stringBuilder.toString();

            } catch (Exception e) {
                e.printStackTrace();
                // Failures are returned as text with an "Exception" prefix, which onPostExecute
                // checks to show the offline notice.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String feeds) {
            super.onPostExecute(feeds);
            // With an adapter and rows present, the last entry is the placeholder added in
            // onPreExecute. For example, with 20 rows plus the placeholder (size 21), index 20 is
            // removed and notifyItemRemoved(20) follows. With an empty list, the full-screen
            // progress bar was used, so it is hidden instead.
            if (cfpAdapter != null) {
                if (crm_pro_searched_list.size() > 0) {
                    crm_pro_searched_list.remove(crm_pro_searched_list.size() - 1);
                    cfpAdapter.notifyItemRemoved(crm_pro_searched_list.size());
                    // Clears the adapter's loading flag once the placeholder is gone.
                    cfpAdapter.loading_status = false;
                } else {
                    progressBar_loading.setVisibility(View.GONE);
                }
            } else {
                progressBar_loading.setVisibility(View.GONE);
            }

            searchView_keyword.clearFocus();
            if (feeds.trim().isEmpty()) {
                Toast.makeText(CRMProSearchList.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            } else if (feeds.startsWith("Exception")) {
                onSetNoWifiNotice();
                isPageContinueLoaded = false;
            } else {
                try {
                    // The list container may have been hidden by the offline or no-data views, so
                    // it is shown again before parsing.
                    if (layout_swipe_refresh.getVisibility() == View.GONE)
                        layout_swipe_refresh.setVisibility(View.VISIBLE);

                    JSONObject jsonObject = new JSONObject(feeds);
                    // Status "1" means success. Any other status carries a data object that is
                    // checked for token expiry below.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            isPageContinueLoaded = true;
                            if (layout_no_data.getVisibility() == View.VISIBLE)
                                layout_no_data.setVisibility(View.GONE);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dataObj = jsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                // getString throws JSONException when a key is missing. Parsing
                                // then stops at the catch, and rows added earlier from this page
                                // stay in the list.
                                map.put("currency", dataObj.getString("currency"));
                                map.put("id", dataObj.getString("id"));
                                map.put("title", dataObj.getString("title"));
                                map.put("price", dataObj.getString("price"));
                                map.put("details", dataObj.getString("details"));
                                map.put("image", dataObj.getString("image"));
                                map.put("thumbnail", dataObj.getString("thumbnail"));
                                map.put("category", dataObj.getString("category"));
                                map.put("subcategory", dataObj.getString("subcategory"));

                                crm_pro_searched_list.add(map);
                            }

                            // Later pages only notify the existing adapter. The first non-empty
                            // page builds the adapter on the shared list and registers this
                            // activity as its listener.
                            if (cfpAdapter != null) {
                                cfpAdapter.notifyDataSetChanged();
                            } else {
                                cfpAdapter = new CRMFullProductAdapter(CRMProSearchList.this, crm_pro_searched_list);
                                recyclerView_item_list.setAdapter(cfpAdapter);
                                onSetProductListAction(cfpAdapter);
                            }

                            // item_limit is the number of rows loaded, so a scroll while the next page's
                            // placeholder row is shown asks for nothing more.
                            item_limit = crm_pro_searched_list.size();
                            if (textView_menu_header.getVisibility() == View.GONE)
                                textView_menu_header.setVisibility(View.VISIBLE);

                            // The count includes every page loaded so far, for example 20 after
                            // page 1 and 40 after page 2.
                            textView_menu_header.setText("Search Result (Total: " + crm_pro_searched_list.size() + ")");
                        } else {
                            // The no-data view appears only when nothing at all is listed, as on
                            // an empty first page. An empty later page keeps the rows already
                            // shown.
                            if (crm_pro_searched_list.size() <= 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                if (layout_swipe_refresh.getVisibility() == View.VISIBLE)
                                    layout_swipe_refresh.setVisibility(View.GONE);

                                crm_pro_searched_list.clear();
                                if (cfpAdapter != null) {
                                    cfpAdapter.notifyDataSetChanged();
                                }
                                textView_menu_header.setVisibility(View.GONE);
                            }
                            isPageContinueLoaded = false;
                            // Example: an empty page 3 sets loadPage back to 2. An empty first
                            // page leaves it at 0 until onLoadContent sets it to 1 again.
                            loadPage--;
                        }
                    } else {
                        JSONObject object = jsonObject.getJSONObject("data");
                        if (object.getString("token_expired").equals("1")) {
                            // Only an expired token is acted on. Any other failure status leaves
                            // the screen as it is.
                            arc.onReturnJSONForTokenFailed(CRMProSearchList.this, jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adapter callback for scrolling. A new page is requested only when the adapter holds no more
     * items than item_limit and more pages are expected. Otherwise the adapter's loading flag is
     * cleared and nothing is fetched.
     */
    @Override
    public void onCRMFullProductScroll() {
        if (item_limit >= cfpAdapter.getItemCount()) {
            if (isPageContinueLoaded) {
                loadPage += 1;
                restartMode = false;
                new GetCRMSearchResult().execute("https://www.shop-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/search/"
                        + loadPage, UniversalVariable.android_device_id, crmData.onFindCRMToken(), current_query);
            }
        } else {
            cfpAdapter.loading_status = false;
        }

        // The loading row (item value -1) spans the full grid width
        glManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Each other row takes one of the two columns. The lookup is set again on every scroll
            // callback.
            @Override
            public int getSpanSize(int position) {
                return cfpAdapter.getItem(position) == -1 ? glManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onCRMProItemClick(View v, int position) {
        ImageView imageView_crm_pro_view = v.findViewById(R.id.imageView_crm_pro_view);
        TextView textView_crm_order_title = v.findViewById(R.id.textView_crm_order_title);
        TextView textView_crm_pro_price = v.findViewById(R.id.textView_crm_pro_price);

        Intent intent = new Intent(CRMProSearchList.this, CRMProductDetails.class);
        intent.putExtra("intent_crm_pro_url", imageView_crm_pro_view.getContentDescription().toString());
        intent.putExtra("intent_crm_pro_title", textView_crm_order_title.getText().toString());
        intent.putExtra("intent_crm_pro_price", textView_crm_pro_price.getText().toString());
        intent.putExtra("intent_crm_pro_desc", textView_crm_pro_price.getContentDescription().toString());
        intent.putExtra("intent_crm_pro_cat", textView_crm_order_title.getContentDescription().toString());
        intent.putExtra("intent_crm_pro_id", textView_crm_order_title.getTag().toString());
        intent.putExtra("intent_crm_pro_thumbnail", imageView_crm_pro_view.getTag().toString());
        // The request code lets onActivityResult route what the details screen returns.
        startActivityForResult(intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);
    }

    @Override
    public void onRefresh() {
        // The refresh spinner stays for two seconds. restartMode is then set so the reload clears
        // the grid and shows the full-screen progress bar.
        layout_swipe_refresh.setRefreshing(true);
        new Handler().postDelayed(() -> {
            layout_swipe_refresh.setRefreshing(false);
            restartMode = true;
            onLoadContent(current_query);
        }, 2000);
    }

    /**
     * Hides the list and header. The first call shows the disconnected view; if that view is
     * already visible, for example after a failed retry, a notice dialog is shown instead.
     */
    void onSetNoWifiNotice() {
        layout_swipe_refresh.setVisibility(View.GONE);
        textView_menu_header.setVisibility(View.GONE);
        if (layout_disconnected.getVisibility() == View.GONE) {
            layout_disconnected.setVisibility(View.VISIBLE);
        } else {
            noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
        }
    }

    void onSetProductListAction(CRMFullProductAdapter adapter) {
        // Routes the adapter's item taps and scroll callbacks to this activity.
        adapter.setCRMProductItemsListener(this);
    }

    @Override
    public void onCancelHandleListener() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityRequestCode.REQUEST_CRM_NEXT_PAGE) {
            if (resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED) {
                arc.onReturnActivityForTokenFailed(CRMProSearchList.this);
            } else if (resultCode == ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST) {
                arc.onReturnActivityForViewOrderList(CRMProSearchList.this);
            } else if (resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL) {
                arc.onReturnBackFromPayPal(CRMProSearchList.this);
            }
        }
    }
}
