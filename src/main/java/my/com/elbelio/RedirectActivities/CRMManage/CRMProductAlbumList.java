/*
 * Shows a two-column grid of CRM product albums, loaded page by page from a web API: the
 * merchant's main categories, or the sub-categories of an album when its id arrives in the
 * arguments. onCreateView reads the token, album id and title from the arguments, builds the
 * header and buttons, and calls onRunMainTask, which starts CRMAllProductTask for page 1. The task
 * posts a form-encoded request off the main thread, and its onPostExecute parses the JSON, appends
 * rows to crm_pro_cat_list and creates the adapter on the first successful page. The fields
 * loadPage, item_limit and isPageRefresh are shared by the scroll, refresh and retry handlers and
 * the task, and decide whether the list is replaced or extended. Tapping an album either opens the
 * product list activity or stacks another instance of this fragment for its sub-albums.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.PublicClassCall.ActivityRequestCode;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMProAlbumAdapter;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//merchant/:merchantID/crm/mainCategory/:pageNo
//merchant/:merchantID/crm/:catID/subCategory/:pageNo
public class CRMProductAlbumList extends Fragment implements View.OnClickListener, CRMProAlbumAdapter.OnItemClickListener, CRMProAlbumAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction {

    /**
     * Set in onAttach and used for inflation, resources, toasts and intents throughout the
     * fragment.
     */
    private Context context;
    /**
     * Used both to pop one level off the back stack on Back and to stack a sub-album instance of
     * this fragment.
     */
    private FragmentManager fragmentManager;
    ImageView imageView_more_menu;
    Bundle bundle;

    private TextView textView_back_action, textView_login;
    private Button btn_crm_back, btn_crm_back_to_dashboard,btn_crm_search;
    private Button button_retry;
    private RelativeLayout layout_no_data, layout_disconnected, layout_content;
    private ProgressBar progressBar_loading;
    //--------------[Content Layout]------------------
    private SwipeRefreshLayout layout_refresh;
    private RecyclerView recyclerView_item_list;
    private CRMProAlbumAdapter crmp1lvlAdapter;
    /**
     * Rows of the grid, with one map of album fields per entry; a null entry stands for the
     * loading row appended while a next page is fetched.
     */
    private ArrayList<HashMap<String, String>> crm_pro_cat_list;
    //-------------------------------------------
    private String token_string = "", album_id = "", page_title = "";
    /**
     * Argument keys that onCreateView reads and that onCRM1stLVLAlbumClick writes when it opens a
     * sub-album instance, so both places must use the same strings.
     */
    private final String INTENT_SUB_ALBUM_ID = "intent_sub_album_id", INTENT_SUB_ALBUM_NAME = "intent_sub_album_title";
    /**
     * onActivityResult compares against these to tell a return from the product or cart screen
     * apart from a return from the search screen.
     */
    private final int REQUEST_INTENT_TO_PRODUCT_LIST = 88,REQUEST_INTENT_TO_SEARCH_LIST = 89;

    NoticeDialog noticeDialog;
    ActivityRequestCode arc;
    //----------------------------------------------
    Typeface typefaceFA;
    //-----------------------------------------------
    private int loadPage = 1;
    /**
     * When true, the next task clears the rows and hides the error panels instead of appending a
     * loading row; retry and pull-to-refresh set it, and a next-page scroll clears it.
     */
    private boolean isPageRefresh = false;
    /**
     * Row count after the last page that had albums; compared with the adapter's count to decide
     * whether another page may be requested.
     */
    private int item_limit = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the fragment's lifetime, because onCreateView inflates with it rather than with
        // the inflater it is handed.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This layout holds the header, the refreshable content area, and the no-data and
        // disconnected panels that the task shows and hides.
        View rootView = LayoutInflater.from(context).inflate(R.layout.plain_list_w_sorting, container, false);

        bundle = getArguments();

        // Without arguments, the album id and title stay empty, so this instance loads the main
        // categories under the default title.
        if (bundle != null) {
            token_string = bundle.getString("intent_crm_token");

            // An album id means this instance was opened from a parent album and lists that
            // album's sub-categories.
            if (bundle.containsKey(INTENT_SUB_ALBUM_ID)) {
                album_id = bundle.getString(INTENT_SUB_ALBUM_ID);
            }

            if (bundle.containsKey(INTENT_SUB_ALBUM_NAME)) {
                page_title = bundle.getString(INTENT_SUB_ALBUM_NAME);
            }
        }

        // Pops and adds made through this manager act on the back stack that this fragment belongs
        // to.
        fragmentManager = getFragmentManager();

        layout_content = rootView.findViewById(R.id.layout_content);

        RelativeLayout layout_header_menu = rootView.findViewById(R.id.layout_header_menu);

        layout_no_data = rootView.findViewById(R.id.layout_no_data);
        layout_disconnected = rootView.findViewById(R.id.layout_disconnected);

        textView_back_action = rootView.findViewById(R.id.textView_back_action);
        TextView textView_bar_title = rootView.findViewById(R.id.textView_bar_title);
        TextView textView_font_sign = rootView.findViewById(R.id.textView_font_sign);
        TextView textView_data_plain = rootView.findViewById(R.id.textView_data_plain);
        imageView_more_menu = rootView.findViewById(R.id.imageView_more_menu);
        textView_login = rootView.findViewById(R.id.textView_login);
        //----------------------------------------------
        layout_refresh = rootView.findViewById(R.id.layout_refresh);

        recyclerView_item_list = rootView.findViewById(R.id.recyclerView_item_list);

        btn_crm_back = rootView.findViewById(R.id.btn_crm_back);
        btn_crm_back_to_dashboard = rootView.findViewById(R.id.btn_crm_back_to_dashboard);
        btn_crm_search = rootView.findViewById(R.id.btn_crm_search);
        button_retry = rootView.findViewById(R.id.button_retry);
        progressBar_loading = rootView.findViewById(R.id.progressBar_loading);

        //----------------------------------------------------------
        layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);

        // Setting the status bar and header colour needs the activity, so both are skipped when
        // the fragment is not attached.
        if (getActivity() != null) {
            Utils.darkStatusBar(getActivity(), R.color.olive_3D4958);

            layout_header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.olive_3D4958));
        }

        // FontAwesome styles the back glyphs, and the icofont face styles the message, home,
        // search and cart glyphs.
        typefaceFA = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        Typeface iconFont = FontManager.getTypeface(context, "latest-icofont.ttf");

        textView_back_action.setTypeface(typefaceFA);

        //-----------------------------------------------------------------------------
        //page title
        if (page_title.trim().isEmpty()) {
            textView_bar_title.setText(getResources().getString(R.string.pro_categories_title));
        } else {
            textView_bar_title.setText(page_title);
        }

        //INITIALIZE LIST
        crm_pro_cat_list = new ArrayList<>();

        //----------------------------------
        textView_font_sign.setText(getResources().getString(R.string.fa_message_ico));
        textView_font_sign.setTypeface(iconFont);

        //data_plain text
        textView_data_plain.setText("No Albums");

        //-------------------------------------------------
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(gridLayoutManager);
        //-------------------------------------------------
        String strBack = getResources().getString(R.string.fa_left_back);
        // The icon string goes in front of the label with two spaces between them. The spans below
        // style only index 0 to 1, so the icon must be a single char: for example, icon plus "
        // Back" gives a 7-char string whose first char alone gets the icon font, the indigo colour
        // and 1.2 times the size.
        String formattedBack = strBack + "  Back";

        SpannableString spannable_back = new SpannableString(formattedBack);
        spannable_back.setSpan(new CustomTypefaceSpan("", typefaceFA), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable_back.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.indigo_4A5CE3)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable_back.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        btn_crm_back.setText(spannable_back);

        //-----------------------------------------------------------------------
        String strDashboard = getResources().getString(R.string.fa_home_ico);
        // Same pattern as the Back button, using the icofont face for the home glyph.
        String formattedDashboard = strDashboard + "  Dashboard";

        SpannableString spannable_dashboard = new SpannableString(formattedDashboard);
        spannable_dashboard.setSpan(new CustomTypefaceSpan("", iconFont), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable_dashboard.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.indigo_4A5CE3)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable_dashboard.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        btn_crm_back_to_dashboard.setText(spannable_dashboard);

        //-----------------------------------------------------------------------
        String strSearch = getResources().getString(R.string.fa_search_new_ico);
        // Same pattern again, for the search glyph.
        String formattedSearch = strSearch + "  Search";

        SpannableString spannable_search = new SpannableString(formattedSearch);
        spannable_search.setSpan(new CustomTypefaceSpan("", iconFont), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable_search.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.indigo_4A5CE3)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable_search.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        btn_crm_search.setText(spannable_search);

        //--------------------------------------------LOAD ALBUMS-----------------------------------------------------
        //GET ALL ALBUMS
        arc = new ActivityRequestCode();

        // The dialog calls back into this fragment on cancel; onNoWifiLayoutVisible shows it when
        // the disconnected panel is already visible.
        noticeDialog = new NoticeDialog(context);
        noticeDialog.onGetCancelActionInterface(this);

        // The first load starts with isPageRefresh false and the adapter still null, so
        // onPreExecute only shows the full-screen progress bar.
        onRunMainTask();

        //-----------------------------------------------------

        imageView_more_menu.setVisibility(View.GONE);

        //"1" = show cart menu
        if (UniversalVariable.crm_order_menu_switch.equals("1")) {
            // The cart glyph reuses textView_login; its click opens the cart list.
            textView_login.setVisibility(View.VISIBLE);
            textView_login.setText(getResources().getString(R.string.fa_shopping_cart_new_ico));
            textView_login.setTypeface(iconFont);
        } else {
            textView_login.setVisibility(View.GONE);
        }
        //---------------------------------------------------------------------------------------

        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        btn_crm_back.setOnClickListener(this);
        btn_crm_back_to_dashboard.setOnClickListener(this);
        btn_crm_search.setOnClickListener(this);
        textView_login.setOnClickListener(this);
        // Pull-to-refresh goes through onRefresh, which reloads from page 1.
        layout_refresh.setOnRefreshListener(this);

        return rootView;
    }

    //------------------------------------------------------------------------------------
    void onRunMainTask() {
        // Resets paging to page 1 and item_limit to 0 before any request. The three task
        // parameters are the URL, the device id and the token, in the order doInBackground reads
        // them.
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            loadPage = 1;
            item_limit = 0;
            //----------------------------------------------------
            if (!album_id.trim().isEmpty()) {
                // A non-empty album id picks the sub-category path; for example, album 7 gives a
                // path ending in /crm/7/subCategory/1, while an empty id gives
                // /crm/mainCategory/1.
                new CRMAllProductTask().execute("https://api.shop-directory.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/" + album_id + "/subCategory/" + loadPage, UniversalVariable.android_device_id, token_string);
            } else {
                new CRMAllProductTask().execute("https://api.shop-directory.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/mainCategory/" + loadPage, UniversalVariable.android_device_id, token_string);
            }
        } else {
            // Offline, no request is made, and the disconnected panel or the dialog is shown
            // instead.
            onNoWifiLayoutVisible();
        }
    }

    /**
     * The first call hides the content and reveals the disconnected panel. When that panel is
     * already visible, for example after another failed retry, the notice dialog opens with
     * check_connection instead.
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

    //-------------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        // Back pops one sub-album level if one was stacked; otherwise it closes the hosting
        // activity.
        if (view == textView_back_action || view == btn_crm_back) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else if (view == button_retry) {
            // Retry sets isPageRefresh, so the task clears old rows and hides the error panels
            // before it loads page 1.
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                isPageRefresh = true;
                onRunMainTask();
            } else {
                onNoWifiLayoutVisible();
            }
        } else if (view == btn_crm_back_to_dashboard) {
            // Dashboard finishes the whole activity instead of popping one level, whatever
            // sub-album depth is stacked.
            if (getActivity() != null) {
                getActivity().finish();
            }

        } else if (view == textView_login) {
            // The cart uses the product-list request code, so its results go through the same
            // branch of onActivityResult as the product list.
            Intent intent = new Intent(context, CRMCartList.class);
            startActivityForResult(intent, REQUEST_INTENT_TO_PRODUCT_LIST);
        } else if (view == btn_crm_search) {
            Intent intent = new Intent(context, CRMProSearchList.class);
            startActivityForResult(intent, REQUEST_INTENT_TO_SEARCH_LIST);
        }
    }

    //-----------------------------------------------------
    @Override
    public void onCRM1stLVLAlbumClick(View view, int pos) {
        // Both the branch and the album id come from the tapped row's views. The quantity view's
        // content description is compared with "0", and the title view's content description is
        // passed on as the album id.
        TextView textView_quantity = view.findViewById(R.id.textView_quantity);
        TextView textView_gallery_title = view.findViewById(R.id.textView_gallery_title);

        //-----------------------------------------------------------------------------------------
        //No sub albums: open the product list of this album
        if (textView_quantity.getContentDescription() == null || textView_quantity.getContentDescription().equals("0")) {
            // A null or "0" description opens CRMAllProductList with the token, album id and
            // title; its result comes back under REQUEST_INTENT_TO_PRODUCT_LIST.
            Intent intent = new Intent(context, CRMAllProductList.class);
            intent.putExtra("intent_crm_token", token_string);
            intent.putExtra("intent_crm_based_album_id", textView_gallery_title.getContentDescription().toString());
            intent.putExtra("intent_crm_based_album_title", textView_gallery_title.getText().toString());
            startActivityForResult(intent, REQUEST_INTENT_TO_PRODUCT_LIST);
        } else {
            //Has sub albums: show them in a new instance of this fragment
            FragmentUtil fragmentUtil = new FragmentUtil();

            //============================================================
            Fragment fragment = fragmentUtil.getFragmentByTagName(fragmentManager, "fragment_2nd_album");

            // An instance already tagged fragment_2nd_album is reused and given new arguments;
            // otherwise a new instance is created.
            if (fragment == null) {
                fragment = new CRMProductAlbumList();
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            Bundle bundles = new Bundle();
            bundles.putString("intent_crm_token", token_string);
            bundles.putString(INTENT_SUB_ALBUM_NAME, textView_gallery_title.getText().toString());
            bundles.putString(INTENT_SUB_ALBUM_ID, textView_gallery_title.getContentDescription().toString());

            fragment.setArguments(bundles);
            //------------------------------------------------------------
            fragmentTransaction.add(R.id.layout_fragment, fragment, "fragment_2nd_album");
            // The new level is added on top and this one is hidden rather than replaced. The
            // back-stack entry lets Back reveal this list again with its rows still in place.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.hide(this);
            fragmentTransaction.commit();

            fragmentUtil.printActivityFragmentList(fragmentManager);
        }
    }

    @Override
    public void onCRM1stLVLAlbumScroll() {
        // More pages are requested only while item_limit has caught up with the adapter's row
        // count; otherwise the scroll is treated as the end and loading_status is cleared.
        if (item_limit >= crmp1lvlAdapter.getItemCount()) {
            // Example: after two pages of 10 rows, item_limit is 20. If the adapter also reports
            // 20, loadPage goes from 2 to 3 and page 3 is requested, with isPageRefresh cleared so
            // the rows are appended rather than replaced.
            loadPage = loadPage + 1;
            isPageRefresh = false;
            if (!album_id.trim().isEmpty()) {
                new CRMAllProductTask().execute("https://api.shop-directory.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/" + album_id + "/subCategory/" + loadPage, UniversalVariable.android_device_id, token_string);
            } else {
                new CRMAllProductTask().execute("https://api.shop-directory.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/mainCategory/" + loadPage, UniversalVariable.android_device_id, token_string);
            }
        } else {
            crmp1lvlAdapter.loading_status = false;
        }

    }
    //-------------------------------------------------------------
    //LOAD A PAGE OF CRM ALBUMS
    private class CRMAllProductTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the main thread before the request. A refresh clears existing rows and hides the
         * error panels. A next-page load appends a null placeholder row. With no adapter or no
         * rows yet, the full-screen progress bar shows instead.
         */
        @Override
        protected void onPreExecute() {

            if (isPageRefresh) {
                progressBar_loading.setVisibility(View.VISIBLE);

                if (layout_disconnected.getVisibility() == View.VISIBLE) {
                    layout_disconnected.setVisibility(View.GONE);
                }
                if (layout_no_data.getVisibility() == View.VISIBLE) {
                    layout_no_data.setVisibility(View.GONE);
                }

                if (crmp1lvlAdapter != null) {
                    if (crm_pro_cat_list.size() > 0) {
                        crm_pro_cat_list.clear();
                        crmp1lvlAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (crmp1lvlAdapter != null) {
                    //null item acts as the loading row at the end of the list
                    if (crm_pro_cat_list.size() > 0) {
                        crm_pro_cat_list.add(null);
                        // The insert notice goes onto the main thread's queue and runs after the
                        // current call returns; by then the null row is already in the list.
                        new Handler().post(() -> crmp1lvlAdapter.notifyItemInserted(crm_pro_cat_list.size() - 1));
                    } else {
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Runs off the main thread and sends a form-encoded POST of payload, device_id and token,
         * with each name and value URL-encoded. Failures are not thrown but returned as text that
         * starts with "Exception", which onPostExecute checks for.
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                // The payload field is an MCrypt encryption of a fixed string, converted to hex
                // before URL encoding.
                MCrypt mCrypt = new MCrypt();

                String payload = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8"),
                        device_id = URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8"),
                        token = URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8"),
                        data = payload + "&" + device_id + "&" + token;

                // Send data
                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();

                // Connect and read each time out after 15 seconds, and a timeout lands in the
                // catch block below as an exception string.
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = "";

                // Lines are joined without separators, so the body reaches JSONObject as one line.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                // A body of exactly "null" becomes empty, so it takes the data_empty path in
                // onPostExecute.
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        /**
         * First undoes what onPreExecute showed. It then branches on empty text, an exception
         * string, or JSON whose status is "1" or something else.
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Log.i("all_albums", result);

            if (crmp1lvlAdapter != null) {
                if (crm_pro_cat_list.size() > 0) {
                    // Drops the last row, which in the next-page case is the null placeholder.
                    // After a refresh the list was already cleared, so the progress-bar branch
                    // runs instead.
                    crm_pro_cat_list.remove(crm_pro_cat_list.size() - 1);
                    crmp1lvlAdapter.notifyItemRemoved(crm_pro_cat_list.size());
                    crmp1lvlAdapter.loading_status = false;
                } else {
                    progressBar_loading.setVisibility(View.GONE);
                }
            } else {
                progressBar_loading.setVisibility(View.GONE);
            }

            // A next page that fails steps loadPage back, so the next scroll asks for it again
            if (result.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                if (loadPage > 1) loadPage = loadPage - 1;
            } else {
                //Check for an exception before parsing
                if (result.startsWith("Exception")) {
                    // Any exception text from doInBackground shows the check_connection toast and
                    // reveals the disconnected panel; the rows already shown stay in place.
                    Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    if (loadPage > 1) loadPage = loadPage - 1;

                    layout_disconnected.setVisibility(View.VISIBLE);
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        // Only status "1" counts as success; any other status falls to the page
                        // rollback and token check below.
                        if (jsonObj.getString("status").equals("1")) {

                            //-----------------------------------------
                            if (layout_content.getVisibility() == View.GONE) {
                                layout_content.setVisibility(View.VISIBLE);
                            }

                            if (layout_refresh.getVisibility() == View.GONE) {
                                layout_refresh.setVisibility(View.VISIBLE);
                            }

                            //Get all albums
                            JSONArray albums = jsonObj.getJSONArray("data");

                            // Each album becomes a map of id, title, total_item and image. A
                            // missing key throws JSONException, which ends in the data_exception
                            // toast.
                            if (albums.length() > 0) {
                                //-------------------------------------------------------
                                for (int i = 0; i < albums.length(); i++) {
                                    JSONObject album_obj = albums.getJSONObject(i);
                                    HashMap<String, String> kv = new HashMap<>();

                                    //----------------------------------------------------------------------------------
                                    //first level of main category check has sub categories or not
                                    if (album_id.trim().isEmpty()) {
                                        // Only main-category rows carry has_sub; sub-category
                                        // responses are not read for it, so their maps lack that
                                        // key.
                                        kv.put("has_sub", album_obj.getString("has_sub"));
                                    }

                                    kv.put("id", album_obj.getString("id"));
                                    kv.put("title", album_obj.getString("title"));
                                    kv.put("total_item", album_obj.getString("total_item"));
                                    kv.put("image", album_obj.getString("image"));

                                    crm_pro_cat_list.add(kv);
                                }

                                //To support pagination
                                if (crmp1lvlAdapter != null) {
                                    // Later pages notify the existing adapter. The first page with
                                    // albums creates the adapter over crm_pro_cat_list, attaches
                                    // it to the grid and registers the click and load-more
                                    // callbacks.
                                    crmp1lvlAdapter.notifyDataSetChanged();
                                } else {
                                    crmp1lvlAdapter = new CRMProAlbumAdapter(context, crm_pro_cat_list);
                                    recyclerView_item_list.setAdapter(crmp1lvlAdapter);
                                    onSetAdapterFunction(crmp1lvlAdapter);
                                }

                                // item_limit is the number of rows loaded, so a scroll while the next page's
                                // placeholder row is shown asks for nothing more.
                                item_limit = crm_pro_cat_list.size();
                            } else {

                                //Show no data layout if the list is empty
                                if (crm_pro_cat_list.size() == 0) {
                                    // The no-data panel appears only when nothing has been loaded
                                    // at all; an empty later page leaves the rows already shown.
                                    layout_no_data.setVisibility(View.VISIBLE);
                                    if (layout_refresh.getVisibility() == View.VISIBLE) {
                                        layout_refresh.setVisibility(View.GONE);
                                    }
                                }

                                //No data on this page: go back to the previous page number
                                loadPage = loadPage - 1;
                            }
                        } else {
                            // Failure statuses roll loadPage back only above page 1, so 3 becomes
                            // 2 but 1 stays 1.
                            if (loadPage > 1) loadPage = loadPage - 1;
                            //token
                            if (jsonObj.getJSONObject("data").getString("token_expired").equals("1")) {
                                //Send Back Information Here
                                if (getActivity() != null) {
                                    // Reached only when data.token_expired is "1"; the whole
                                    // response goes to ActivityRequestCode for its token-failure
                                    // handling. A failure response without those keys throws into
                                    // the catch below.
                                    arc.onReturnJSONForTokenFailed(getActivity(), jsonObj);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed body or a missing key ends here, with the data_exception
                        // toast.
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }//End AsyncTask



    /**
     * The spinner shows for a fixed 2000 ms and is hidden before the reload starts. The reload
     * runs with isPageRefresh set, so the rows are cleared and page 1 is fetched, or the offline
     * handling runs.
     */
    @Override
    public void onRefresh() {
        //---------------------------------------------
        layout_refresh.setRefreshing(true);

        (new Handler()).postDelayed(() -> {
            layout_refresh.setRefreshing(false);

            isPageRefresh = true;
            //---------------------------------------------
            onRunMainTask();

        }, 2000);
    }

    /**
     * Registers this fragment for the adapter's item-click and load-more callbacks; called only
     * where the adapter is first created.
     */
    void onSetAdapterFunction(CRMProAlbumAdapter cpa_a) {
        //SETTING ITEM CLICK LISTENER

        cpa_a.setOnItemClickListener(this);
        cpa_a.setOnLoadMoreListener(this);
    }

    /**
     * The notice dialog's cancel callback does nothing here, so dismissing the dialog leaves the
     * screen as it is.
     */
    @Override
    public void onCancelHandleListener() {

    }

    /**
     * For product and cart returns, cancellation finishes the activity. Token failure, the
     * order-list request and the PayPal return are each handed to ActivityRequestCode with the
     * activity. Search returns are handled the same way except that cancellation is ignored, and
     * unlisted result codes change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_INTENT_TO_PRODUCT_LIST) {
            if (resultCode == ActivityRequestCode.CRM_RETURN_CANCELLED) {
                //--------------------------------------------
                //Cancelled: close the current activity
                if (getActivity() != null) {
                    getActivity().finish();
                }
                //--------------------------------------------
            } else if (resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED) {
                //--------------------------------------------
                //Need To redo login action again
                if (getActivity() != null) {
                    arc.onReturnActivityForTokenFailed(getActivity());
                }
                //--------------------------------------------
            } else if (resultCode == ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST) {
                //--------------------------------------------
                //Go to order list
                if (getActivity() != null) {
                    arc.onReturnActivityForViewOrderList(getActivity());
                }
                //--------------------------------------------
            } else if (resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL) {
                if (getActivity() != null) {
                    arc.onReturnBackFromPayPal(getActivity());
                }
            }
        } else if (requestCode == REQUEST_INTENT_TO_SEARCH_LIST) {
            if (resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED) {
                //--------------------------------------------
                //Need To redo login action again
                if (getActivity() != null) {
                    arc.onReturnActivityForTokenFailed(getActivity());
                }
                //--------------------------------------------
            } else if (resultCode == ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST) {
                //--------------------------------------------
                //Go to order list
                if (getActivity() != null) {
                    arc.onReturnActivityForViewOrderList(getActivity());
                }
                //--------------------------------------------
            } else if (resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL) {
                if (getActivity() != null) {
                    arc.onReturnBackFromPayPal(getActivity());
                }
            }
        }
    }
}
