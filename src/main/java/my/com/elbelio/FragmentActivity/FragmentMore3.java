/*
 * Builds a scrollable "more" screen: once the view exists and the fragment is first visible, it
 * posts to the merchant API for menu icons and fills a non-scrolling vertical list. If the slider
 * is enabled, it then fetches slider items and downloads the first image to size an auto-scrolling
 * pager. Theme colour, contact numbers, banner, visitor count and highlight text come from static
 * fields on MainActivity and UniversalVariable. Clicks open dialogs, the dialer, external apps or
 * MoreMenuIntent, chosen by each link's scheme or host. Network work runs in AsyncTask subclasses
 * whose onPostExecute updates this fragment's views, and a failed request is reported as a result
 * string starting with "Exception".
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
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import my.com.elbelio.DataObj.MenuIconClass;
import my.com.elbelio.FragmentActivity.Adapter.AdvertiseAdapter;
import my.com.elbelio.FragmentActivity.Adapter.MoreMenuVerticalAdapter;
import my.com.elbelio.FragmentActivity.FragmentDistribution.MoreMenuIntent;
import my.com.elbelio.Helper.AutoScrollViewPager;
import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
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
 * One click listener serves every button on the page, and the class also receives menu-item clicks
 * from the list adapter and name/email submissions from the subscribe dialog.
 */
public class FragmentMore3 extends Fragment implements View.OnClickListener, MoreMenuVerticalAdapter.MoreMenuClick, NewsSubscribeDialog.onDataSubmit{

    /**
     * The two flags gate the first content load. Both must be true, they may become true in either
     * order, and onDestroyView clears both.
     */
    private boolean mUserSeen = false, mViewCreated = false;

    /**
     * Set in onAttach, so it is available before onCreateView. The async tasks also use it to
     * build toasts and read resources.
     */
    private Context context;

    private RelativeLayout layout_content, layout_disconnected, layout_image_scroller;
    private ImageView btn_more_info, imageView_banner_at_more;
    private TextView textView_notification, textView_search_activity, textView_highlight_title, textView_highlight_introduction;
    private AppCompatButton btn_whatsApp_us, btn_messenger, btn_call_us;
    private Button button_retry;
    private RecyclerView recyclerView_more_menu_list;

    private LinearLayout layout_news_subscribe;

    private AutoScrollViewPager scroll_view_pager;

    private ContactDialog contactDialog;
    private ExternalAppRedirect eaRedirect;
    private NewsSubscribeDialog nsDialog;
    private MoreMenuIntent mmIntent;

    /**
     * Recreated in every onCreateView and appended to by GetMoreTabTask, then handed to
     * MoreMenuVerticalAdapter.
     */
    private ArrayList<MenuIconClass> more_menu_list;
    /**
     * Filled by AdvertiseImageTask with url/image/title maps and passed to AdvertiseAdapter once
     * the first image has been measured.
     */
    private ArrayList<HashMap<String, String>> advertiseList;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public FragmentMore3(){

    }

    @Override
    public void onAttach(@NonNull Context cntx) {
        super.onAttach(cntx);

        // The tasks and dialog helpers read this field, so it must be set before the view is
        // built.
        context = cntx;
    }

    /**
     * Only the first visible hint after the view was built or reset counts. Later true or false
     * hints leave mUserSeen unchanged, so the content is not reloaded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // If the fragment was already marked visible before its view existed, this call is what
        // starts the load.
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing both flags means a recreated view loads again only after it gets a new visible
        // hint.
        mViewCreated = false;
        mUserSeen = false;
    }

    /**
     * Called from both lifecycle paths, so the load runs at most once per view lifetime, when the
     * second of the two conditions is met.
     */
    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            // only if both UI ready & user seen for the first time.
            onLoadMainContent();
        }
    }

    // only load content if user see & view created at the first sight.
    private void onLoadMainContent(){
        // Without a connection, the request is skipped and the content layout is swapped for the
        // disconnected layout. The retry button is the way back.
        if(CheckNetworkStatus.isNetworkAvailable(context)){
            layout_disconnected.setVisibility(View.GONE);
            // The response is handled in GetMoreTabTask.onPostExecute, which builds the menu list
            // and may start the slider request.
            new GetMoreTabTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/icons/6/50");
        } else {
            onSetNoWifiVisible();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Both typefaces render icon glyphs that come from string resources. Font Awesome is used
        // for the notification icon and icofont for the other icons and the contact button
        // prefixes.
        Typeface font = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        Typeface iconFont = FontManager.getTypeface(context, "icofont.ttf");
        ScrollView layout_scrollView;

        View rootView = inflater.inflate(R.layout.fragment_more3, container, false);

        //get the display height;
        DisplayMetrics metrics = new DisplayMetrics();
        // The screen size sets the banner bounds. For example, a 1080×2160 screen gives a 1080×540
        // box, because the height is divided by 4 in the Picasso call below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Every view looked up here is stored or used below before rootView is returned, so the
        // click listeners attached at the end always have targets.
        layout_content = rootView.findViewById(R.id.layout_content);
        layout_scrollView = rootView.findViewById(R.id.layout_scrollView);
        LinearLayout layout_header_menu = rootView.findViewById(R.id.layout_header_menu);
        TextView txt_sub_title = rootView.findViewById(R.id.textView_title);
        textView_notification = rootView.findViewById(R.id.textView_notification);
        textView_search_activity = rootView.findViewById(R.id.textView_search_activity);
        btn_more_info = rootView.findViewById(R.id.btn_more_info);
        imageView_banner_at_more = rootView.findViewById(R.id.imageView_banner_at_more);
        recyclerView_more_menu_list = rootView.findViewById(R.id.recyclerView_more_menu_list);
        btn_whatsApp_us = rootView.findViewById(R.id.btn_whatsApp_us);
        btn_messenger = rootView.findViewById(R.id.btn_messenger);
        btn_call_us = rootView.findViewById(R.id.btn_call_us);

        layout_news_subscribe = rootView.findViewById(R.id.layout_news_subscribe);

        TextView icon_news_subscribe = rootView.findViewById(R.id.icon_news_subscribe);
        TextView icon_visitor = rootView.findViewById(R.id.icon_visitor);
        TextView text_visitor = rootView.findViewById(R.id.text_visitor);

        layout_disconnected = rootView.findViewById(R.id.layout_disconnected);
        button_retry = rootView.findViewById(R.id.button_retry);

        layout_image_scroller = rootView.findViewById(R.id.layout_image_scroller);
        scroll_view_pager = rootView.findViewById(R.id.scroll_view_pager);
        textView_highlight_title = rootView.findViewById(R.id.textView_highlight_title);
        textView_highlight_introduction = rootView.findViewById(R.id.textView_highlight_introduction);

        // settings fontawesome icon
        textView_notification.setTypeface(font);

        //settings component
        txt_sub_title.setText(MainActivity.com_name);

        // Fresh lists per view prevent appending to entries left over from an earlier view when
        // the content loads again.
        more_menu_list = new ArrayList<>();
        advertiseList = new ArrayList<>();

        // recycler view
        recyclerView_more_menu_list.setHasFixedSize(true);
        // Vertical scrolling is switched off so the list shows all of its rows at full height, and
        // the surrounding layout does the scrolling.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView_more_menu_list.setLayoutManager(layoutManager);

        textView_search_activity.setTypeface(iconFont);

        icon_news_subscribe.setTypeface(iconFont);
        icon_visitor.setTypeface(iconFont);

        //get theme colour
        icon_news_subscribe.setTextColor(Color.parseColor(MainActivity.theme_color));
        icon_visitor.setTextColor(Color.parseColor(MainActivity.theme_color));

        // setting whatsApp button
        if(!MainActivity.whatsApp_num.trim().isEmpty()){
            // The button is shown only when the number is non-blank after trimming.
            btn_whatsApp_us.setVisibility(View.VISIBLE);
            SpannableString whatsApp_text_str = new SpannableString(getResources().getString(R.string.fa_whatsapp_ico) + " " + getResources().getString(R.string.btn_text_whatsapp));
            // Both spans cover only index 0 to 1, the single icon glyph at the start of the text,
            // so the glyph uses the icon font at 1.5 times the size and the label keeps the button
            // font.
            whatsApp_text_str.setSpan(new CustomTypefaceSpan("", iconFont), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            whatsApp_text_str.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            btn_whatsApp_us.setText(whatsApp_text_str);
            // The content description carries the number to onClick, which reads it back to build
            // the chat link.
            btn_whatsApp_us.setContentDescription(MainActivity.whatsApp_num);
        } else {
            btn_whatsApp_us.setVisibility(View.GONE);
        }

        // setting messenger button
        if(!MainActivity.messenger_contact.trim().isEmpty()){
            // Same pattern as the chat button: the glyph is styled, and the contact stored in the
            // content description is passed as the link on click.
            btn_messenger.setVisibility(View.VISIBLE);
            SpannableString messenger_text_str = new SpannableString(getResources().getString(R.string.fa_messenger_ico) + " " + getResources().getString(R.string.btn_text_messenger));
            messenger_text_str.setSpan(new CustomTypefaceSpan("", iconFont), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messenger_text_str.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            btn_messenger.setText(messenger_text_str);
            btn_messenger.setContentDescription(MainActivity.messenger_contact);
        } else {
            btn_messenger.setVisibility(View.GONE);
        }

        // setting call us button
        if(!MainActivity.contact_num.trim().isEmpty()){
            // Same pattern again. The stored number becomes the tel: URI in onClick.
            btn_call_us.setVisibility(View.VISIBLE);
            SpannableString call_us_text_str = new SpannableString(getResources().getString(R.string.fa_phone_ico) + " " + getResources().getString(R.string.call_us_text));
            call_us_text_str.setSpan(new CustomTypefaceSpan("", iconFont), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            call_us_text_str.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            btn_call_us.setText(call_us_text_str);
            btn_call_us.setContentDescription(MainActivity.contact_num);
        } else {
            btn_call_us.setVisibility(View.GONE);
        }

        //Visitor number arrangement
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        // The visitor string must parse as an int, or Integer.valueOf throws. The integer
        // formatter adds locale grouping, so "12345" shows as "12,345" in an English locale.
        text_visitor.setText(numberFormat.format(Integer.valueOf(MainActivity.visitor)));

        // store the image into image_view
        Picasso.get()
                .load(MainActivity.banner_file)
                .resize(width, height/4).centerInside()
                .into(imageView_banner_at_more);

        //get theme colour
        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));

        // The helpers need the hosting activity. onClick checks getActivity() again before using
        // most of them.
        if(getActivity() != null){
            contactDialog = new ContactDialog(getActivity(), context);
            eaRedirect = new ExternalAppRedirect(getActivity(), context);
            nsDialog = new NewsSubscribeDialog(context);
            // The dialog calls back into onPersonalDetailSubmit with the entered name and email.
            nsDialog.setOnNewsDataSubmit(this);
            mmIntent = new MoreMenuIntent(getActivity(), context);
        }

        if(!UniversalVariable.highlight_component.trim().isEmpty()){
            // Fields are separated by "/;/" and read as title, introduction and link. The -1 limit
            // keeps trailing empty fields, so "Sale/;//;/" gives ["Sale", "", ""], three entries
            // even when the last ones are blank.
            String[] highlight_arr = UniversalVariable.highlight_component.split("/;/", -1);

            if(highlight_arr.length > 0){
                // With both title and introduction blank, the static banner stays and the
                // highlight block is hidden.
                if (highlight_arr[0].trim().isEmpty() && highlight_arr[1].trim().isEmpty()) {
                    imageView_banner_at_more.setVisibility(View.VISIBLE);
                    layout_image_scroller.setVisibility(View.GONE);
                } else {
                    imageView_banner_at_more.setVisibility(View.GONE);
                    layout_image_scroller.setVisibility(View.VISIBLE);

                    // From API 24 the flagged Html.fromHtml overload is used. Older versions only
                    // have the single-argument form.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        textView_highlight_title.setText(Html.fromHtml(highlight_arr[0], Html.FROM_HTML_MODE_LEGACY));
                        textView_highlight_introduction.setText(Html.fromHtml(highlight_arr[1], Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        textView_highlight_title.setText(Html.fromHtml(highlight_arr[0]));
                        textView_highlight_introduction.setText(Html.fromHtml(highlight_arr[1]));
                    }

                    if(highlight_arr[0].trim().isEmpty()){
                        // A blank title is replaced by the app's full name, so the text view
                        // always shows something and can still be tapped.
                        textView_highlight_title.setText(context.getResources().getString(R.string.app_full_name));
                    }

                    if(MainActivity.theme_color != null)
                        textView_highlight_title.setTextColor(Color.parseColor(MainActivity.theme_color));

                    // The link is kept as the introduction view's content description. Clicks on
                    // either the title or the introduction read it from there.
                    textView_highlight_introduction.setContentDescription(highlight_arr[2]);
                }
            }
        } else {
            imageView_banner_at_more.setVisibility(View.VISIBLE);
            layout_image_scroller.setVisibility(View.GONE);
        }

        // All of these views share this fragment's onClick, which tells them apart by reference
        // comparison.
        btn_whatsApp_us.setOnClickListener(this);
        btn_messenger.setOnClickListener(this);
        btn_call_us.setOnClickListener(this);
        textView_notification.setOnClickListener(this);
        textView_search_activity.setOnClickListener(this);
        btn_more_info.setOnClickListener(this);
        layout_news_subscribe.setOnClickListener(this);
        textView_highlight_title.setOnClickListener(this);
        textView_highlight_introduction.setOnClickListener(this);
        button_retry.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The retry path repeats onLoadMainContent's request. The content layout is shown again
        // only when GetMoreTabTask gets a usable response.
        if(view == button_retry){
            if(CheckNetworkStatus.isNetworkAvailable(context)){
                layout_disconnected.setVisibility(View.GONE);
                new GetMoreTabTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/icons/6/50");
            } else {
                // When still offline, the disconnected layout stays and only a toast explains why.
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else if(view == textView_notification){
            Intent intent = new Intent(context, IntentFragActivity.class);
            // IntentFragActivity picks its screen from the data_type extra. The two keys here are
            // for the notification screen and the product search screen.
            intent.putExtra("data_type", "notification_intent");
            startActivity(intent);
        } else if(view == textView_search_activity){
            Intent intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra("data_type", "search_pro_intent");
            startActivity(intent);
        } else if(view == btn_more_info){
            if (getActivity() != null) {
                contactDialog.onDialogShow();
            }
        } else if(view == btn_whatsApp_us){
            if (getActivity() != null) {
                // The chat deep link carries a fixed greeting and the stored number after a "+"
                // prefix. The app package and store link are passed along to ExternalAppRedirect.
                eaRedirect.onExternalAppRedirect("whatsapp://send?text=Hello, I'm interested in your products and services on your business app.&phone=+" + btn_whatsApp_us.getContentDescription().toString(), "com.whatsapp", "market://details?id=com.whatsapp");
            }
        } else if(view == btn_messenger){
            if (getActivity() != null) {
                // The messenger contact stored on the button is passed as the link itself, with
                // the messenger package and its store link.
                eaRedirect.onExternalAppRedirect(btn_messenger.getContentDescription().toString(), "com.facebook.orca", "market://details?id=com.facebook.orca");
            }
        } else if(view == layout_news_subscribe){
            if (getActivity() != null) {
                nsDialog.show();
            }
        } else if(view == btn_call_us){
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + btn_call_us.getContentDescription().toString()));
            context.startActivity(intent);
        } else if(view == textView_highlight_title || view == textView_highlight_introduction){
            // A blank link makes the highlight tap do nothing.
            String url = textView_highlight_introduction.getContentDescription().toString();
            if(!url.trim().isEmpty()){

                // A link matching UniversalVariable.URL_REGEX is opened through onClassIntent,
                // with the highlight title as the screen label.
                Matcher urlMatcher = Pattern.compile(UniversalVariable.URL_REGEX).matcher(url);

                if(urlMatcher.find()){
                    mmIntent.onClassIntent(url, textView_highlight_title.getText().toString());
                } else {
                    if (getActivity() != null){
                        // Links with app schemes (fb, twitter, tel, mailto, whatsapp, waze) go to
                        // onClassUrlIntent.
                        if (url.startsWith("fb://") || url.startsWith("twitter://") || url.startsWith("tel:") || url.startsWith("mailto://") || url.startsWith("whatsapp://") || url.startsWith("waze://")) {
                            mmIntent.onClassUrlIntent(url);
                        } else if (url.contains("lazada.com") || (url.contains("maps.google.com/")) || (url.contains("shopee")) || (url.contains("tumblr.com")) || (url.contains("www.instagram.com")) || (url.contains("m.me")) || url.contains("www.youtube.com") || url.contains("carousell")) {
                            mmIntent.onClassUrlIntent(url);
                        } else {
                            mmIntent.onClassIntent(url, textView_highlight_title.getText().toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Callback from NewsSubscribeDialog. It needs a connection and a non-blank name and email, and
     * sends the trimmed values as task parameters 1 and 2 after the endpoint URL.
     */
    @Override
    public void onPersonalDetailSubmit(String user_name, String email) {
        if(CheckNetworkStatus.isNetworkAvailable(context)){
            if(!user_name.trim().isEmpty() && !email.trim().isEmpty()){
                new SubscribeNewsTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/subscribe", user_name.trim(), email.trim());
            } else {
                Toast.makeText(context, getResources().getString(R.string.edit_text_left_empty), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the main content and shows the disconnected layout with its retry button. Used when
     * offline at load time and when GetMoreTabTask reports an exception.
     */
    private void onSetNoWifiVisible(){
        layout_content.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
    }

    /**
     * Downloads one slider image only to measure it, then sets up the pager. The cast requires an
     * https URL, and any failure, including a bad cast, returns null.
     */
    private class processImage extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(image);

            double ratio;
            // Stays 1 when the download fails, so the adapter then receives a height of 1 and the
            // pager's layout params are left as they were.
            double sliderHeight = 1;

            if(image != null) {
                // The image is scaled to the screen width and keeps its aspect ratio. For example,
                // a 1200×600 image on a 1080 px screen gives a ratio of about 1.111 and a height
                // of 540.
                ratio = image.getWidth() / (double) context.getResources().getDisplayMetrics().widthPixels;
                sliderHeight = image.getHeight() / ratio;

                scroll_view_pager.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels;
                scroll_view_pager.getLayoutParams().height = (int) Math.round(sliderHeight);
            }

            // All slides get the height measured from the first image.
            AdvertiseAdapter advertiseAdapter = new AdvertiseAdapter(getActivity(), context, advertiseList, (int) Math.round(sliderHeight));
            scroll_view_pager.setAdapter(advertiseAdapter);
            // Slides advance every 5000 ms, and touching the pager stops the auto-scroll.
            scroll_view_pager.setInterval(5000);
            scroll_view_pager.setStopScrollWhenTouch(true);
            scroll_view_pager.startAutoScroll();
        }
    }

    /**
     * Posts to the home sliders endpoint and collects url/image/title entries into advertiseList.
     * When at least one entry exists, it starts processImage for the first one.
     */
    private class AdvertiseImageTask extends AsyncTask<String, Void, String> {
        URL url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                MCrypt cipher = new MCrypt();

                //Create data to send
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(cipher.encrypt("API_PAYLOAD_SECRET")), "UTF-8");

                url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                // Connect and read time out after 15 seconds each. A timeout becomes an
                // "Exception: …" result.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Enabling output turns an HTTP URLConnection request into a POST with the form
                // data as its body.
                conn.setDoOutput(true);

                //Send the request
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                //Getting response
                while((line = reader.readLine()) != null){
                    sb.append(line);
                }
                String result = sb.toString();
                // A literal "null" body is treated as empty, so onPostExecute shows the empty or
                // connection message.
                if(result.equals("null")){
                    result = "";
                }
                return result;
            }catch(Exception e){
                e.printStackTrace();
                // Errors are returned as text with an "Exception" prefix so onPostExecute, on the
                // UI thread, can tell them apart from data.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.i("advertise", result);

            // getResources throws IllegalStateException once the fragment is detached. The catch
            // keeps a late result from crashing the app.
            if(result.trim().isEmpty() || result.startsWith("Exception")){
                try{
                    Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                } catch (IllegalStateException ex){
                    Log.i("error", "cannot generate message");
                }
            } else {
                try {
                    JSONObject jObj = new JSONObject(result);

                    // Only status "1" is parsed. Each data entry needs url, image and title, and a
                    // missing key throws inside the try, leaving the entries already added in the
                    // list.
                    if(jObj.getString("status").equals("1")){
                        JSONArray jArr = jObj.getJSONArray("data");

                        for(int i = 0; i < jArr.length(); i++){
                            JSONObject object = jArr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("url", object.getString("url"));
                            map.put("image", object.getString("image"));
                            map.put("title", object.getString("title"));

                            advertiseList.add(map);
                        }

                        if(advertiseList.size() > 0){
                            // Only the first image is measured. Its proportions set the height for
                            // the whole pager.
                            new processImage().execute(advertiseList.get(0).get("image"));
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts for the menu icons, builds the vertical menu, then decides between the slider and the
     * static banner.
     */
    private class GetMoreTabTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                MCrypt cipher = new MCrypt();

                //Create data to send
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(cipher.encrypt("API_PAYLOAD_SECRET")), "UTF-8");
                // Adds the platform to the payload form field.
                data += "&" + URLEncoder.encode("os_type", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");

                URLConnection conn = new URL(strings[0]).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                //Send the request
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                //Getting response
                while((line = reader.readLine()) != null){
                    sb.append(line);
                }
                String result = sb.toString();
                if(result.equals("null")){
                    result = "";
                }
                return result;
            }catch(Exception e){
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Blank responses leave the current layout as it is and show a toast. Exception
            // results switch to the disconnected layout.
            if(result.trim().isEmpty()){
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if(result.startsWith("Exception")){
                onSetNoWifiVisible();
            } else {
                try {
                    // Brings back the content that onSetNoWifiVisible hid, before the JSON is
                    // parsed.
                    if(layout_content.getVisibility() == View.GONE){
                        layout_content.setVisibility(View.VISIBLE);
                    }

                    JSONObject jObj = new JSONObject(result);

                    if(jObj.getString("status").equals("1")){
                        JSONArray jArr = jObj.getJSONArray("data");

                        for(int i = 0; i < jArr.length(); i++){
                            JSONObject object = jArr.getJSONObject(i);
                            MenuIconClass mic = new MenuIconClass();
                            mic.setText_value(object.getString("label"));
                            // The icon URL uses the icon name up to its first dot as a path
                            // segment and the full name as the query. For example, "menu.png"
                            // gives the segment "menu" and the query "?=menu.png", at 120×120.
                            mic.setImage_file("https://www.merchant-portal.example/customer/native_api/v1/icon/image/" + object.getString("icon").substring(0,object.getString("icon").indexOf(".")) + "/width/120/height/120/?=" + object.getString("icon"));
                            mic.setIntent_link(object.getString("url"));

                            more_menu_list.add(mic);
                        }

                        // The adapter is built only when the status is "1", and its click callback
                        // is wired right after it is created.
                        MoreMenuVerticalAdapter mmVAdapter = new MoreMenuVerticalAdapter(context, more_menu_list, MainActivity.theme_color);
                        recyclerView_more_menu_list.setAdapter(mmVAdapter);
                        setOnClickEventTrigger(mmVAdapter);
                    }

                    // The slider check runs whatever the menu status was. Slider status "1" plus a
                    // connection starts AdvertiseImageTask. Otherwise the static banner is shown.
                    if (UniversalVariable.slider_status.equals("1")) {
                        if (CheckNetworkStatus.isNetworkAvailable(context)) {
                            imageView_banner_at_more.setVisibility(View.GONE);
                            layout_image_scroller.setVisibility(View.VISIBLE);
                            new AdvertiseImageTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/home_sliders");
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
    }

    /**
     * Submits the subscription. The dialog's progress bar is shown before the request starts and
     * hidden when it finishes.
     */
    private class SubscribeNewsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread, so the dialog's view can be changed here.
            nsDialog.progressBar_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                MCrypt cipher = new MCrypt();

                //Create data to send
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(cipher.encrypt("API_PAYLOAD_SECRET")), "UTF-8");
                // Name and email are URL-encoded form fields after the payload, taken from task
                // parameters 1 and 2.
                data += "&" + URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8");

                URLConnection conn = new URL(strings[0]).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                //Send the request
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                //Getting response
                while((line = reader.readLine()) != null){
                    sb.append(line);
                }
                String result = sb.toString();
                if(result.equals("null")){
                    result = "";
                }
                return result;
            }catch(Exception e){
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is closed whatever the outcome, and the result is reported by a toast.
            nsDialog.progressBar_loading.setVisibility(View.GONE);
            nsDialog.dismiss();

            if(result.trim().isEmpty()){
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if(result.startsWith("Exception")){
                Toast.makeText(context, context.getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
            } else {
                Log.i("subscribe", result);
                try {
                    JSONObject jObj = new JSONObject(result);

                    // Status "1" shows a success message. Any other status shows the server's data
                    // string as the message.
                    if(jObj.getString("status").equals("1")){
                        Toast.makeText(context, context.getResources().getString(R.string.subscription_successfully), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jObj.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON, or lacks status or data, ends in a generic
                    // data-error toast.
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Registers this fragment as the adapter's menu-click receiver, so taps arrive in
     * onMoreMenuItemClick.
     */
    private void setOnClickEventTrigger(MoreMenuVerticalAdapter adapter) {
        adapter.setOnMoreMenuItemClick(this);
    }

    /**
     * The tapped row's link is read from its icon's content description, and its label from the
     * row text.
     */
    @Override
    public void onMoreMenuItemClick(View view) {
        ImageView imageView_icon = view.findViewById(R.id.imageView_icon);
        TextView textView_icon_menu = view.findViewById(R.id.textView_icon_menu);

        String url = imageView_icon.getContentDescription().toString();

        if (getActivity() != null){
            // Routing matches the highlight click, except there is no URL_REGEX check first. App
            // schemes and the listed hosts go to onClassUrlIntent, and everything else opens
            // onClassIntent with the row label.
            if(url.startsWith("fb://") || url.startsWith("twitter://") || url.startsWith("tel:") || url.startsWith("mailto://") || url.startsWith("whatsapp://") || url.startsWith("waze://")){
                mmIntent.onClassUrlIntent(url);
            } else if(url.contains("lazada.com") || (url.contains("maps.google.com/")) || (url.contains("shopee")) || (url.contains("tumblr.com")) || (url.contains("www.instagram.com")) || (url.contains("m.me")) || url.contains("www.youtube.com") || url.contains("carousell")){
                mmIntent.onClassUrlIntent(url);
            } else {
                mmIntent.onClassIntent(url, textView_icon_menu.getText().toString());
            }
        }
    }
}
