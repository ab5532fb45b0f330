/*
 * Shows a paged list of shake records for one campaign, loading the first page once the fragment
 * both has a view and has been seen in its pager. Each load runs ShakeListTask, which posts an
 * encrypted payload and the device id to a per-company, per-campaign records URL. Its onPreExecute
 * shows either a full-screen spinner or a footer placeholder row, and its onPostExecute removes
 * that placeholder, parses the JSON into shakeList, and creates or refreshes ShakeRecordAdapter.
 * Paging state is shared through loadPage, isPageContinueLoaded and restartMode. Retry and
 * pull-to-refresh reset to page 1 and clear the list, while the adapter's ScrollMore callback asks
 * for the next page.
 */
package my.com.elbelio.RedirectActivities.LuckyCampaign;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.InputStream;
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
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.LuckyCampaign.LCAdapter.ShakeRecordAdapter;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Fragment Shake List
public class FragShakeList extends Fragment implements View.OnClickListener, ShakeRecordAdapter.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    /**
     * Both this flag and mViewCreated must be true before the first load runs, in whichever order
     * the two callbacks arrive.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;
    public static final String INTENT_SHAKE = "intent_shake";
    public static final String INTENT_RECORD_CAM_TITLE = "intent_record_cam_title";
    private TextView textView_back_action;
    private ArrayList<HashMap<String, String>> shakeList;
    private RecyclerView recyclerView_item_list;
    private RelativeLayout layout_no_data;
    private ProgressBar progressBar_loading;
    private RelativeLayout layout_disconnected;
    private Button button_retry;
    private SwipeRefreshLayout layout_refresh;
    private ShakeRecordAdapter srAdapter;
    private LinearLayoutManager llManager;

    /**
     * Campaign id read from the arguments in onCreateView and spliced into every request URL; it
     * stays empty if no arguments were given.
     */
    private String cam_id = "";

    /**
     * Number of the last requested page. It starts at 1, is raised by ScrollMore, and is lowered
     * again when a page comes back with no rows.
     */
    private int loadPage = 1;
    /**
     * Cleared when a response is empty or fails, which stops ScrollMore from requesting further
     * pages; set again whenever a page returns rows.
     */
    private boolean isPageContinueLoaded = true;
    /**
     * When true, the next task starts from scratch: onPreExecute clears the current rows and shows
     * the full-screen spinner instead of a footer row.
     */
    private boolean restartMode = false;

    // appears on top of fragment whenever attach to activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    // whenever user swipe page, touch page
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible call counts; later visibility changes do nothing until
        // onDestroyView resets mUserSeen.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    // whenever fragment view is created
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // In a ViewPager this callback and setUserVisibleHint can come in either order; each sets
        // its own flag and then checks both, so the load starts after the second one.
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    // whenever fragment is destroyed
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With both flags reset, a view rebuilt by the pager waits to be seen again before it
        // loads.
        mViewCreated = false;
        mUserSeen = false;
    }

    // try to launch first process
    private void tryViewCreatedFirstSight() {
        // if function is already set up and user landed on this page in viewpager, launch onLoadMainContent()
        if (mUserSeen && mViewCreated) {
            // load data
            onLoadMainContent();
        }
    }

    /**
     * Always requests page 1, matching loadPage's starting value. restartMode is left false, so on
     * the first load onPreExecute takes the non-restart branch and, with no adapter yet, shows the
     * full-screen spinner.
     */
    private void onLoadMainContent() {
        // check network connection algorithm
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            // Execute data by task
            new ShakeListTask().execute
                    ("https://www.portal.example/customer/native_api/v2/merchant/"
                            + UniversalVariable.company_id + "/shake_campaign/"
                            + cam_id + "/records/1");
        } else {
            // Function to handle disconnection
            onDisconnectActionTaken();
        }
    }

    // Take action once the internet is not connected
    private void onDisconnectActionTaken() {
        // Swaps the list for the retry panel; the checks only skip visibility changes that are
        // already in place.
        if (layout_disconnected.getVisibility() == View.GONE)
            layout_disconnected.setVisibility(View.VISIBLE);
        if (layout_refresh.getVisibility() == View.VISIBLE)
            layout_refresh.setVisibility(View.GONE);
        Toast.makeText(context,
                getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // create your real interface
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.plain_list, container, false);

        // ——————————————————————————————————Assign variables—————————————————————————————————————————
        // Setup header layout visibility
        RelativeLayout header = rootView.findViewById(R.id.layout_header_menu);
        // Define layout refresh
        layout_refresh = rootView.findViewById(R.id.layout_refresh);
        // Define recycler view
        recyclerView_item_list = rootView.findViewById(R.id.recyclerView_item_list);
        // Define layout no data
        layout_no_data = rootView.findViewById(R.id.layout_no_data);
        TextView textView_font_sign = rootView.findViewById(R.id.textView_font_sign);
        TextView textView_data_plain = rootView.findViewById(R.id.textView_data_plain);
        // Define layout disconnected
        layout_disconnected = rootView.findViewById(R.id.layout_disconnected);
        // Define progress bar loading
        progressBar_loading = rootView.findViewById(R.id.progressBar_loading);
        // Define retry button
        button_retry = rootView.findViewById(R.id.button_retry);
        // —————————————Header& Back Button setting—————————————
        textView_back_action = rootView.findViewById(R.id.textView_back_action);
        TextView textView_bar_title = rootView.findViewById(R.id.textView_bar_title);
        // Define more menu image View
        ImageView imageView_more_menu = rootView.findViewById(R.id.imageView_more_menu);
        // Define Font Awesome
        Typeface fontawesome = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        Typeface icofont = FontManager.getTypeface(context, "icofont.ttf");

        // Without arguments the header keeps its layout defaults and cam_id stays empty.
        if (getArguments() != null) {
            // Define id of shake campaign list
            cam_id = getArguments().getString(INTENT_SHAKE);
            // Received intent title = using Communication from Activity to Fragment
            String intent_title = getArguments().getString(INTENT_RECORD_CAM_TITLE);

            // A title of "-1" hides the whole header. Any other title is shown with a back icon,
            // and the more-menu image is made INVISIBLE, so it still keeps its space in the bar.
            if(intent_title.equals("-1")) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
                textView_back_action.setTypeface(fontawesome);
                textView_bar_title.setText(intent_title);
                imageView_more_menu.setVisibility(View.INVISIBLE);
            }

            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on anything it cannot parse; a missing or blank value falls back to default_color.
            String theme_color = getArguments().getString("theme_color");
            // Set background Color
            if(theme_color != null && !theme_color.trim().isEmpty()) {
                header.setBackgroundColor(Color.parseColor(theme_color));
            } else {
                header.setBackgroundColor(UniversalVariable.default_color);
            }
        }

        textView_font_sign.setText(context.getResources().getString(R.string.fa_warning_ico));
        textView_font_sign.setTypeface(icofont);
        // Display error message
        textView_data_plain.setText(context.getResources().getString(R.string.no_data_text));

        // The same red is used for all four spinner colors, so the refresh indicator never changes
        // color.
        layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
        // Include the implementation for SwipeRefresh
        layout_refresh.setOnRefreshListener(this);

        // Set layout manager for recycler view
        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);
        // Create the divider decoration
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);

        // Get the drawable
        Drawable dividerDrawable = ContextCompat.getDrawable(context, R.drawable.line_divider);
        // Tint the drawable
        if (dividerDrawable != null) {
            // SRC_IN paints the grey color only where the divider drawable has pixels, keeping its
            // shape. If the drawable cannot be loaded, no divider is added at all.
            dividerDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor
                    (context, R.color.grey_f3f4f4), PorterDuff.Mode.SRC_IN));
            // Set the drawable to the divider decoration
            dividerItemDecoration.setDrawable(dividerDrawable);
            // Add the divider decoration to the RecyclerView
            recyclerView_item_list.addItemDecoration(dividerItemDecoration);
        }

        // ————————————Define array list————————————
        shakeList = new ArrayList<>();
        // A new view gets a new adapter for its new list on the next load
        srAdapter = null;
        // ——————————————————————————————————All setOnClickListener————————————————————————————————
        textView_back_action.setOnClickListener(this);
        // Set Onclick Listener
        button_retry.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity because this fragment is the single click listener for
        // both the back text and the retry button.
        if (v == textView_back_action) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == button_retry) {
            onRestartAction();
        }
    }

    /**
     * Shared by the retry button and pull-to-refresh: restartMode makes onPreExecute clear the
     * shown rows before page 1 is fetched again. isPageContinueLoaded stays as it was until a
     * response with rows sets it true.
     */
    void onRestartAction() {
        restartMode = true;
        loadPage = 1;
        onLoadMainContent();
    }

    @Override
    public void ScrollMore() {
        // Fires only when the first visible index plus the visible child count equals the item
        // count minus one. Example: first visible 5, 6 children, 12 items gives 11 == 11, so the
        // next page is requested. Otherwise loading_status is cleared so a later scroll can ask
        // again.
        if ((llManager.findFirstVisibleItemPosition() + llManager.getChildCount())
                == srAdapter.getItemCount() - 1) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                // When a previous response marked the end of the data, no request is sent.
                if (isPageContinueLoaded) {
                    restartMode = false;
                    // The page number is raised before the request. If that page has no rows,
                    // onPostExecute lowers it again: from page 3, loadPage becomes 4, and an empty
                    // page 4 sets it back to 3.
                    loadPage = loadPage + 1;
                    // Execute data by task
                    new ShakeListTask().execute
                            ("https://www.portal.example/customer/native_api/v2/merchant/"
                                    + UniversalVariable.company_id + "/shake_campaign/"
                                    + cam_id + "/records/" + loadPage);
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT)
                        .show();
                // Offline: a later scroll may ask again once the connection is back
                srAdapter.loading_status = false;
            }
        } else {
            srAdapter.loading_status = false;
        }
    }

    /**
     * The delayed runnable runs on the main thread, because the Handler is created there. After
     * 2000 ms it stops the pull spinner and only then reloads through onRestartAction, which shows
     * the task's own spinner.
     */
    @Override
    public void onRefresh() {
        // Set refresh layout to visible
        layout_refresh.setRefreshing(true);

        /* This way show refresh loading for 2 seconds */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stop refresh layout
                layout_refresh.setRefreshing(false);
                // Execute the task
                onRestartAction();
            }
        }, 2000);
    }

    /**
     * Registers this fragment for ScrollMore calls; it runs once, right after the adapter is first
     * created.
     */
    private void onSetAdapterFunction(ShakeRecordAdapter srAdapter) {
        srAdapter.setOnLoadMoreListener(this);
    }

    // Load shake records of the selected campaign
    private class ShakeListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Restart path: show the full-screen spinner, hide the error and empty panels, and
            // drop the old rows so that page 1 replaces them.
            if (restartMode) {
                progressBar_loading.setVisibility(View.VISIBLE);
                if (layout_disconnected.getVisibility() == View.VISIBLE)
                    layout_disconnected.setVisibility(View.GONE);
                if (layout_no_data.getVisibility() == View.VISIBLE)
                    layout_no_data.setVisibility(View.GONE);

                if (srAdapter != null && shakeList.size() > 0) {
                    shakeList.clear();
                    srAdapter.notifyDataSetChanged();
                }
            } else {
                // Paging path: when rows are already shown, a null entry is appended as a footer
                // placeholder. Its insert notice is posted to the next main-loop turn, outside the
                // current scroll callback, because RecyclerView rejects adapter changes made
                // during a scroll callback.
                if (srAdapter != null) {
                    if (shakeList.size() > 0) {
                        shakeList.add(null);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                srAdapter.notifyItemInserted(shakeList.size() - 1);
                            }
                        });
                    } else {
                        // With no rows, or no adapter yet, the full-screen spinner is used instead
                        // of a footer row.
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // define encryption base
                MCrypt mCrypt = new MCrypt();
                // The body is form-encoded with two fields: payload, the hex of the
                // MCrypt-encrypted fixed string, and device_id. Both values are URL-encoded as
                // UTF-8.
                String post_data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex
                        (mCrypt.encrypt("YOUR_PAYLOAD_KEY")), "UTF-8");
                post_data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(
                        UniversalVariable.android_device_id, "UTF-8");
                // For an HTTP URL, setDoOutput(true) makes the connection send a POST, and the
                // form body written below becomes its request body.
                URL url = new URL(strings[0]);
                URLConnection connection = url.openConnection();
                // Connect and read each time out after 15 seconds; a timeout throws and ends in
                // the "Exception: " result below.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(post_data);
                wr.flush();

                // Lines are joined without separators, which is enough for a JSON body.
                InputStream inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }
                // A literal "null" body becomes an empty string, which onPostExecute reads as no
                // more data.
                return result.toString().equals("null") ? "" : result.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Every failure is returned as text starting with "Exception", so onPostExecute,
                // running on the main thread, can switch to the disconnected view.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("shake_page", String.valueOf(loadPage));
            // With an adapter and rows, the last entry is the footer placeholder added in
            // onPreExecute; it is removed and loading_status is cleared. In every other case,
            // including a restart whose list was just cleared, the full-screen spinner is hidden
            // instead.
            if (srAdapter != null) {
                if (shakeList.size() > 0) {
                    shakeList.remove(shakeList.size() - 1);
                    // After the removal, the list size equals the placeholder's old index, so that
                    // size is the position reported as removed.
                    srAdapter.notifyItemRemoved(shakeList.size());
                    srAdapter.loading_status = false;
                } else {
                    progressBar_loading.setVisibility(View.GONE);
                }
            } else {
                progressBar_loading.setVisibility(View.GONE);
            }

            // check for empty data set
            if (result.trim().isEmpty()) {
                // Set sign that no more data will be loaded
                isPageContinueLoaded = false;
            } else {
                // check for exception
                if (result.startsWith("Exception")) {
                    // A network or stream failure hides the list, shows the retry panel and stops
                    // further paging until a restart brings rows back.
                    layout_refresh.setVisibility(View.GONE);
                    layout_disconnected.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT)
                            .show();
                    // Set sign that no more data will be loaded
                    isPageContinueLoaded = false;
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // Only status "1" is handled; any other status leaves the views as the
                        // earlier steps set them.
                        if (jsonObj.getString("status").equals("1")) {
                            // A string in data instead of an array marks a campaign with no
                            // records, so the empty panel is shown.
                            if (jsonObj.get("data") instanceof String) {
                                // Display no data view
                                layout_no_data.setVisibility(View.VISIBLE);
                            } else {
                                if (layout_no_data.getVisibility() == View.VISIBLE)
                                    layout_no_data.setVisibility(View.GONE);

                                if (layout_refresh.getVisibility() == View.GONE)
                                    layout_refresh.setVisibility(View.VISIBLE);
                                // Declare JSON array
                                JSONArray jsonMainArr = jsonObj.getJSONArray("data");
                                // Each row keeps only shake_results and date as strings. getString
                                // throws JSONException if either key is missing, which lands in
                                // the catch below.
                                if (jsonMainArr.length() > 0) {
                                    isPageContinueLoaded = true;
                                    for (int i = 0; i < jsonMainArr.length(); i++) {
                                        JSONObject jObject = jsonMainArr.getJSONObject(i);
                                        // Declare hash map
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        // put key and value for hash map
                                        hashMap.put("shake_results", jObject.getString("shake_results"));
                                        hashMap.put("date", jObject.getString("date"));
                                        // add hashmap into shakeList
                                        shakeList.add(hashMap);
                                    }

                                    // The adapter is built on shakeList itself when the first rows
                                    // arrive, so later pages only need notifyDataSetChanged after
                                    // appending.
                                    if (srAdapter != null) {
                                        srAdapter.notifyDataSetChanged();
                                    } else {
                                        srAdapter = new ShakeRecordAdapter(context, shakeList);
                                        recyclerView_item_list.setAdapter(srAdapter);
                                        // Function to set adapter subscribe
                                        onSetAdapterFunction(srAdapter);
                                    }
                                } else {
                                    // An empty array shows the empty panel only when nothing was
                                    // loaded before. loadPage steps back so that it names the last
                                    // page that had rows.
                                    if (shakeList.size() <= 0)
                                        layout_no_data.setVisibility(View.VISIBLE);
                                    loadPage = loadPage - 1;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body or a missing key shows the empty panel and a toast; the
                        // paging flags keep their values.
                        e.printStackTrace();
                        // display no data immediately
                        layout_no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(context, context.getResources()
                                .getString(R.string.data_exception), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }
    }
}
