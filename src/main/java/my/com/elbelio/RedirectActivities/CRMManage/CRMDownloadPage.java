/*
 * Shows a paged, pull-to-refresh list of downloadable CRM files, either all of them or only one
 * product's if a product id was passed in, and opens a tapped file in another app. onCreate reads
 * the optional title and product id from the launching intent, loads the saved token and calls
 * onRunMainTask, which resets paging and starts a CRMDownloadListTask for page 1. Reaching the end
 * of the list calls back through the adapter into onCRMFullProductScroll, which fetches the next
 * page. The task posts device id and token, turns the JSON reply into rows of crm_download_list,
 * and creates the adapter on the first data or notifies it after that. loadPage, item_limit,
 * isPageContinueLoaded and isPageRefresh are shared between these callbacks and the task's
 * main-thread steps, while doInBackground only reads its arguments.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.PublicClassCall.SavedCRMData;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMDownloadAdapter;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, adapter callback target, pull-to-refresh listener and
 * notice-dialog cancel target.
 */
public class CRMDownloadPage extends AppCompatActivity implements View.OnClickListener, CRMDownloadAdapter.OnDownloadItemSetAction,
        SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction {

    RelativeLayout layout_content, layout_header_menu, layout_no_data, layout_disconnected;
    TextView textView_back_action, textView_bar_title, textView_font_sign, textView_data_plain;
    ImageView imageView_more_menu;
    SwipeRefreshLayout layout_refresh;
    RecyclerView recyclerView_item_list;
    Button button_retry;
    ProgressBar progressBar_loading;

    Typeface typefaceFA;

    Handler handler;
    NoticeDialog dialogNotice;
    ContactDialog contactDialog;
    SavedCRMData scd;

    /**
     * Each row maps category, id, title, size and url from one JSON element; while a next page
     * loads, a null entry at the end stands for the loading row. The same list object is handed to
     * the adapter, so every change is followed by a notify call.
     */
    ArrayList<HashMap<String, String>> crm_download_list;
    CRMDownloadAdapter crmdAdapter;
    LinearLayoutManager llManager;

    Bundle bundle;
    ActivityRequestCode arc;

    /**
     * Each of the strings below stays "" when nothing is supplied; an empty pro_id selects the
     * all-downloads endpoint instead of the per-product one.
     */
    String token_string = "";
    String page_title = "";
    String pro_id = "";
    /**
     * One-based page number appended as the last URL segment.
     */
    int loadPage = 1;

    /**
     * Set to false by an empty or failed reply so that later scrolls fetch nothing; onRunMainTask
     * sets it back to true.
     */
    boolean isPageContinueLoaded = true;
    /**
     * True makes the task clear the list and show the full-screen progress bar; false makes it
     * append a page below a loading row.
     */
    boolean isPageRefresh = false;
    int item_limit = 0;

    public static final String INTENT_CRM_PRO_ID = "intent_crm_pro_id";
    public static final String INTENT_CRM_DOWNLOAD_PAGE_TITLE = "intent_crm_download_page_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_list);

        // Both extras are optional; a missing key leaves the field at "".
        bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(INTENT_CRM_DOWNLOAD_PAGE_TITLE)) {
                page_title = bundle.getString(INTENT_CRM_DOWNLOAD_PAGE_TITLE);
            }
            if (bundle.containsKey(INTENT_CRM_PRO_ID)) {
                pro_id = bundle.getString(INTENT_CRM_PRO_ID);
            }
        }

        contactDialog = new ContactDialog(this, this);
        scd = new SavedCRMData(this);
        // The token is read once here and reused by every request this screen makes.
        token_string = scd.onFindCRMToken();

        dialogNotice = new NoticeDialog(this);
        dialogNotice.onGetCancelActionInterface(this);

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

        layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
        layout_refresh.setOnRefreshListener(this);

        Utils.darkStatusBar(this, R.color.olive_3D4958);
        layout_header_menu.setBackgroundColor(ContextCompat.getColor(this, R.color.olive_3D4958));

        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        textView_back_action.setTypeface(typefaceFA);

        // Without a title from the intent, the sixth entry of crm_menu_array is used, so that
        // array needs at least six entries.
        if (!page_title.trim().isEmpty()) {
            textView_bar_title.setText(page_title);
        } else {
            String[] plain_array = getResources().getStringArray(R.array.crm_menu_array);
            textView_bar_title.setText(plain_array[5]);
        }

        crm_download_list = new ArrayList<>();
        arc = new ActivityRequestCode();

        textView_font_sign.setText(getResources().getString(R.string.fa_download));
        textView_font_sign.setTypeface(typefaceFA);

        textView_data_plain.setText("No Download Available");

        llManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);

        // isPageRefresh is still false and no adapter exists yet, so this first load shows the
        // full-screen progress bar.
        onRunMainTask();

        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        imageView_more_menu.setOnClickListener(this);
        layout_refresh.setOnRefreshListener(this);
    }

    /**
     * Resets paging to page 1 and starts a fetch; the list itself is cleared only in onPreExecute
     * when isPageRefresh is true. The execute arguments must stay in the order URL, device id,
     * token, because doInBackground reads them by index 0, 1 and 2.
     */
    void onRunMainTask() {
        if (CheckNetworkStatus.isNetworkAvailable(this)) {
            loadPage = 1;
            item_limit = 0;
            isPageContinueLoaded = true;
            if (pro_id.trim().isEmpty()) {
                new CRMDownloadListTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" +
                        UniversalVariable.company_id + "/crm/download/" + loadPage, UniversalVariable.android_device_id, token_string);
            } else {
                new CRMDownloadListTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" +
                        UniversalVariable.company_id + "/crm/product/" + pro_id + "/download/" + loadPage,
                        UniversalVariable.android_device_id, token_string);
            }
        } else {
            // When offline, the first call swaps the content for the disconnected panel; a call
            // while that panel is already showing, such as a retry, shows a notice dialog instead.
            if (layout_content.getVisibility() == View.VISIBLE) {
                layout_content.setVisibility(View.GONE);
            }
            if (layout_disconnected.getVisibility() == View.GONE) {
                layout_disconnected.setVisibility(View.VISIBLE);
            } else {
                dialogNotice.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == textView_back_action) {
            finish();
        } else if (view == button_retry) {
            // Refresh mode makes the task clear the old rows and hide the disconnected and no-data
            // panels before loading page 1.
            isPageRefresh = true;
            onRunMainTask();
        } else if (view == imageView_more_menu){
            contactDialog.onDialogShow();
        }
    }

    /**
     * Called through the adapter's callback interface. Example: after page 1 gives 10 rows,
     * item_limit is 10 and the count is 10, so page 2 is requested; onPreExecute then adds the
     * loading row, making the count 11, and a second scroll before the reply sees 10 >= 11 fail,
     * so no duplicate request is sent.
     */
    @Override
    public void onCRMFullProductScroll() {
        if (item_limit >= crmdAdapter.getItemCount()) {
            if (isPageContinueLoaded) {
                loadPage += 1;
                isPageRefresh = false;
                if (pro_id.trim().isEmpty()) {
                    new CRMDownloadListTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" +
                            UniversalVariable.company_id + "/crm/download/" + loadPage,
                            UniversalVariable.android_device_id, token_string);
                } else {
                    new CRMDownloadListTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" +
                            UniversalVariable.company_id + "/crm/product/" + pro_id + "/download/" +
                            loadPage, UniversalVariable.android_device_id, token_string);
                }
            }
        } else {
            crmdAdapter.loading_status = false;
        }
    }

    /**
     * The file's address comes from the content description of the row's textView_file_name, and
     * position is not used. A match on the suffix "pdf" is case-sensitive and needs no dot before
     * it.
     */
    @Override
    public void onCRMProItemClick(View view, int position) {
        TextView textView_file_name = view.findViewById(R.id.textView_file_name);
        if (textView_file_name.getContentDescription().toString().endsWith("pdf")) {
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(Uri.parse(textView_file_name.getContentDescription().toString()), "application/pdf");
            // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the user leaves
            // it.
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(Intent.createChooser(pdfIntent, "Choose file reader application"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "PDF file is not found", Toast.LENGTH_SHORT).show();
                // setData clears the pdf type set above, so this retry goes straight to any app
                // that views the address.
                pdfIntent.setData(Uri.parse(textView_file_name.getContentDescription().toString()));
                startActivity(pdfIntent);
            }
        } else {

            Intent otherIntent = new Intent(Intent.ACTION_VIEW);
            otherIntent.setData(Uri.parse(textView_file_name.getContentDescription().toString()));
            startActivity(otherIntent);
        }
    }

    /**
     * The spinner stays up for 2 seconds, then the list is reloaded in refresh mode so it is
     * replaced rather than appended to.
     */
    @Override
    public void onRefresh() {
        layout_refresh.setRefreshing(true);
        new Handler().postDelayed(() -> {
            layout_refresh.setRefreshing(false);
            isPageRefresh = true;
            onRunMainTask();
        }, 2000);
    }

    /**
     * Registered right after the adapter is first created, so scroll and item callbacks only start
     * once there is data.
     */
    void onSetDownloadAdapterAction(CRMDownloadAdapter cda) {
        cda.setOnDownloadItemSetAction(this);
    }

    /**
     * Takes URL, device id and token. It yields the raw body, "" for an empty or literal "null"
     * body, or text starting with "Exception" on any failure, and onPostExecute branches on these
     * three forms.
     */
    private class CRMDownloadListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isPageRefresh) {
                progressBar_loading.setVisibility(View.VISIBLE);
                if (layout_disconnected.getVisibility() == View.VISIBLE) {
                    layout_disconnected.setVisibility(View.GONE);
                }
                if (layout_no_data.getVisibility() == View.VISIBLE) {
                    layout_no_data.setVisibility(View.GONE);
                }

                // An existing adapter is told about the clearing so it drops the old rows before
                // the new page arrives.
                if (crmdAdapter != null && crm_download_list.size() > 0) {
                    crm_download_list.clear();
                    crmdAdapter.notifyDataSetChanged();
                }
            } else {
                if (crmdAdapter != null) {
                    if (crm_download_list.size() > 0) {
                        // The null row is the loading row that onPostExecute removes again.
                        // Posting the insert notice defers it to a later pass of the main loop, so
                        // it does not run inside the adapter callback that started this task.
                        crm_download_list.add(null);
                        handler = new Handler();
                        handler.post(() -> crmdAdapter.notifyItemInserted(crm_download_list.size() - 1));
                    } else {
                        // With no rows yet there is nothing to append below, so the full-screen
                        // bar is shown instead.
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // The payload field is a constant string encrypted with MCrypt and hex-encoded.
                // The body is a URL-encoded form of key=value pairs joined by "&".
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload", "UTF-8") +
                        "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_API_PAYLOAD_SECRET")), "UTF-8");

                data += "&" + URLEncoder.encode("device_id", "UTF-8") +
                        "=" + URLEncoder.encode(strings[1], "UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") +
                        "=" + URLEncoder.encode(strings[2], "UTF-8");

                // Connect and read each time out after 15 seconds; enabling output makes the HTTP
                // connection send a POST.
                URL url = new URL(strings[0]);
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(15 * 1000);
                connection.setReadTimeout(15 * 1000);
                connection.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(data);
                wr.flush();

                // Lines are joined without separators, which leaves a JSON body unchanged in
                // meaning.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                // A body that is exactly "null" becomes "", which onPostExecute treats as no data.
                return !sb.toString().equals("null") ? sb.toString() : "";

            } catch (Exception e) {
                e.printStackTrace();
                // Timeouts, I/O errors and HTTP error statuses (getInputStream throws for these)
                // all end up here; the "Exception" prefix is what onPostExecute tests for.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("crm_download", s);

            // Removes the last row, which in append mode is the null loading row, and uses the new
            // size as its index. Example: 10 rows plus the loading row make 11; index 10 is
            // removed and notifyItemRemoved(10) is sent. In refresh mode the list was cleared, so
            // only the full-screen bar is hidden.
            if (crmdAdapter != null) {
                if (crm_download_list.size() > 0) {
                    crm_download_list.remove(crm_download_list.size() - 1);
                    crmdAdapter.notifyItemRemoved(crm_download_list.size());
                    crmdAdapter.loading_status = false;
                } else {
                    progressBar_loading.setVisibility(View.GONE);
                }
            } else {
                progressBar_loading.setVisibility(View.GONE);
            }

            // An empty reply stops further paging until the next full reload.
            if (s.trim().isEmpty()) {
                Toast.makeText(CRMDownloadPage.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            } else if (s.startsWith("Exception")) {
                Toast.makeText(CRMDownloadPage.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
                layout_disconnected.setVisibility(View.VISIBLE);

            } else {
                try {
                    JSONObject jObject = new JSONObject(s);
                    // Status "1" means success, and data holds this page's items.
                    if (jObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jObject.getJSONArray("data");
                        if (jsonArray.length() >= 1) {
                            isPageContinueLoaded = true;
                            if (layout_content.getVisibility() == View.GONE) {
                                layout_content.setVisibility(View.VISIBLE);
                            }

                            if (layout_refresh.getVisibility() == View.GONE) {
                                layout_refresh.setVisibility(View.VISIBLE);
                            }

                            // Each element must have all five keys; a missing one throws
                            // JSONException, which the catch below reports with a toast.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                HashMap<String, String> map = new HashMap<>();
                                map.put("category", jsonObject.getString("category"));
                                map.put("id", jsonObject.getString("id"));
                                map.put("title", jsonObject.getString("title"));
                                map.put("size", jsonObject.getString("size"));
                                map.put("url", jsonObject.getString("url"));
                                crm_download_list.add(map);
                            }

                            // The first page with data creates the adapter and registers this
                            // activity for its callbacks; later pages only notify it.
                            if (crmdAdapter != null) {
                                crmdAdapter.notifyDataSetChanged();
                            } else {
                                crmdAdapter = new CRMDownloadAdapter(CRMDownloadPage.this, crm_download_list);
                                recyclerView_item_list.setAdapter(crmdAdapter);
                                onSetDownloadAdapterAction(crmdAdapter);
                            }
                            // item_limit is the number of rows loaded, so a scroll while the next page's
                            // placeholder row is shown asks for nothing more.
                            item_limit = crm_download_list.size();
                        } else {
                            // The no-data panel is shown only when nothing at all has been loaded;
                            // an empty later page leaves the rows already shown in place.
                            if (crm_download_list.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                if (layout_refresh.getVisibility() == View.VISIBLE) {
                                    layout_refresh.setVisibility(View.GONE);
                                }
                            }
                            // Undoes the increment made in onCRMFullProductScroll, so the next
                            // scroll asks for the same page again.
                            loadPage -= 1;
                        }

                    }else if (jObject.getJSONObject("data").getString("token_expired").equals("1")){
                        // A failed status is handed to ActivityRequestCode only when data is an
                        // object whose token_expired is "1". If data is not an object or lacks
                        // that key, a JSONException leads to the toast below, and any other value
                        // does nothing.
                        arc.onReturnJSONForTokenFailed(CRMDownloadPage.this, jObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CRMDownloadPage.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Required by NoticeDialog.onSetCancelAction; cancelling the notice dialog needs no action
     * here.
     */
    @Override
    public void onCancelHandleListener() {

    }
}
