/*
 * Builds the "more" tab: a header, contact buttons, a highlight or banner area, and a three-column
 * grid of menu icons loaded from the server. The first load starts only once the view exists and
 * the user has seen the fragment. A background POST then fills the grid and, if the slider is
 * enabled, starts a second request for slides, whose first image is downloaded to size an
 * auto-scrolling pager. Clicks on contact buttons, the highlight and grid items read the target
 * value back from the view's content description and pass it to ExternalAppRedirect, an Intent or
 * MoreMenuIntent. The subscribe dialog's submit callback starts a third POST. All tasks share the
 * Context from onAttach and the views found in onCreateView, so those two must run before any task
 * finishes.
 */
package my.com.elbelio.FragmentActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import my.com.elbelio.DataObj.MenuIconClass;
import my.com.elbelio.FragmentActivity.Adapter.AdvertiseAdapter;
import my.com.elbelio.FragmentActivity.Adapter.MoreMenuGridAdapter;
import my.com.elbelio.FragmentActivity.FragmentDistribution.MoreMenuIntent;
import my.com.elbelio.Helper.AutoScrollViewPager;
import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.GridDividerItemDecoration;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.ContactDialog;
import my.com.elbelio.PublicClassCall.ExternalAppRedirect;
import my.com.elbelio.PublicClassCall.NewsSubscribeDialog;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click listener for every button, as the grid's item-click receiver
 * and as the subscribe dialog's submit receiver, so each callback below works out the source
 * itself.
 */
public class FragmentMore2 extends Fragment implements View.OnClickListener, MoreMenuGridAdapter.MoreMenuClick, NewsSubscribeDialog.onDataSubmit {
    private TextView textView_notification,textView_search_activity, textView_highlight_title, textView_highlight_introduction;
    private ImageView btn_more_info, imageView_banner_at_more;
    private ArrayList<MenuIconClass> more_menu_list;
    private RecyclerView recyclerView_more_menu_list;
    private Context context;
    private ContactDialog contactDialog;
    private AppCompatButton btn_whatsApp_us, btn_messenger, btn_call_us;
    private ExternalAppRedirect eaRedirect;
    private LinearLayout layout_news_subscribe;
    private NewsSubscribeDialog nsDialog;
    /**
     * Set in onCreateView from the display metrics, then used to size the banner and handed to the
     * grid adapter when the menu arrives.
     */
    private int SCREEN_WIDTH;
    private RelativeLayout layout_content, layout_disconnected, layout_image_scroller;
    private Button button_retry;
    /**
     * Created only when an activity is present; the highlight and grid click paths call it only
     * after checking getActivity() again.
     */
    private MoreMenuIntent mmIntent;
    /**
     * Recreated in onCreateView, filled one map per slide (keys url, image, title) by
     * AdvertiseImageTask, then handed to AdvertiseAdapter.
     */
    private ArrayList<HashMap<String, String>> advertiseList;
    private AutoScrollViewPager scroll_view_pager;

    public FragmentMore2() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the AsyncTask callbacks and dialogs below, which use this Context rather than
        // asking the fragment for one.
        this.context = context;
    }

    /**
     * The two flags gate the first load: it runs only when both are true, whichever event arrives
     * second.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
        if(mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    private void onLoadMainContent(){
        // When there is no network, nothing is requested and the disconnected layout with its
        // retry button is shown. Otherwise that layout is hidden and the menu request starts for
        // the current company id.
        if(CheckNetworkStatus.isNetworkAvailable(context)){
            layout_disconnected.setVisibility(View.GONE);
            new GetMoreTabTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/icons/6/50");
        } else {
            onSetNoWifiVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more2, container, false);
        // Both icon fonts are loaded here. Icons are glyphs rendered as text, so any view that
        // shows one needs the matching typeface set.
        Typeface fontawesomeFont = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        Typeface icofont = FontManager.getTypeface(context, "icofont.ttf");
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Width drives the banner resize and the grid adapter. Height is used only for the banner,
        // as a quarter of the screen.
        SCREEN_WIDTH = displaymetrics.widthPixels;
        int SCREEN_HEIGHT = displaymetrics.heightPixels;

        layout_content = view.findViewById(R.id.layout_content);

        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        button_retry = view.findViewById(R.id.button_retry);

        LinearLayout layout_header_menu = view.findViewById(R.id.layout_header_menu);
        TextView textView_title = view.findViewById(R.id.textView_title);
        textView_notification = view.findViewById(R.id.textView_notification);
        textView_search_activity = view.findViewById(R.id.textView_search_activity);
        btn_more_info = view.findViewById(R.id.btn_more_info);
        imageView_banner_at_more = view.findViewById(R.id.imageView_banner_at_more);
        recyclerView_more_menu_list = view.findViewById(R.id.recyclerView_more_menu_list);
        btn_whatsApp_us = view.findViewById(R.id.btn_whatsApp_us);
        btn_messenger = view.findViewById(R.id.btn_messenger);
        btn_call_us = view.findViewById(R.id.btn_call_us);
        layout_news_subscribe = view.findViewById(R.id.layout_news_subscribe);
        TextView icon_news_subscribe = view.findViewById(R.id.icon_news_subscribe);
        TextView icon_visitor = view.findViewById(R.id.icon_visitor);
        TextView text_visitor = view.findViewById(R.id.text_visitor);

        layout_image_scroller = view.findViewById(R.id.layout_image_scroller);
        scroll_view_pager = view.findViewById(R.id.scroll_view_pager);
        textView_highlight_title = view.findViewById(R.id.textView_highlight_title);
        textView_highlight_introduction = view.findViewById(R.id.textView_highlight_introduction);

        textView_notification.setTypeface(fontawesomeFont);
        textView_title.setText(MainActivity.com_name);

        // Fresh lists per view, so a reload after the view is recreated does not add to the
        // previous rows.
        more_menu_list = new ArrayList<>();
        advertiseList = new ArrayList<>();
        recyclerView_more_menu_list.setHasFixedSize(true);
        //vertical scrolling disabled
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView_more_menu_list.setLayoutManager(gridLayoutManager);

        //set_text_view typeface
        textView_search_activity.setTypeface(icofont);
        icon_news_subscribe.setTypeface(icofont);
        icon_visitor.setTypeface(icofont);

        //set_text_view color
        icon_news_subscribe.setTextColor(Color.parseColor(MainActivity.theme_color));
        icon_visitor.setTextColor(Color.parseColor(MainActivity.theme_color));

        //Contact buttons
        if(!MainActivity.whatsApp_num.trim().isEmpty()){
            btn_whatsApp_us.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(getResources().getString(R.string.fa_whatsapp_ico) + " " +getResources().getString(R.string.btn_text_whatsapp));
            ss.setSpan(new CustomTypefaceSpan("", icofont), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.whatsApp_color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            btn_whatsApp_us.setText(ss);
            // The raw value is stored as the content description because onClick reads it back
            // from there to build the chat link.
            btn_whatsApp_us.setContentDescription(MainActivity.whatsApp_num);
        } else btn_whatsApp_us.setVisibility(View.GONE);

        if(!MainActivity.messenger_contact.trim().isEmpty()){
            btn_messenger.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(getResources().getString(R.string.fa_messenger_ico) + " " + getResources().getString(R.string.btn_text_messenger));
            ss.setSpan(new CustomTypefaceSpan("", icofont), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.messenger_color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            btn_messenger.setText(ss);
            // For this button the stored value is passed unchanged to ExternalAppRedirect as the
            // link to open, so it must already be a full link.
            btn_messenger.setContentDescription(MainActivity.messenger_contact);
        } else btn_messenger.setVisibility(View.GONE);

        if(!MainActivity.contact_num.trim().isEmpty()){
            btn_call_us.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(getResources().getString(R.string.fa_phone_ico) + " " + getResources().getString(R.string.call_us_text));
            ss.setSpan(new CustomTypefaceSpan("", icofont), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.direct_call_color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            btn_call_us.setText(ss);
            // The stored number is read back in onClick and turned into a "tel:" URI for the
            // dialer.
            btn_call_us.setContentDescription(MainActivity.contact_num);
        } else btn_call_us.setVisibility(View.GONE);

        // Integer.valueOf throws NumberFormatException unless visitor is a plain integer string.
        // The count is grouped for the current locale, e.g. "12345" shows as "12,345" in an
        // English locale.
        text_visitor.setText(NumberFormat.getIntegerInstance().format(Integer.valueOf(MainActivity.visitor)));

        //load banner image
        Picasso.get()
                .load(MainActivity.banner_file)
                .resize(SCREEN_WIDTH, SCREEN_HEIGHT/4)
                .centerInside()
                .into(imageView_banner_at_more);

        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));

        // Each helper needs the hosting activity, so none is created while detached. onClick
        // checks getActivity() again before using them.
        if(getActivity() != null){
            contactDialog = new ContactDialog(getActivity(), context);
        }
        if(getActivity() != null){
            eaRedirect = new ExternalAppRedirect(getActivity(), context);
        }
        if(getActivity() != null){
            nsDialog = new NewsSubscribeDialog(context);
            nsDialog.setOnNewsDataSubmit(this);
        }
        if(getActivity() != null){
            mmIntent = new MoreMenuIntent(getActivity(), context);
        }

        if(!UniversalVariable.highlight_component.trim().isEmpty()){
            // A limit of -1 keeps trailing empty parts, so "Title/;//;/" gives ["Title", "", ""].
            // Part 0 is title HTML, part 1 is introduction HTML and part 2 is the click target.
            // Parts 1 and 2 are indexed directly, so the string is expected to hold three parts.
            String[] component_value = UniversalVariable.highlight_component.split("/;/", -1);
            if(component_value.length > 0){
                // With both title and introduction blank, the plain banner is shown. Any text in
                // either shows the highlight area instead.
                if(component_value[0].trim().isEmpty() && component_value[1].trim().isEmpty()){
                    imageView_banner_at_more.setVisibility(View.VISIBLE);
                    layout_image_scroller.setVisibility(View.GONE);
                } else {
                    imageView_banner_at_more.setVisibility(View.GONE);
                    layout_image_scroller.setVisibility(View.VISIBLE);
                    // API 24 and later need the mode flag; older versions only have the
                    // one-argument fromHtml.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        textView_highlight_title.setText(Html.fromHtml(component_value[0], Html.FROM_HTML_MODE_LEGACY));
                        textView_highlight_introduction.setText(Html.fromHtml(component_value[1], Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        textView_highlight_title.setText(Html.fromHtml(component_value[0]));
                        textView_highlight_introduction.setText(Html.fromHtml(component_value[1]));
                    }
                    // A blank title is replaced by the app's full name, so the highlight never
                    // shows an empty heading above a non-empty introduction.
                    if(component_value[0].trim().isEmpty()){
                        textView_highlight_title.setText(context.getResources().getString(R.string.app_full_name));
                    }
                    if(MainActivity.theme_color != null){
                        textView_highlight_title.setTextColor(Color.parseColor(MainActivity.theme_color));
                    }
                    // The target is stored on the introduction view. Clicks on either the title or
                    // the introduction read it from here.
                    textView_highlight_introduction.setContentDescription(component_value[2]);
                }
            }
        } else {
            imageView_banner_at_more.setVisibility(View.VISIBLE);
            layout_image_scroller.setVisibility(View.GONE);
        }

        //onClickListener
        btn_whatsApp_us.setOnClickListener(this);
        btn_messenger.setOnClickListener(this);
        btn_call_us.setOnClickListener(this);

        //onClickListener
        textView_notification.setOnClickListener(this);
        textView_search_activity.setOnClickListener(this);
        btn_more_info.setOnClickListener(this);
        layout_news_subscribe.setOnClickListener(this);
        textView_highlight_title.setOnClickListener(this);
        textView_highlight_introduction.setOnClickListener(this);
        button_retry.setOnClickListener(this);

        return view;
    }

    //button onclick event listener
    @Override
    public void onClick(View v) {
        // Retry repeats the first load, but shows a toast instead of the offline layout.
        // layout_content stays hidden until GetMoreTabTask returns usable data.
        if(v == button_retry){
            if(CheckNetworkStatus.isNetworkAvailable(context)){
                layout_disconnected.setVisibility(View.GONE);
                new GetMoreTabTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/icons/6/50");
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else if(v == textView_notification){
            // Notification and search open the same host activity. Only the "data_type" extra
            // decides which screen it shows.
            Intent iNotification = new Intent(context, IntentFragActivity.class);
            iNotification.putExtra("data_type", "notification_intent");
            startActivity(iNotification);
        } else if(v == textView_search_activity){
            Intent iSearch = new Intent(context, IntentFragActivity.class);
            iSearch.putExtra("data_type", "search_pro_intent");
            startActivity(iSearch);
        } else if(v == btn_more_info){
            if(getActivity() != null){
                contactDialog.onDialogShow();
            }
        } else if(v == btn_whatsApp_us){
            // Builds a chat deep link with a prefilled greeting and the stored number after a '+'.
            // It then passes the link, the app's package name and a store link to
            // ExternalAppRedirect.
            if(getActivity() != null)
                eaRedirect.onExternalAppRedirect("whatsapp://send?text=Hello, I'm interested in your products and services on your business app.&phone=+"+btn_whatsApp_us.getContentDescription().toString(), "com.whatsapp", "market://details?id=com.whatsapp" );
        } else if(v == btn_messenger){
            if(getActivity() != null)
                eaRedirect.onExternalAppRedirect(btn_messenger.getContentDescription().toString(), "com.facebook.orca", "market://details?id=com.facebook.orca");
        } else if(v == layout_news_subscribe){
            // Submitting the dialog comes back through onPersonalDetailSubmit.
            if(getActivity() != null)
                nsDialog.show();
        } else if(v == btn_call_us){
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+btn_call_us.getContentDescription().toString()));
            context.startActivity(intent);
        } else if(v == textView_highlight_title || v == textView_highlight_introduction){
            // An empty stored target makes the highlight inert. A target matching URL_REGEX goes
            // to onClassIntent with the title as its label. Otherwise the scheme/host checks below
            // choose between an external-app intent and onClassIntent.
            String content_intent = textView_highlight_introduction.getContentDescription().toString();
            if(!content_intent.trim().isEmpty()){
                //check if web url
                Pattern pattern = Pattern.compile(UniversalVariable.URL_REGEX);
                if (pattern.matcher(content_intent).find()) {
                    //web url
                    mmIntent.onClassIntent(content_intent, textView_highlight_title.getText().toString());
                } else {
                    //out browser/facebook intent
                    if(getActivity() != null) {
                        // The same prefix and substring list appears in onMoreMenuItemClick; both
                        // must stay the same for highlight and grid items to open targets alike.
                        // Substring checks such as "m.me" match anywhere in the value.
                        if(content_intent.startsWith("fb://") || content_intent.startsWith("twitter://") || content_intent.startsWith("tel:") || content_intent.startsWith("mailto://") || content_intent.startsWith("whatsapp://") || content_intent.startsWith("waze://") || content_intent.contains("lazada.com") || content_intent.contains("maps.google.com/") || content_intent.contains("shopee") || content_intent.contains("tumblr.com") || content_intent.contains("www.instagram.com") || content_intent.contains("m.me") || content_intent.contains("www.youtube.com") || content_intent.contains("carousell")){
                            mmIntent.onClassUrlIntent(content_intent);
                        } else
                            mmIntent.onClassIntent(content_intent, textView_highlight_title.getText().toString());
                    }
                }
            }
        }
    }

    @Override
    public void onPersonalDetailSubmit(String sub_name, String sub_email) {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            if(!sub_name.trim().isEmpty() && !sub_email.trim().isEmpty()){
                new SubscribeNewsTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/subscribe", sub_name.trim(), sub_email.trim());
            } else Toast.makeText(context, getResources().getString(R.string.edit_text_left_empty), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }

    //RelativeLayout will be visible when there is no WIFI
    private void onSetNoWifiVisible(){
        // Hides the whole content area, not just the grid, and leaves only the retry layout.
        layout_content.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
    }


    private void setOnClickEventTrigger(MoreMenuGridAdapter moreMenuGridAdapter){
        // Called each time a new grid adapter is created, so the new adapter reports clicks to
        // onMoreMenuItemClick.
        moreMenuGridAdapter.setOnMoreMenuItemClick(this);
    }

    @Override
    public void onMoreMenuItemClick(View view) {
        // The target comes from the icon's content description and the label from the item's text.
        // Both are found inside the clicked item view, so the item layout must contain these two
        // ids.
        ImageView imageView_icon = view.findViewById(R.id.imageView_icon);
        TextView textView_icon_menu = view.findViewById(R.id.textView_icon_menu);
        String content_intent = imageView_icon.getContentDescription().toString();
        if(getActivity() != null){
            if(content_intent.startsWith("fb://") || content_intent.startsWith("twitter://") || content_intent.startsWith("tel:") || content_intent.startsWith("mailto://") || content_intent.startsWith("whatsapp://") || content_intent.startsWith("waze://") || content_intent.contains("lazada.com") || content_intent.contains("maps.google.com/") || content_intent.contains("shopee") || content_intent.contains("tumblr.com") || content_intent.contains("www.instagram.com") || content_intent.contains("m.me") || content_intent.contains("www.youtube.com") || content_intent.contains("carousell")){
                mmIntent.onClassUrlIntent(content_intent);
            } else
                mmIntent.onClassIntent(content_intent, textView_icon_menu.getText().toString());
        }
    }

    /**
     * params are (endpoint, name, email). The result is "" for an empty or literal "null" body,
     * starts with "Exception" on any failure, and otherwise is JSON with "status" and "data".
     */
    private class SubscribeNewsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar belongs to the dialog, so the dialog must have been built in
            // onCreateView before this task runs.
            nsDialog.progressBar_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            nsDialog.progressBar_loading.setVisibility(View.GONE);
            nsDialog.dismiss();

            // The dialog is closed before the result is checked, so every outcome ends with a
            // toast on the fragment's context.
            if(result.trim().isEmpty()){
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if(result.startsWith("Exception")){
                Toast.makeText(context, context.getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject object = new JSONObject(result);
                    // Status "1" means success. Any other status shows the server's "data" text as
                    // the message; a missing key throws JSONException and gives the generic toast.
                    if(object.getString("status").equals("1")){
                        Toast.makeText(context, context.getResources().getString(R.string.subscription_successfully), Toast.LENGTH_SHORT).show();
                    } else Toast.makeText(context, object.getString("data"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MCrypt mcrypt = new MCrypt();
                // Form-encoded body: "payload" is the hex of an MCrypt-encrypted value, followed
                // by user_name and email. Each key and value is URL-encoded, so spaces or '&' in a
                // name cannot break the fields.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                data += "&" + URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");

                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                // Both connect and read time out after 15 seconds; the timeout surfaces as the
                // "Exception" result.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Enabling output makes the HTTP connection send a POST with the body written
                // below.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                // A body of the literal text "null" counts as empty.
                return sb.toString().equals("null") ? "" : sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
                // The "Exception" prefix is what onPostExecute tests, so keep it if the message
                // format changes.
                return "Exception: " + e.getMessage();
            }
        }
    }

    //Get advertisement slide to viewpager
    private class processImage extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... arg0) {
            URL url;
            HttpsURLConnection urlConnection;
            try {
                url = new URL(arg0[0]);
                // The cast accepts only https links. An http link, like any network or decode
                // error, ends in the catch and yields null.
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream input = urlConnection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);

            double ratio;
            double scaledHeight;
            if(bmp != null) {
                // scale the slider to screen width, keeping the image's aspect ratio
                ratio = bmp.getWidth() / (double) context.getResources().getDisplayMetrics().widthPixels;
                scaledHeight = bmp.getHeight() / ratio;

                scroll_view_pager.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels;
                scroll_view_pager.getLayoutParams().height = (int) Math.round(scaledHeight);
            } else scaledHeight = 1;
            AdvertiseAdapter adapter = new AdvertiseAdapter(getActivity(), context, advertiseList, (int) Math.round(scaledHeight));
            scroll_view_pager.setAdapter(adapter);
            // Slides advance every 5000 ms and auto-scroll pauses while the user touches the
            // pager.
            scroll_view_pager.setInterval(5000);
            scroll_view_pager.setStopScrollWhenTouch(true);
            scroll_view_pager.startAutoScroll();

        }
    }

    /**
     * params[0] is the slides endpoint. On a status "1" response, it fills advertiseList and then
     * hands off to processImage.
     */
    private class AdvertiseImageTask extends AsyncTask<String, Void, String> {
        URL url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Log.i rejects a null message, so this relies on doInBackground always returning a
            // string.
            Log.i("advertise", result);
            if (result.trim().isEmpty() || result.startsWith("Exception")) {
                // getResources() throws IllegalStateException when the fragment is no longer
                // attached, which can happen if the request finishes after the user leaves. The
                // catch only logs it.
                try {
                    Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                } catch (IllegalStateException e) {
                    Log.i("error", "cannot generate message");
                }
            } else {
                try {
                    JSONObject jObj = new JSONObject(result);
                    if (jObj.getString("status").equals("1")) {
                        JSONArray jArray = jObj.getJSONArray("data");
                        // looping through all slides
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject c = jArray.getJSONObject(i);

                            // Each slide needs url, image and title. A missing key throws and ends
                            // the loop, but slides added before it stay in the list.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("url", c.getString("url"));
                            map.put("image", c.getString("image"));
                            map.put("title", c.getString("title"));

                            // adding HashMap to ArrayList
                            advertiseList.add(map);
                        }

                        // The slider is set up only when at least one slide arrived. Otherwise the
                        // scroller stays visible but has no adapter.
                        if(advertiseList.size()>0){
                            //load 1st image to size the slider
                            new processImage().execute(advertiseList.get(0).get("image"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mcrypt = new MCrypt();
                //post parameter
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                //initialize URL
                url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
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

                return sb.toString().equals("null") ? "" : sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }
    }

    /**
     * params[0] is the menu endpoint. A usable result fills the grid and then decides between the
     * slider and the banner.
     */
    private class GetMoreTabTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty body only shows a toast. A failed request shows the offline layout so the
            // user can retry.
            if (result.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")) {
                onSetNoWifiVisible();
            } else {
                try {
                    // Content is made visible again here because a previous failure or a retry may
                    // have hidden it.
                    if(layout_content.getVisibility() == View.GONE) {
                        layout_content.setVisibility(View.VISIBLE);
                    }

                    JSONObject jObj = new JSONObject(result);
                    if (jObj.getString("status").equals("1")) {
                        JSONArray jArray = jObj.getJSONArray("data");

                        // looping through all menu icons
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject c = jArray.getJSONObject(i);

                            MenuIconClass mic = new MenuIconClass();
                            mic.setText_value(c.getString("label"));
                            // Builds the icon image address from the part of the file name before
                            // the first '.', with the full name as a query value and a fixed
                            // 120x120 size. Example: "cart.png" gives path segment "cart". The
                            // icon value must therefore contain a dot.
                            mic.setImage_file("https://www.merchant-portal.example/customer/native_api/v1/icon/image/"+(c.getString("icon").substring(0, c.getString("icon").indexOf(".")))+"/width/120/height/120/?="+c.getString("icon"));
                            mic.setIntent_link(c.getString("url"));
                            Log.i("url", c.getString("url"));
                            more_menu_list.add(mic);
                        }

                        MoreMenuGridAdapter mmga = new MoreMenuGridAdapter(context, more_menu_list, SCREEN_WIDTH, MainActivity.theme_color);
                        recyclerView_more_menu_list.setAdapter(mmga);
                        // The divider is built for three columns to match the grid's span count.
                        GridDividerItemDecoration divider = new GridDividerItemDecoration(ContextCompat.getDrawable(context, R.drawable.line_divider), 3);
                        recyclerView_more_menu_list.addItemDecoration(divider);
                        setOnClickEventTrigger(mmga);
                    }

                    // This check sits outside the status test, so it runs for any parseable JSON.
                    // It can replace the banner/highlight choice made in onCreateView with the
                    // slider.
                    if(UniversalVariable.slider_status.equals("1")){
                    //loading advertise slide
                        if (CheckNetworkStatus.isNetworkAvailable(context)) {
                            imageView_banner_at_more.setVisibility(View.GONE);
                            layout_image_scroller.setVisibility(View.VISIBLE);
                            new AdvertiseImageTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/home_sliders");
                        } else {
                            layout_image_scroller.setVisibility(View.GONE);
                            imageView_banner_at_more.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layout_image_scroller.setVisibility(View.GONE);
                        imageView_banner_at_more.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mcrypt = new MCrypt();
                //post parameter
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                // Adds os_type=android next to the encrypted payload.
                data += "&" + URLEncoder.encode("os_type", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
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

                return sb.toString().equals("null") ? "" : sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }
    }
}
