/*
 * Shows a list of company branches fetched from a server and, once the device reports a location,
 * fills in each branch's distance from the user. Loading starts only when the fragment's view
 * exists and the fragment has been shown to the user. setUserVisibleHint and onViewCreated both
 * feed tryViewCreatedFirstSight for this. onCheckLocationPermission then handles location
 * permission and the GPS setting, registers a location listener and starts GetLocationListTask.
 * The task fills the shared all_location_list from a JSON array and binds it to
 * LocationListAdapter, and location callbacks later write distances into those same rows. Tapping
 * a row opens a map screen, or in branch picker mode returns or opens the contact page for that
 * branch.
 */
package my.com.elbelio.FragmentActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Handler;
import android.provider.Settings;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.FragmentActivity.Adapter.LocationListAdapter;
import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.ContactDialog;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.RedirectActivities.MapAndLocation;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that acts as the click listener both for its own header buttons and for list rows
 * through LocationListAdapter.OnClickListener.
 */
public class FragmentLocate extends Fragment implements View.OnClickListener,
        LocationListAdapter.OnClickListener {

    /**
     * Stored in onAttach and used afterwards to build views, dialogs, intents and system service
     * lookups.
     */
    private Context context;

    /**
     * One map per branch, keyed by the TAG_ constants. GetLocationListTask fills it,
     * onDetermineLocation adds distance text to it, and the adapter displays this same list
     * object.
     */
    private ArrayList<HashMap<String, String>> all_location_list;

    private ProgressBar progressBar_loading;
    private RecyclerView recyclerView_all_location;
    private RelativeLayout layout_content, layout_disconnected;
    private Button button_retry;

    /**
     * Keys used both to read the server's JSON objects and to store row values. lat and long are
     * split from the JSON "map" field, and the "map" key is then reused in each row for the
     * distance text.
     */
    public final static String TAG_TITLE = "title",
            TAG_NAME_EN = "name_en",
            TAG_ADDRESS = "address",
            TAG_TELEPHONE = "tel",
            TAG_HQ_STATE = "hq",
            TAG_BRANCH_ID = "branch_id",
            TAG_LATITUDE = "lat",
            TAG_LONGITUDE = "long",
            TAG_LOCATION = "map";

    /**
     * Extra names shared with the activities this fragment starts or is started by; INTENT_MODE is
     * also read from the fragment arguments.
     */
    public final static String INTENT_LONGITUDE = "longitude_value";
    public final static String INTENT_LATITUDE = "latitude_value";
    public final static String INTENT_MODE = "intent_mode";
    public final static String INTENT_LOCATE_US_ALT_TITLE = "intent_locate_alt_name";

    /**
     * Request codes for the two permission requests, told apart in onRequestPermissionsResult.
     */
    private final int RESULT_LOCATION_MEASURE = 1750, RESULT_LOCATION_REQUEST_UNDER_O = 1850;

    private LocationListAdapter llAdapter;

    private LocationManager lm;
    // The one listener registered at a time; a new registration or the view's end removes it
    private LocationListener locationListener;

    /**
     * Read from the GPS provider state in onLoadMainContent and onActivityResult; location updates
     * are registered only while it is true.
     */
    private boolean isGPSEnabled = false;

    /**
     * -1.1 in either coordinate means no fix yet, and getCalculateDistance returns 0 while that
     * holds.
     */
    private double currentLat = -1.1, currentLng = -1.1;

    private TextView textView_back_action;
    private ImageView imageView_more_menu;
    // Intent mode: 0 - locate us page, 2 - branch picker for the contact page, others open the map
    private int intent_mode = 0;
    private String title = "";

    private ContactDialog contactDialog;

    /**
     * These two flags gate the first load, which runs once both are true. onDestroyView clears
     * them so that a recreated view loads again.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;

    @Override
    public void onAttach(Context context){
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

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (lm != null && locationListener != null)
            lm.removeUpdates(locationListener);
        mViewCreated = false;
        mUserSeen = false;
    }

    /**
     * Whichever of the two events arrives second triggers the load. For example, becoming visible
     * sets mUserSeen, and the later onViewCreated finds both flags true and calls
     * onLoadMainContent.
     */
    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    /**
     * The GPS state is read here, before onCheckLocationPermission, because that method uses
     * isGPSEnabled to decide whether to register for updates or show the settings prompt.
     */
    public void onLoadMainContent() {

        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            lm = (LocationManager) context.getSystemService
                    (Context.LOCATION_SERVICE);
            if (lm != null)
                isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            onCheckLocationPermission();
        } else {
            onSetNoWifiNotice();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are read before the header is set up, because both the title and the
        // visibility of the controls depend on them.
        View view = inflater.inflate(R.layout.fragment_locate, container, false);

        if (getArguments() != null) {
            intent_mode = getArguments().getInt(INTENT_MODE);
            if (getArguments().containsKey(INTENT_LOCATE_US_ALT_TITLE))
                title = getArguments().getString(INTENT_LOCATE_US_ALT_TITLE);
        }

        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        button_retry = view.findViewById(R.id.button_retry);
        layout_content = view.findViewById(R.id.layout_content);

        RelativeLayout layout_header_menu = view.findViewById(R.id.layout_header_menu);
        TextView header_title = view.findViewById(R.id.textView_bar_title);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
        recyclerView_all_location = view.findViewById(R.id.recyclerView_all_location);

        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager
                (context, RecyclerView.VERTICAL, false);
        recyclerView_all_location.setLayoutManager(mLayoutManager);

        Typeface font = FontManager.getTypeface(context, "fontawesome-webfont.ttf");

        // A blank or absent alternate title falls back to the default page title string.
        if (title.trim().isEmpty()) {
            header_title.setText(getResources().getString(R.string.locate_us_page_title));
        } else {
            header_title.setText(title);
        }

        textView_back_action.setTypeface(font);
        // Mode 0 hides the back and more-menu controls; any other mode shows both.
        if (intent_mode == 0) {
            textView_back_action.setVisibility(View.GONE);
            imageView_more_menu.setVisibility(View.GONE);
        } else {
            textView_back_action.setVisibility(View.VISIBLE);
            imageView_more_menu.setVisibility(View.VISIBLE);
        }

        all_location_list = new ArrayList<>();
        // A new view gets a new adapter for its new list on the next load
        llAdapter = null;

        button_retry.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        imageView_more_menu.setOnClickListener(this);

        // The contact dialog is created only while the fragment is attached to an activity.
        if (getActivity() != null)
            contactDialog = new ContactDialog(getActivity(), context);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == button_retry) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                layout_disconnected.setVisibility(View.GONE);
                onCheckLocationPermission();
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (view == textView_back_action) {
            if (getActivity() != null)
                getActivity().finish();
        } else if (view == imageView_more_menu) {
            contactDialog.onDialogShow();
        }
    }

    @Override
    public void onItemClickListener(View view) {

        TextView textView_com_title = view.findViewById(R.id.textView_com_title),
                textView_address = view.findViewById(R.id.textView_address),
                textView_distance = view.findViewById(R.id.textView_distance),
                textView_telephone_no = view.findViewById(R.id.textView_bank_slip_screenshot_title),
                textView_hq_flag = view.findViewById(R.id.textView_hq_state);

        if (intent_mode == 0) {
            Intent intent = new Intent(context, MapAndLocation.class);
            intent.putExtra(TAG_TITLE,
                    textView_com_title.getText().toString());
            intent.putExtra(TAG_ADDRESS,
                    textView_address.getText().toString());
            intent.putExtra(INTENT_LATITUDE,
                    Double.parseDouble(textView_distance.getContentDescription().toString()));
            intent.putExtra(INTENT_LONGITUDE,
                    Double.parseDouble(textView_distance.getTag().toString()));

            // The telephone extra is added only when the text is not blank, so the map screen can
            // tell when no number exists.
            if (!textView_telephone_no.getText().toString().trim().isEmpty())
                intent.putExtra(TAG_TELEPHONE,
                        textView_telephone_no.getText().toString());

            startActivity(intent);
        } else if (intent_mode == 2) {
            // Tapping the row flagged "1" finishes the picker. Any other row opens the contact
            // page in mode 1 for that branch's id.
            if (textView_hq_flag.getContentDescription().toString().equals("1")) {
                if (getActivity() != null)
                    getActivity().finish();
            } else {
                Intent intent = new Intent(context, IntentFragActivity.class);
                intent.putExtra("data_type", "contact_us");
                intent.putExtra(INTENT_MODE, 1);
                intent.putExtra("branch_id_intent",
                        textView_com_title.getContentDescription().toString());

                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, MapAndLocation.class);
            intent.putExtra(TAG_TITLE,
                    textView_com_title.getText().toString());
            intent.putExtra(TAG_ADDRESS,
                    textView_address.getText().toString());
            intent.putExtra(INTENT_LATITUDE,
                    Double.parseDouble(textView_distance.getContentDescription().toString()));
            intent.putExtra(INTENT_LONGITUDE,
                    Double.parseDouble(textView_distance.getTag().toString()));

            if (!textView_telephone_no.getText().toString().trim().isEmpty())
                intent.putExtra(TAG_TELEPHONE,
                        textView_telephone_no.getText().toString());

            startActivity(intent);
        }

    }

    /**
     * Reuses the two Location objects passed in by setting their coordinates. distanceTo gives
     * metres as a float, and dividing by 1000 gives kilometres, so 2500 m becomes 2.5. A company
     * coordinate that is not numeric makes parseDouble throw NumberFormatException.
     */
    private double getCalculateDistance(Location userLocation, Location companyLocation,
                                        String companyLat, String companyLng) {
        Log.i("coordinate", "lat: " + currentLat + " long: " + currentLng);
        if (currentLat != -1.1 && currentLng != -1.1) {
            userLocation.setLatitude(currentLat);
            userLocation.setLongitude(currentLng);

            companyLocation.setLatitude(Double.parseDouble(companyLat));
            companyLocation.setLongitude(Double.parseDouble(companyLng));

            return userLocation.distanceTo(companyLocation) / 1000;
        } else {
            // Zero here stands for "no distance", and onDetermineLocation writes nothing for it.
            return 0L;
        }
    }

    private void onSetAdapterClickAction(LocationListAdapter adapter) {
        adapter.setOnItemClickAction(this);
    }

    /**
     * Replaces the content with the disconnected notice, which the retry button dismisses.
     */
    private void onSetNoWifiNotice() {
        layout_disconnected.setVisibility(View.VISIBLE);
        layout_content.setVisibility(View.GONE);
    }

    @SuppressLint("MissingPermission")
    private void onCheckLocationPermission() {
        // A new registration below replaces the listener of an earlier one
        if (locationListener != null)
            lm.removeUpdates(locationListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (PermissionChecker.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        RESULT_LOCATION_MEASURE);
            } else {
                if (isGPSEnabled) {
                    // A minimum time of 0 ms and a minimum distance of 0 m deliver updates as
                    // often as the provider sends them, and each update recomputes every branch
                    // distance.
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L,
                            0f, locationListener = new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    if (location != null) {
                                        currentLat = location.getLatitude();
                                        currentLng = location.getLongitude();

                                        onDetermineLocation();
                                    } else {
                                        // A null fix resets the no-fix marker without recomputing,
                                        // so distance text already written stays on screen.
                                        currentLat = -1.1;
                                        currentLng = -1.1;
                                    }
                                }

                                @Override
                                public void onStatusChanged(String provider, int status, Bundle bundle) {
                                }

                                @Override
                                public void onProviderEnabled(String provider) {
                                }

                                @Override
                                public void onProviderDisabled(String provider) {
                                }
                            });

                    // Clears a disconnected notice left by an earlier failed attempt.
                    layout_disconnected.setVisibility(View.GONE);
                } else {
                    onPromptChangeLocationSetting(0);
                }
            }
        } else {
            if (PermissionChecker.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        RESULT_LOCATION_REQUEST_UNDER_O);
            } else {
                if (isGPSEnabled) {
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L,
                            0f, locationListener = new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    if (location != null) {
                                        currentLat = location.getLatitude();
                                        currentLng = location.getLongitude();

                                        onDetermineLocation();
                                    } else {
                                        currentLat = -1.1;
                                        currentLng = -1.1;
                                    }
                                }

                                @Override
                                public void onStatusChanged(String provider, int status, Bundle bundle) {
                                }

                                @Override
                                public void onProviderEnabled(String provider) {
                                }

                                @Override
                                public void onProviderDisabled(String provider) {
                                }
                            });

                    layout_disconnected.setVisibility(View.GONE);
                } else {
                    onPromptChangeLocationSetting(0);
                }
            }
        }

        // The list is fetched whatever the permission outcome, so rows appear even before or
        // without a location, and distances fill in on later updates.
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            new GetLocationListTask().execute(
                    "https://apps.appserver.example/menu/location.php?company_id="
                            + UniversalVariable.company_id);
        } else {
            onSetNoWifiNotice();
        }
    }

    /**
     * Walks every row and writes its distance from the last fix as "%.2f km", for example 3.456 km
     * becomes "3.46 km". String.format uses the default locale here, so the decimal separator
     * follows the device. If the download has not finished, the list is empty and nothing changes
     * until a later update.
     */
    private void onDetermineLocation() {
        Location userCurrentLocation = new Location("");
        Location companyLocation = new Location("");

        // The start value is never read; each row overwrites it.
        double mDistance = 0.0f;

        for (int j = 0; j < all_location_list.size(); j++) {
            // Branches without map coordinates have no distance to show
            if (all_location_list.get(j).get(TAG_LATITUDE) == null
                    || all_location_list.get(j).get(TAG_LONGITUDE) == null)
                continue;

            mDistance = getCalculateDistance(userCurrentLocation, companyLocation,
                    all_location_list.get(j).get(TAG_LATITUDE),
                    all_location_list.get(j).get(TAG_LONGITUDE));

            // A zero result, whether from having no fix or from an exact zero distance, leaves the
            // row's text unchanged.
            if (mDistance != 0.0f) {
                all_location_list.get(j).put(TAG_LOCATION,
                        String.format("%.2f km", mDistance));

                llAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only one permission was requested below API 26, so index 0 is the whole answer.
            case RESULT_LOCATION_REQUEST_UNDER_O:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCheckLocationPermission();
                } else {
                    onPromptChangeLocationSetting(1);
                }
                break;
            case RESULT_LOCATION_MEASURE:
                // Fine or coarse is enough to continue, as in onCheckLocationPermission; a denial
                // of both, or a dismissed dialog, leads to the settings prompt.
                if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    onCheckLocationPermission();
                } else {
                    onPromptChangeLocationSetting(1);
                }
                break;
        }
    }

    /**
     * Mode 0 means GPS is off: the positive button opens location source settings under request
     * code 4000, and onActivityResult handles the return. Mode 1 means permission was denied: it
     * opens this app's details page without waiting for a result. Cancel shows a toast and leaves
     * things as they are.
     */
    private void onPromptChangeLocationSetting(final int mode) {
        String message;
        if (mode == 0)
            message = context.getResources().getString(R.string.location_disable_notice);
        else
            message = context.getResources().getString(R.string.location_rationale_prompting);

        AlertDialog.Builder dialog_setup = new AlertDialog.Builder(context);

        dialog_setup.setMessage(message);
        dialog_setup.setPositiveButton
                (context.getResources().getString(R.string.open_location_settings),
                        (dialog, which) -> {
                            if (mode == 0) {
                                Intent locateIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(locateIntent, 4000);
                            } else {
                                Intent intent = new Intent(Settings
                                        .ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", context.getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
        dialog_setup.setNegativeButton
                (context.getResources().getString(R.string.cancel_changing_setting_text),
                        (dialog, which) -> {
                            dialog.dismiss();
                            Toast.makeText(context,
                                    getResources().getString(R.string.decline_enabling_gps),
                                    Toast.LENGTH_SHORT).show();
                        });
        dialog_setup.create().show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4000) {
            if (resultCode == Activity.RESULT_CANCELED) {
                isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (isGPSEnabled) {
                    // Registers the location listener, which was skipped while GPS was off
                    onCheckLocationPermission();
                    // Recomputes distances 2000 ms later using whatever fix the new listener has
                    // reported by then. If no fix has arrived, the coordinates still hold -1.1 and
                    // nothing is written.
                    new Handler().postDelayed(this::onDetermineLocation, 2000);
                }
            }
        }
    }

    /**
     * The outcome is packed into one string: "" for an empty or literal "null" body, a value
     * starting with "Exception" for any failure, and otherwise the JSON array text. onPostExecute
     * branches on these three cases on the UI thread.
     */
    private class GetLocationListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading.setVisibility(View.VISIBLE);

            // Empties the visible list while loading, but only once an adapter is bound to it.
            if (llAdapter != null) {
                all_location_list.clear();
                llAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                MCrypt mCrypt = new MCrypt();

                // Form body "payload=<hex of the MCrypt-encrypted value>", with both the name and
                // the value URL-encoded.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" +
                        URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");

                URL url = new URL(urls[0]);

                URLConnection connection = url.openConnection();
                // A connect or read taking longer than 15 s throws, and the catch below turns that
                // into the "Exception" result.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Enabling output makes the connection send the form body, which for an HTTP URL
                // makes the request a POST.
                connection.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(
                        connection.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line;

                // readLine drops the line breaks, so the lines are joined with nothing between
                // them; this does not matter for JSON.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // The "Exception" prefix is what onPostExecute uses to show the disconnected
                // notice.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.i("location", result);
            progressBar_loading.setVisibility(View.GONE);

            // An empty result only shows a toast, and any rows cleared in onPreExecute stay
            // cleared.
            if (result.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty),
                        Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")){
                onSetNoWifiNotice();
            } else {
                try {
                    // Shows the content again if an earlier failure hid it.
                    if (layout_content.getVisibility() == View.GONE)
                        layout_content.setVisibility(View.VISIBLE);

                    JSONArray jsonArray = new JSONArray(result);
                    // A load that overlapped another (a permission grant during the first) replaces
                    // its rows rather than adding to them
                    all_location_list.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<>();
                        map.put(TAG_NAME_EN,
                                jsonObject.getString(TAG_NAME_EN));
                        // Newlines are removed first, and then HTML markup in the address is
                        // turned into plain text. Newer API levels use the flagged overload, and
                        // older ones use the single-argument form.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
                            map.put(TAG_ADDRESS, Html.fromHtml(jsonObject.getString(TAG_ADDRESS)
                                    .replaceAll("\n", ""), Html.FROM_HTML_MODE_LEGACY).toString());
                        else
                            map.put(TAG_ADDRESS, Html.fromHtml(jsonObject.getString(TAG_ADDRESS)
                                    .replaceAll("\n", "")).toString());

                        // getString throws JSONException for a missing key; the catch below
                        // handles it with a toast.
                        map.put(TAG_TELEPHONE, jsonObject.getString(TAG_TELEPHONE));
                        map.put(TAG_HQ_STATE, jsonObject.getString(TAG_HQ_STATE));
                        map.put(TAG_BRANCH_ID, jsonObject.getString(TAG_BRANCH_ID));

                        // The "map" field holds "lat:long", so "3.15:101.7" gives latitude "3.15"
                        // and longitude "101.7". The distance text starts empty until a fix
                        // arrives. Rows with a blank field get no coordinate keys, and
                        // onDetermineLocation skips them.
                        if (!jsonObject.getString(TAG_LOCATION).trim().isEmpty()) {
                            String[] temp = jsonObject.getString(TAG_LOCATION).split(":");

                            map.put(TAG_LATITUDE, temp[0]);
                            map.put(TAG_LONGITUDE, temp[1]);

                            map.put(TAG_LOCATION, "");
                        }
                        all_location_list.add(map);
                    }

                    // The first successful load creates the adapter and adds the divider and the
                    // click handler once. Later loads only notify the adapter, so no second
                    // divider is added.
                    if (llAdapter != null) {
                        llAdapter.notifyDataSetChanged();
                    } else {
                        llAdapter = new LocationListAdapter(context, all_location_list);

                        recyclerView_all_location.setAdapter(llAdapter);
                        DividerItemDecoration itemDecoration = new DividerItemDecoration
                                (context, DividerItemDecoration.VERTICAL);
                        recyclerView_all_location.addItemDecoration(itemDecoration);

                        onSetAdapterClickAction(llAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(
                            R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
