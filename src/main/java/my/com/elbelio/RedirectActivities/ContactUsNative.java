/*
 * Shows a merchant's or branch's contact page, with its address, a map, opening hours and a
 * tappable list of contact channels, plus an enquiry form and two share sheets. Loading starts
 * only once the page is both visible and has a view: ContactUsTask posts to the contact endpoint,
 * fills the shared fields and contact_list, and builds the adapter. It then asks the map fragment
 * for its map, and onMapReady starts network location updates so the distance text can be
 * refreshed. onClick sends each tap on the page and in the three bottom sheets to the right
 * action, and the adapter reports row taps to onSocialAppEventClick. EnquiryNativeTask posts the
 * form once the fields and a four-digit check code pass in onClick.
 */
package my.com.elbelio.RedirectActivities;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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
import java.util.Random;

import my.com.elbelio.Helper.CalculateDistanceTime;
import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.EmailValidation;
import my.com.elbelio.PublicClassCall.ExternalAppRedirect;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.Adapter.ContactListAdapter;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves three callback roles at once: it is the map-ready callback, the click listener for every
 * button and label it wires up, and the row-click listener registered on ContactListAdapter.
 */
public class ContactUsNative extends Fragment
        implements OnMapReadyCallback, View.OnClickListener, ContactListAdapter.onClickItemListener {
    //menu method
    final String TAG_STATUS = "status";
    /**
     * Distinct codes let onRequestPermissionsResult tell apart the two-permission request made on
     * Android O and above from the fine-location-only request made below O.
     */
    private final int REQUEST_CODE_LOCATION_PERMISSION_GROUP = 9020;
    private final int REQUEST_CODE_LOCATION_PERMISSION_UNDER_O = 9021;
    /**
     * These company fields start empty and are filled by ContactUsTask. onReturnMessageBody reads
     * them for the share text, so sharing before the load finishes yields a shorter message.
     */
    private String com_name = "";
    private String com_address = "";
    private String com_tel = "";
    private String company_url = "";
    /**
     * Raw "lat,lng" text from the server's latLong field. It is pasted unchanged into the map and
     * navigation URIs and into the share body.
     */
    private String lat_n_lng = "";
    /**
     * Together with mViewCreated, this gates the first load so that it runs only when the page is
     * both visible and inflated, whichever event comes last.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;
    /**
     * Counts the rows added with contact type "1". onSetIconNContact uses it as the insertion
     * index for the separator row, so the separator lands between these rows and the social rows.
     */
    private int headerContactListAmt = 0;
    /**
     * 0 loads the whole-company contact endpoint; any other value loads the branch endpoint built
     * from branch_id_value.
     */
    private int intent_mode = 0;
    private LatLng latLng;
    /**
     * Set by ContactUsTask before onCallMapSync runs, so onMapReady can move and zoom the camera
     * to the loaded location.
     */
    private CameraUpdate center, zoom;
    /**
     * Rows for ContactListAdapter, each a map with contact_type, contact_logo, contact_number and
     * contact_platform keys. Header rows come first, then the separator, then social rows.
     */
    private ArrayList<HashMap<String, String>> contact_list;
    private View view_line_1st;
    private TextView textView_back_action,textView_un_menu,
            textView_redirect_to_map, textView_com_full_title, textView_com_address, textView_distance,
            textView_send_email, textView_send_sms, textView_call_us, textView_email_us, textView_share_apps_url;
    private ImageView imageView_close;
    private Button button_fill_enquiry_form, button_cancel;

    private ProgressBar progressBar_contact_list_load;
    private ScrollView scrollView_contact;
    private LinearLayout layout_redirect_more_info, layout_time_schedule, layout_operating_time;
    private BottomSheetDialog dialog, gpsDialog, shareDialog;
    private RecyclerView list_contact;
    //enquiry part
    private AppCompatEditText editText_name, editText_company_name, editText_email, editText_contact_number, editText_enquiry;
    private TextView number_hint;
    private EditText editText_verification_code;
    /**
     * Source of the four-digit check code that the user must type before an enquiry is sent.
     */
    private Random random;
    private Button button_locate_us, button_share_cancel, button_retry;
    private AppCompatButton button_submit_enquiry;
    private EmailValidation emailValidation;
    //share page method
    private String branch_id_value;
    private ClipboardManager clipboard;
    /**
     * Argument keys read in onCreateView. The value under the load-mode key only matters by being
     * present, because any non-null mode hides the back action.
     */
    public static final String INTENT_BRANCH_ID = "branch_id_intent";
    public static final String INTENT_LOAD_CONTACT_MODE = "contact_intent";
    private String contact_mode;
    private ExternalAppRedirect eaRedirect;
    //check location part
    private AlertDialog alertDialog;

    public ContactUsNative() {
        // Required empty public constructor
    }

    LinearLayoutManager llManager;
    RelativeLayout layout_header_menu, layout_disconnected;
    /**
     * Kept from onAttach. The dialogs, location service, toasts and both AsyncTasks use it instead
     * of calling requireContext each time.
     */
    Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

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
        // This marks the view as ready and tries the load. If the page was already reported
        // visible, the content loads now.
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        // Stops the location listener registered in locationPermissionGrantedEvent. Resetting both
        // flags means a recreated view must again become visible before it reloads.
        super.onDestroyView();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null)
            locationManager.removeUpdates(lListener);
        mViewCreated = false;
        mUserSeen = false;
    }

    private void tryViewCreatedFirstSight() {
        // Both flags must be true. This is the single entry point that turns the two lifecycle
        // events into exactly one call to onLoadMainContent per view.
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    private void onLoadMainContent() {
        // With a connection, every main section is made visible, undoing any earlier offline
        // state, before the request starts. Without one, the offline layout and its retry button
        // are shown instead.
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            if (layout_disconnected.getVisibility() == View.VISIBLE) {
                layout_disconnected.setVisibility(View.GONE);
            }

            if (layout_header_menu.getVisibility() == View.GONE) {
                layout_header_menu.setVisibility(View.VISIBLE);
            }

            if (layout_redirect_more_info.getVisibility() == View.GONE) {
                layout_redirect_more_info.setVisibility(View.VISIBLE);
            }

            if (scrollView_contact.getVisibility() == View.GONE) {
                scrollView_contact.setVisibility(View.VISIBLE);
            }
            // Example: with intent_mode 0 and company_id 12, this posts to
            // .../merchant/12/contact_us. With intent_mode 1 and branch id 5 it posts to
            // .../merchant/12/branch/5. A null branch id would be appended as the text "null".
            if (intent_mode == 0)
                new ContactUsTask().execute("https://api.directory-service.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/contact_us");
            else
                new ContactUsTask().execute("https://api.directory-service.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/branch/"+branch_id_value);
        } else {
            onNoWifiLayoutVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = LayoutInflater.from(context).inflate(R.layout.contact_us_native, container, false);
        // Arguments are read before the views are bound, because contact_mode decides later in
        // this method whether the back action is hidden.
        if (getArguments() != null) {
            intent_mode = getArguments().getInt("intent_mode");
            if (getArguments().containsKey(INTENT_BRANCH_ID))
                branch_id_value = getArguments().getString(INTENT_BRANCH_ID);
            if (getArguments().containsKey(INTENT_LOAD_CONTACT_MODE))
                contact_mode = getArguments().getString(INTENT_LOAD_CONTACT_MODE);
        }
        //        bind view
        layout_header_menu = view.findViewById(R.id.layout_header_menu);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        button_retry = view.findViewById(R.id.button_retry);
        layout_redirect_more_info = view.findViewById(R.id.layout_redirect_more_info);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        TextView textView_title = view.findViewById(R.id.textView_title);
        textView_un_menu = view.findViewById(R.id.textView_un_menu);
        //end main content layout
        button_fill_enquiry_form = view.findViewById(R.id.button_fill_enquiry_form);
        button_locate_us = view.findViewById(R.id.button_locate_us);
        scrollView_contact = view.findViewById(R.id.scrollView_contact);
        //location layout
        textView_redirect_to_map = view.findViewById(R.id.textView_redirect_to_map);
        textView_com_full_title = view.findViewById(R.id.textView_com_full_title);
        textView_com_address = view.findViewById(R.id.textView_com_address);
        textView_distance = view.findViewById(R.id.textView_distance);
        //end location layout
        layout_time_schedule = view.findViewById(R.id.layout_time_schedule);
        layout_operating_time = view.findViewById(R.id.layout_operating_time);
        list_contact = view.findViewById(R.id.list_contact);
        TextView textView_logo_column = view.findViewById(R.id.textView_logo_column);
        view_line_1st = view.findViewById(R.id.view_line_1st);
        //loading
        progressBar_contact_list_load = view.findViewById(R.id.progressBar_contact_list_load);
        // The icon font supplies the glyphs used in the spannable labels below; the other font is
        // applied only to the back action.
        Typeface icoFontTypeface = FontManager.getTypeface(context, "icofont.ttf");
        Typeface fontAwesomeTypeface = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        //bottom sheet layout
        dialog = new BottomSheetDialog(context);
        gpsDialog = new BottomSheetDialog(context);
        shareDialog = new BottomSheetDialog(context);
        emailValidation = new EmailValidation();
        //setting bottom sheet for enquiry
        View view_sheet = getLayoutInflater().inflate(R.layout.enquiry_form, null);
        dialog.setContentView(view_sheet);
        // The enquiry sheet's peek height is set to the full screen height, so it opens fully
        // expanded rather than half shown.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view_sheet.getParent());
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        //with entire full screen
        bottomSheetBehavior.setPeekHeight(displayMetrics.heightPixels);

        imageView_close = dialog.findViewById(R.id.imageView_close);
        TextView textView_send_main_title;
        textView_send_main_title = dialog.findViewById(R.id.textView_send_main_title);
        number_hint = dialog.findViewById(R.id.number_hint);
        // The name, company and email inputs are bound to these ids of the enquiry layout, so a
        // layout change must keep these ids.
        editText_name = dialog.findViewById(R.id.editText_bank_name);
        editText_company_name = dialog.findViewById(R.id.editText_bank_acc);
        editText_email = dialog.findViewById(R.id.editText_payment_ref_no);
        editText_contact_number = dialog.findViewById(R.id.editText_contact_number);
        editText_enquiry = dialog.findViewById(R.id.editText_enquiry);
        editText_verification_code = dialog.findViewById(R.id.editText_verification_code);
        button_submit_enquiry = dialog.findViewById(R.id.button_submit_enquiry);
        //end enquiry
        //Google Map Dialog
        View view_map_sheet = getLayoutInflater().inflate(R.layout.share_dialog, null);
        gpsDialog.setContentView(view_map_sheet);
        BottomSheetBehavior map_sheet = BottomSheetBehavior.from((View) view_map_sheet.getParent());

        // The map-choice sheet peeks at its own declared layout height, so the whole sheet shows
        // at once.
        map_sheet.setPeekHeight(view_map_sheet.getLayoutParams().height);
        textView_send_email = gpsDialog.findViewById(R.id.textView_send_email);
        //cancel button
        button_cancel = gpsDialog.findViewById(R.id.button_cancel);
        textView_send_sms = gpsDialog.findViewById(R.id.textView_send_sms);

        // The map-choice sheet reuses the share layout. Its two rows are relabelled: the email row
        // opens the Google Maps link and the SMS row opens the navigation app link in onClick.
        textView_send_email.setText(getResources().getString(R.string.google_maps_menu_text));
        textView_send_sms.setText(getResources().getString(R.string.waze_maps_menu_text));
        //end map dialog
        //share apps dialog

        View view_contact_bottom_sheet = getLayoutInflater().inflate(R.layout.contact_bottom_dialog, null);
        shareDialog.setContentView(view_contact_bottom_sheet);
        BottomSheetBehavior share_sheet = BottomSheetBehavior.from((View) view_contact_bottom_sheet.getParent());
        // The contact share sheet borrows the map sheet's layout height for its peek height rather
        // than its own.
        share_sheet.setPeekHeight(view_map_sheet.getLayoutParams().height);
        TextView textView_com_title = shareDialog.findViewById(R.id.textView_com_title);
        textView_call_us = shareDialog.findViewById(R.id.textView_call_us);
        textView_email_us = shareDialog.findViewById(R.id.textView_email_us);
        textView_share_apps_url = shareDialog.findViewById(R.id.textView_share_apps_url);
        //cancel button
        button_share_cancel = shareDialog.findViewById(R.id.button_cancel);
        // In the share sheet, the call, email and share rows are relabelled to email share, SMS
        // share and messaging-app share. onClick handles them under those view names.
        textView_com_title.setVisibility(View.GONE);
        textView_call_us.setText(getResources().getString(R.string.email_share_text));
        textView_email_us.setText(getResources().getString(R.string.sms_share_text));
        textView_share_apps_url.setText(getResources().getString(R.string.whatsapp_share_text));
        //end share apps dialog

        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Any load mode passed in hides the back arrow. INVISIBLE keeps its space, so the title
        // does not shift.
        if (contact_mode != null) {
            textView_back_action.setVisibility(View.INVISIBLE);
        }
        // Shared by the enquiry and map sheets. When a sheet is swiped hidden, the enquiry dialog
        // is dismissed if it is showing, and otherwise the map dialog is. The share sheet has no
        // such callback.
        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        if (dialog.isShowing())
                            dialog.dismiss();
                        else
                            gpsDialog.dismiss();
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }

        };
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
        map_sheet.setBottomSheetCallback(bottomSheetCallback);
        contact_list = new ArrayList<>();
        // The new list starts without header entries
        headerContactListAmt = 0;
        // eaRedirect is only created when an activity is attached. Every map, share and social
        // action that goes through it depends on this.
        if (getActivity() != null)
            eaRedirect = new ExternalAppRedirect(getActivity(), context);
        //set color
        layout_header_menu.setBackgroundColor(Color.WHITE);
        list_contact.setHasFixedSize(true);
        // Vertical scrolling is turned off so the contact list lays out at full height and scrolls
        // with the enclosing ScrollView rather than on its own.
        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        list_contact.setLayoutManager(llManager);

        // One Random instance is reused for every check code made by onSetRandomVerifiedCode.
        random = new Random();
        SpannableString ss1 = new SpannableString(getResources().getString(R.string.send_us_a_message_title) + " " + getResources().getString(R.string.fa_enquiry_send_ico));
        // The three spans style only the last character, the icon glyph appended after the title
        // and a space, with the icon font, 1.4x size and a dark colour.
        ss1.setSpan(new CustomTypefaceSpan("", icoFontTypeface), ss1.length() - 1, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new RelativeSizeSpan(1.4f), ss1.length() - 1, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.deep_blue_424b55)), ss1.length() - 1, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_send_main_title.setText(ss1);

        SpannableString spannableString = new SpannableString(getResources().getString(R.string.fa_plane_send_ico) + " " + getResources().getString(R.string.btn_send_message_text));
        // For the button labels the icon comes first, so the spans cover index 0 to 1, only the
        // first character.
        spannableString.setSpan(new CustomTypefaceSpan("", icoFontTypeface), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        button_submit_enquiry.setText(spannableString);
        //customize button text
        SpannableString customizeButtonText = new SpannableString(getResources().getString(R.string.fa_plane_send_ico) + " " + getResources().getString(R.string.send_enquiry_text));
        customizeButtonText.setSpan(new CustomTypefaceSpan("", icoFontTypeface), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        customizeButtonText.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_fill_enquiry_form.setText(customizeButtonText);

        SpannableString customButtonText = new SpannableString(getResources().getString(R.string.fa_location_pin_ico) + " Locations");
        customButtonText.setSpan(new CustomTypefaceSpan("", icoFontTypeface), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        customButtonText.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_locate_us.setText(customButtonText);
        //styling
        textView_logo_column.setTypeface(icoFontTypeface);
        textView_back_action.setTypeface(fontAwesomeTypeface);
        textView_title.setText(getResources().getString(R.string.contact_us_title));
        textView_un_menu.setText(getResources().getString(R.string.fa_share_post_ico));
        textView_un_menu.setTypeface(icoFontTypeface);
        textView_un_menu.setTextSize(20);
        textView_back_action.setTextColor(ContextCompat.getColor(context, R.color.grey_4a4a4a));
        textView_title.setTextColor(ContextCompat.getColor(context, R.color.grey_4a4a4a));
        textView_un_menu.setTextColor(ContextCompat.getColor(context, R.color.grey_4a4a4a));
        // Every clickable view, including those inside the three bottom sheets, routes to the
        // single onClick below, which compares the view by identity.
        textView_back_action.setOnClickListener(this);
        textView_un_menu.setOnClickListener(this);
        textView_redirect_to_map.setOnClickListener(this);
        button_fill_enquiry_form.setOnClickListener(this);
        button_submit_enquiry.setOnClickListener(this);
        button_locate_us.setOnClickListener(this);
        imageView_close.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        textView_send_email.setOnClickListener(this);
        textView_send_sms.setOnClickListener(this);
        button_share_cancel.setOnClickListener(this);
        textView_call_us.setOnClickListener(this);
        textView_email_us.setOnClickListener(this);
        textView_share_apps_url.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        // The permission alert is built once here and only shown later, when location permission
        // is refused without a rationale.
        onBuildDialogUI();
        return view;
    }

    public void onNoWifiLayoutVisible() {
        // Mirrors onLoadMainContent: it hides the content sections and shows the offline layout.
        // It is used both when there is no network and when ContactUsTask returns an exception
        // string.
        if (layout_disconnected.getVisibility() == View.GONE) {
            layout_disconnected.setVisibility(View.VISIBLE);
        }
        if (layout_header_menu.getVisibility() == View.VISIBLE) {
            layout_header_menu.setVisibility(View.GONE);
        }
        if (layout_redirect_more_info.getVisibility() == View.VISIBLE) {
            layout_redirect_more_info.setVisibility(View.GONE);
        }
        if (scrollView_contact.getVisibility() == View.VISIBLE) {
            scrollView_contact.setVisibility(View.GONE);
        }
        Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    private void onBuildDialogUI() {
        // The positive button opens this app's system details screen, where permissions can be
        // changed. NEW_TASK is added because the settings screen runs outside this app's task.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.location_notice_title))
                .setMessage(getResources().getString(R.string.location_rationale_prompting))
                .setPositiveButton(getResources().getString(R.string.open_location_settings), (dialogInterface, i) -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }).setNegativeButton(getResources().getString(R.string.permit_cancel), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            Toast.makeText(context, getResources().getString(R.string.location_permission_notice), Toast.LENGTH_SHORT).show();
        });
        alertDialog = builder.create();
    }

    /**
     * Each location fix asks CalculateDistanceTime for the route from the device to the loaded
     * latLng and shows the first result entry as the distance text. Updates keep arriving until
     * onDestroyView removes this listener.
     */
    private LocationListener lListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            CalculateDistanceTime calculateDistanceTime = new CalculateDistanceTime(context);
            // latLng must already be set. This holds because updates only start from onMapReady,
            // which runs after ContactUsTask has parsed the location.
            calculateDistanceTime.getDirectionsUrl(new LatLng(latitude, longitude), latLng);
            calculateDistanceTime.setLoadListener(result -> {
                textView_distance.setText(result[0]);
            });
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Shows a fixed, non-draggable marker titled with the company name. All gestures are
        // disabled so the map acts as a static preview, and center and zoom come from
        // ContactUsTask.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(com_name));
        marker.setDraggable(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.moveCamera(center);
        googleMap.animateCamera(zoom);
        // Location updates start only after the map is ready, tying the distance lookup to a
        // loaded location.
        locationPermissionGrantedEvent();
    }

    @SuppressLint("MissingPermission")
    private void locationPermissionGrantedEvent() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // On O and above, permission is requested only when both fine and coarse are missing, so
        // either one is enough to start updates. Below O only fine location is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_LOCATION_PERMISSION_GROUP);
            } else {
                if (locationManager != null) {
                    // Network provider updates with 0 ms and 0 m minimums, so every fix the
                    // provider delivers triggers a new distance lookup.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, lListener);
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_LOCATION_PERMISSION_UNDER_O);
            } else {
                if (locationManager != null) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, lListener);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // After a grant, locationPermissionGrantedEvent is called again. It now finds the
        // permission and registers the listener instead of asking a second time.
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION_GROUP:
                // The group request asks for two permissions; either one is enough, as in
                // locationPermissionGrantedEvent.
                if ((grantResults.length > 1) &&
                        ((grantResults[0] == PackageManager.PERMISSION_GRANTED) ||
                        (grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    locationPermissionGrantedEvent();
                } else if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                        (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION))) {
                    // A denial where the system still allows a rationale only shows a toast. A
                    // denial with no rationale allowed, such as one marked do-not-ask-again, opens
                    // the settings alert via onRequestPermissionDialog.
                    Toast.makeText(context, getResources().getString(R.string.location_permission_notice), Toast.LENGTH_SHORT).show();
                } else
                    onRequestPermissionDialog();
                break;
            case REQUEST_CODE_LOCATION_PERMISSION_UNDER_O:
                // The below-O request holds only fine location, so a single grant result is
                // checked.
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    locationPermissionGrantedEvent();
                } else if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(context, getResources().getString(R.string.location_permission_notice), Toast.LENGTH_SHORT).show();
                } else
                    onRequestPermissionDialog();
                break;
        }
    }


    private void onRequestPermissionDialog() {
        // Shows the alert prepared in onBuildDialogUI, so that method must have run first;
        // onCreateView ensures this.
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields bound in onCreateView. A view that
        // matches none of them does nothing.
        if (view == textView_back_action) {
            if (getActivity() != null)
                getActivity().finish();
        } else if (view == textView_un_menu) {
            shareDialog.show();
        } else if (view == textView_redirect_to_map) {
            gpsDialog.show();
        } else if (view == button_fill_enquiry_form) {
            // Each time the form opens, a fresh check code is drawn and the typed code is cleared.
            dialog.show();
            onSetRandomVerifiedCode();
        } else if (view == button_submit_enquiry) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                // Each empty field gets its own error before the combined check below, so every
                // missing field is flagged in one tap rather than one at a time.
                if (editText_contact_number.getText().toString().trim().isEmpty()) {
                    editText_contact_number.setError("Please fill in the contact number");
                }

                if (editText_email.getText().toString().trim().isEmpty()) {
                    editText_email.setError("Please fill in email address");
                }

                if (editText_enquiry.getText().toString().trim().isEmpty()) {
                    editText_enquiry.setError("Please fill in your enquiry");
                }

                if (editText_company_name.getText().toString().trim().isEmpty()) {
                    editText_company_name.setError("Please fill in company name");
                }
                if (editText_name.getText().toString().trim().isEmpty()) {
                    editText_name.setError("Please fill in name");
                }
                // Whitespace-only input counts as empty, because every field is trimmed before the
                // check.
                boolean result = !editText_contact_number.getText().toString().trim().isEmpty() && !editText_email.getText().toString().trim().isEmpty() && !editText_enquiry.getText().toString().trim().isEmpty() && !editText_company_name.getText().toString().trim().isEmpty() && !editText_name.getText().toString().trim().isEmpty();

                if (result) {
                    if (emailValidation.onCheckEmailValid(editText_email.getText().toString().trim())) {
                        // The typed code must equal the shown four-digit text exactly, for example
                        // "0042" and not "42". A mismatch draws a new code, so the old one cannot
                        // be retried.
                        if (!editText_verification_code.getText().toString().trim().equals(number_hint.getText().toString())) {
                            Toast.makeText(context, "Verification Code is incorrect, please retry", Toast.LENGTH_SHORT).show();
                            onSetRandomVerifiedCode();
                        } else {
                            // The argument order must match doInBackground's param indexes: URL,
                            // device id, contact number, email, message, company name, name.
                            new EnquiryNativeTask().execute("https://api.directory-service.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/enquiry/send", UniversalVariable.android_device_id, editText_contact_number.getText().toString().trim(), editText_email.getText().toString().trim(), editText_enquiry.getText().toString().trim(), editText_company_name.getText().toString().trim(), editText_name.getText().toString().trim());
                        }
                    } else {
                        editText_email.setError(getResources().getString(R.string.email_in_no_valid_notice));
                    }
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else if (view == button_locate_us) {
            // Opens the shared host activity on its location screen; intent_mode 2 and the title
            // are passed as extras.
            Intent intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra("data_type", "location_intent");
            intent.putExtra("intent_mode", 2);
            intent.putExtra("locate_us_title_intent", "Our Location");
            startActivity(intent);
        } else if (view == imageView_close) {
            dialog.dismiss();
        } else if (view == button_cancel) {
            gpsDialog.dismiss();
        } else if (view == textView_send_sms) {
            if (lat_n_lng != null) {
                String wazeStr = "waze://?ll=lat,lng&navigate=yes";
                wazeStr = wazeStr.replace("lat,lng", lat_n_lng);
                eaRedirect.onExternalAppRedirect(wazeStr, "com.waze", "market://details?id=com.waze");
                gpsDialog.dismiss();
            }
        } else if (view == textView_send_email) {
            if (lat_n_lng != null) {
                String googleMapStr = "https://maps.google.com.my/maps?q=lat,lng";
                googleMapStr = googleMapStr.replace("lat,lng", lat_n_lng);
                eaRedirect.onExternalAppRedirect(googleMapStr, "com.google.android.apps.maps", "market://details?id=com.google.android.apps.maps");
                gpsDialog.dismiss();
            }
        } else if (view == button_share_cancel) {
            shareDialog.dismiss();
        } else if (view == textView_call_us) {
            // The three share rows build the same body from onReturnMessageBody and differ only in
            // channel: an email composer, an SMS composer, or the messaging app's send URI.
            String msg = onReturnMessageBody();
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Find me at " + com_name);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
            startActivity(emailIntent);
        } else if (view == textView_email_us) {
            String msg = onReturnMessageBody();
            Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
            sendIntent.putExtra("sms_body", msg);
            sendIntent.setType("vnd.android-dir/mms-sms");
            startActivity(sendIntent);
        } else if (view == textView_share_apps_url) {
            String msg = onReturnMessageBody();
            // Ampersands in the body are rewritten as %26 so a URL or address containing "&" is
            // not split into extra query parameters of the send URI.
            String whatsAppUri = "whatsapp://send?text=Find me at " + msg;
            eaRedirect.onExternalAppRedirect(whatsAppUri.replaceAll("&", "%26"), "com.whatsapp", "market://details?id=com.whatsapp");
        } else if (view == button_retry) {
            onLoadMainContent();
        }

    }

    private void onSetRandomVerifiedCode() {
        editText_verification_code.setText("");
        // nextInt(9999) gives 0 to 9998, and %04d zero-pads it to four digits; for example 42
        // becomes "0042".
        String randomNoStr = String.format("%04d", random.nextInt(9999));
        number_hint.setText(randomNoStr);
    }

    private String onReturnMessageBody() {
        // Builds the share text one line per non-empty field. For example, name A, address B,
        // coords 3.1,101.6, tel 123 and url u give "A\nB\nLatitude and Longitude: 3.1,101.6\n(Tel:
        // 123)\nu". The url step removes the ")", then adds it back before the url because tel is
        // set.
        String str = "";
        if (com_name != null) {
            if (!com_name.trim().isEmpty())
                str = str + com_name;
        }
        if (com_address != null) {
            if (!com_address.trim().isEmpty())
                str = str + "\n" + com_address;
        }
        if (lat_n_lng != null) {
            str = str + "\nLatitude and Longitude: " + lat_n_lng;
        }
        if (com_tel != null) {
            if (!com_tel.trim().isEmpty())
                str = str + "\n(Tel: " + com_tel + ")";
        }
        // With tel set, the ")" is taken off and then put back before appending the url. Without
        // tel, the url is appended after whatever text remains once any ")" is removed.
        if (company_url != null) {
            if (!company_url.trim().isEmpty())
                if (str.contains(")")) {
                    str = str.replace(")", "");
                    if (com_tel != null && !com_tel.trim().isEmpty()) {
                        str = str + ")" + "\n" + company_url;
                    } else {
                        str = str + "\n" + company_url;
                    }
                } else {
                    str = str + "\n" + company_url;
                }
        }
        return str;
    }

    /**
     * Posts the enquiry form. The progress bar is shown before the request and hidden once the
     * result is handled.
     */
    private class EnquiryNativeTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_contact_list_load.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... param) {
            try {
                MCrypt mCrypt = new MCrypt();
                // The body is form-encoded: an encrypted, hex-encoded payload field, then the
                // device id and the five form values. Each is URL-encoded as UTF-8.
                String payload = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                payload += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(param[1], "UTF-8");
                payload += "&" + URLEncoder.encode("contact_no", "UTF-8") + "=" + URLEncoder.encode(param[2], "UTF-8");
                payload += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(param[3], "UTF-8");
                payload += "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(param[4], "UTF-8");
                payload += "&" + URLEncoder.encode("company_name", "UTF-8") + "=" + URLEncoder.encode(param[5], "UTF-8");
                payload += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(param[6], "UTF-8");
                URL url = new URL(param[0]);
                URLConnection conn = url.openConnection();
                // Connect and read each time out after 15 seconds. A timeout lands in the catch
                // and comes back as an "Exception: ..." string.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(payload);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                // Response lines are joined without line breaks. A body that is exactly the text
                // null becomes an empty string, which onPostExecute reports as no data.
                if (sb.toString().equals("null")) {
                    return "";
                } else
                    return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Errors are returned as a string with a fixed prefix rather than thrown, because
                // onPostExecute tells failures apart from JSON only by startsWith("Exception").
                return "Exception: " + e.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar_contact_list_load.setVisibility(View.GONE);
            // An empty string and the exception prefix are checked before parsing, so only a real
            // body reaches the JSON parser.
            if (s.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else {
                if (s.startsWith("Exception")) {
                    Toast.makeText(context, context.getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("enquiry",s);
                        try {
                            JSONObject jsonObj = new JSONObject(s);
                            // Status "1" clears the five inputs; the check code is renewed below
                            // either way. Any other status shows the server's data message as a
                            // toast.
                            if (jsonObj.getString(TAG_STATUS).equals("1")) {
                                editText_contact_number.setText("");
                                editText_email.setText("");
                                editText_name.setText("");
                                editText_enquiry.setText("");
                                editText_company_name.setText("");
                                Toast.makeText(context, "Enquiry is submitted successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "" + jsonObj.getString("data"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                        }
                }
            }
            // Runs on every outcome, success or failure, so the next attempt always needs a new
            // code and starts from a closed form.
            onSetRandomVerifiedCode();
            dialog.dismiss();
        }
    }

    /**
     * Loads the page content. Its onPostExecute is where com_name, com_address, com_tel,
     * company_url, lat_n_lng, latLng, center, zoom and contact_list get their values.
     */
    private class ContactUsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_contact_list_load.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... param) {
            try {
                MCrypt mCrypt = new MCrypt();
                // Same request shape as the enquiry, but the body carries only the encrypted
                // payload field.
                String payload = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                URL url = new URL(param[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(payload);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                if (sb.toString().equals("null")) {
                    return "";
                } else
                    return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar_contact_list_load.setVisibility(View.GONE);
            Log.i("result", s);
            // An empty reply only toasts. An exception string switches to the offline layout, so
            // its retry button can run onLoadMainContent again.
            if (s.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else {
                if (s.startsWith("Exception")) {
                    // Reaching this branch means the request itself failed, for example through a
                    // timeout or connection error, rather than the server sending bad data.
                    onNoWifiLayoutVisible();
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(s);
                        if (jsonObj.getString(TAG_STATUS).equals("1")) {
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Html.fromHtml turns HTML entities and tags in the name and
                                // address into plain text. API N and above need the explicit
                                // legacy mode flag; older versions use the one-argument form.
                                com_name = Html.fromHtml(jsonObject.getString("company_name"), Html.FROM_HTML_MODE_LEGACY).toString();
                                com_address = Html.fromHtml(jsonObject.getString("address"), Html.FROM_HTML_MODE_LEGACY).toString();
                            } else {
                                com_name = Html.fromHtml(jsonObject.getString("company_name")).toString();
                                com_address = Html.fromHtml(jsonObject.getString("address")).toString();
                            }

                            JSONArray jsonArray = jsonObject.getJSONArray("open_days");
                            // One business_hour_custom row is inflated per open_days entry. A
                            // period of exactly "Closed" is coloured red and others grey; an empty
                            // array hides the whole schedule block.
                            if (jsonArray.length() > 0) {
                                layout_time_schedule.setVisibility(View.VISIBLE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View hiddenInfo = inflater.inflate(R.layout.business_hour_custom, null, false);
                                    TextView textView_working_days = hiddenInfo.findViewById(R.id.textView_working_days);
                                    TextView textView_working_time = hiddenInfo.findViewById(R.id.textView_working_time);
                                    JSONObject jObj = jsonArray.getJSONObject(i);
                                    textView_working_days.setText(jObj.getString("business_day"));
                                    if (jObj.getString("business_period").equals("Closed"))
                                        textView_working_time.setTextColor(ContextCompat.getColor(context, R.color.red_d54e43));
                                    else
                                        textView_working_time.setTextColor(ContextCompat.getColor(context, R.color.grey_7b8184));
                                    textView_working_time.setText(jObj.getString("business_period"));
                                    layout_operating_time.addView(hiddenInfo);
                                }
                            } else {
                                layout_time_schedule.setVisibility(View.GONE);
                            }
                            lat_n_lng = jsonObject.getString("latLong");
                            // latLong is expected as "lat,lng". For example "3.139,101.687" gives
                            // LatLng(3.139, 101.687) for the marker and the distance lookup.
                            String[] location = jsonObject.getString("latLong").split(",");
                            latLng = new LatLng(Double.parseDouble(location[0]), Double.parseDouble(location[1]));

                            // Camera updates can only be built once Maps is initialised. On
                            // success the camera centres on the location at zoom 16.
                            if (MapsInitializer.initialize(context) == ConnectionResult.SUCCESS) {
                                center = CameraUpdateFactory.newLatLng(latLng);
                                zoom = CameraUpdateFactory.zoomTo(16f);
                            } else {
                                Toast.makeText(context, "Google Play service not available", Toast.LENGTH_SHORT).show();
                            }
                            // The map is requested only now, so onMapReady always runs after
                            // latLng has been set.
                            onCallMapSync();
                            textView_com_full_title.setText(com_name);
                            textView_com_address.setText(com_address);
                            // Each non-empty header channel adds a type "1" row. Tel and
                            // website_url are also kept in com_tel and company_url for the share
                            // text.
                            if (!jsonObject.getString("tel").trim().isEmpty()) {
                                onSetIconNContact("1", jsonObject.getString("tel"), context.getResources().getString(R.string.fa_phone), "tel");
                                com_tel = jsonObject.getString("tel");
                            }
                            if (!jsonObject.getString("fax").trim().isEmpty()) {
                                onSetIconNContact("1", jsonObject.getString("fax"), context.getResources().getString(R.string.fa_fax_ico), "fax");
                            }
                            if (!jsonObject.getString("directcall").trim().isEmpty()) {
                                onSetIconNContact("1", jsonObject.getString("directcall"), context.getResources().getString(R.string.fa_phone_call_ico), "direct_call");
                            }
                            if (!jsonObject.getString("email").trim().isEmpty()) {
                                onSetIconNContact("1", jsonObject.getString("email"), context.getResources().getString(R.string.fa_envelop_ico), "email");
                            }
                            if (!jsonObject.getString("website_url").trim().isEmpty()) {
                                onSetIconNContact("1", jsonObject.getString("website_url"), context.getResources().getString(R.string.fa_globe), "web_url");
                                company_url = jsonObject.getString("website_url");
                            }
                            // Each non-empty social link adds a type "2" row. The count decides
                            // whether the divider and separator row are needed.
                            int social_app_count = 0;
                            JSONObject social_platform = jsonObject.getJSONObject("social_link");
                            if (!social_platform.getString("whatsapp").trim().isEmpty()) {
                                onSetIconNContact("2", social_platform.getString("whatsapp"), context.getResources().getString(R.string.fa_whatsapp_ico), "whatsapp");
                                social_app_count++;
                            }
                            if (!social_platform.getString("wechat").trim().isEmpty()) {
                                onSetIconNContact("2", social_platform.getString("wechat"), context.getResources().getString(R.string.fa_wechat_ico), "wechat");
                                social_app_count++;
                            }
                            if (!social_platform.getString("facebook").trim().isEmpty()) {
                                onSetIconNContact("2", social_platform.getString("facebook"), context.getResources().getString(R.string.fa_facebook), "facebook");
                                social_app_count++;
                            }
                            if (!social_platform.getString("messenger").trim().isEmpty()) {
                                onSetIconNContact("2", social_platform.getString("messenger"), context.getResources().getString(R.string.fa_messenger_ico), "messenger");
                                social_app_count++;
                            }
                            if (!social_platform.getString("instagram").trim().isEmpty()) {
                                onSetIconNContact("2", social_platform.getString("instagram"), context.getResources().getString(R.string.fa_instagram), "instagram");
                                social_app_count++;
                            }
                            if (!social_platform.getString("twitter").trim().isEmpty()) {
                                onSetIconNContact("2", social_platform.getString("twitter"), context.getResources().getString(R.string.fa_twitter_ico), "twitter");
                                social_app_count++;
                            }
                            if (!social_platform.getString("tumblr").trim().isEmpty()) {
                                onSetIconNContact("2", social_platform.getString("tumblr"), context.getResources().getString(R.string.fa_tumblr_ico), "tumblr");
                                social_app_count++;
                            }
                            if (!social_platform.getString("linkedin").trim().isEmpty()) {
                                onSetIconNContact("2", social_platform.getString("linkedin"), context.getResources().getString(R.string.fa_linkedin_ico), "linkedin");
                                social_app_count++;
                            }
                            if (!social_platform.getString("wordpress").trim().isEmpty()) {
                                onSetIconNContact("2", social_platform.getString("wordpress"), context.getResources().getString(R.string.fa_wordpress_ico), "wordpress");
                                social_app_count++;
                            }
                            if (!social_platform.getString("blogger").trim().isEmpty()) {
                                onSetIconNContact("2", social_platform.getString("blogger"), context.getResources().getString(R.string.fa_blogger_ico), "blogger");
                                social_app_count++;
                            }

                            // The separator row is added after the socials, but onSetIconNContact
                            // inserts it at index headerContactListAmt, so it sits between header
                            // and social rows.
                            if (social_app_count > 0) {
                                view_line_1st.setVisibility(View.VISIBLE);
                                onSetIconNContact("0", "", "", "");
                            } else {
                                view_line_1st.setVisibility(View.GONE);
                            }
                        }
                        // This runs for any parsed reply: a non-"1" status leaves contact_list
                        // empty and no adapter is set. A JSONException skips it and is only
                        // printed.
                        if (contact_list.size() > 0) {
                            ContactListAdapter adapter = new ContactListAdapter(context, contact_list);
                            list_contact.setAdapter(adapter);
                            onClickEventTrigger(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    //start for social apps selector

    @Override
    public void onSocialAppEventClick(View view) {
        // The action key comes from the logo view's content description and the value from the
        // mode view's. The cases match the contact_type strings passed to onSetIconNContact.
        TextView contact_logo = view.findViewById(R.id.textView_contact_logo);
        TextView contact_platform = view.findViewById(R.id.textView_contact_mode);
        String contact_logo_desc = contact_logo.getContentDescription().toString();
        final String contact_value = contact_platform.getContentDescription().toString();
        // Fax, web_url, wechat and any unmatched key fall to default and copy the value to the
        // clipboard instead of opening an app.
        switch (contact_logo_desc) {
            case "tel":
            case "direct_call":
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // Only digits are kept, and a leading + is restored when the original had one. For
                // example "+60 3-1234 5678" dials tel:+60312345678.
                if (contact_value.startsWith("+")) {
                    String tel = contact_value.replaceAll("[^\\d]", "");
                    callIntent.setData(Uri.parse("tel:+" + tel));
                } else {
                    String tel = contact_value.replaceAll("[^\\d]", "");
                    callIntent.setData(Uri.parse("tel:" + tel));
                }
                context.startActivity(callIntent);
                break;
            case "email":
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:" + contact_value)); // only email apps should handle this
                context.startActivity(emailIntent);
                break;
            case "facebook":
                String facebook_package_name = "com.facebook.katana";
                eaRedirect.onExternalAppRedirect(contact_value, facebook_package_name, "market://details?id=" + "com.facebook");
                break;
            case "whatsapp":
                // The number is stripped to digits and sent with a fixed greeting as a send URI,
                // for example phone=+60123456789.
                String telNo = contact_value.replaceAll("[^\\d]", "");
                String message = "Hello, I'm interested in your products and services on your business app.";
                String package_name = "com.whatsapp";
                String whatsAppUri = "whatsapp://send?text=" + message + "&phone=+" + telNo;
                eaRedirect.onExternalAppRedirect(whatsAppUri, package_name, "market://details?id=" + "com.whatsapp");
                break;
            case "twitter":
                String twitter_pack_name = "com.twitter.android";
                eaRedirect.onExternalAppRedirect(contact_value, twitter_pack_name, "market://details?id=" + "com.twitter");
                break;
            case "tumblr":
                String tumblr_pack_name = "com.tumblr";
                eaRedirect.onExternalAppRedirect(contact_value, tumblr_pack_name, "market://details?id=" + "com.tumblr");
                break;
            case "instagram":
                String ig_url = contact_value;
                String ig_pack_name = "com.instagram.android";
                eaRedirect.onExternalAppRedirect(ig_url, ig_pack_name, "market://details?id=" + "com.instagram.android");
                break;
            case "linkedin":
            case "wordpress":
            case "blogger":
                Intent browser_intent = new Intent(Intent.ACTION_VIEW);
                browser_intent.setData(Uri.parse(contact_value));
                startActivity(browser_intent);
                break;
            case "messenger":
                String facebook_url = contact_value.replace("www.facebook.com", "m.me");
                String facebook_package = "com.facebook.orca";
                eaRedirect.onExternalAppRedirect(facebook_url, facebook_package, "market://details?id=" + "com.facebook.orca");
                break;
            default:
                ClipData clip = ClipData.newPlainText("copied_text", contact_value);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Copied to Clipboard", Toast.LENGTH_SHORT).show();
                break;
        }
    }
    //end social selector apps

    private void onSetIconNContact(String main_key, String contact_id, String contact_ico, String contact_type) {
        // A comma-separated value adds one row per part, all sharing the same icon and type. For
        // example, a tel of "111,222" gives two header rows and adds 2 to headerContactListAmt.
        // Parts are not trimmed.
        if (contact_id.contains(",")) {
            String[] contact_arrays;// delimiter
            //split
            contact_arrays = contact_id.split(",");
            for (String contactArray : contact_arrays) {
                HashMap<String, String> contact_info = new HashMap<>();
                contact_info.put("contact_type", main_key);
                contact_info.put("contact_logo", contact_ico);
                contact_info.put("contact_number", contactArray);
                contact_info.put("contact_platform", contact_type);
                contact_list.add(contact_info);
                if (main_key.equals("1"))//for header contact
                    headerContactListAmt++;
            }
        } else {
            HashMap<String, String> contact_info = new HashMap<>();
            contact_info.put("contact_type", main_key);
            contact_info.put("contact_logo", contact_ico);
            contact_info.put("contact_number", contact_id);
            contact_info.put("contact_platform", contact_type);
            // Type "0" is the separator. Inserting at headerContactListAmt places it after the
            // header rows: with three header rows and two social rows, it goes to index 3 and the
            // socials move to 4 and 5.
            if (main_key.equals("0"))//separator placed after the header contacts
                contact_list.add(headerContactListAmt, contact_info);
            else {
                contact_list.add(contact_info);
                if (main_key.equals("1"))//for header contact
                    headerContactListAmt++;
            }
        }
    }

    private void onClickEventTrigger(ContactListAdapter adapter) {
        // Registers this fragment as the adapter's row listener, so row taps arrive in
        // onSocialAppEventClick.
        adapter.onItemClickListener(this);
    }

    private void onCallMapSync() {
        // The map fragment is looked up in the activity's fragment manager by R.id.map_fragment,
        // and nothing happens when no activity is attached.
        if (getActivity() != null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.map_fragment);
            mapFragment.getMapAsync(this);
        }
    }

}
