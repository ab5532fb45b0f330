/*
 * Shows a paged list of CRM messages fetched from the merchant's server, inside a fragment. A full
 * load resets the paging state and clears the list. Scrolling to the end fetches the next page and
 * shows a placeholder row while it loads. A background task posts the device id, the saved CRM
 * token and an encrypted payload to the message endpoint for one page. It parses the JSON reply
 * into string maps kept in a list shared with the adapter. Tapping a row opens a details fragment
 * on top of this one.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.content.Context;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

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
import my.com.elbelio.PublicClassCall.ContactDialog;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.PublicClassCall.SavedCRMData;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMMessagesAdapter;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the message list and reacts to back and menu taps, retry, swipe-to-refresh,
 * row taps, load-more requests and the notice dialog's cancel callback.
 */
public class CRMMessagesList extends Fragment implements View.OnClickListener, CRMMessagesAdapter.onCRMMessageList
        , SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction{
    private Context context;
    Typeface typefaceFA;
    private RelativeLayout layout_content;
    private RelativeLayout layout_disconnected;
    private RelativeLayout layout_no_data;
    private TextView textView_back_action;
    ImageView imageView_more_menu;
    /**
     * Row data shared with the adapter. Each map holds id, message, date, picture and thumbnail,
     * and a null entry may sit at the end while a page loads.
     */
    private ArrayList<HashMap<String, String>> crm_msg_list;
    private RecyclerView recyclerView_item_list;
    private SwipeRefreshLayout layout_refresh;
    Button button_retry;
    private ProgressBar progressBar_loading;
    private FragmentManager fragmentManager;
    private ContactDialog contactDialog;
    NoticeDialog noticeDialog;
    private CRMMessagesAdapter crmmAdapter;
    /**
     * One-based page number appended to the endpoint path.
     */
    private int loadPage = 1;
    /**
     * Set to false when a page comes back empty, so further load-more calls request nothing until
     * onRunMainTask resets it.
     */
    private boolean isPageContinueLoaded = true;
    /**
     * Tells CRMMsgTask.onPreExecute whether to clear the list for a full load (true) or append a
     * placeholder row for the next page (false).
     */
    private boolean isPageRefresh = false;
    /**
     * CRM token read from SavedCRMData and sent with every request.
     */
    private String token_string  = "";
    /**
     * Number of rows held after the last successful page; it is 0 before the first load.
     */
    private int item_limit = 0;
    /**
     * Keeps the attached context, which onCreateView and the task use for inflating, resources,
     * dialogs and toasts.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the shared plain_list layout; the code below fills in this screen's title, icon
        // and empty-state text.
        View view = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);
        layout_content = view.findViewById(R.id.layout_content);
        RelativeLayout layout_bar = view.findViewById(R.id.layout_header_menu);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        TextView textView_bar_title = view.findViewById(R.id.textView_bar_title);
        TextView textView_font_sign = view.findViewById(R.id.textView_font_sign);
        TextView textView_data_info = view.findViewById(R.id.textView_data_plain);
        imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        button_retry = view.findViewById(R.id.button_retry);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        // Both the status-bar colour and ContactDialog need the hosting activity, so they are set
        // up only when one is attached.
        if(getActivity() != null){
            Utils.darkStatusBar(getActivity(), R.color.olive_3D4958);
            contactDialog = new ContactDialog(getActivity(), context);

        }
        layout_bar.setBackgroundColor(ContextCompat.getColor(context, R.color.olive_3D4958));
        typefaceFA = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        Typeface typefaceIco = FontManager.getTypeface(context, "latest-icofont.ttf");
        textView_back_action.setTypeface(typefaceFA);
        textView_bar_title.setText(getResources().getString(R.string.messages_title));

        crm_msg_list = new ArrayList<>();

        textView_font_sign.setText(getResources().getString(R.string.fa_message_ico));
        textView_font_sign.setTypeface(typefaceIco);
        textView_data_info.setText("No messages");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(linearLayoutManager);
        // Back taps pop this manager's back stack, and row taps add the details fragment to it.
        fragmentManager = getFragmentManager();
        SavedCRMData savedCRMData = new SavedCRMData(context);
        token_string = savedCRMData.onFindCRMToken();
        noticeDialog = new NoticeDialog(context);
        noticeDialog.onGetCancelActionInterface(this);
        // Starts the first load once the views and the token are ready; the click and refresh
        // listeners are attached afterwards.
        onRunMainTask();

        textView_back_action.setOnClickListener(this);
        imageView_more_menu.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        layout_refresh.setOnRefreshListener(this);
        return view;
    }

    /**
     * Starts a full reload from page 1 when the network is up, and shows the disconnected state
     * otherwise. Every refresh and retry comes through here, so it is the only place that resets
     * loadPage, item_limit and isPageContinueLoaded.
     */
    private void onRunMainTask(){
        if(CheckNetworkStatus.isNetworkAvailable(context)) {
            loadPage = 1;
            item_limit = 0;
            isPageContinueLoaded = true;
            isPageRefresh = true;
            // The three task parameters are the URL, the device id and the token, read in that
            // order as strings[0] to strings[2].
            new CRMMsgTask().execute("https://portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/message/" + loadPage, UniversalVariable.android_device_id, token_string);
        }else{
            onNoWifiLayoutVisible();
        }
    }

    /**
     * On the first offline attempt it swaps the content for the disconnected layout. If that
     * layout is already showing, for example after a retry tap, it shows a notice dialog instead.
     */
    private void onNoWifiLayoutVisible(){
        if (layout_content.getVisibility() == View.VISIBLE)
            layout_content.setVisibility(View.GONE);
        if(layout_disconnected.getVisibility() == View.GONE) {
            layout_disconnected.setVisibility(View.VISIBLE);
        }else{
            noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
        }
    }

    @Override
    public void onClick(View view) {
        // Back pops the details fragment if one is stacked; otherwise it closes the activity.
        if(view == textView_back_action){
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }else{
                if(getActivity() != null)
                    getActivity().finish();
            }
        }else if(view == imageView_more_menu){
            contactDialog.onDialogShow();
        }else if(view == button_retry){
            onRunMainTask();
        }
    }

    /**
     * Called when the list asks for more rows. For example, after page 1 returns 10 rows
     * item_limit is 10, so if the adapter reports 10 items page 2 is requested. Otherwise it only
     * clears the adapter's loading_status flag.
     */
    @Override
    public void onCRMMSGLoadMore() {
        if(item_limit >= crmmAdapter.getItemCount()) {
            if (isPageContinueLoaded) {
                loadPage++;
                isPageRefresh = false;
                new CRMMsgTask().execute("https://portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/message/" + loadPage, UniversalVariable.android_device_id, token_string);
            }
        }else{
            crmmAdapter.loading_status = false;
        }
    }

    /**
     * Builds the details arguments from the tapped row's views. The full image and the date come
     * from content descriptions, not from crm_msg_list.
     */
    @Override
    public void onCRMMSGClick(View view, int position) {
        CircleImageView circleImageView = view.findViewById(R.id.circle_image_message_preview);
        TextView textView_message_title = view.findViewById(R.id.textView_message_title);
        TextView textView_message_date = view.findViewById(R.id.textView_message_date);
        FragmentUtil fragmentUtil = new FragmentUtil();
        // Reuses a details fragment already registered under this tag rather than always creating
        // a new one.
        Fragment fragment = fragmentUtil.getFragmentByTagName(fragmentManager, "fragment_crm_msg_details");
        if(fragment == null){
            fragment = new CRMMessageDetails();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        Bundle bundle = new Bundle();
        bundle.putString("crm_msg_full_img", circleImageView.getContentDescription().toString());
        bundle.putString("crm_msg_date", textView_message_date.getContentDescription().toString());
        bundle.putString("crm_msg_full_desc", textView_message_title.getText().toString());
        fragment.setArguments(bundle);
        fragmentTransaction.add(R.id.layout_fragment, fragment, "fragment_crm_msg_details");
        // Adding to the back stack and hiding this list lets the back action's popBackStack bring
        // the list back with its rows and scroll state.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.hide(CRMMessagesList.this);
        fragmentTransaction.commit();
        fragmentUtil.printActivityFragmentList(fragmentManager);
    }

    /**
     * Shows the spinner for 2000 ms, then hides it and runs a full reload.
     */
    @Override
    public void onRefresh() {
        layout_refresh.setRefreshing(true);
        new Handler().postDelayed(() -> {
            layout_refresh.setRefreshing(false);
            isPageRefresh = true;
            onRunMainTask();
        }, 2000L);
    }

    /**
     * Registers this fragment as the adapter's row-click listener; it is called once, when the
     * adapter is first created.
     */
    private void onSetAdapterAction(CRMMessagesAdapter crmAdapter){
        crmAdapter.onSetMessageClickAction(CRMMessagesList.this);
    }

    /**
     * Nothing happens when the notice dialog is cancelled; the method only satisfies
     * NoticeDialog.onSetCancelAction.
     */
    @Override
    public void onCancelHandleListener() {

    }

    /**
     * Runs one page request off the main thread and applies the result on it.
     */
    private class CRMMsgTask extends AsyncTask<String, Void, String> {
        /**
         * A full load shows the progress bar, hides the error and empty states and clears old
         * rows. A next-page load appends the placeholder row if rows already exist, and falls back
         * to the progress bar if the list is empty or there is no adapter yet.
         */
        @Override
        protected void onPreExecute() {
            if(isPageRefresh) {
                progressBar_loading.setVisibility(View.VISIBLE);
                if (layout_disconnected.getVisibility() == View.VISIBLE)
                    layout_disconnected.setVisibility(View.GONE);
                if (layout_no_data.getVisibility() == View.VISIBLE)
                    layout_no_data.setVisibility(View.GONE);
                if(crmmAdapter != null && crm_msg_list.size() > 0){
                    crm_msg_list.clear();
                    crmmAdapter.notifyDataSetChanged();
                }
            }else{
                if(crmmAdapter != null){
                    if(crm_msg_list.size() > 0) {
                        // null entry stands for the loading row at the end of the list
                        crm_msg_list.add(null);
                        Handler handler = new Handler();
                        // Posting defers notifyItemInserted to a later pass of the main message
                        // loop instead of running it inside the current callback.
                        handler.post(() -> {
                            crmmAdapter.notifyItemInserted(crm_msg_list.size() - 1);
                        });
                    }else
                        progressBar_loading.setVisibility(View.VISIBLE);
                }else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }

            }
        }

        /**
         * Sends a URL-encoded form POST and returns the raw body. A literal "null" body becomes an
         * empty string, and any failure becomes text starting with "Exception: ", which
         * onPostExecute checks for.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                //Encrypt
                String post_data = URLEncoder.encode("payload", "UTF-8") + "="  + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                post_data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8");
                post_data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection connection = url.openConnection();
                // Connecting and reading each get 15 seconds before an exception ends the task.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Enabling output makes the connection send the form as a POST body.
                connection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(post_data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString().equals("null") ? "" : sb.toString();
            }catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        /**
         * First undoes whichever loading indicator onPreExecute showed, then handles the reply as
         * empty, failed or JSON.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("msg_list", result);
            if(crmmAdapter != null){
                if(crm_msg_list.size() > 0) {
                    // In the next-page case the last entry is the null placeholder. With 10 rows
                    // plus the placeholder, removal leaves size 10, which is the removed row's
                    // index passed to notifyItemRemoved.
                    crm_msg_list.remove(crm_msg_list.size() - 1);
                    crmmAdapter.notifyItemRemoved(crm_msg_list.size());
                    crmmAdapter.loading_status = false;
                }else
                    progressBar_loading.setVisibility(View.GONE);
            }else
                progressBar_loading.setVisibility(View.GONE);
            if(result.trim().isEmpty()){
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            }else if(result.startsWith("Exception")){
                Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            }else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status "1" means data is an array of messages; any other status is read as
                    // an error object.
                    if(jsonObject.getString("status").equals("1")) {

                        JSONArray array = jsonObject.getJSONArray("data");
                        if (array.length() > 0) {
                            if (layout_content.getVisibility() == View.GONE)
                                layout_content.setVisibility(View.VISIBLE);
                            if (layout_refresh.getVisibility() == View.GONE)
                                layout_refresh.setVisibility(View.VISIBLE);
                            // Every field is read with getString, so a missing key throws
                            // JSONException. Rows parsed before it stay in the list, and a toast
                            // is shown.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("id", object.getString("id"));

                                // Message HTML is stripped to plain text; API levels above N use
                                // the legacy-mode overload.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                                    hashMap.put("message", Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY).toString());
                                } else {
                                    hashMap.put("message", Html.fromHtml(object.getString("message")).toString());
                                }
                                hashMap.put("date", object.getString("date"));
                                hashMap.put("picture", object.getString("picture"));
                                hashMap.put("thumbnail", object.getString("thumbnail"));
                                crm_msg_list.add(hashMap);
                            }

                            if (crmmAdapter != null) {
                                crmmAdapter.notifyDataSetChanged();
                            } else {
                                // The first non-empty page creates the adapter over crm_msg_list;
                                // later pages only notify it, because rows are added to the same
                                // list.
                                crmmAdapter = new CRMMessagesAdapter(context, crm_msg_list);
                                recyclerView_item_list.setAdapter(crmmAdapter);
                                onSetAdapterAction(crmmAdapter);
                            }
                            // item_limit is the number of rows loaded, so a scroll while the next page's
                            // placeholder row is shown asks for nothing more.
                            item_limit = crm_msg_list.size();
                        } else {
                            // The empty state appears only when no rows exist at all. An empty
                            // later page keeps the rows already shown.
                            if (crm_msg_list.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                if (layout_refresh.getVisibility() == View.VISIBLE)
                                    layout_refresh.setVisibility(View.GONE);
                            }
                            // An empty page undoes the loadPage++ from onCRMMSGLoadMore, so the
                            // next scroll-triggered load asks for the same page number again
                            // instead of skipping ahead; paging stops until the next full load.
                            loadPage--;
                            isPageContinueLoaded = false;
                        }
                    }else{
                        // An expired token hands control to the host activity, which must be a
                        // CRMMessagePageLoader for this cast to succeed.
                        if(jsonObject.getJSONObject("data").getString("token_expired").equals("1")) {
                            if(getActivity() != null)
                                ((CRMMessagePageLoader)getActivity()).onSetIntentResult();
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
