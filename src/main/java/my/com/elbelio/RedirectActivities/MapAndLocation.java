/*
 * Shows one place on a fixed map, taken from the launching intent's extras, with its name, its
 * address, an optional phone number and a distance line that is filled in from the device's
 * network location. onCreate reads the extras, wires the views and two bottom-sheet dialogs, and
 * asks for the map. onMapReady places the marker and camera and only then starts the permission
 * check, whose granted path registers this activity for network location updates. Each location
 * fix goes, with the target point, to CalculateDistanceTime, whose result fills the distance text.
 * One onClick handler routes the taps registered in onCreate: opening the sheets, dialling,
 * sharing a text built by onReturnMessageBody, or opening an external app or its store page.
 */
package my.com.elbelio.RedirectActivities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import my.com.elbelio.Helper.CalculateDistanceTime;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.ExternalAppRedirect;
import my.com.elbelio.PublicClassCall.StatusBarCustom;
import my.com.elbelio.R;
import my.com.elbelio.UniversalVariable;

/**
 * Serves as its own map callback, location listener and click listener, so the registrations in
 * onCreate and onMapReady all pass this.
 */
public class MapAndLocation extends AppCompatActivity implements OnMapReadyCallback, LocationListener, View.OnClickListener {
    //Component Declare
    RelativeLayout layout_header_menu;
    /**
     * textView_share_com_title, textView_call_us, textView_email_us and textView_share_apps_url
     * live inside shareDialog, and textView_send_email and textView_send_sms live inside
     * gpsDialog; the rest come from the activity layout.
     */
    TextView textView_title, textView_un_menu, textView_back_action, textView_com_title, textView_full_address, textView_logo_call,
            textView_phone_number, textView_distance,
            textView_call_us, textView_email_us, textView_share_apps_url,textView_share_com_title, text_tap_call,
            textView_send_email, textView_send_sms;
    AppCompatTextView textView_redirect_to_map;
    /**
     * Opened from the header menu icon; its three rows share the place by email, by SMS and
     * through a chat app.
     */
    BottomSheetDialog shareDialog;
    /**
     * Opened from the redirect button; its two rows open the place in one of two navigation apps.
     */
    BottomSheetDialog gpsDialog;
    AlertDialog.Builder builder;
    /**
     * Built once by onBuildDialogUI and shown only when location permission was refused without a
     * rationale.
     */
    AlertDialog alertDialog;
    GoogleMap mMap;
    LatLng latLng;
    Bundle bundle;
    String company_name, contact_number, address;
    Button button_cancel, button_gps_cancel;

    //Location Service
    final  int REQUEST_CODE_LOCATION_PERMISSION_GROUP = 4100;
    /**
     * The two codes tell onRequestPermissionsResult which request, the two-permission one or the
     * fine-only one, produced the result.
     */
    final  int REQUEST_CODE_LOCATION_PERMISSION_UNDER_O = 4101;

    /**
     * Boxed so that onReturnMessageBody can test them for null; Bundle.getDouble gives 0.0 when a
     * key is missing.
     */
    Double latitude, longitude;
            /**
             * Last fix reported to onLocationChanged.
             */
            double currentLat, currentLng;
    //Cam declare
    CameraUpdate center, zoom;
    SupportMapFragment map_fragment;

    //Using own external intent
    ExternalAppRedirect eaRedirect;

    StatusBarCustom sbCustom;

    Typeface typefaceFa;
    Typeface typefaceIco;
    /**
     * bsBehavior controls the sheet inside shareDialog and contactBehavior the sheet inside
     * gpsDialog; both get the same dismiss callback.
     */
    BottomSheetBehavior bsBehavior, contactBehavior;
    View bottomContactUsView, bottomShareAppView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_maps_n_location);
        sbCustom = new StatusBarCustom(this);
        bundle = getIntent().getExtras();
        if (bundle != null) {
            latitude = bundle.getDouble("latitude_value");
            longitude = bundle.getDouble("longitude_value");
            company_name = bundle.getString("title");
            address = bundle.getString("address");
            // A missing tel key becomes an empty string, so the later trim().isEmpty() checks hide
            // the call views instead of reading null.
            if (bundle.containsKey("tel")) {
                contact_number = bundle.getString("tel");
            }
            else {
                contact_number = "";
            }
        }
        typefaceFa = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(this, "icofont.ttf");
        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_title = findViewById(R.id.textView_title);
        textView_un_menu = findViewById(R.id.textView_un_menu);
        textView_redirect_to_map = findViewById(R.id.textView_redirect_to_map);
        textView_com_title = findViewById(R.id.textView_com_title);
        textView_full_address = findViewById(R.id.textView_full_address);
        textView_logo_call = findViewById(R.id.textView_logo_call);
        textView_distance = findViewById(R.id.textView_distance);
        textView_phone_number = findViewById(R.id.textView_phone_number);
        text_tap_call = findViewById(R.id.text_tap_call);
        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        textView_back_action.setTypeface(typefaceFa);
        textView_un_menu.setTextSize(20);
        textView_un_menu.setTypeface(typefaceFa);
        textView_title.setText(MainActivity.com_name);
        eaRedirect = new ExternalAppRedirect(this, MapAndLocation.this);

        //Determine between Map selection option and Share Menu option
        shareDialog = new BottomSheetDialog(this);
        gpsDialog = new BottomSheetDialog(this);

        //Share Dialog option On Select setup
        bottomContactUsView = getLayoutInflater().inflate(R.layout.contact_bottom_dialog, null);
        shareDialog.setContentView(bottomContactUsView);
        // getParent is the sheet container that the dialog wrapped the view in during
        // setContentView; BottomSheetBehavior.from needs that container, so this must follow
        // setContentView.
        bsBehavior = BottomSheetBehavior.from((View)bottomContactUsView.getParent());
        // A peek height equal to the content height makes the sheet open showing all of its rows
        // at once.
        bsBehavior.setPeekHeight(bottomContactUsView.getLayoutParams().height);

        //Google Map options ON Select setup
        bottomShareAppView = getLayoutInflater().inflate(R.layout.share_dialog, null);
        gpsDialog.setContentView(bottomShareAppView);
        contactBehavior = BottomSheetBehavior.from((View)bottomShareAppView.getParent());
        contactBehavior.setPeekHeight(bottomShareAppView.getLayoutParams().height);

        // These views are not in the activity layout, so they are fetched through their dialog;
        // both sheets use the id button_cancel, so each cancel button is looked up in its own
        // dialog.
        textView_share_com_title = shareDialog.findViewById(R.id.textView_com_title);
        textView_call_us = shareDialog.findViewById(R.id.textView_call_us);
        textView_email_us = shareDialog.findViewById(R.id.textView_email_us);
        textView_share_apps_url = shareDialog.findViewById(R.id.textView_share_apps_url);
        button_cancel = shareDialog.findViewById(R.id.button_cancel);
        textView_send_email = gpsDialog.findViewById(R.id.textView_send_email);
        textView_send_sms = gpsDialog.findViewById(R.id.textView_send_sms);
        button_gps_cancel = gpsDialog.findViewById(R.id.button_cancel);
        // The share_dialog layout is reused for the map choice by relabelling its two rows with
        // the navigation app names.
        textView_send_email.setText(getResources().getString(R.string.google_maps_menu_text));
        textView_send_sms.setText(getResources().getString(R.string.waze_maps_menu_text));
        //Share Dialog
        textView_share_com_title.setVisibility(View.GONE);
        textView_call_us.setText(getResources().getString(R.string.email_share_text));
        textView_email_us.setText(getResources().getString(R.string.sms_share_text));
        textView_share_apps_url.setText(getResources().getString(R.string.whatsapp_share_text));


        //Bottom sheet dismiss event
        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // STATE_HIDDEN means the sheet was swiped away; only one sheet is open at a time,
                // so the callback dismisses shareDialog if it is showing and gpsDialog otherwise.
                switch (i) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        if (shareDialog.isShowing())
                            shareDialog.dismiss();
                        else
                            gpsDialog.dismiss();

                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
            }
        };

        bsBehavior.setBottomSheetCallback(bottomSheetCallback);
        contactBehavior.setBottomSheetCallback(bottomSheetCallback);
        map_fragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        // onMapReady arrives later on the main thread, so latLng, center and zoom set further down
        // in onCreate are ready when it runs.
        map_fragment.getMapAsync(this);
        latLng = new LatLng(latitude, longitude);


        // The phone icon, number and tap target appear only for a non-blank number; a number of
        // spaces counts as none.
        if (!contact_number.trim().isEmpty()) {
            textView_logo_call.setVisibility(View.VISIBLE);
            textView_phone_number.setVisibility(View.VISIBLE);
            text_tap_call.setVisibility(View.VISIBLE);
        }
        else {
            textView_logo_call.setVisibility(View.GONE);
            textView_phone_number.setVisibility(View.GONE);
            text_tap_call.setVisibility(View.GONE);
        }


        // A result of 0 is ConnectionResult.SUCCESS, and only then are center and zoom built for
        // onMapReady to use.
        if (MapsInitializer.initialize(this) == 0) {
            center = CameraUpdateFactory.newLatLng(latLng);
            zoom = CameraUpdateFactory.zoomTo(15f);
        }
        else
            Toast.makeText(MapAndLocation.this, "Google Play service Not Available", Toast.LENGTH_SHORT).show();

        textView_logo_call.setTypeface(typefaceFa);
        textView_com_title.setText(company_name);
        textView_full_address.setText(address);
        textView_phone_number.setText(contact_number);
        text_tap_call.setContentDescription(contact_number);
        // SRC_IN tints only the opaque pixels of the circle shape, so the redirect button becomes
        // a circle in the theme colour.
        if (MainActivity.theme_color != null) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.circle_shape);
            if (drawable != null) {
                // A blank theme colour falls back to UniversalVariable.default_color instead of
                // being parsed.
                if (MainActivity.theme_color == null || MainActivity.theme_color.trim().isEmpty())
                    drawable.setColorFilter(new PorterDuffColorFilter(UniversalVariable.default_color, PorterDuff.Mode.SRC_IN));
                else
                    drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(MainActivity.theme_color), PorterDuff.Mode.SRC_IN));

                textView_redirect_to_map.setBackgroundDrawable(drawable);
            }
        }

        // Every tap target, in the page and in both sheets, goes to the single onClick below.
        textView_redirect_to_map.setOnClickListener(this);
        text_tap_call.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        textView_un_menu.setOnClickListener(this);
        textView_call_us.setOnClickListener(this);
        textView_email_us.setOnClickListener(this);
        textView_share_apps_url.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        textView_send_email.setOnClickListener(this);
        textView_send_sms.setOnClickListener(this);
        button_gps_cancel.setOnClickListener(this);
        // Built here so that alertDialog exists before any permission result can call
        // onRequestPermissionDialog.
        onBuildDialogUI();
    }

    /**
     * The positive button opens this app's system details page, where location permission can be
     * granted by hand, since the system no longer shows its own prompt; the negative button closes
     * the dialog and shows the permission notice.
     */
    void onBuildDialogUI() {
        builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.location_notice_title))
                .setMessage(getResources().getString(R.string.location_rationale_prompting))
                .setPositiveButton(getResources().getString(R.string.open_location_settings), (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                })
                .setNegativeButton(getResources().getString(R.string.permit_cancel), (dialog, which) -> {
                    dialog.dismiss();
                    Toast.makeText(MapAndLocation.this, getResources().getString(R.string.location_permission_notice), Toast.LENGTH_SHORT).show();
                });
        alertDialog = builder.create();
    }

    /**
     * Gestures are turned off so the map stays fixed on the target, the marker is titled with the
     * company name, and the camera is centred and then animated to zoom 15; location work starts
     * only after this, so the distance never comes before the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setAllGesturesEnabled(false);
        mMap.addMarker(new MarkerOptions().position(latLng).title(company_name)).setDraggable(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.moveCamera(center);
        mMap.animateCamera(zoom);
        locationPermissionGrantedEvent();
    }

    /**
     * Called first from onMapReady and again after a grant; on the second call the permission
     * check passes and the activity is registered for updates, with 0 ms and 0 m as limits so that
     * every network-provider update is delivered.
     */
    private void locationPermissionGrantedEvent() {
        //Request location permission, or start network location updates once granted
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // The && means the request is made only when both permissions are missing; holding
            // either one goes straight to registration.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
                        , REQUEST_CODE_LOCATION_PERMISSION_GROUP);
            }
            else {
                if (locationManager != null)
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
        }
        else {
            // Below API 26 only fine location is checked and requested.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                        , REQUEST_CODE_LOCATION_PERMISSION_UNDER_O);
            }
            else {
                if (locationManager != null)
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
        }
    }

    /**
     * Example on API 26+: the user allows only coarse, so grantResults is {DENIED, GRANTED}, index
     * 1 passes and updates start. If both are refused with "don't ask again", neither permission
     * needs a rationale, so the settings dialog appears; a plain refusal only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION_GROUP:
                // The results follow the order of the request array: index 0 is fine, index 1 is
                // coarse; either is enough for the network provider.
                if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[1] == PackageManager.PERMISSION_GRANTED))  {
                    locationPermissionGrantedEvent();
                }
                else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    onRequestPermissionDialog();
                }
                else {
                    Toast.makeText(MapAndLocation.this, getResources().getString(R.string.location_permission_notice), Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_LOCATION_PERMISSION_UNDER_O:
                // Same outcome for the single fine-location request: a grant restarts the flow, a
                // refusal with a rationale shows a toast, and a permanent refusal opens the
                // settings dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGrantedEvent();
                }
                else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(MapAndLocation.this, getResources().getString(R.string.location_permission_notice), Toast.LENGTH_SHORT).show();
                }
                else {
                    onRequestPermissionDialog();
                }
                break;
        }
    }

    /**
     * Needs onBuildDialogUI to have run first, because alertDialog is created there.
     */
    public void onRequestPermissionDialog() {
        alertDialog.show();
    }

    /**
     * Each update creates a new CalculateDistanceTime and passes it the current fix and the
     * target; its listener writes the first element of the result array into the distance text.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLat = location.getLatitude();
        currentLng = location.getLongitude();
        CalculateDistanceTime cr = new CalculateDistanceTime(this);
        cr.getDirectionsUrl(new LatLng(currentLat, currentLng), latLng);
        cr.setLoadListener(uriResult -> textView_distance.setText(uriResult[0]));
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Worked example: name A, address B, 3.1, 101.6, tel 123 and share URL U give "A\nB\nLatitude
     * and Longitude: 3.1, 101.6\n(Tel: 123)\nU". Without U the text ends at "(Tel: 123)", and
     * without tel only "\nU" is added after the coordinates.
     */
    private String onReturnMessageBody() {
        String msg_body = "";
        if (company_name != null && !company_name.trim().isEmpty())
            msg_body = msg_body + company_name;
        if (address != null && !address.trim().isEmpty())
            msg_body = msg_body + "\n" + address;
        if (latitude != null && longitude != null)
            msg_body = msg_body + "\nLatitude and Longitude: " + latitude + ", " + String.valueOf(longitude).replace(")", "");
        // The parenthesis is left open here and closed by one of the branches below, so the share
        // URL can follow the closing ")".
        if (contact_number != null && !contact_number.trim().isEmpty())
            msg_body = msg_body + "\n(Tel: " + contact_number;
        if (MainActivity.share_url != null && !MainActivity.share_url.trim().isEmpty()) {
            // This strips every ")" already in the body, including any in the name or address,
            // before a single ")" is appended for the tel part.
            msg_body = msg_body.replace(")", "");
            if (contact_number != null && !contact_number.trim().isEmpty())
                msg_body = msg_body + ")" + "\n" + MainActivity.share_url;
            else
                msg_body = msg_body + "\n" + MainActivity.share_url;
        }
        else if (contact_number != null && !contact_number.trim().isEmpty())
            msg_body = msg_body + ")";

        return msg_body;
    }

    /**
     * The LocationManager holds this activity as a listener, so updates are removed when it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onClick(View view) {
        if (view == textView_redirect_to_map) {
            gpsDialog.show();
        }
        else if (view == text_tap_call) {
            // ACTION_DIAL only fills in the dialer and places no call; the number comes from the
            // content description set in onCreate, e.g. "tel:123".
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + text_tap_call.getContentDescription().toString()));
            startActivity(intent);
        }
        else if (view == textView_back_action) {
            finish();
        }
        else if (view == textView_un_menu) {
            shareDialog.show();
        }
        else if (view == textView_call_us) {
            String email_msg = onReturnMessageBody();
            // ACTION_SENDTO with a bare "mailto:" limits the choice to email apps; the subject is
            // "Find me at " plus the company name.
            Intent mail_intent = new Intent(Intent.ACTION_SENDTO);
            mail_intent.setData(Uri.parse("mailto:"));
            mail_intent.putExtra(Intent.EXTRA_SUBJECT, "Find me at " + company_name);
            mail_intent.putExtra(Intent.EXTRA_TEXT, email_msg);
            startActivity(mail_intent);
        }
        else if (view == textView_email_us) {
            String sms_msg = onReturnMessageBody();
            // The SMS app is chosen by the mms-sms MIME type, and the text goes in the sms_body
            // extra.
            Intent sms_intent = new Intent(Intent.ACTION_VIEW);
            sms_intent.putExtra("sms_body", sms_msg);
            sms_intent.setType("vnd.android-dir/mms-sms");
            startActivity(sms_intent);
        }
        else if (view == textView_share_apps_url) {
            // The text parameter carries "Find me at " followed by the shared body; if the package
            // is not installed, its store page opens instead.
            String whatsapp_msg = "whatsapp://send?text=Find me at " + onReturnMessageBody();
            if (onCheckAppInstalled("com.whatsapp")) {
                if (whatsapp_msg.startsWith("+")) {
                    Intent whatsapp_intent = new Intent(Intent.ACTION_SENDTO);
                    whatsapp_intent.setData(Uri.parse("smsto:" + whatsapp_msg));
                    whatsapp_intent.setPackage("com.whatsapp");
                    startActivity(whatsapp_intent);
                }
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(whatsapp_msg));
                    startActivity(intent);
                }
            }
            else
                onDetermineAppInstall("market://details?id=com.whatsapp");
        }
        else if (view == textView_send_email) {
            // latLng is set in onCreate, so this guard passes whenever onCreate finished.
            if (latLng != null) {
                if (onCheckAppInstalled("com.google.android.apps.maps")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String uri = "https://maps.google.com.my/maps?q=lat,lng";
                    // For 3.1 and 101.6 the placeholder becomes "3.1,101.6" in the q parameter.
                    uri = uri.replace("lat,lng", latitude + "," + longitude);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                }
                else {
                    onDetermineAppInstall("market://details?id=com.google.android.apps.maps");
                }
                // The sheet closes whether the maps app or its store page was opened.
                gpsDialog.dismiss();
            }
        }
        else if (view == textView_send_sms) {
            if (latLng != null) {
                if (onCheckAppInstalled("com.waze")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String uri = "waze://?ll=lat,lng&navigate=yes";
                    // Same substitution, with navigate=yes asking the app to start directions to
                    // the point.
                    uri = uri.replace("lat,lng", latitude + "," + longitude);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                }
                else {
                    onDetermineAppInstall("market://details?id=com.waze");
                }
                gpsDialog.dismiss();
            }
        }
        else if (view == button_cancel) {
            shareDialog.dismiss();
        }
        else if (view == button_gps_cancel) {
            gpsDialog.dismiss();
        }
    }

    /**
     * The argument is a package name; getPackageInfo throws NameNotFoundException when that
     * package is not installed, which becomes false.
     */
    private boolean onCheckAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * resolveActivity returns null when no app handles the market scheme, so a toast is shown
     * instead of starting an activity that cannot be resolved.
     */
    public void onDetermineAppInstall(String url) {
        Uri uri = Uri.parse(url);
        Intent intent_app = new Intent(Intent.ACTION_VIEW, uri);
        if (intent_app.resolveActivity(getPackageManager()) != null) {
            startActivity(intent_app);
        }
        else
            Toast.makeText(this, "Google Play Not found on this Device", Toast.LENGTH_SHORT).show();
    }
}
