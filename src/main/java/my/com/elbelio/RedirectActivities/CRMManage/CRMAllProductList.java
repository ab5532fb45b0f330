/*
 * Shows a two-column grid of products fetched page by page from a remote endpoint, for one group
 * id passed in the launching intent or, when that is absent, for all products, with a bottom sheet
 * to pick a sort order. onRunMainTask starts page 1 and resets paging state, and the adapter's
 * scroll callback asks for the following pages. The swipe gesture, the retry button and each sort
 * option all reload through onRunMainTask with isPageRefresh set. Each request runs on a fresh
 * CRMAllProductTask. Its onPreExecute shows a spinner or appends a null placeholder row, its
 * doInBackground posts form fields and returns the raw body or an "Exception:" marker, and its
 * onPostExecute removes the placeholder and appends parsed rows to crm_all_pro_list, the list the
 * adapter shows.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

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
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMFullProductAdapter;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button and sort option, as the adapter's item-click and
 * scroll listener, as the swipe-to-refresh listener and as the notice dialog's cancel listener, so
 * all these UI callbacks arrive on the main thread into this one object and share its paging
 * fields.
 */
public class CRMAllProductList extends AppCompatActivity implements View.OnClickListener,CRMFullProductAdapter.CRMProductItemsListener,
                                                                    SwipeRefreshLayout.OnRefreshListener,NoticeDialog.onSetCancelAction
{
    // Variable
    Typeface typefaceFA,typefaceIF;
    Button button_retry,btn_crm_back,btn_crm_back_to_dashboard,btn_crm_search,
            button_cancel;
    ImageView imageView_more_menu;
    /**
     * textView_login is repurposed as a filter icon that opens the sort sheet, and the five sort
     * text views belong to the bottom sheet layout rather than the activity layout.
     */
    TextView textView_back_action,textView_bar_title,textView_data_plain,textView_font_sign,textView_login,
            textView_sort_the_latest, textView_sort_A_to_Z,textView_sort_Z_to_A,textView_sort_price_lth,textView_sort_price_htl;
    ProgressBar progressBar_loading;
    RelativeLayout layout_content,layout_no_data,layout_disconnected,layout_header_menu;
    LinearLayout layout_footer_menu;

    SwipeRefreshLayout layout_refresh;
    RecyclerView recyclerView_item_list;

    ActivityRequestCode arc;
    NoticeDialog noticeDialog;

    Bundle bundle;
    Handler handler;
    CRMFullProductAdapter cfpAdapter;
    GridLayoutManager glManager;
    /**
     * Rows shown by the adapter, one map per product with the keys currency, id, title, price,
     * details, image, thumbnail, category and subcategory; while a scroll load is running it also
     * holds a trailing null placeholder.
     */
    ArrayList<HashMap<String,String>> crm_all_pro_list;

    // Bottom Sheet
    View bottomSheetView;
    /**
     * dialog holds the sort bottom sheet; bsBehavior is taken from the sheet's parent view, which
     * exists only after setContentView has attached the content.
     */
    BottomSheetDialog dialog;
    BottomSheetBehavior bsBehavior;

    // Intent extra keys
    public static final String INTENT_CRM_TOKEN     = "intent_crm_token";
    public static final String INTENT_CRM_BASED_ID  = "intent_crm_based_album_id";
    public static final String INTENT_CRM_BASED_TITLE   = "intent_crm_based_album_title";

    /**
     * An empty based_id selects the all-products endpoint; a non-empty value is placed in the path
     * of the per-group endpoint, and an empty page_title falls back to the all-products title
     * string.
     */
    String token_string = "";
    String based_id = "",page_title = "";
    /**
     * One-based page number put at the end of each request path; set to 1 by onRunMainTask, raised
     * by one before each scroll load and lowered by one when a page returns an empty data array.
     */
    int loadPage    = 1;

    /**
     * isPageContinueLoaded gates further scroll loads and turns false after an empty or failed
     * response; isPageRefresh tells onPreExecute whether to clear the list and show the full
     * spinner (true) or append a placeholder row (false).
     */
    boolean isPageContinueLoaded    = true,
            isPageRefresh           = false;
    /**
     * Row count after the last successful page, compared with the adapter's item count in
     * onCRMFullProductScroll; reset to 0 before each page-one load.
     */
    int item_limit      = 0;
    /**
     * Current sort choice: "" for latest, "1" name A to Z, "2" name Z to A, "3" price low to high,
     * "4" price high to low; retry, refresh and scroll loads reuse it so every page follows the
     * same order.
     */
    String sort_mode    = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_list_w_sorting);

        // variable initialize
        bundle  = getIntent().getExtras();

        // Group id and title are overwritten only when their keys are present, so otherwise their
        // "" defaults stand, which the isEmpty checks in onRunMainTask, onCRMFullProductScroll and
        // onSetTitleSortMode rely on.
        if(bundle != null)
        {
            token_string    = bundle.getString(INTENT_CRM_TOKEN);

            if(bundle.containsKey(INTENT_CRM_BASED_ID))
                based_id = bundle.getString(INTENT_CRM_BASED_ID);

            if(bundle.containsKey(INTENT_CRM_BASED_TITLE))
                page_title  = bundle.getString(INTENT_CRM_BASED_TITLE);
        }

        // View Initialize
        layout_content              = findViewById(R.id.layout_content);
        layout_header_menu          = findViewById(R.id.layout_header_menu);
        layout_no_data              = findViewById(R.id.layout_no_data);
        layout_disconnected         = findViewById(R.id.layout_disconnected);
        textView_back_action        = findViewById(R.id.textView_back_action);
        textView_bar_title          = findViewById(R.id.textView_bar_title);
        textView_font_sign          = findViewById(R.id.textView_font_sign);
        textView_data_plain         = findViewById(R.id.textView_data_plain);
        imageView_more_menu         = findViewById(R.id.imageView_more_menu);
        textView_login              = findViewById(R.id.textView_login);
        layout_refresh              = findViewById(R.id.layout_refresh);
        recyclerView_item_list      = findViewById(R.id.recyclerView_item_list);
        layout_footer_menu          = findViewById(R.id.layout_footer_menu);
        btn_crm_back                = findViewById(R.id.btn_crm_back);
        btn_crm_back_to_dashboard   = findViewById(R.id.btn_crm_back_to_dashboard);
        btn_crm_search              = findViewById(R.id.btn_crm_search);
        button_retry                = findViewById(R.id.button_retry);
        progressBar_loading         = findViewById(R.id.progressBar_loading);

        Utils.darkStatusBar(this, R.color.olive_3D4958);
        layout_header_menu.setBackgroundColor(ContextCompat.getColor(this, R.color.olive_3D4958));

        layout_refresh.setColorSchemeColors(Color.RED,Color.RED,Color.RED,Color.RED);
        layout_refresh.setOnRefreshListener(this);

        // typefaceFA styles the back arrow, and typefaceIF styles the filter, home, search and
        // message icons set below.
        typefaceFA  = FontManager.getTypeface(this,"fontawesome-webfont.ttf");
        typefaceIF  = FontManager.getTypeface(this,"latest-icofont.ttf");

        // The header's login text view becomes a filter button: it gets an icon-font glyph here
        // and opens the sort sheet in onClick.
        imageView_more_menu.setVisibility(View.GONE);
        textView_login.setVisibility(View.VISIBLE);
        textView_login.setText(getResources().getString(R.string.fa_filter_ico));
        textView_login.setTypeface(typefaceIF);
        textView_back_action.setTypeface(typefaceFA);

        // Class
        arc         = new ActivityRequestCode();

        // Registers this activity for the dialog's cancel callback; onCancelHandleListener is
        // empty, so cancelling only closes the notice.
        noticeDialog    = new NoticeDialog(this);
        noticeDialog.onGetCancelActionInterface(this);

        // The three spans cover index 0 to 1, only the first character taken from the string
        // resource, giving it the icon font, an indigo colour and 1.2 times size, while the "
        // Back" label keeps the button's own style; the dashboard and search buttons repeat this
        // pattern.
        SpannableString spString_back    = new SpannableString(getResources().getString(R.string.fa_left_back)+"  Back");
        spString_back.setSpan(new CustomTypefaceSpan("",typefaceFA),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString_back.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.indigo_4A5CE3)),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString_back.setSpan(new RelativeSizeSpan(1.2f),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_back.setText(spString_back);

        SpannableString spString_back_dashboard    = new SpannableString(getResources().getString(R.string.fa_home_ico)+"  Dashboard");
        spString_back_dashboard.setSpan(new CustomTypefaceSpan("",typefaceIF),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString_back_dashboard.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.indigo_4A5CE3)),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString_back_dashboard.setSpan(new RelativeSizeSpan(1.2f),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_back_to_dashboard.setText(spString_back_dashboard);

        SpannableString spString_search    = new SpannableString(getResources().getString(R.string.fa_search_new_ico)+"  Search");
        spString_search.setSpan(new CustomTypefaceSpan("",typefaceIF),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString_search.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.indigo_4A5CE3)),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString_search.setSpan(new RelativeSizeSpan(1.2f),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_search.setText(spString_search);

        // Bottom Sort
        dialog              = new BottomSheetDialog(this);
        // Inflated with a null parent and then attached through setContentView, after which
        // getParent returns the sheet container that BottomSheetBehavior.from needs.
        bottomSheetView     = getLayoutInflater().inflate(R.layout.item_sorting_bottom_dialog,null);
        dialog.setContentView(bottomSheetView);
        bsBehavior          = BottomSheetBehavior.from((View)bottomSheetView.getParent());

        DisplayMetrics dm   = getResources().getDisplayMetrics();
        // A peek height equal to the screen height in pixels makes the sheet open at full height
        // rather than part way when shown.
        bsBehavior.setPeekHeight(dm.heightPixels);

        // Looked up through dialog.findViewById because these views live in the sheet layout,
        // which the activity's own findViewById does not search.
        textView_sort_the_latest    = dialog.findViewById(R.id.textView_sort_the_latest);
        textView_sort_A_to_Z        = dialog.findViewById(R.id.textView_sort_A_to_Z);
        textView_sort_Z_to_A        = dialog.findViewById(R.id.textView_sort_Z_to_A);
        textView_sort_price_lth     = dialog.findViewById(R.id.textView_sort_price_lth);
        textView_sort_price_htl     = dialog.findViewById(R.id.textView_sort_price_htl);
        button_cancel               = dialog.findViewById(R.id.button_cancel);

        bsBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i)
            {
                // When the user drags the sheet to the hidden state the dialog is dismissed as
                // well; other states need no action.
                switch (i)
                {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        dialog.dismiss();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });

        // Set text for main title
        if(!page_title.trim().isEmpty())
            textView_bar_title.setText(page_title);
        else
            textView_bar_title.setText(getResources().getString(R.string.all_products_title));

        // adapter
        crm_all_pro_list    = new ArrayList<HashMap<String, String>>();

        // Layout set
        textView_font_sign.setText(getResources().getString(R.string.fa_message_ico));
        textView_font_sign.setTypeface(typefaceIF);

        textView_data_plain.setText("No products");

        // Two columns, scrolling vertically; the loading placeholder is given the full width by
        // the span lookup installed in onCRMFullProductScroll.
        glManager   = new GridLayoutManager(this,2,LinearLayoutManager.VERTICAL,false);
        recyclerView_item_list.setLayoutManager(glManager);

        textView_back_action.setOnClickListener(this);
        textView_login.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        btn_crm_back.setOnClickListener(this);
        btn_crm_back_to_dashboard.setOnClickListener(this);
        btn_crm_search.setOnClickListener(this);
        textView_sort_the_latest.setOnClickListener(this);
        textView_sort_A_to_Z.setOnClickListener(this);
        textView_sort_Z_to_A.setOnClickListener(this);
        textView_sort_price_lth.setOnClickListener(this);
        textView_sort_price_htl.setOnClickListener(this);
        button_cancel.setOnClickListener(this);

        // First load with no sort; isPageRefresh is still false and cfpAdapter is null here, so
        // onPreExecute only shows the progress bar.
        onRunMainTask("");
    }

    // Main Task Execute
    void onRunMainTask(String mode)
    {
        // check network status (connected or disconnected) and run main task
        if(CheckNetworkStatus.isNetworkAvailable(this))
        {
            // Each page-one load resets paging: page back to 1, item_limit to 0 and scroll loading
            // re-enabled; these resets happen only when a network is available.
            loadPage    = 1;
            item_limit  = 0;
            isPageContinueLoaded    = true;

            // Chooses between the per-group and the all-products endpoint, both ending in page 1.
            // The sort mode goes as a fourth argument only when non-empty, and doInBackground adds
            // the sort field only when that argument exists. Example: mode "3" with an empty
            // based_id posts to the getAllProducts path for page 1 with sort=3.
            if(!based_id.trim().isEmpty())
            {
                if(mode.trim().isEmpty())
                {
                    new CRMAllProductTask().execute("https://www.portal.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/"+based_id+"/product/1",
                            UniversalVariable.android_device_id,token_string);
                }
                else
                {
                    new CRMAllProductTask().execute("https://www.portal.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/"+based_id+"/product/1",
                            UniversalVariable.android_device_id,token_string,mode);
                }
            }
            else // all product
            {
                if (mode.trim().isEmpty()) {
                    new CRMAllProductTask().execute("https://www.portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/getAllProducts/1",
                            UniversalVariable.android_device_id, token_string);
                }
                else
                {
                    new CRMAllProductTask().execute("https://www.portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/getAllProducts/1",
                            UniversalVariable.android_device_id, token_string,mode);
                }
            }

        }
        else
        {
            // Without a network the task is not started, the content is hidden and the notice
            // dialog appears, though the title below still changes.
            onNoWifiLayoutVisible();
        }

        // Runs whether or not a request started: closes the sort sheet if open and appends the
        // sort label to the title. Example: mode "2" with no page title gives the all-products
        // string followed by " (Name Z to A)"; mode "" or any unlisted value leaves only a
        // trailing space.
        if(dialog != null)
        {
            if(dialog.isShowing())
            {
                dialog.dismiss();
            }

            switch (mode)
            {
                case "1":
                    onSetTitleSortMode("(Name A to Z)");
                    break;
                case "2":
                    onSetTitleSortMode("(Name Z to A)");
                    break;
                case "3":
                    onSetTitleSortMode("(Price Lowest to Highest)");
                    break;
                case "4":
                    onSetTitleSortMode("(Price Highest to Lowest)");
                    break;

                default:
                    onSetTitleSortMode("");
                    break;
            }
        }
    }

    /**
     * Builds the bar title from page_title, or from the all-products string when page_title is
     * blank, followed by a space and the given label.
     */
    void onSetTitleSortMode(String mode)
    {
        if(page_title.trim().isEmpty())
            textView_bar_title.setText(getResources().getString(R.string.all_products_title)+" "+mode);
        else
            textView_bar_title.setText(page_title+" "+mode);
    }

    @Override
    public void onClick(View view)
    {
        // Views are matched by reference against the fields, so each branch serves one view,
        // except finish, which serves two.
        if(view == textView_back_action || view == btn_crm_back)
        {
            finish();
        }
        else if(view == textView_login)
        {
            // Opens the sort sheet; picking an option closes it again through onRunMainTask.
            dialog.show();
        }
        else if(view == button_retry)
        {
            // Retry re-checks the network before reloading page one with the current sort_mode;
            // when still offline it only shows the disconnected state and notice again.
            if(CheckNetworkStatus.isNetworkAvailable(this))
            {
                isPageRefresh   = true;
                onRunMainTask(sort_mode);
            }
            else
            {
                onNoWifiLayoutVisible();
            }
        }
        else if(view == btn_crm_back_to_dashboard)
        {
            arc.onReturnActivityForCancelledOnly(this);
        }
        else if(view == btn_crm_search)
            startActivityForResult(new Intent(this, CRMProSearchList.class),ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);
        else if(view == textView_sort_the_latest)
        {
            // Each sort option stores its code in sort_mode before reloading so later scroll
            // pages, retries and refreshes keep that order, and isPageRefresh true makes
            // onPreExecute clear the current rows first.
            isPageRefresh   = true;
            sort_mode       = "";
            onRunMainTask(sort_mode);
        }
        else if(view == textView_sort_A_to_Z)
        {
            isPageRefresh   = true;
            sort_mode       = "1";
            onRunMainTask(sort_mode);
        }
        else if(view == textView_sort_Z_to_A)
        {
            isPageRefresh   = true;
            sort_mode       = "2";
            onRunMainTask(sort_mode);
        }
        else if(view == textView_sort_price_lth)
        {
            isPageRefresh   = true;
            sort_mode       = "3";
            onRunMainTask(sort_mode);
        }
        else if(view == textView_sort_price_htl)
        {
            isPageRefresh   = true;
            sort_mode       = "4";
            onRunMainTask(sort_mode);
        }
        else if(view == button_cancel)
        {
            dialog.dismiss();
        }
    }

    @Override
    public void onCRMFullProductScroll()
    {
        // Asks for another page only when the adapter's item count is not above item_limit.
        // Example: after a 10-row page item_limit is 10, so a scroll with 10 items loads the next
        // page, while a scroll with 11 items (rows plus placeholder) takes the else branch.
        if(!(item_limit < cfpAdapter.getItemCount()))
        {
            // Set false after an empty or failed response, so scrolling then requests nothing
            // until a page-one load resets it.
            if(isPageContinueLoaded)
            {
                // Load the next page
                loadPage += 1;
                // Marks this as an append load, so onPreExecute keeps the current rows and adds
                // the placeholder instead of clearing them.
                isPageRefresh = false;

                // Same endpoint choice as onRunMainTask, but the path ends in loadPage. Example:
                // after two scroll loads loadPage is 3, so the request goes to page 3 with the
                // current sort field if one is set.
                if(!based_id.trim().isEmpty())
                {
                    if(sort_mode.trim().isEmpty())
                    {
                        new CRMAllProductTask().execute("https://www.portal.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/"+based_id+"/product/"+loadPage,
                                UniversalVariable.android_device_id,token_string);
                    }
                    else
                    {
                        new CRMAllProductTask().execute("https://www.portal.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/"+based_id+"/product/"+loadPage,
                                UniversalVariable.android_device_id,token_string,sort_mode);
                    }
                }
                else // all product
                {
                    if (sort_mode.trim().isEmpty())
                    {
                        new CRMAllProductTask().execute("https://www.portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/getAllProducts/" +
                                loadPage, UniversalVariable.android_device_id, token_string);
                    }
                    else
                    {
                        new CRMAllProductTask().execute("https://www.portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/getAllProducts/" +
                                loadPage, UniversalVariable.android_device_id, token_string, sort_mode);
                    }
                }
            }
        }
        else
        {
            // No request is made here; the adapter's loading_status field is set to false instead.
            cfpAdapter.loading_status   = false;
        }

        // Loading row spans the full width, items take one column
        glManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            // Rows for which the adapter's getItem returns -1 take every column (2 with
            // glManager), and every other row takes one; the lookup is installed again on each
            // scroll callback.
            @Override
            public int getSpanSize(int position)
            {
                if(cfpAdapter.getItem(position) == -1)
                    return glManager.getSpanCount();
                else
                    return  1;
            }
        });
    }

    /**
     * Empty, so cancelling the notice dialog triggers nothing more here.
     */
    @Override
    public void onCancelHandleListener()
    {

    }

    @Override
    public void onCRMProItemClick(View view, int position)
    {
        // The adapter's row views carry product data beyond their visible text: the image's
        // content description and tag hold the image and thumbnail values, the title's content
        // description and tag hold category and id, and the price's content description holds the
        // details, all copied into the intent extras below.
        ImageView imageView_crm_pro_view    = view.findViewById(R.id.imageView_crm_pro_view);
        TextView textView_crm_order_title   = view.findViewById(R.id.textView_crm_order_title);
        TextView textView_crm_pro_price     = view.findViewById(R.id.textView_crm_pro_price);

        Intent intent   = new Intent(this,CRMProductDetails.class);
        intent.putExtra("intent_crm_pro_url",imageView_crm_pro_view.getContentDescription().toString());
        intent.putExtra("intent_crm_pro_title",textView_crm_order_title.getText().toString());
        intent.putExtra("intent_crm_pro_price",textView_crm_pro_price.getText().toString());
        intent.putExtra("intent_crm_pro_desc",textView_crm_pro_price.getContentDescription().toString());
        intent.putExtra("intent_crm_pro_cat",textView_crm_order_title.getContentDescription().toString());
        intent.putExtra("intent_crm_pro_id",textView_crm_order_title.getTag().toString());
        intent.putExtra("intent_crm_pro_thumbnail",imageView_crm_pro_view.getTag().toString());

        // Launched with REQUEST_CRM_NEXT_PAGE, the same code as the search screen, so its result
        // codes reach onActivityResult.
        startActivityForResult(intent,ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);
    }

    @Override
    public void onRefresh()
    {
        // @Override for SwipeRefreshLayout
        layout_refresh.setRefreshing(true);

        // Keeps the swipe spinner for 2000 ms, then hides it and reloads page one with the current
        // sort, during which the task's own progress bar shows.
        new Handler().postDelayed(()->{ layout_refresh.setRefreshing(false);

            isPageRefresh   = true;
            onRunMainTask(sort_mode); },2000);
    }

    /**
     * Registers this activity as the adapter's click and scroll listener; onPostExecute calls it
     * once, right after the adapter is first created.
     */
    void onSetAdapterAction(CRMFullProductAdapter adapter)
    {
        adapter.setCRMProductItemsListener(this);
    }

    /**
     * Shows the disconnected layout in place of the content and opens the notice dialog; the
     * visibility checks only skip setting a state already in place.
     */
    void onNoWifiLayoutVisible()
    {
        if(layout_content.getVisibility() == View.VISIBLE)
            layout_content.setVisibility(View.GONE);

        if(layout_disconnected.getVisibility() == View.GONE)
            layout_disconnected.setVisibility(View.VISIBLE);

        noticeDialog.onSetNoticeDialogTitle("Notice",getResources().getString(R.string.check_connection));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Product details and search both start with this request code; the token-failed,
        // go-to-order-list and PayPal result codes are passed to ActivityRequestCode helpers, and
        // any other code is ignored.
        if(requestCode == ActivityRequestCode.REQUEST_CRM_NEXT_PAGE)
        {
            // token failed
            if(resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED)
            {
                arc.onReturnActivityForTokenFailed(this);
            }
            else if(resultCode == ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST)
            {
                arc.onReturnActivityForViewOrderList(this);
            }
            else if(resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL)
            {
                arc.onReturnBackFromPayPal(this);
            }
        }
    }

    /**
     * Runs one page request: onPreExecute and onPostExecute touch the list and views on the main
     * thread, while doInBackground does only network I/O and returns a string. A new instance is
     * created for every execute, since an AsyncTask can run only once.
     */
    private class CRMAllProductTask extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A page-one load shows the full spinner and hides the disconnected and no-data
            // layouts left by an earlier result.
            if(isPageRefresh)
            {
                // Pre execute for refresh or onLoad => Page Refresh
                progressBar_loading.setVisibility(View.VISIBLE);

                if(layout_disconnected.getVisibility() == View.VISIBLE)
                    layout_disconnected.setVisibility(View.GONE);

                if(layout_no_data.getVisibility() == View.VISIBLE)
                    layout_no_data.setVisibility(View.GONE);

                // Clears old rows before a page-one reload so the new page replaces rather than
                // extends them; on the very first load the adapter is still null and nothing is
                // cleared.
                if(cfpAdapter != null && crm_all_pro_list.size() > 0)
                {
                    crm_all_pro_list.clear();
                    cfpAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                // On Scrolling load adapter if exist
                if(cfpAdapter != null)
                {
                    // A scroll load appends a null row as the loading placeholder, which
                    // onPostExecute removes again; with no rows yet, the full progress bar is used
                    // instead.
                    if(crm_all_pro_list.size() > 0)
                    {
                        // add null at last
                        crm_all_pro_list.add(null);

                        // The insert notification is posted through a Handler on the main thread,
                        // so it runs after this callback returns.
                        handler = new Handler();
                        Runnable r  = new Runnable() {
                            @Override
                            public void run() {
                                // Because the post runs later, the size is read when it runs; the
                                // placeholder is then the last row.
                                cfpAdapter.notifyItemInserted(crm_all_pro_list.size() - 1);
                            }
                        };

                        handler.post(r);
                    }
                    else
                        progressBar_loading.setVisibility(View.VISIBLE);
                }
                else
                    progressBar_loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try {
                MCrypt mCrypt   = new MCrypt();
                // strings holds, in order, the URL, the device id, the token and optionally the
                // sort code.
                String url_all_pro      = strings[0];
                // Each field name and value is URL-encoded and joined as name=value; the payload
                // value is the hex form of MCrypt.encrypt applied to a fixed string, computed
                // fresh for each request.
                String payload          = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                String device_id        = URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8");
                String token_status     = URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8");

                String sort_type    = "";
                if(strings.length > 3)
                    sort_type  = URLEncoder.encode("sort", "UTF-8") + "=" + URLEncoder.encode(strings[3], "UTF-8");

                // Example: with sort "1" the body is payload=hex&device_id=id&token=token&sort=1;
                // without a sort it ends after the token field.
                String data         = payload + "&" + device_id + "&" + token_status;
                if(strings.length > 3)
                    data            += "&"+ sort_type;

                URL url_page_view               = new URL(url_all_pro);
                URLConnection con_page_view     = url_page_view.openConnection();
                // Connect and read each give up after 15000 ms, throwing into the catch below,
                // which yields an "Exception:" result.
                con_page_view.setConnectTimeout(15000);
                con_page_view.setReadTimeout(15000);
                // Enables a request body; on an HTTP connection this makes the request a POST.
                con_page_view.setDoOutput(true);            //enable to send

                // The body is flushed before getInputStream, which sends the request and waits for
                // the reply.
                OutputStreamWriter wr   = new OutputStreamWriter(con_page_view.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader   = new BufferedReader(new InputStreamReader(con_page_view.getInputStream()));
                StringBuilder sb        = new StringBuilder();
                String line;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // readLine drops line breaks, so a multi-line JSON body is joined into one
                    // line, which JSONObject still parses.
                    sb.append(line);        // append response data to sb
                }

                // a literal "null" response is treated as empty
                if(sb.toString().equals("null"))
                    return "";
                else
                {
                    return sb.toString();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any failure, whether network, timeout or encoding, becomes a string starting
                // with "Exception", and onPostExecute tells it apart from data by that prefix.
                return "Exception: "+e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            Log.i("all_product",result);

            // Undoes onPreExecute: when the adapter exists and rows are present, the last row, the
            // placeholder from a scroll load, is removed and its removal notified at the index
            // equal to the new size; otherwise the full progress bar was shown and is hidden.
            // Example: 10 rows plus placeholder gives removal at index 10, leaving 10 rows.
            if(cfpAdapter != null) // Stop Scroll Load for adapter
            {
                if(crm_all_pro_list.size() > 0)
                {
                    crm_all_pro_list.remove(crm_all_pro_list.size() - 1);
                    cfpAdapter.notifyItemRemoved(crm_all_pro_list.size());
                    cfpAdapter.loading_status   = false;
                }
                else
                    progressBar_loading.setVisibility(View.GONE);
            }
            else
                progressBar_loading.setVisibility(View.GONE);

            // An empty body, including the literal "null" mapped to "" in doInBackground, stops
            // scroll loading until the next page-one load.
            if(result.trim().isEmpty())
            {
                Toast.makeText(CRMAllProductList.this, getResources().getString(R.string.data_empty),Toast.LENGTH_SHORT).show();

                isPageContinueLoaded    = false;
            }
            else if(result.startsWith("Exception"))
            {
                // A failed request shows the disconnected layout over whatever content is loaded
                // and stops scroll loading.
                Toast.makeText(CRMAllProductList.this, getResources().getString(R.string.check_connection),Toast.LENGTH_SHORT).show();

                 layout_disconnected.setVisibility(View.VISIBLE);

                 isPageContinueLoaded    = false;
            }
            else
            {
                // Exception Handling JSONEx
                try {
                    JSONObject jo   = new JSONObject(result);

                    // Only status "1" carries a data array; any other status reads data as an
                    // object whose token_expired flag decides whether to hand off to token-failure
                    // handling, and a missing key throws into the JSONException catch.
                    if(jo.getString("status").equals("1"))
                    {
                        JSONArray jsonArray = jo.getJSONArray("data");
                        // A non-empty page makes the content and refresh layouts visible again and
                        // re-enables scroll loading.
                        if(jsonArray.length() > 0) // on data exist
                        {
                            // Page Visible view changes
                            if(layout_content.getVisibility() == View.GONE)
                                layout_content.setVisibility(View.VISIBLE);

                            if(layout_refresh.getVisibility() == View.GONE)
                                layout_refresh.setVisibility(View.VISIBLE);

                            isPageContinueLoaded    = true;

                            for(int i=0; i<jsonArray.length(); i++)
                            {
                                // Each product object must contain all nine keys; getString throws
                                // on a missing one, which abandons the rest of the page while rows
                                // already added stay in the list.
                                JSONObject json = jsonArray.getJSONObject(i);

                                HashMap<String,String> detail   =   new HashMap<String, String>();
                                detail.put("currency",          json.getString("currency"));
                                detail.put("id",                json.getString("id"));
                                detail.put("title",             json.getString("title"));
                                detail.put("price",             json.getString("price"));
                                detail.put("details",           json.getString("details"));
                                detail.put("image",             json.getString("image"));
                                detail.put("thumbnail",         json.getString("thumbnail"));
                                detail.put("category",          json.getString("category"));
                                detail.put("subcategory",       json.getString("subcategory"));
                                crm_all_pro_list.add(detail);
                            }

                            // adapter setup
                            if(cfpAdapter != null)
                                cfpAdapter.notifyDataSetChanged();
                            else
                            {
                                cfpAdapter  = new CRMFullProductAdapter(CRMAllProductList.this, crm_all_pro_list);
                                recyclerView_item_list.setAdapter(cfpAdapter);
                                onSetAdapterAction(cfpAdapter);
                            }

                            // item_limit is the number of rows loaded, so a scroll while the next
                            // page's placeholder row is shown asks for nothing more.
                            item_limit  = crm_all_pro_list.size();
                        }
                        else
                        {
                            // With an empty data array the no-data layout appears only when no
                            // rows are loaded at all; loadPage steps back so the next scroll load
                            // asks for the same page number again, while isPageContinueLoaded
                            // keeps its value.
                            if(crm_all_pro_list.size() == 0)
                            {
                                layout_no_data.setVisibility(View.VISIBLE);

                                if(layout_refresh.getVisibility() == View.VISIBLE)
                                    layout_refresh.setVisibility(View.GONE);
                            }

                            loadPage    -= 1;
                        }
                    }
                    else
                    {
                        JSONObject jo_invalid   = jo.getJSONObject("data");
                        // A token_expired value of "1" passes the whole response to the
                        // ActivityRequestCode token-failure helper; any other value leaves the
                        // screen as it is.
                        if(jo_invalid.getString("token_expired").equals("1"))
                            arc.onReturnJSONForTokenFailed(CRMAllProductList.this,jo);
                    }
                }
                catch (JSONException je)
                {
                    // Malformed JSON, a missing key or a wrong type ends here with a toast, and
                    // the layouts set earlier in this method stay as they are.
                    je.printStackTrace();

                    Toast.makeText(CRMAllProductList.this, getResources().getString(R.string.data_exception),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
