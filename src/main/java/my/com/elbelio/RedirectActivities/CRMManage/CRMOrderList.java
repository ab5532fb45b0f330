/*
 * Shows a paged, pull-to-refresh list of CRM orders fetched from the merchant web API, and opens a
 * details screen for a tapped order. onRunMainTask resets the paging fields and starts
 * CRMOrderListTask for page 1; the adapter's scroll callback starts the same task for the next
 * page. The task posts the device id and CRM token, then parses the JSON reply into
 * full_order_list, which the adapter renders. The fields loadPage and isPageRefresh are shared
 * between the UI callbacks and the task and decide whether a run replaces the list or appends to
 * it. Token-expiry and PayPal results from the details screen are passed to ActivityRequestCode.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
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
import my.com.elbelio.PublicClassCall.ActivityRequestCode;
import my.com.elbelio.PublicClassCall.ContactDialog;
import my.com.elbelio.PublicClassCall.CustomItemDivider;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.PublicClassCall.SavedCRMData;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMOrderFullListAdapter;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRMOrderList extends AppCompatActivity implements CRMOrderFullListAdapter.onFullOrderAction, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction {
    RelativeLayout layout_content, layout_header_menu, layout_no_data, layout_disconnected;
    TextView textView_back_action, textView_bar_title, textView_font_sign, textView_data_plain;
    ImageView imageView_more_menu;
    Typeface typefaceFA, typefaceICO;
    SwipeRefreshLayout layout_refresh;
    RecyclerView recyclerView_item_list;
    LinearLayoutManager llManager;
    SavedCRMData scData;
    ActivityRequestCode arc;
    ContactDialog contactDialog;
    NoticeDialog noticeDialog;
    Button button_retry;
    ProgressBar progressBar_loading;
    /**
     * Rows backing the adapter, one map per order; while a next page loads, a trailing null entry
     * stands in for the loading footer and is removed when the reply arrives.
     */
    ArrayList<HashMap<String, String>> full_order_list;
    CRMOrderFullListAdapter oflAdapter;
    Handler handler;
    /**
     * One-based number of the last page requested; it is raised before a next-page request and
     * lowered again when that page fails or comes back empty.
     */
    int loadPage = 1;
    boolean isPageContinueLoaded = true;
    /**
     * True when the next task run should clear the list and show the full-screen progress bar,
     * false when it should append a footer and add rows below the current ones.
     */
    boolean isPageRefresh = false;
    int item_limit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_list);

        layout_content = findViewById(R.id.layout_content);
        layout_header_menu = findViewById(R.id.layout_header_menu);
        layout_no_data = findViewById(R.id.layout_no_data);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        textView_font_sign = findViewById(R.id.textView_font_sign);
        textView_data_plain = findViewById(R.id.textView_data_plain);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        layout_refresh = findViewById(R.id.layout_refresh);
        recyclerView_item_list = findViewById(R.id.recyclerView_item_list);
        button_retry = findViewById(R.id.button_retry);
        progressBar_loading = findViewById(R.id.progressBar_loading);

        typefaceFA = FontManager.getTypeface(CRMOrderList.this, "fontawesome-webfont.ttf");
        typefaceICO = FontManager.getTypeface(CRMOrderList.this, "icofont.ttf");
        scData = new SavedCRMData(CRMOrderList.this);
        contactDialog = new ContactDialog(CRMOrderList.this, CRMOrderList.this);
        full_order_list = new ArrayList<>();

        textView_font_sign.setText(getResources().getString(R.string.fa_order_file_ico));
        textView_data_plain.setText("No order yet");

        textView_font_sign.setTextSize(35);
        textView_font_sign.setTypeface(typefaceICO);
        textView_font_sign.setTextColor(ContextCompat.getColor(CRMOrderList.this, R.color.no_data_icon));
        textView_data_plain.setTextColor(ContextCompat.getColor(CRMOrderList.this, R.color.no_data_icon));

        Utils.darkStatusBar(CRMOrderList.this, R.color.olive_3D4958);

        layout_header_menu.setBackgroundColor(ContextCompat.getColor(CRMOrderList.this, R.color.olive_3D4958));
        textView_back_action.setTypeface(typefaceFA);
        // The bar title comes from the second entry of the CRM menu array, so reordering that
        // array changes this screen's title.
        textView_bar_title.setText(getResources().getStringArray(R.array.crm_menu_array)[1]);

        llManager = new LinearLayoutManager(CRMOrderList.this, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);

        CustomItemDivider itemDecor = new CustomItemDivider(ContextCompat.getDrawable(CRMOrderList.this, R.drawable.fine_line_divider));
        recyclerView_item_list.addItemDecoration(itemDecor);

        arc = new ActivityRequestCode();

        noticeDialog = new NoticeDialog(CRMOrderList.this);
        noticeDialog.onGetCancelActionInterface(CRMOrderList.this);

        // The first fetch starts here, before the click and refresh listeners are attached below.
        onRunMainTask();

        textView_back_action.setOnClickListener(CRMOrderList.this);
        layout_refresh.setOnRefreshListener(CRMOrderList.this);
        imageView_more_menu.setOnClickListener(CRMOrderList.this);
        button_retry.setOnClickListener(CRMOrderList.this);
    }

    /**
     * Starts a fresh load of page 1. All paging state is reset first, so a retry, refresh or
     * PayPal return always rebuilds the list from the start. Without a network it shows the
     * disconnected layout instead of requesting.
     */
    void onRunMainTask() {
        if (CheckNetworkStatus.isNetworkAvailable(CRMOrderList.this)) {
            loadPage = 1;
            item_limit = 0;
            isPageContinueLoaded = true;
            isPageRefresh = true;
            // The three arguments become params[0] to params[2] in doInBackground: the page URL,
            // the device id and the stored CRM token.
            new CRMOrderListTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/order/" + 1, UniversalVariable.android_device_id, scData.onFindCRMToken());
        } else {
            onNoWifiLayoutVisible();
        }
    }

    /**
     * On the first offline detection the content is swapped for the disconnected layout; if that
     * layout is already showing, as after a failed retry, a notice dialog repeats the connection
     * message instead.
     */
    void onNoWifiLayoutVisible() {
        if (layout_content.getVisibility() == View.VISIBLE) {
            layout_content.setVisibility(View.GONE);
        }

        if (layout_disconnected.getVisibility() == View.GONE) {
            layout_disconnected.setVisibility(View.VISIBLE);
        } else {
            noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
        }
    }

    @Override
    public void onClickAction(View adapterView, int position) {
        TextView textView_order_id = adapterView.findViewById(R.id.textView_order_id);
        TextView date_value_text = adapterView.findViewById(R.id.date_value_text);
        TextView total_amount_value_text = adapterView.findViewById(R.id.total_amount_value_text);
        TextView textView_order_in_number = adapterView.findViewById(R.id.textView_order_in_number);

        Intent intent = new Intent(CRMOrderList.this, CRMOrderDetails.class);
        intent.putExtra("order_id", textView_order_id.getText().toString());
        intent.putExtra("order_date", date_value_text.getText().toString());
        intent.putExtra("order_total", total_amount_value_text.getText().toString());
        intent.putExtra("order_in_number", textView_order_in_number.getText().toString());
        intent.putExtra("series_number", textView_order_in_number.getContentDescription().toString());
        intent.putExtra("order_desc", date_value_text.getContentDescription().toString());
        // The result comes back to onActivityResult under REQUEST_CRM_NEXT_PAGE.
        startActivityForResult(intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);
    }

    @Override
    public void onScrollAction() {
        if (llManager.findFirstVisibleItemPosition() + llManager.getChildCount() == oflAdapter.getItemCount() - 1) {
            if (CheckNetworkStatus.isNetworkAvailable(CRMOrderList.this)) {
                if (isPageContinueLoaded) {
                    // Clearing isPageRefresh makes the task append a footer row instead of wiping
                    // the list.
                    isPageRefresh = false;
                    // loadPage is raised before the request; onPostExecute lowers it again on
                    // failure so the same page is asked for on the next scroll.
                    loadPage++;
                    new CRMOrderListTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/order/" + loadPage, UniversalVariable.android_device_id, scData.onFindCRMToken());
                }
            } else {
                Toast.makeText(CRMOrderList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Away from the trigger point the adapter's loading flag is cleared.
            oflAdapter.loading_status = false;
        }
    }

    @Override
    public void onClick(View clickView) {
        if (clickView == textView_back_action) {
            finish();
        } else if (clickView == imageView_more_menu) {
            contactDialog.onDialogShow();
        } else if (clickView == button_retry) {
            onRunMainTask();
        }
    }

    @Override
    public void onRefresh() {
        layout_refresh.setRefreshing(true);

        new Handler().postDelayed(() -> {
            layout_refresh.setRefreshing(false);
            isPageRefresh = true;
            onRunMainTask();
        }, 2000);
    }

    @Override
    public void onCancelHandleListener() {

    }

    /**
     * Runs one page request. onPreExecute and onPostExecute run on the UI thread and change the
     * views and the list; doInBackground only does the network call and returns either the
     * response text or a string starting with "Exception".
     */
    private class CRMOrderListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // For a refresh the existing rows are cleared and the adapter notified before the
            // request, so stale orders never show beside the new page 1.
            if (isPageRefresh) {
                progressBar_loading.setVisibility(View.VISIBLE);

                if (layout_disconnected.getVisibility() == View.VISIBLE) {
                    layout_disconnected.setVisibility(View.GONE);
                }

                if (layout_no_data.getVisibility() == View.VISIBLE) {
                    layout_no_data.setVisibility(View.GONE);
                }

                if (oflAdapter != null && full_order_list.size() > 0) {
                    full_order_list.clear();
                    oflAdapter.notifyDataSetChanged();
                }
            } else {
                if (oflAdapter != null) {
                    if (full_order_list.size() > 0) {
                        // null entry acts as the loading footer row
                        full_order_list.add(null);
                        handler = new Handler();
                        Runnable rn = () -> oflAdapter.notifyItemInserted(full_order_list.size() - 1);
                        // The insert notification is posted to the main thread's queue instead of
                        // being called directly, so it runs after the current callback returns.
                        handler.post(rn);
                    } else {
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }

            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MCrypt mCrypt = new MCrypt();

                // The request body is form-encoded with three fields: an encrypted payload sent as
                // hex, the device id and the CRM token, each URL-encoded as UTF-8.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");

                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                // Connecting and reading each time out after 15 seconds; a timeout surfaces as an
                // exception and takes the "Exception" path below.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Enabling output makes the HTTP connection send a POST with the body written
                // next.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                // Lines are joined without newlines, which is enough for a JSON reply. A body of
                // exactly "null" is turned into an empty string so onPostExecute treats it as no
                // data.
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are returned as text with an "Exception" prefix rather than thrown,
                // because onPostExecute branches on that prefix.
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            Log.i("crm_order", res);

            // Undoes whatever onPreExecute showed. A non-empty list at this point ends in the null
            // footer row, so the last entry is removed; for example, 10 rows plus the footer is 11
            // entries, removing index 10 leaves size 10, which is the position passed to
            // notifyItemRemoved. After a refresh the list was cleared, so the progress bar is
            // hidden instead.
            if (oflAdapter != null) {
                if (full_order_list.size() > 0) {
                    full_order_list.remove(full_order_list.size() - 1);
                    oflAdapter.notifyItemRemoved(full_order_list.size());
                    oflAdapter.loading_status = false;
                } else {
                    progressBar_loading.setVisibility(View.GONE);
                }
            } else {
                progressBar_loading.setVisibility(View.GONE);
            }

            // A next page that fails steps loadPage back, so the next scroll asks for it again
            if (res.trim().isEmpty()) {
                Toast.makeText(CRMOrderList.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                // The lower bound keeps a failed first page at 1.
                if (loadPage > 1) loadPage--;
            } else if (res.startsWith("Exception")) {
                Toast.makeText(CRMOrderList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                if (loadPage > 1) loadPage--;
                // Only the disconnected layout is shown here; the content layout is not hidden, so
                // rows already loaded stay underneath.
                layout_disconnected.setVisibility(View.VISIBLE);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(res);

                    // Only a status of "1" counts as success; any other value goes to the token
                    // check below.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        if (jsonArray.length() > 0) {
                            if (layout_content.getVisibility() == View.GONE) {
                                layout_content.setVisibility(View.VISIBLE);
                            }

                            if (layout_refresh.getVisibility() == View.GONE) {
                                layout_refresh.setVisibility(View.VISIBLE);
                            }

                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject objectData = jsonArray.getJSONObject(index);

                                HashMap<String, String> tempHM = new HashMap<>();

                                tempHM.put("id", objectData.getString("id"));
                                tempHM.put("order_id", objectData.getString("order_id"));
                                tempHM.put("currency", objectData.getString("currency"));
                                tempHM.put("total_amount", objectData.getString("total_amount"));
                                tempHM.put("status", objectData.getString("status"));
                                tempHM.put("date_added", objectData.getString("date_added"));
                                tempHM.put("order_subject", objectData.getString("order_subject"));
                                tempHM.put("bank_slip", objectData.getString("bank_slip"));
                                tempHM.put("paypal", objectData.getString("paypal"));
                                tempHM.put("total_item", objectData.getString("total_item"));
                                tempHM.put("show_onlinebanking", objectData.getString("show_onlinebanking"));
                                tempHM.put("show_paypal", objectData.getString("show_paypal"));
                                // Order descriptions arrive as HTML and are stored as plain text.
                                // The flag version of fromHtml exists from API 24 (N); older
                                // devices use the single-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    tempHM.put("order_desc", Html.fromHtml(objectData.getString("order_desc"), Html.FROM_HTML_MODE_LEGACY).toString());
                                } else {
                                    tempHM.put("order_desc", Html.fromHtml(objectData.getString("order_desc")).toString());
                                }

                                full_order_list.add(tempHM);
                            }

                            // The adapter is created on the first non-empty page and registered
                            // for click and scroll callbacks; later pages only notify it, since it
                            // holds the same list instance.
                            if (oflAdapter == null) {
                                oflAdapter = new CRMOrderFullListAdapter(CRMOrderList.this, full_order_list);
                                recyclerView_item_list.setAdapter(oflAdapter);
                                onSetAdapterAction(oflAdapter);
                            } else {
                                oflAdapter.notifyDataSetChanged();
                            }
                            item_limit += full_order_list.size();
                        } else {
                            if (full_order_list.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                if (layout_refresh.getVisibility() == View.VISIBLE) {
                                    layout_refresh.setVisibility(View.GONE);
                                }
                            }

                            // This decrement has no lower bound, so an empty first page leaves
                            // loadPage at 0 until onRunMainTask sets it back to 1.
                            loadPage--;
                        }
                    } else {
                        if (loadPage > 1) loadPage--;
                        // A failure reply must carry a "data" object with "token_expired"; if
                        // either is missing, getJSONObject or getString throws and the catch below
                        // shows the data-exception toast.
                        if (jsonObject.getJSONObject("data").getString("token_expired").equals("1")) {
                            arc.onReturnJSONForTokenFailed(CRMOrderList.this, jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing order field lands here; rows added before the
                    // failing entry stay in full_order_list.
                    e.printStackTrace();
                    Toast.makeText(CRMOrderList.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Registers this activity as the adapter's listener for row clicks and scroll events, which
     * drive onClickAction and onScrollAction.
     */
    void onSetAdapterAction(CRMOrderFullListAdapter oflAdapter) {
        oflAdapter.onSetFullOrderListFunction(CRMOrderList.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the details screen are handled: an expired token there is passed on to
        // ActivityRequestCode, and a return from PayPal reloads page 1 so updated order statuses
        // are shown.
        if (requestCode == ActivityRequestCode.REQUEST_CRM_NEXT_PAGE) {
            if (resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED) {
                arc.onReturnActivityForTokenFailed(CRMOrderList.this);
            } else if (resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL) {
                isPageRefresh = true;
                onRunMainTask();
            }
        }
    }

    @Override
    public void onBackPressed() {
        arc.onReturnBackFromPayPal(CRMOrderList.this);
    }
}
