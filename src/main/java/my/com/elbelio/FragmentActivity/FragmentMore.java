/*
 * Builds the "more" tab: contact buttons, a banner or highlight area, a three-column menu grid and
 * an optional auto-scrolling image slider. onCreateView styles the buttons and header from values
 * held in MainActivity and UniversalVariable, and routes every click to onClick. Loading waits
 * until the view exists and the tab has been shown; then GetMoreTabTask fills the grid and, if
 * sliders are enabled, chains AdvertiseImageTask and processImage to size and start the pager. The
 * newsletter dialog calls back into onPersonalDetailSubmit, which runs SubscribeNewsTask. The
 * three string tasks return the response body, an empty string for a literal "null" body, or text
 * starting with "Exception", and their onPostExecute branches on those three forms.
 */
package my.com.elbelio.FragmentActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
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
 * Acts as the click listener for its own views, for grid items through
 * MoreMenuGridAdapter.MoreMenuClick, and for the newsletter form through
 * NewsSubscribeDialog.onDataSubmit.
 */
public class FragmentMore extends Fragment implements View.OnClickListener, MoreMenuGridAdapter.MoreMenuClick, NewsSubscribeDialog.onDataSubmit {
    /**
     * Stored in onAttach and used by onCreateView, the click handlers and every task's
     * onPostExecute for resources and toasts.
     */
    private Context context;
    private Button btn_call_us, btn_whatsApp, btn_messenger,button_retry;
    private AutoScrollViewPager scroll_view_pager;
    private RelativeLayout layout_disconnected,layout_image_scroller,layout_content;
    private ImageView btn_more_info,imageView_banner_at_more;
    private TextView textView_highlight_title, textView_highlight_introduction,textView_notification,textView_search_activity;
    private AppCompatButton btn_news_subscribe;
    private RecyclerView recyclerView_more_menu_list;
    /**
     * Filled by GetMoreTabTask with one entry per menu item in the response, then handed to the
     * grid adapter.
     */
    private ArrayList<MenuIconClass> more_menu_list;
    /**
     * Filled by AdvertiseImageTask with url, image and title maps; the first entry's image sets
     * the pager height in processImage.
     */
    private ArrayList<HashMap<String, String>> advertiseList;
    private NewsSubscribeDialog nsDialog;
    /**
     * Screen width in pixels, captured in onCreateView and passed to the banner resize and to the
     * grid adapter.
     */
    private int SCREEN_WIDTH;
    private ContactDialog contactDialog;
    private ExternalAppRedirect eaRedirect;
    private Typeface typefaceIco;
    private MoreMenuIntent mmIntent;
    /**
     * The two flags gate the first content load; both are cleared in onDestroyView so a recreated
     * view loads again.
     */
    private boolean mUserSeen = false, mViewCreated = false;
    /**
     * Runs before onCreateView, so context is already set when the view is built.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        // Only the first visible hint counts; later hide and show cycles do not reload until
        // onDestroyView clears mUserSeen.
        if (!mUserSeen && isUserVisible) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle args) {
        // Marks the view ready; if the tab was already shown, this call starts the load.
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is recreated, content loads again only once another visible hint arrives.
        mViewCreated = false;
        mUserSeen = false;
    }
    // load content only once the view exists and the tab has been shown to the user
    private void tryViewCreatedFirstSight() {
        // Whichever of the two callbacks sets its flag second starts the load, so the order of
        // onViewCreated and setUserVisibleHint does not matter.
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }
    private void onLoadMainContent(){
        // When offline, the content area is hidden and the disconnected layout is shown;
        // button_retry repeats this same request from onClick.
        if(CheckNetworkStatus.isNetworkAvailable(context)) {
            layout_disconnected.setVisibility(View.GONE);
            new GetMoreTabTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/icons/6/50");
        }
        else{
            onSetNoWifiVisible();
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container; the fragment manager adds the returned
        // view.
        View v =  inflater.inflate(R.layout.fragment_more_1st, container, false);
        Typeface typefaceFontAwesome = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(context,"icofont.ttf");
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is kept for later use, while height is only needed for the banner resize below.
        SCREEN_WIDTH = dm.widthPixels;
        int SCREEN_HEIGHT = dm.heightPixels;
        layout_content = v.findViewById(R.id.layout_content);
        LinearLayout layout_header_menu = v.findViewById(R.id.layout_header_menu);
        TextView textView_title = v.findViewById(R.id.textView_title);
        textView_notification = v.findViewById(R.id.textView_notification);
        textView_search_activity = v.findViewById(R.id.textView_search_activity);
        btn_more_info = v.findViewById(R.id.btn_more_info);
        imageView_banner_at_more = v.findViewById(R.id.imageView_banner_at_more);
        recyclerView_more_menu_list = v.findViewById(R.id.recyclerView_more_menu_list);
        btn_news_subscribe = v.findViewById(R.id.btn_news_subscribe);
        LinearLayout sticky_bottom_layout = v.findViewById(R.id.sticky_bottom_layout);
        btn_whatsApp = v.findViewById(R.id.btn_whatsApp);
        btn_messenger = v.findViewById(R.id.btn_messenger);
        btn_call_us = v.findViewById(R.id.btn_call_us);
        layout_disconnected = v.findViewById(R.id.layout_disconnected);
        button_retry = v.findViewById(R.id.button_retry);
        textView_title.setText(MainActivity.com_name);
        //scroller layout
        layout_image_scroller = v.findViewById(R.id.layout_image_scroller);
        scroll_view_pager = v.findViewById(R.id.scroll_view_pager);
        textView_highlight_title = v.findViewById(R.id.textView_highlight_title);
        textView_highlight_introduction = v.findViewById(R.id.textView_highlight_introduction);
        //init data object
        more_menu_list = new ArrayList<>();
        advertiseList = new ArrayList<>();
        // A three-column vertical grid whose canScrollVertically returns false, so the grid never
        // scrolls by itself. The divider decoration in GetMoreTabTask also uses 3 columns, so both
        // numbers must change together.
        recyclerView_more_menu_list.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false){
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView_more_menu_list.setLayoutManager(gridLayoutManager);

        textView_notification.setTypeface(typefaceFontAwesome);
        textView_search_activity.setTypeface(typefaceIco);
        // Each label is icon glyph, a space, then text. The spans below cover only index 0 to 1,
        // so each icon string resource must be a single character.
        SpannableString spannablePopup = new SpannableString(getResources().getString(R.string.fa_newsletter_ico) + " " + getResources().getString(R.string.btn_text_newsletter));
        SpannableString spannableWhatsapp = new SpannableString(getResources().getString(R.string.fa_whatsapp_ico) + " " + getResources().getString(R.string.btn_text_whatsapp));
        SpannableString spannableMessenger = new SpannableString(getResources().getString(R.string.fa_messenger_ico) + " " + getResources().getString(R.string.btn_text_messenger));
        // The first character gets the icon font and is drawn 1.3 times larger than the rest of
        // the label.
        spannablePopup.setSpan(new CustomTypefaceSpan("",typefaceIco), 0,1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannablePopup.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The text is set as a SpannableString just below, so the theme-colour span added further
        // down colours the same object after setText. Whether that later span still shows
        // depends on how the TextView holds the text.
        if(MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty())
            spannablePopup.setSpan(new ForegroundColorSpan(Color.parseColor(MainActivity.theme_color)), 0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        btn_news_subscribe.setText(spannablePopup);

        spannableWhatsapp.setSpan(new CustomTypefaceSpan("",typefaceIco), 0,1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableWhatsapp.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_whatsApp.setText(spannableWhatsapp);

        spannableMessenger.setSpan(new CustomTypefaceSpan("",typefaceIco), 0,1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableMessenger.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_messenger.setText(spannableMessenger);

        // Picasso fits the banner inside a box of screen width by a quarter of screen height,
        // keeping its aspect ratio; on a 1080x1920 screen the box is 1080x480.
        Picasso.get().load(MainActivity.banner_file).resize(SCREEN_WIDTH,SCREEN_HEIGHT / 4).centerInside().into(imageView_banner_at_more);
        // These casts need the three buttons' backgrounds to be GradientDrawable shapes; any other
        // drawable throws ClassCastException here.
        GradientDrawable drawable_whatsApp = (GradientDrawable) btn_whatsApp.getBackground();
        GradientDrawable drawable_messenger = (GradientDrawable) btn_messenger.getBackground();
        GradientDrawable drawable_call_us = (GradientDrawable) btn_call_us.getBackground();
        // Color.parseColor throws IllegalArgumentException for a non-null value it cannot parse,
        // so theme_color must hold a valid colour string such as "#RRGGBB".
        if(MainActivity.theme_color != null){
            spannablePopup.setSpan(new ForegroundColorSpan(Color.parseColor(MainActivity.theme_color)), 0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            drawable_whatsApp.setColor(Color.parseColor(MainActivity.theme_color));
            drawable_messenger.setColor(Color.parseColor(MainActivity.theme_color));
            drawable_call_us.setColor(Color.parseColor(MainActivity.theme_color));
        }
        else{
            spannablePopup.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorPrimary)), 0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            drawable_whatsApp.setColor(ContextCompat.getColor(context,R.color.colorPrimary));
            drawable_messenger.setColor(ContextCompat.getColor(context,R.color.colorPrimary));
            drawable_call_us.setColor(ContextCompat.getColor(context,R.color.colorPrimary));
        }
        // If at least one messaging contact is blank, only the button with a value is shown. For
        // example, WhatsApp blank and Messenger set shows Messenger alone. onCallButtonAction(1)
        // then lays out the call button for that case. If both contacts are set, both buttons stay
        // and index 0 is used.
        if (MainActivity.whatsApp_num.trim().isEmpty() || MainActivity.messenger_contact.trim().isEmpty()) {
            if (MainActivity.whatsApp_num.trim().isEmpty()) {
                btn_whatsApp.setVisibility(View.GONE);
                if (MainActivity.messenger_contact.trim().isEmpty())
                    btn_messenger.setVisibility(View.GONE);
                else {
                    btn_messenger.setVisibility(View.VISIBLE);
                    btn_messenger.setContentDescription(MainActivity.messenger_contact);
                }
            }
            else {
                btn_messenger.setVisibility(View.GONE);
                if (MainActivity.whatsApp_num.trim().isEmpty())
                    btn_whatsApp.setVisibility(View.GONE);
                else {
                    btn_whatsApp.setVisibility(View.VISIBLE);
                    btn_whatsApp.setContentDescription(MainActivity.whatsApp_num);
                }
            }
            onCallButtonAction(1);
        }
        else{
            // The content description carries the number or link that onClick later reads to build
            // the redirect.
            btn_whatsApp.setContentDescription(MainActivity.whatsApp_num);
            btn_messenger.setContentDescription(MainActivity.messenger_contact);
            onCallButtonAction(0);
        }
        // This line has no null check, unlike the theme-colour spans above, so theme_color must be
        // set by the time this view is created.
        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        // Dialogs and redirect helpers are created only while attached to an activity; the click
        // handlers check getActivity() before using them.
        if(getActivity() != null) {
            contactDialog = new ContactDialog(getActivity(), context);
            eaRedirect = new ExternalAppRedirect(getActivity(), context);
            //dialog
            nsDialog = new NewsSubscribeDialog(context);
            nsDialog.setOnNewsDataSubmit(this);
            mmIntent = new MoreMenuIntent(getActivity(), context);
        }

        //check bottom button is availably then remove the sticky bar
        if(btn_whatsApp.getVisibility() == View.GONE && btn_messenger.getVisibility() == View.GONE &&  btn_call_us.getVisibility() == View.GONE)
            sticky_bottom_layout.setVisibility(View.GONE);
        //advertise
        if (!UniversalVariable.highlight_component.trim().isEmpty()) {
            // Fields are separated by "/;/" and the limit of -1 keeps trailing empty fields. For
            // example, "Title/;/Intro/;/" gives ["Title", "Intro", ""]. Indexes 0, 1 and 2 are
            // read below, so the string must hold at least three fields.
            String[] highlight_array = UniversalVariable.highlight_component.split("/;/", -1);
            if (highlight_array.length > 0) {
                //text
                if (highlight_array[0].trim().isEmpty() && highlight_array[1].trim().isEmpty()) {
                    imageView_banner_at_more.setVisibility(View.VISIBLE);
                    layout_image_scroller.setVisibility(View.GONE);
                } else {
                    //image
                    imageView_banner_at_more.setVisibility(View.GONE);
                    layout_image_scroller.setVisibility(View.VISIBLE);
                    // From API 24 the flags overload of Html.fromHtml is used; older versions fall
                    // back to the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        textView_highlight_title.setText(Html.fromHtml(highlight_array[0], 0));
                        textView_highlight_introduction.setText(Html.fromHtml(highlight_array[1], 0));
                    } else {
                        textView_highlight_title.setText(Html.fromHtml(highlight_array[0]));
                        textView_highlight_introduction.setText(Html.fromHtml(highlight_array[1]));
                    }
                    // A blank title is replaced with the app name after the HTML text was set, so
                    // this overrides the empty result.
                    if (highlight_array[0].trim().isEmpty())
                        textView_highlight_title.setText(context.getResources().getString(R.string.app_full_name));
                    if (MainActivity.theme_color != null)
                        textView_highlight_title.setTextColor(Color.parseColor(MainActivity.theme_color));
                    // The highlight link is kept as the introduction view's content description;
                    // onClick reads it when either highlight text is tapped.
                    textView_highlight_introduction.setContentDescription(highlight_array[2]);
                }
            }
        }
        else{
            imageView_banner_at_more.setVisibility(View.VISIBLE);
            layout_image_scroller.setVisibility(View.GONE);
        }
        // Every listener points at this fragment, so all taps go through the identity checks in
        // onClick.
        btn_news_subscribe.setOnClickListener(this);
        textView_notification.setOnClickListener(this);
        textView_search_activity.setOnClickListener(this);
        btn_more_info.setOnClickListener(this);
        btn_whatsApp.setOnClickListener(this);
        btn_messenger.setOnClickListener(this);
        btn_call_us.setOnClickListener(this);
        textView_highlight_title.setOnClickListener(this);
        textView_highlight_introduction.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        return v;
    }
    /**
     * index 0 means both WhatsApp and Messenger are shown, and 1 means at most one is. With a
     * contact number, index 0 shows the call button as a bare phone glyph next to the two
     * messaging buttons, while index 1 gives it the full label.
     */
    private void onCallButtonAction(int index){
        SpannableString content = new SpannableString(getResources().getString(R.string.fa_phone_ico) + " " + getResources().getString(R.string.call_us_text));
        content.setSpan(new CustomTypefaceSpan("",typefaceIco), 0,1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Width 0 with weight 1 lets the button take the whole free width of the row; this is used
        // when the call button is alone.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.setMargins(5, 5, 5, 5);

        // Half weight with no right margin, given to the messaging button that sits to the left of
        // the call button.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.weight = 0.5f;
        layoutParams2.setMargins(10, 10, 0, 10);

        // Half weight with margins on all sides, used for the right-hand button of a pair.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.weight = 0.5f;
        layoutParams3.setMargins(10, 10, 10, 10);
        // With no contact number, the call button is hidden and its description cleared; the text
        // and layout params set in the index 0 branch only matter if it is shown later.
        if(MainActivity.contact_num.trim().isEmpty()) {
            btn_call_us.setContentDescription("");
            btn_call_us.setVisibility(View.GONE);
            if(index == 0){
                btn_call_us.setText(content);
                btn_call_us.setLayoutParams(layoutParams3);
            }
            else{
                btn_whatsApp.setLayoutParams(layoutParams2);
                btn_messenger.setLayoutParams(layoutParams3);
            }
        }
        else{
            btn_call_us.setContentDescription(MainActivity.contact_num);
            btn_call_us.setVisibility(View.VISIBLE);
            if(index == 0){
                btn_call_us.setText(getResources().getString(R.string.fa_phone_ico));
                btn_call_us.setTypeface(typefaceIco);
            }
            else{
                btn_call_us.setText(content);
                // With both messaging contacts blank, the call button fills the row. Otherwise it
                // takes the right half and the one visible messaging button takes the left.
                if(MainActivity.messenger_contact.trim().isEmpty() && MainActivity.whatsApp_num.trim().isEmpty()) {
                    btn_call_us.setLayoutParams(layoutParams);
                }
                else {
                    btn_call_us.setLayoutParams(layoutParams3);

                    if (MainActivity.messenger_contact.trim().isEmpty())
                        btn_whatsApp.setLayoutParams(layoutParams2);
                    else
                        btn_messenger.setLayoutParams(layoutParams2);
                }
            }
        }
    }
    /*
    Basic action
     */
    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields bound in onCreateView.
        if (v == button_retry) {
            if(CheckNetworkStatus.isNetworkAvailable(context)) {
                layout_disconnected.setVisibility(View.GONE);
                // The URL must stay the same as the one in onLoadMainContent so a retry reloads
                // the same content.
                new GetMoreTabTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/icons/6/50");
            }else{
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else if(v== textView_notification){
            // Notification and search both open IntentFragActivity; the data_type extra chooses
            // which screen it shows.
            Intent notificationIntent = new Intent(context, IntentFragActivity.class);
            notificationIntent.putExtra("data_type", "notification_intent");
            startActivity(notificationIntent);
        }else if(v == textView_search_activity){
            Intent searchIntent = new Intent(context, IntentFragActivity.class);
            searchIntent.putExtra("data_type", "search_pro_intent");
            startActivity(searchIntent);
        } else if(v == btn_more_info){
            if(getActivity() != null)
                contactDialog.onDialogShow();
        }else if(v == btn_whatsApp){
            if(getActivity() != null)
                eaRedirect.onExternalAppRedirect("whatsapp://send?text=Hello, I'm interested in your products and services on your business app.&phone=+" +
                                                                                    btn_whatsApp.getContentDescription().toString(), "com.whatsapp", "market://details?id=com.whatsapp");
        } else if(v == btn_messenger){
            if(getActivity() != null)
                eaRedirect.onExternalAppRedirect(btn_messenger.getContentDescription().toString(), "com.facebook.orca", "market://details?id=com.facebook.orca");
        } else if(v == btn_news_subscribe){
            if(getActivity() != null)
                nsDialog.show();
        } else if(v == btn_call_us){
           // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
           // needed.
           Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + btn_call_us.getContentDescription().toString()));
            context.startActivity(dialIntent);
        } else if (v == textView_highlight_title || v == textView_highlight_introduction) {
            // The link stored on the introduction view is used whether the title or the
            // introduction was tapped.
            String url = textView_highlight_introduction.getContentDescription().toString();
            if(!url.trim().isEmpty()) {
                // find() matches anywhere in the string. A match opens the link as an in-app
                // screen titled with the highlight title; any other link goes through the scheme
                // and host list below.
                Matcher m = Pattern.compile(UniversalVariable.URL_REGEX).matcher(url);
                if (m.find()) {
                    mmIntent.onClassIntent(url, textView_highlight_title.getText().toString());
                } else {
                    if (getActivity() != null) {
                        // This list of deep-link schemes and hosts is repeated in
                        // onMoreMenuItemClick; a change in one place needs the same change in the
                        // other.
                        if (url.startsWith("fb://") || url.startsWith("twitter://") || url.startsWith("tel:") || url.startsWith("mailto://") || url.startsWith("whatsapp://") || url.startsWith("waze://") || url.contains("lazada.com") || url.contains("maps.google.com/") || url.contains("shopee") || url.contains("tumblr.com") || url.contains("www.instagram.com") || url.contains("m.me") || url.contains("www.youtube.com") || url.contains("carousell"))
                            mmIntent.onClassUrlIntent(url);
                        else
                            mmIntent.onClassIntent(url, textView_highlight_title.getText().toString());
                    }
                }
            }
        }
    }
    @Override
    public void onPersonalDetailSubmit(String user_name, String email) {
        if(CheckNetworkStatus.isNetworkAvailable(context)) {
            if (!user_name.trim().isEmpty() && !email.trim().isEmpty()) {
                // doInBackground reads the arguments by position: 0 is the URL, 1 the trimmed name
                // and 2 the trimmed email.
                new SubscribeNewsTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/subscribe", user_name.trim(), email.trim());
            } else {
                Toast.makeText(context, getResources().getString(R.string.edit_text_left_empty), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }
    private void onSetNoWifiVisible(){
        layout_content.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
    }

    /*
    ****
    ***** Menu item click handling
     */
    private void setOnClickEventTrigger(MoreMenuGridAdapter moreMenuGridAdapter){
        // Called after each grid adapter is created, so item taps reach onMoreMenuItemClick.
        moreMenuGridAdapter.setOnMoreMenuItemClick(this);
    }
    @Override
    public void onMoreMenuItemClick(View v) {
        // The link is read from the icon's content description and the title from the label text,
        // so the grid adapter must place them on those views.
        ImageView imageView_icon = v.findViewById(R.id.imageView_icon);
        TextView textView_icon_menu = v.findViewById(R.id.textView_icon_menu);
        String url = imageView_icon.getContentDescription().toString();
        if(getActivity() != null){
            // Deep-link schemes and the listed hosts go to onClassUrlIntent; any other link opens
            // as an in-app screen with the menu label as its title.
            if(url.startsWith("fb://") || url.startsWith("twitter://") || url.startsWith("tel:") || url.startsWith("mailto://")  || url.startsWith("whatsapp://") || url.startsWith("waze://")
               || url.contains("lazada.com") || url.contains("maps.google.com/") || url.contains("shopee") || url.contains("tumblr.com") || url.contains("www.instagram.com") || url.contains("m.me") || url.contains("www.youtube.com") || url.contains("carousell"))
                mmIntent.onClassUrlIntent(url);
            else
                mmIntent.onClassIntent(url, textView_icon_menu.getText().toString());
        }
    }
    /*
    ****
    ***** News Subscribe Task
     */
    @SuppressLint("StaticFieldLeak")
    private class SubscribeNewsTask extends AsyncTask<String, Void, String> {
        /**
         * Uses the dialog's progress bar, so nsDialog must already exist from onCreateView when
         * this task starts.
         */
        protected void onPreExecute(){
            super.onPreExecute();
            nsDialog.progressBar_loading.setVisibility(View.VISIBLE);
        }
        protected String doInBackground(String... arg0) {
            try {
                MCrypt mcrypt = new MCrypt();
                // The payload field is a fixed string encrypted by MCrypt, hex-encoded, then
                // URL-encoded; name and email follow as form fields.
                String payload = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex( mcrypt.encrypt("YOUR_API_PAYLOAD_KEY") ), "UTF-8");
                //user details
                payload += "&" + URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(arg0[1], "UTF-8");
                payload += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(arg0[2], "UTF-8");

                // setDoOutput(true) makes the HTTP connection send the form as a POST body.
                URL url = new URL(arg0[0]);
                URLConnection conn = url.openConnection();
                // Both connecting and reading give up after 15 seconds; a timeout arrives in the
                // catch block as an exception.
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(payload);
                wr.flush();

                // Lines are joined without separators, which is enough for a JSON body.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                // Append Server Response To Content String
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Failures become text starting with "Exception", which onPostExecute tells apart
                // from a real body with startsWith.
                return "Exception: " + ex.getMessage();
            }
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress bar is hidden and the dialog dismissed on every result, before the
            // outcome is shown as a toast.
            nsDialog.progressBar_loading.setVisibility(View.GONE);
            nsDialog.dismiss();
            if(result.trim().isEmpty())
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            else{
                if (result.startsWith("Exception")) {
                    Toast.makeText(context, context.getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonRootObject = new JSONObject(result);
                        // Status "1" means success; any other status shows the server's data text.
                        // A missing field throws JSONException and shows the generic data error.
                        if(jsonRootObject.getString("status").equals("1"))
                            Toast.makeText(context, context.getResources().getString(R.string.subscription_successfully), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, jsonRootObject.getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    /*
    ****
    ***** Image Processor
     */
    @SuppressLint("StaticFieldLeak")
    private class processImage extends AsyncTask<String, Void, Bitmap> {
        /**
         * Downloads only the first slider image to measure its size. The cast needs an https URL;
         * any failure, including the cast, returns null.
         */
        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the bytes are not an image, which onPostExecute
                // handles like a failed download.
                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // When the first slider image fails to load, the adapter gets a sliderHeight of 1 and the
            // pager keeps its layout size.
            double sliderHeight = 1;
            if (result != null) {
                double original_width = result.getWidth();
                double screen_width = context.getResources().getDisplayMetrics().widthPixels;
                // The pager is scaled to the screen width, keeping the first image's aspect ratio.
                // For example, a 1600x800 image on a 1080 px screen gives a ratio of 1.48 and a
                // height of about 540. That height in pixels is also what the adapter gets.
                double width_ratio = (original_width / screen_width);
                double original_height = result.getHeight();
                double calculated_height = original_height / width_ratio;
                sliderHeight = calculated_height;
                // The pager takes the full screen width and the rounded height computed above.
                scroll_view_pager.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels;
                scroll_view_pager.getLayoutParams().height = (int) Math.round(calculated_height);
            }
            // The adapter is built even when the image failed, so the slider still shows with the
            // height given.
            AdvertiseAdapter advertiseAdapter = new AdvertiseAdapter(getActivity(), context, advertiseList, (int) Math.round(sliderHeight));
            scroll_view_pager.setAdapter(advertiseAdapter);
            // Pages advance every 5000 ms, and auto-scrolling stops once the user touches the
            // pager.
            scroll_view_pager.setInterval(5000);
            scroll_view_pager.setStopScrollWhenTouch(true);
            scroll_view_pager.startAutoScroll();
        }
    }
    /*
    ****
    ***** Advertise Image Task
     */
    @SuppressLint("StaticFieldLeak")
    private class AdvertiseImageTask extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and used only there.
         */
        URL url;

        protected void onPreExecute() {
            super.onPreExecute();

        }
        protected String doInBackground(String... arg0) {
            try {
                MCrypt mcrypt = new MCrypt();
                String payload = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex( mcrypt.encrypt("YOUR_API_PAYLOAD_KEY") ), "UTF-8");
                // With the Service URL connetc.
                url = new URL(arg0[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.setDoOutput(true);
                // Send request
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(payload);
                wr.flush();

                // Get the server response

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                // Append Server Response To Content String
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                return "Exception: " + ex.getMessage();
            }
        }
        protected void onPostExecute(String slider_data) {
            super.onPostExecute(slider_data);
            // Logs the raw response under the tag slider_string before parsing.
            Log.i("slider_string", slider_data);
            if(slider_data.trim().isEmpty() || slider_data.startsWith("Exception")){
                // getResources() throws IllegalStateException when the fragment is no longer
                // attached, so the toast is skipped and only logged.
                try {
                    Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }catch (IllegalStateException e){
                    Log.i("error","cannot generate message");
                }
            }
            else {
                try {
                    JSONObject jsonRootObject = new JSONObject(slider_data);
                    if(jsonRootObject.getString("status").equals("1")) {
                        // Each entry needs url, image and title. A missing key throws and is
                        // caught below; entries added before it stay in advertiseList.
                        JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject JOIndex = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("url",JOIndex.getString("url"));
                            map.put("image",JOIndex.getString("image"));
                            map.put("title",JOIndex.getString("title"));
                            advertiseList.add(map);
                        }
                        // Only the first image is fetched here; its size sets the height of every
                        // slide.
                        if(advertiseList.size() > 0)
                            new processImage().execute(advertiseList.get(0).get("image"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    /*
    ****
    ***** Get more tab
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMoreTabTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected String doInBackground(String... arg0) {
            try {
                MCrypt mcrypt = new MCrypt();
                String payload = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode( MCrypt.bytesToHex( mcrypt.encrypt("YOUR_API_PAYLOAD_KEY")), "UTF-8");
                payload += "&" + URLEncoder.encode("os_type", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                URL url = new URL(arg0[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(payload);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                // Append Server Response To Content String
                return sb.toString().equals("null") ? "" : sb.toString();
            }catch (Exception ex) {
                ex.printStackTrace();
                return "Exception: " + ex.getMessage();
            }
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Logs the raw response under the tag more_tab.
            Log.i("more_tab", result);
            // An empty body gives a toast, an exception string switches to the disconnected
            // layout, and anything else is parsed.
            if(result.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            }else{
                if(result.startsWith("Exception"))
                    onSetNoWifiVisible();
                else{
                    try{
                        // Shows the content again after onSetNoWifiVisible hid it during an
                        // earlier offline attempt or retry.
                        if(layout_content.getVisibility() == View.GONE)
                            layout_content.setVisibility(View.VISIBLE);

                        JSONObject jsonRootObject = new JSONObject(result);
                        if(jsonRootObject.getString("status").equals("1")) {
                            JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                            for (int a = 0; a < jsonArray.length(); a++) {
                                final JSONObject dataJSONObject = jsonArray.getJSONObject(a);
                                MenuIconClass menuIconClass = new MenuIconClass();
                                menuIconClass.setText_value(dataJSONObject.getString("label"));
                                // The icon URL is built from the file name before its first dot
                                // plus the full name as a query. For example, "cart.png" gives
                                // ".../icon/image/cart/width/120/height/120/?=cart.png".
                                menuIconClass.setImage_file("https://www.api-host.example/customer/native_api/v2/icon/image/"+ dataJSONObject.getString("icon").substring(0,dataJSONObject.getString("icon").indexOf(".")) + "/width/120/height/120/?=" + dataJSONObject.getString("icon"));
                                menuIconClass.setIntent_link(dataJSONObject.getString("url"));
                                more_menu_list.add(menuIconClass);
                            }
                            MoreMenuGridAdapter moreMenuGridAdapter = new MoreMenuGridAdapter(context, more_menu_list, SCREEN_WIDTH, MainActivity.theme_color);
                            recyclerView_more_menu_list.setAdapter(moreMenuGridAdapter);
                            // The divider is drawn for 3 columns, matching the grid layout manager
                            // set in onCreateView.
                            GridDividerItemDecoration dividerItemDecoration = new GridDividerItemDecoration(ContextCompat.getDrawable(context, R.drawable.line_divider), 3);
                            recyclerView_more_menu_list.addItemDecoration(dividerItemDecoration);
                            setOnClickEventTrigger(moreMenuGridAdapter);
                        }
                        // Slider status "1" with a network swaps the banner for the slider and
                        // fetches slides. Otherwise the banner is shown, overriding what
                        // onCreateView chose from the highlight data.
                        if(UniversalVariable.slider_status.equals("1")) {
                            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                                imageView_banner_at_more.setVisibility(View.GONE);
                                layout_image_scroller.setVisibility(View.VISIBLE);
                                new AdvertiseImageTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/home_sliders");
                            } else {
                                layout_image_scroller.setVisibility(View.GONE);
                                imageView_banner_at_more.setVisibility(View.VISIBLE);
                            }
                        }else {
                            layout_image_scroller.setVisibility(View.GONE);
                            imageView_banner_at_more.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
