/*
 * Builds a tab screen with a header, a banner or a highlight and slider area, a three-column grid
 * of menu entries fetched from a server, a newsletter button and a bottom bar of contact buttons.
 * onCreateView lays out and themes the fixed views from static values held in MainActivity and
 * UniversalVariable. The network content loads only once the view exists and the fragment has
 * first become visible. GetMoreTabTask fills the grid and may start AdvertiseImageTask, whose
 * first slide image is measured by processImage to size the auto-scrolling pager. Clicks read
 * links or contact values stored in views' content descriptions and route them to dialogs,
 * external apps or MoreMenuIntent, while the newsletter dialog hands its form back to
 * onPersonalDetailSubmit, which posts it with SubscribeNewsTask.
 */
package my.com.elbelio.FragmentActivity;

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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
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
 * Acts as the click listener for every wired view, as the grid adapter's item callback and as the
 * newsletter dialog's submit callback, so each of those paths ends in a method of this class.
 */
public class FragmentMore4 extends Fragment implements View.OnClickListener, MoreMenuGridAdapter.MoreMenuClick, NewsSubscribeDialog.onDataSubmit {


    /**
     * View references are assigned in onCreateView and read again by the async tasks'
     * onPostExecute methods on the main thread when their replies arrive.
     */
    private RelativeLayout layout_content, layout_disconnected, layout_image_scroller;
    private TextView textView_notification, textView_search_activity, textView_highlight_title, textView_highlight_introduction;
    private ImageView btn_more_info, imageView_banner_at_more;
    private Button btn_whatsApp, btn_messenger, btn_call_us, button_retry;

    private AppCompatButton btn_news_subscribe;

    /**
     * These helpers are built in onCreateView only when getActivity() is non-null, and the click
     * handlers repeat that check before using them.
     */
    private ContactDialog contactDialog;
    private ExternalAppRedirect eaRedirect;
    private NewsSubscribeDialog nsDialog;
    private MoreMenuIntent mmIntent;

    /**
     * Set in onAttach and used for resources, toasts and network checks throughout, including
     * inside the tasks' callbacks.
     */
    private Context context;
    /**
     * Grid entries are appended by GetMoreTabTask and handed to MoreMenuGridAdapter.
     */
    private ArrayList<MenuIconClass> more_menu_list;
    /**
     * Slides parsed by AdvertiseImageTask, each a map with url, image and title keys; processImage
     * passes the whole list to AdvertiseAdapter.
     */
    private ArrayList<HashMap<String, String>> advertiseList;

    /**
     * Icon font applied to the first character of several labels, the character that holds the
     * glyph.
     */
    private Typeface typefaceIco;
    /**
     * Display width in pixels, captured in onCreateView and passed to the grid adapter.
     */
    private int SCREEN_WIDTH;

    private AutoScrollViewPager scroll_view_pager;

    /**
     * Together these two flags gate the one-time network load: it runs once the view has been
     * created and the fragment has been shown, whichever of the two happens last.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;
    private RecyclerView recyclerView_more_menu_list;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored context is read in onCreateView for fonts and the grid manager, so it must be
        // set before the view is built, which the fragment lifecycle guarantees.
        this.context = context;
    }

    /**
     * Under the user-visible-hint model a pager tells the fragment when it is on screen; only the
     * first switch to visible counts, because mUserSeen stays true until onDestroyView clears it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If we are becoming visible, then...
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            // we are now visible for the first time
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view is now ready, so if the fragment was already made visible before the view
        // existed, the load starts here.
        mViewCreated = true;
        // In some situations, the fragment view we already be created
        // e.g. via activity.recreate()
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        // Both flags are reset so that a recreated view loads its content again the next time it
        // is first seen.
        super.onDestroyView();
        mViewCreated = false;
        mUserSeen = false;
    }

    private void tryViewCreatedFirstSight() {
        // Called from both lifecycle paths, so the second condition to become true is the one that
        // triggers the load.
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    private void onLoadMainContent() {
        // Without a connection the disconnected layout replaces the content, and button_retry
        // later repeats this same request from onClick.
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            layout_disconnected.setVisibility(View.GONE);

            // Posts to the icons endpoint for UniversalVariable.company_id; the reply is handled
            // on the main thread in GetMoreTabTask.onPostExecute.
            new GetMoreTabTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/icons/6/50");
        } else {
            onSetNoWifiVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more4, container, false);

        // typeface draws the notification icon, while typefaceIco is kept in a field for the glyph
        // spans and for onCallButtonAction.
        Typeface typeface = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");

        // Screen size is read once here: the width sizes the banner and the grid items, and a
        // quarter of the height bounds the banner.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        SCREEN_WIDTH = displayMetrics.widthPixels;
        int SCREEN_HEIGHT = displayMetrics.heightPixels;

        layout_content = view.findViewById(R.id.layout_content);
        RelativeLayout layout_header_menu = view.findViewById(R.id.layout_header_menu);
        LinearLayout layout_total_header = view.findViewById(R.id.layout_total_header);
        TextView textView_title = view.findViewById(R.id.textView_title);
        textView_search_activity = view.findViewById(R.id.textView_search_activity);
        textView_notification = view.findViewById(R.id.textView_notification);
        View layout_extended = view.findViewById(R.id.layout_extended);
        ImageView imageView_main_app_logo = view.findViewById(R.id.imageView_main_app_logo);
        btn_more_info = view.findViewById(R.id.btn_more_info);
        ScrollView layout_scrollView = view.findViewById(R.id.layout_scrollView);
        imageView_banner_at_more = view.findViewById(R.id.imageView_banner_at_more);
        recyclerView_more_menu_list = view.findViewById(R.id.recyclerView_more_menu_list);
        btn_news_subscribe = view.findViewById(R.id.btn_news_subscribe);
        LinearLayout sticky_bottom_layout = view.findViewById(R.id.sticky_bottom_layout);
        btn_whatsApp = view.findViewById(R.id.btn_whatsApp);
        btn_messenger = view.findViewById(R.id.btn_messenger);
        btn_call_us = view.findViewById(R.id.btn_call_us);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        button_retry = view.findViewById(R.id.button_retry);

        textView_title.setText(MainActivity.com_name);

        //highlight component icon change
        layout_image_scroller = view.findViewById(R.id.layout_image_scroller);
        scroll_view_pager = view.findViewById(R.id.scroll_view_pager);
        textView_highlight_title = view.findViewById(R.id.textView_highlight_title);
        textView_highlight_introduction = view.findViewById(R.id.textView_highlight_introduction);


        more_menu_list = new ArrayList<>();
        advertiseList = new ArrayList<>();
        recyclerView_more_menu_list.setHasFixedSize(true);

        // Three columns, matching the span count given to the divider decoration in
        // GetMoreTabTask; vertical scrolling is turned off, so the grid never scrolls on its own.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView_more_menu_list.setLayoutManager(gridLayoutManager);

        textView_notification.setTypeface(typeface);
        // The label is the glyph, a space, then the text; the spans cover index 0 to 1 only, so
        // just the glyph gets the icon font and 1.3 times the text size.
        SpannableString spannablePopup = new SpannableString(getResources().getString(R.string.fa_newsletter_ico) + " " + getResources().getString(R.string.btn_text_newsletter));
        spannablePopup.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannablePopup.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only the first character of the search hint gets the icon font, so the string resource
        // has to begin with the glyph.
        SpannableString srch_my_activity = new SpannableString(context.getString(R.string.search_product_hint_at_1st));
        srch_my_activity.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_search_activity.setText(srch_my_activity);

        // A blank theme colour is skipped here; a non-blank one tints the newsletter glyph.
        if (MainActivity.theme_color != null) {
            if (!MainActivity.theme_color.trim().isEmpty()) {
                spannablePopup.setSpan(new ForegroundColorSpan(Color.parseColor(MainActivity.theme_color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        //load logo
        if (UniversalVariable.mobile_logo_path != null) {
            // A non-blank logo path is loaded, while a null or blank one falls back to the
            // launcher icon; in every case the image is resized to the view's layout-param width
            // and height and fitted inside them.
            if (!UniversalVariable.mobile_logo_path.trim().isEmpty()) {
                Picasso.get().load(UniversalVariable.mobile_logo_path).resize(imageView_main_app_logo.getLayoutParams().width, imageView_main_app_logo.getLayoutParams().height).centerInside().into(imageView_main_app_logo);
            } else {
                Picasso.get().load(R.mipmap.ic_launcher).resize(imageView_main_app_logo.getLayoutParams().width, imageView_main_app_logo.getLayoutParams().height).centerInside().into(imageView_main_app_logo);
            }
        } else {
            Picasso.get().load(R.mipmap.ic_launcher).resize(imageView_main_app_logo.getLayoutParams().width, imageView_main_app_logo.getLayoutParams().height).centerInside().into(imageView_main_app_logo);
        }

        btn_news_subscribe.setText(spannablePopup);

        // The WhatsApp and Messenger labels follow the same glyph-plus-text pattern, with the
        // glyph at 1.2 times the size.
        SpannableString spannableWhatsapp = new SpannableString(getResources().getString(R.string.fa_whatsapp_ico) + " " + getResources().getString(R.string.btn_text_whatsapp));
        spannableWhatsapp.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableWhatsapp.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        btn_whatsApp.setText(spannableWhatsapp);

        SpannableString spannableMessenger = new SpannableString(getResources().getString(R.string.fa_messenger_ico) + " " + getResources().getString(R.string.btn_text_messenger));
        spannableMessenger.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableMessenger.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        btn_messenger.setText(spannableMessenger);

        // The banner is fitted inside full screen width by a quarter of the screen height; on a
        // 1080 by 1920 screen that is 1080 by 480 pixels.
        Picasso.get().load(MainActivity.banner_file).resize(SCREEN_WIDTH, SCREEN_HEIGHT / 4).centerInside().into(imageView_banner_at_more);

        // Each cast needs the button's background to be a GradientDrawable shape; any other
        // drawable type throws ClassCastException, and setColor then recolours that shape.
        GradientDrawable drawable_whatsApp = (GradientDrawable) btn_whatsApp.getBackground();
        GradientDrawable drawable_messenger = (GradientDrawable) btn_messenger.getBackground();
        GradientDrawable drawable_btn_call_us = (GradientDrawable) btn_call_us.getBackground();


        // A null theme colour falls back to colorPrimary for the glyph, the three contact buttons
        // and both header layouts, while a non-null value must be a string Color.parseColor
        // accepts.
        if (MainActivity.theme_color != null) {
            spannablePopup.setSpan(new ForegroundColorSpan(Color.parseColor(MainActivity.theme_color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            drawable_whatsApp.setColor(Color.parseColor(MainActivity.theme_color));
            drawable_messenger.setColor(Color.parseColor(MainActivity.theme_color));
            drawable_btn_call_us.setColor(Color.parseColor(MainActivity.theme_color));
            layout_total_header.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
            layout_extended.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        } else {
            spannablePopup.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            drawable_whatsApp.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            drawable_messenger.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            drawable_btn_call_us.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            layout_total_header.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            layout_extended.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));

        }

        // Both contact values must be non-null because they are trimmed directly. When at least
        // one is blank, only the non-blank one, if any, is shown and onCallButtonAction(1) lays
        // out that case; when both are present both stay visible and onCallButtonAction(0) uses
        // the compact three-button layout.
        if (MainActivity.whatsApp_num.trim().isEmpty() || MainActivity.messenger_contact.trim().isEmpty()) {
            if (MainActivity.whatsApp_num.trim().isEmpty()) {
                btn_whatsApp.setVisibility(View.GONE);

                if (MainActivity.messenger_contact.trim().isEmpty()) {
                    btn_messenger.setVisibility(View.GONE);
                } else {
                    btn_messenger.setVisibility(View.VISIBLE);
                    // The content description carries the contact value that onClick reads back
                    // when building the redirect.
                    btn_messenger.setContentDescription(MainActivity.messenger_contact);
                }
            } else {
                // Here the WhatsApp number is non-blank, so the blank value is the Messenger
                // contact: Messenger is hidden and WhatsApp is shown with its number.
                btn_messenger.setVisibility(View.GONE);

                if (MainActivity.whatsApp_num.trim().isEmpty()) {
                    btn_whatsApp.setVisibility(View.GONE);
                } else {
                    btn_whatsApp.setVisibility(View.VISIBLE);
                    btn_whatsApp.setContentDescription(MainActivity.whatsApp_num);
                }
            }

            onCallButtonAction(1);
        } else {
            btn_whatsApp.setContentDescription(MainActivity.whatsApp_num);
            btn_messenger.setContentDescription(MainActivity.messenger_contact);

            onCallButtonAction(0);
        }

        // Like the uses above, only a theme colour that is set is parsed (the splash gives a blank
        // one the app's colour); parseColor throws on an unrecognized color string.
        if (MainActivity.theme_color != null)
            layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));

        // These helpers need the host activity; when it is null they stay unset, and every click
        // path that uses them checks getActivity() first.
        if (getActivity() != null) {
            contactDialog = new ContactDialog(getActivity(), context);
            eaRedirect = new ExternalAppRedirect(getActivity(), context);
            nsDialog = new NewsSubscribeDialog(context);
            nsDialog.setOnNewsDataSubmit(this);
            mmIntent = new MoreMenuIntent(getActivity(), context);
        }

        // hide the bottom bar if no contact button is shown
        if (btn_whatsApp.getVisibility() == View.GONE && btn_messenger.getVisibility() == View.GONE && btn_call_us.getVisibility() == View.GONE) {
            // Evaluated after onCallButtonAction has set the call button's visibility, so all
            // three visibilities are final at this point.
            sticky_bottom_layout.setVisibility(View.GONE);
        }

        // highlighted component banner changer

        if(!UniversalVariable.highlight_component.trim().isEmpty()){

            // parts: title, introduction, link; without title and introduction the banner is shown
            String[] highlight_array = UniversalVariable.highlight_component.split("/;/", -1);

            // With limit -1, split keeps empty parts, so a value of "Title/;//;/link" gives three
            // parts with an empty introduction. The branches below read indices 0 to 2, so the
            // stored value needs at least two separators.
            if(highlight_array.length>0){
                // A blank title and a blank introduction leave nothing to highlight, so the plain
                // banner stays.
                if(highlight_array[0].trim().isEmpty() && highlight_array[1].trim().isEmpty()){
                    //load banner
                    imageView_banner_at_more.setVisibility(View.VISIBLE);
                    layout_image_scroller.setVisibility(View.GONE);
                }else{
                    //hide banner and show image scroller
                    imageView_banner_at_more.setVisibility(View.GONE);
                    layout_image_scroller.setVisibility(View.VISIBLE);

                    // Title and introduction may contain HTML markup; API 24 and later use the
                    // fromHtml overload that takes a mode, and older versions use the
                    // single-argument form.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        textView_highlight_title.setText(Html.fromHtml(highlight_array[0], Html.FROM_HTML_MODE_LEGACY));
                        textView_highlight_introduction.setText(Html.fromHtml(highlight_array[1], Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        textView_highlight_title.setText(Html.fromHtml(highlight_array[0]));
                        textView_highlight_introduction.setText(Html.fromHtml(highlight_array[1]));
                    }

                    // An empty title is replaced after the HTML step, so the highlight always
                    // shows a heading: the app's full name.
                    if(highlight_array[0].trim().isEmpty()){
                        textView_highlight_title.setText(context.getResources().getString(R.string.app_full_name));
                    }

                    if (MainActivity.theme_color != null) {
                        textView_highlight_title.setTextColor(Color.parseColor(MainActivity.theme_color));
                    }

                    // The third part, the link, is stored as the introduction's content
                    // description; onClick reads it from there whether the title or the
                    // introduction was tapped.
                    textView_highlight_introduction.setContentDescription(highlight_array[2]);
                }
            }
        }else {
            // A blank component shows the banner and hides the scroller, though GetMoreTabTask may
            // switch these again based on slider_status.
            imageView_banner_at_more.setVisibility(View.VISIBLE);
            layout_image_scroller.setVisibility(View.GONE);
        }

        // Every view listed here shares this fragment's onClick, which tells them apart by
        // comparing references.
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

        return view;
    }

    /**
     * pos 0 means both chat buttons are shown and pos 1 means at most one is. This method sets the
     * call button's visibility and label and the LayoutParams of the row members, with margins
     * given in raw pixels: params_one fills the row alone (width 0, weight 1), params has no right
     * margin so it sits beside a params1 neighbour, and params1 has margins on every side.
     */
    private void onCallButtonAction(int pos) {
        SpannableString spannableCall = new SpannableString(getResources().getString(R.string.fa_phone_ico) + " " + getResources().getString(R.string.call_us_text));
        spannableCall.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableCall.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        LinearLayout.LayoutParams params_one = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_one.weight = 1.0f;
        params_one.setMargins(5, 5, 5, 5);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 0.5f;
        params.setMargins(10, 10, 0, 10);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.weight = 0.5f;
        params1.setMargins(10, 10, 10, 10);

        // With no call number the call button is hidden; for pos 1 the chat buttons still receive
        // their half-weight params.
        if (MainActivity.contact_num.trim().isEmpty()) {
            btn_call_us.setContentDescription("");
            btn_call_us.setVisibility(View.GONE);

            if (pos == 0) {
                btn_call_us.setText(spannableCall);
                btn_call_us.setLayoutParams(params1);
            } else {
                btn_whatsApp.setLayoutParams(params);
                btn_messenger.setLayoutParams(params1);
            }
        } else {
            btn_call_us.setContentDescription(MainActivity.contact_num);
            btn_call_us.setVisibility(View.VISIBLE);

            // With both chat buttons present, the call button shows only the phone glyph in the
            // icon font so that three buttons fit; otherwise it gets the full glyph-and-text
            // label.
            if (pos == 0) {
                btn_call_us.setText(getResources().getString(R.string.fa_phone_ico));
                btn_call_us.setTypeface(typefaceIco);
            } else {
                btn_call_us.setText(spannableCall);

                // With pos 1 at most one chat contact is non-blank. If neither is, the call button
                // fills the row alone; otherwise it and the single shown chat button split the
                // row. Example: WhatsApp set and Messenger blank gives WhatsApp params and the
                // call button params1.
                if (MainActivity.messenger_contact.trim().isEmpty() && MainActivity.whatsApp_num.trim().isEmpty()) {
                    btn_call_us.setLayoutParams(params_one);
                } else {
                    btn_call_us.setLayoutParams(params1);

                    if (MainActivity.messenger_contact.trim().isEmpty()) {
                        btn_whatsApp.setLayoutParams(params);
                    } else {
                        btn_messenger.setLayoutParams(params);
                    }
                }
            }


        }
    }

    @Override
    public void onClick(View v) {
        //if v retry button clicked

        if (v == button_retry) {
            // Retry repeats onLoadMainContent's request; layout_content is made visible again by
            // GetMoreTabTask once a reply parses.
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                layout_disconnected.setVisibility(View.GONE);
                new GetMoreTabTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/icons/6/50");
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else if (v == textView_notification) {
            // Both intents open IntentFragActivity and tell it which screen to show through the
            // data_type extra.
            Intent intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra("data_type", "notification_intent");
            startActivity(intent);
        } else if (v == textView_search_activity) {

            Intent intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra("data_type", "search_pro_intent");
            startActivity(intent);

        } else if (v == btn_more_info) {
            if (getActivity() != null) {
                contactDialog.onDialogShow();
            }
        } else if (v == btn_whatsApp) {
            if (getActivity() != null) {
                // The link carries a preset message and the stored number after a "+", so the
                // number is expected without a leading plus; the package name and store link are
                // passed along to ExternalAppRedirect.
                eaRedirect.onExternalAppRedirect("whatsapp://send?text=Hello, I'm interested in your products and services on your business app.&phone=+" + btn_whatsApp.getContentDescription().toString(), "com.whatsapp", "market://details?id=com.whatsapp");
            }
        } else if (v == btn_messenger) {
            if (getActivity() != null) {
                // The stored Messenger contact is passed as the link itself.
                eaRedirect.onExternalAppRedirect(btn_messenger.getContentDescription().toString(), "com.facebook.orca", "market://details?id=com.facebook.orca");
            }
        } else if (v == btn_news_subscribe) {
            if (getActivity() != null) {
                nsDialog.show();
            }
        } else if (v == btn_call_us) {
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still
            // places the call and no call permission is needed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL); // action for what intent called for
            callIntent.setData(Uri.parse("tel:" + btn_call_us.getContentDescription().toString())); // with given number fill it up
            context.startActivity(callIntent); // start the activity  to call given number by user
        } else if (v == textView_highlight_title || v == textView_highlight_introduction) {
            // The link always comes from the introduction's content description, set in
            // onCreateView, whichever of the two views was tapped.
            String url_path = textView_highlight_introduction.getContentDescription().toString();

            if (!url_path.trim().isEmpty()) {
                // A match against UniversalVariable.URL_REGEX sends the link and the title text to
                // MoreMenuIntent.onClassIntent.
                Pattern pattern = Pattern.compile(UniversalVariable.URL_REGEX);
                Matcher m = pattern.matcher(url_path);

                //if contains http or https or www.
                if (m.find()) {

                    mmIntent.onClassIntent(url_path, textView_highlight_title.getText().toString());

                } else {

                    // check for links that open an external app
                    if (getActivity() != null) {
                        // Links with these app schemes or hosts go to onClassUrlIntent and
                        // everything else goes to onClassIntent with the title. The same list
                        // appears in onMoreMenuItemClick, so the two must be kept in step.
                        if (url_path.startsWith("fb://") || url_path.startsWith("twitter://") || url_path.startsWith("tel:") ||
                                url_path.startsWith("mailto://") || url_path.startsWith("whatsapp://") || url_path.startsWith("waze://") ||
                                url_path.contains("lazada.com") || url_path.contains("maps.google.com/") || url_path.contains("shopee") || url_path.contains("tumblr.com") ||
                                url_path.contains("www.instagram.com") || url_path.contains("m.me") || url_path.contains("www.youtube.com") || url_path.contains("carousell")) {
                            mmIntent.onClassUrlIntent(url_path);
                        } else {
                            mmIntent.onClassIntent(url_path, textView_highlight_title.getText().toString());
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onPersonalDetailSubmit(String user_name, String email) {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            if (!user_name.trim().isEmpty() && !email.trim().isEmpty()) {
                new SubscribeNewsTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/subscribe", user_name.trim(), email.trim());
            } else {

                Toast.makeText(context, getResources().getString(R.string.edit_text_left_empty), Toast.LENGTH_SHORT).show();

            }

        } else {

            Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();

        }
    }

    private void onSetNoWifiVisible() {
        // Hides the whole content area, not just the grid; GetMoreTabTask shows it again after a
        // reply parses.
        layout_content.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
    }

    private void setOnClickEventTrigger(MoreMenuGridAdapter grid_adapter) {
        // Called after each new grid adapter is set, so that item taps reach onMoreMenuItemClick.
        grid_adapter.setOnMoreMenuItemClick(this);
    }

    @Override
    public void onMoreMenuItemClick(View view) {

        ImageView imageView_tab_icon = view.findViewById(R.id.imageView_icon);
        TextView textView_icon_menu = view.findViewById(R.id.textView_icon_menu);

        String url_path = imageView_tab_icon.getContentDescription().toString();


        if (getActivity() != null) {

            if (url_path.startsWith("fb://") || url_path.startsWith("twitter://") || url_path.startsWith("tel:") ||
                    url_path.startsWith("mailto://") || url_path.startsWith("whatsapp://") || url_path.startsWith("waze://") ||
                    url_path.contains("lazada.com") || url_path.contains("maps.google.com/") || url_path.contains("shopee") || url_path.contains("tumblr.com") ||
                    url_path.contains("www.instagram.com") || url_path.contains("m.me") || url_path.contains("www.youtube.com") || url_path.contains("carousell")) {
                mmIntent.onClassUrlIntent(url_path);
            } else {
                mmIntent.onClassIntent(url_path, textView_icon_menu.getText().toString());
            }
        }
    }

    /**
     * Posts the newsletter form, reports the result through toasts and closes the dialog.
     * doInBackground returns either the reply body or a string starting with "Exception", which
     * onPostExecute uses to tell a failure from a reply.
     */
    private class SubscribeNewsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog's progress bar is shown before the request and hidden in onPostExecute
            // whatever the outcome.
            nsDialog.progressBar_loading.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // shared key sent encrypted as payload
                String payload_key = "YOUR_PAYLOAD_KEY";

                MCrypt mcrypt = new MCrypt();

                // The body starts with the payload field: the key encrypted by MCrypt,
                // hex-encoded, then URL-encoded. Each name and value is encoded separately and
                // joined with "=" and "&" in form-encoded style.
                String message = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt(payload_key)), "UTF-8");

                String user_name_data = URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                String email_data = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");

                message = message + "&" + user_name_data + "&" + email_data;


                // params[0] is the subscribe endpoint URL built in onPersonalDetailSubmit.
                URL url = new URL(params[0]);

                URLConnection conn = url.openConnection();
                // Connecting and reading are each limited to 15 seconds; a timeout throws and
                // becomes the "Exception" string below.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // setDoOutput makes the connection send the written body, which for HTTP turns the
                // request into a POST.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(message);
                wr.flush();

                // readLine drops line breaks, so a multi-line reply is joined into one line before
                // JSON parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                String text = sb.toString();
                // A literal "null" body is mapped to an empty string, which onPostExecute reports
                // as empty data.
                return text.equals("null") ? "" : text;
            } catch (Exception ex) {

                ex.printStackTrace();

                // Failures are returned as a string with this prefix instead of an exception,
                // because the return value is the only channel back to onPostExecute.
                return "Exception: " + ex.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            nsDialog.progressBar_loading.setVisibility(View.GONE);
            nsDialog.dismiss();

            // Checks run in order: empty reply, then the "Exception" prefix, then JSON. Status "1"
            // means success, any other status shows the server's "data" text, and a missing key or
            // bad JSON falls through to the data_exception toast.
            if (result.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else {
                if (result.startsWith("Exception")) {
                    Toast.makeText(context, context.getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject temp;

                    try {
                        temp = new JSONObject(result);

                        String status_server = temp.getString("status");

                        if (status_server.equals("1")) {
                            Toast.makeText(context, context.getResources().getString(R.string.subscription_successfully), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, temp.getString("data"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }

                }
            }

        }
    }

    /**
     * Downloads the first slide's image only to measure it, then sizes the pager so slides span
     * the screen width at that image's aspect ratio, and starts auto-scrolling.
     */
    private class processImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                // The cast needs an https URL; for any other scheme it throws, and the catch turns
                // that into a null result, just like a failed download or decode.
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                return BitmapFactory.decodeStream(connection.getInputStream());
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // With no image, the height stays 1.0, the pager's layout params are left alone and
            // the adapter receives a height of 1.
            double real_height = 1.0;

            if (result != null) {
                // The height is scaled to the screen width: an 800 by 400 image on a
                // 1080-pixel-wide screen gives a ratio of 800/1080 ≈ 0.741 and a height of
                // 400/0.741 = 540 pixels.
                double img_orig_width = result.getWidth();
                double img_screen_width = context.getResources().getDisplayMetrics().widthPixels;
                double new_ratio = img_orig_width / img_screen_width;

                double img_orig_height = result.getHeight();
                real_height = img_orig_height / new_ratio;

                scroll_view_pager.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels;
                scroll_view_pager.getLayoutParams().height = (int) Math.round(real_height);

            }

            // The adapter gets the whole advertiseList although only the first image was measured,
            // so every slide shares that height.
            AdvertiseAdapter advertiseAdapter = new AdvertiseAdapter(getActivity(), context, advertiseList, (int) Math.round(real_height));
            scroll_view_pager.setAdapter(advertiseAdapter);

            //set how many second during it will auto scroll
            scroll_view_pager.setInterval(5000);
            // Auto-scrolling stops once the user touches the pager, and between automatic moves it
            // waits 5000 ms.
            scroll_view_pager.setStopScrollWhenTouch(true);
            //start to auto scroll view pager
            scroll_view_pager.startAutoScroll();

        }
    }

    /**
     * Fetches the slider entries with a payload-only POST; on status "1" it appends them to
     * advertiseList and hands the first image to processImage.
     */
    private class AdvertiseImageTask extends AsyncTask<String, Void, String> {

        /**
         * Holds the request URL; it is set in doInBackground.
         */
        URL url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // shared key sent encrypted as payload
                String payload_key = "YOUR_PAYLOAD_KEY";
                MCrypt mcrypt = new MCrypt();
                String message = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt(payload_key)), "UTF-8");


                url = new URL(params[0]);

                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(message);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                String text = sb.toString();
                return text.equals("null") ? "" : text;
            } catch (Exception ex) {

                ex.printStackTrace();

                return "Exception: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.i("slider_string", result);

            // An empty reply or a failure only shows the check_connection toast, and the slider
            // area keeps the state GetMoreTabTask gave it.
            if (result.trim().isEmpty() || result.startsWith("Exception")) {

                // getResources() on a Fragment throws IllegalStateException once it is no longer
                // attached, so if the reply arrives after detaching, the toast is replaced by a
                // log line.
                try{
                    Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }catch (IllegalStateException ez){
                    Log.i("error", "cannot generate message");
                }
            } else {

                JSONObject temp;

                try {
                    temp = new JSONObject(result);

                    String status_server = temp.getString("status");

                    if (status_server.equals("1")) {

                        JSONArray jsonArray = temp.getJSONArray("data");

                        // Each entry needs url, image and title keys; a missing key throws, and
                        // the catch below drops the remaining entries while keeping those already
                        // added.
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject getObj = jsonArray.getJSONObject(k);

                            //store value in hashmap and push into arraylist
                            HashMap<String, String> tempItem = new HashMap<>();
                            tempItem.put("url", getObj.getString("url"));
                            tempItem.put("image", getObj.getString("image"));
                            tempItem.put("title", getObj.getString("title"));

                            advertiseList.add(tempItem);
                        }


                        // Slides are shown only if at least one was parsed, and the first entry's
                        // image decides the pager height.
                        if (advertiseList.size() > 0) {

                            new processImage().execute(advertiseList.get(0).get("image"));

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Loads this tab's grid entries, then chooses between the slider and the banner.
     */
    private class GetMoreTabTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // shared key sent encrypted as payload
                String payload_key = "YOUR_PAYLOAD_KEY";
                MCrypt mcrypt = new MCrypt();
                String message = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt(payload_key)), "UTF-8");

                // Besides the payload, the request names the platform with os_type set to android.
                String data_os_type = URLEncoder.encode("os_type", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");

                message = message + "&" + data_os_type;


                URL url = new URL(params[0]);

                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(message);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                String text = sb.toString();
                return text.equals("null") ? "" : text;
            } catch (Exception ex) {

                ex.printStackTrace();

                return "Exception: " + ex.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.i("more_tab", result);

            // An empty reply only shows a toast and leaves the layouts as they are, while a
            // failure shows the disconnected layout so the user can retry.
            if (result.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else {

                if (result.startsWith("Exception")) {
                    onSetNoWifiVisible();
                } else {

                    try {

                        // The content may have been hidden by onSetNoWifiVisible before a retry,
                        // so it is shown again before parsing.
                        if (layout_content.getVisibility() == View.GONE) {
                            layout_content.setVisibility(View.VISIBLE);
                        }

                        JSONObject temp = new JSONObject(result);

                        String status_server = temp.getString("status");

                        if (status_server.equals("1")) {
                            JSONArray jsonArray = temp.getJSONArray("data");

                            for (int m = 0; m < jsonArray.length(); m++) {
                                JSONObject getObj = jsonArray.getJSONObject(m);

                                MenuIconClass mic = new MenuIconClass();
                                mic.setText_value(getObj.getString("label"));
                                // The image URL is built from the icon file name: the part before
                                // the first "." goes into the path with a fixed 120 by 120 size,
                                // and the full name is appended after "?=". For "home.png" the
                                // path uses "home".
                                mic.setImage_file("https://www.merchant-api.example/customer/native_api/v1/icon/image/" + getObj.getString("icon").substring(0, getObj.getString("icon").indexOf(".")) + "/width/120/height/120/?=" + getObj.getString("icon"));
                                mic.setIntent_link(getObj.getString("url"));

                                more_menu_list.add(mic);
                            }

                            // The adapter receives the screen width and the theme colour, which
                            // may be null.
                            MoreMenuGridAdapter grid_adapter = new MoreMenuGridAdapter(context, more_menu_list, SCREEN_WIDTH, MainActivity.theme_color);

                            recyclerView_more_menu_list.setAdapter(grid_adapter);

                            // The divider decoration is given a span of 3 to match the
                            // GridLayoutManager's column count.
                            GridDividerItemDecoration verticalDecoration = new GridDividerItemDecoration(ContextCompat.getDrawable(context, R.drawable.line_divider), 3);
                            recyclerView_more_menu_list.addItemDecoration(verticalDecoration);

                            setOnClickEventTrigger(grid_adapter);


                        }

                        // This runs whether or not the icon status was "1", as long as the reply
                        // parsed. slider_status "1" with a connection shows the scroller and
                        // requests the slides; otherwise the banner is shown, which overrides the
                        // highlight choice made in onCreateView.
                        if (UniversalVariable.slider_status.equals("1")) {
                            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                                imageView_banner_at_more.setVisibility(View.GONE);
                                layout_image_scroller.setVisibility(View.VISIBLE);
                                new AdvertiseImageTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/home_sliders");
                            } else {
                                layout_image_scroller.setVisibility(View.GONE);
                                imageView_banner_at_more.setVisibility(View.VISIBLE);
                            }
                        } else {
                            layout_image_scroller.setVisibility(View.GONE);
                            imageView_banner_at_more.setVisibility(View.VISIBLE);
                        }


                    } catch (JSONException e) {
                        // JSON errors are only logged; content already made visible stays visible
                        // with whatever entries were added before the error.
                        e.printStackTrace();
                    }


                }
            }
        }
    }
}
