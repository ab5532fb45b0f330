/*
 * A fragment that searches one merchant's products over HTTP and shows the results in a paged
 * list. A query comes either from the fragment arguments or from submitting the search view. Each
 * request builds a URL ending in the encoded query and a page number, then runs GetSearchResult,
 * which posts an encrypted payload and parses the JSON reply into search_list. The fragment and
 * its adapter share that list: a header row of "-1" values is added when a reply arrives while the
 * list is empty or no adapter exists, and a null entry stands for the loading row while a later
 * page is fetched. Scrolling to the end raises loadPage while isPageContinueLoaded holds; submit,
 * retry and pull-to-refresh restart from page 1.
 */
package my.com.elbelio.RedirectActivities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.StatusBarCustom;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.Adapter.SearchListAdapter;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProducts
        extends Fragment
        implements SearchListAdapter.OnItemClickListener,
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key read in onAttach; when arguments are present, the search also counts as coming
     * from a click.
     */
    static final String INTENT_QUERY = "intent_query";
    /**
     * Each key is both a JSON field read from every element of "data" and the key of that row's
     * map in search_list.
     */
    public static final String TAG_PRO_ID = "promotion_id";
    public static final String TAG_PRO_TITLE = "title";
    public static final String TAG_PRO_URL = "url";
    public static final String TAG_PRO_PIC = "pic";

    private RecyclerView recyclerView_item_list;
    private ArrayList<HashMap<String, String>> search_list;
    private ProgressBar progressBar_loading;
    private SearchView searchView_keyword;
    private RelativeLayout layout_disconnected;
    Button button_retry;
    private RelativeLayout layout_content;
    /**
     * Set to false after an empty reply, an exception or a page with no data, which stops further
     * page loads; only a page that has data sets it back to true.
     */
    private boolean isPageContinueLoaded = true;
    /**
     * The last query from the arguments or a submit; retry, refresh and every next-page URL reuse
     * it.
     */
    private String current_query = "";
    /**
     * Page of the latest request: new searches reset it to 1, and the load-more check raises it by
     * one before each next-page request.
     */
    private int loadPage = 1;
    LinearLayoutManager llManager;
    private SearchListAdapter slAdapter;
    private RelativeLayout layout_no_data;
    LinearLayout layout_header_menu;
    Context context;
    Handler handler;
    private Typeface typefaceIco;
    StatusBarCustom sbCustom;
    /**
     * tryViewCreatedFirstSight runs the initial query only when both flags are true; onDestroyView
     * clears both.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;
    /**
     * True while the query came from the arguments; first-page posts then leave out device_id. A
     * submit sets it back to false.
     */
    private boolean isSearchFromClick = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Stores the argument query before any view exists, so onCreateView can run it.
        if (getArguments() != null) {
            current_query = getArguments().getString(INTENT_QUERY);
            isSearchFromClick = true;
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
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
        if (mUserSeen && mViewCreated) {
            onSetInitialQuery();
        }
    }

    /**
     * A blank query does nothing. With no network the disconnected screen replaces the content;
     * otherwise the search view shows the query and page 1 is requested.
     */
    private void onSetInitialQuery() {
        loadPage = 1;
        if (!current_query.trim().isEmpty()) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                // Passing false fills the field without firing onQueryTextSubmit, so
                // isSearchFromClick stays true.
                searchView_keyword.setQuery(current_query, false);
                // URL shape is .../products/search/<query>/<page>, the query encoded as one path segment.
                new GetSearchResult().execute("https://www.product-portal.example"
                        + "/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/products/search/"
                        + Uri.encode(current_query) + "/" + "1");
            } else {
                layout_disconnected.setVisibility(View.VISIBLE);
                layout_content.setVisibility(View.GONE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(context).inflate(R.layout.search_layout, container, false);

        if (getActivity() != null) {
            sbCustom = new StatusBarCustom(getActivity());
            typefaceIco = FontManager.getTypeface(context, "icofont.ttf");
        }
        layout_header_menu = view.findViewById(R.id.layout_search_top_menu);
        searchView_keyword = view.findViewById(R.id.searchView_keyword);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        layout_content = view.findViewById(R.id.layout_content);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        button_retry = view.findViewById(R.id.button_retry);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        TextView imgIcon = view.findViewById(R.id.textView_font_sign);
        TextView txtTitle = view.findViewById(R.id.textView_data_plain);

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(Color.RED,
                Color.RED,
                Color.RED,
                Color.RED);
        swipeRefreshLayout.setOnRefreshListener(this);

        txtTitle.setText(getResources().getString(R.string.no_search_result_from_search_view));
        imgIcon.setText(getResources().getString(R.string.fa_folder_search_ico));
        imgIcon.setTypeface(typefaceIco);
        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);

        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));

        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            searchView_keyword.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }
        searchView_keyword.setMaxWidth(Integer.MAX_VALUE);
        // Expanding and then clearing focus keeps the field open without it holding input focus.
        searchView_keyword.onActionViewExpanded();
        searchView_keyword.clearFocus();

        // These ids are internal views of the appcompat SearchView, restyled here for white text
        // and a custom box on the themed header.
        SearchView.SearchAutoComplete searchAutoComplete = searchView_keyword.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(Color.WHITE);
        searchAutoComplete.setTextColor(Color.WHITE);
        searchAutoComplete.setHint(getResources().getString(R.string.search_product_hint));
        View ll = searchView_keyword.findViewById(R.id.search_plate);
        ll.setBackgroundResource(R.drawable.searchview_box);
        ImageView closeButtonImage = searchView_keyword.findViewById(R.id.search_close_btn);
        closeButtonImage.setImageResource(R.drawable.ic_close_black_24dp);
        closeButtonImage.setColorFilter(ContextCompat.getColor(context, R.color.default_snow));
        // Must exist before onSetInitialQuery below, because the request callbacks read and add to
        // it.
        search_list = new ArrayList<>();

        searchView_keyword.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Storing the query lets retry, refresh and paging reuse it; clearing the click
                // flag makes the first-page post include device_id.
                current_query = query;
                isSearchFromClick = false;
                if (CheckNetworkStatus.isNetworkAvailable(context)) {
                    onLoadContent(current_query);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    layout_content.setVisibility(View.GONE);
                    layout_disconnected.setVisibility(View.VISIBLE);
                }
                searchView_keyword.clearFocus();
                // Returning true marks the submit as handled, so SearchView does not run its own
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        recyclerView_item_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The load-more test requires the first visible index plus the visible child count
                // to equal itemCount - 1. For example, first visible 10 with 8 children and 19
                // items gives 18 == 18, so the next page is requested; any other sum resets
                // loading_status.
                slAdapter.setOnLoadMoreListener(() -> {
                    if (llManager.findFirstVisibleItemPosition() + llManager.getChildCount() == slAdapter.getItemCount() - 1) {
                        if (isPageContinueLoaded) {
                            // Raised before the request, so the page after 1 asks for .../2.
                            loadPage++;
                            new GetSearchResult().execute("https://www.product-portal.example"
                                    + "/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/products/search/"
                                    + Uri.encode(current_query) + "/" + loadPage);
                        }
                    } else
                        slAdapter.loading_status = false;
                });

            }
        });

        // Runs the argument query as soon as the view is built.
        onSetInitialQuery();

        button_retry.setOnClickListener(this);

        return view;
    }

    /**
     * Starts a fresh search from page 1 and drops the rows of the previous search.
     */
    private void onLoadContent(String query) {
        loadPage = 1;
        // Emptied even before an adapter exists, so a failed first search leaves no header row
        search_list.clear();
        if (slAdapter != null) {
            slAdapter.notifyDataSetChanged();
        }
        // Only the disconnected screen is hidden here; layout_content reappears in onPostExecute
        // once a reply that is neither empty nor an exception arrives.
        if (layout_disconnected.getVisibility() == View.VISIBLE)
            layout_disconnected.setVisibility(View.GONE);

        new GetSearchResult().execute("https://www.product-portal.example"
                + "/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/products/search/"
                + Uri.encode(query) + "/" + "1");
    }

    private void onSetNoWifiNotice() {
        Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        layout_content.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Retry starts over from page 1 with the stored query, or shows a toast while offline.
        if (view == button_retry) {
            if (CheckNetworkStatus.isNetworkAvailable(context))
                onLoadContent(current_query);
            else
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stops, and the current search reloads from its first page.
        ((SwipeRefreshLayout) getView().findViewById(R.id.layout_swipe_refresh)).setRefreshing(false);
        // With a blank query, refresh only stops the spinner.
        if (!current_query.trim().isEmpty()) {
            onLoadContent(current_query);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * The worker returns the response body, "" for a literal null body, or a string starting with
     * "Exception: " on any failure.
     */
    private class GetSearchResult extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            if (slAdapter != null) {
                // A non-empty list means a later page: a null is appended as the loading row.
                // Otherwise the full-screen progress bar shows.
                if (search_list.size() > 0) {
                    search_list.add(null);
                    // Posting delays the insert notice until the current call returns; for paging,
                    // that call runs from inside the scroll handling.
                    handler = new Handler();
                    // Notifies at the index of the null just added.
                    final Runnable r = () -> slAdapter.notifyItemInserted(search_list.size() - 1);
                    handler.post(r);
                } else
                    progressBar_loading.setVisibility(View.VISIBLE);
            } else
                progressBar_loading.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... urls) {
            Exception exception;
            try {
                MCrypt mCrypt = new MCrypt();
                String dirtyData = "YOUR_API_PAYLOAD";
                String cleanData = MCrypt.bytesToHex(mCrypt.encrypt(dirtyData));
                // The form body is payload=<hex of the encrypted payload>, with both name and
                // value URL-encoded.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(cleanData, "UTF-8");
                // device_id is sent only on the first page of a submitted search. A search from
                // the arguments sends it on no page, and any page after 1 never sends it.
                if (!isSearchFromClick && loadPage <= 1) {
                    data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                }
                URL url = new URL(urls[0]);
                URLConnection conn = url.openConnection();
                // Connect and read each time out after 15 seconds (1000 * 15 ms).
                conn.setConnectTimeout(1000 * 15);
                conn.setReadTimeout(1000 * 15);
                // Enabling output makes the connection send the body as a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine strips line breaks, so a multi-line body is joined into one string.
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                // A body of exactly null counts as empty, which onPostExecute reports as no data.
                if (sb.toString().equals("null"))
                    return "";
                return sb.toString();
            } catch (Exception e) {
                exception = e;
                exception.printStackTrace();
            }
            // The "Exception" prefix is how onPostExecute tells a failure from a response.
            return "Exception: " + exception.getMessage();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // With an adapter and rows, the last entry is the null loading row added in
            // onPreExecute, and it is removed. Otherwise the progress bar hides and the header row
            // is added.
            if (slAdapter != null) {
                if (search_list.size() > 0) {
                    search_list.remove(search_list.size() - 1);
                    slAdapter.notifyItemRemoved(search_list.size());
                    slAdapter.loading_status = false;
                } else
                    onAddHeaderView();
            } else
                onAddHeaderView();

            searchView_keyword.clearFocus();

            // Three outcomes: an empty body shows a toast, an exception shows the offline notice,
            // and anything else is parsed as JSON. The first two stop further paging.
            if (result.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            } else if (result.startsWith("Exception")) {
                onSetNoWifiNotice();
                isPageContinueLoaded = false;
            } else {
                try {
                    if (layout_content.getVisibility() == View.GONE)
                        layout_content.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(result);
                    // A status other than "1" leaves the list and the views unchanged.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        if (array.length() > 0) {
                            isPageContinueLoaded = true;
                            if (layout_no_data.getVisibility() == View.VISIBLE)
                                layout_no_data.setVisibility(View.GONE);
                            if (recyclerView_item_list.getVisibility() == View.GONE)
                                recyclerView_item_list.setVisibility(View.VISIBLE);
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject tempObject = array.getJSONObject(j);
                                HashMap<String, String> map = new HashMap<>();
                                map.put(TAG_PRO_ID, tempObject.getString(TAG_PRO_ID));

                                // From API 24 the flag-taking fromHtml is used, and older versions
                                // use the one-argument form; either way the title is stored as
                                // plain text.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    map.put(TAG_PRO_TITLE, Html.fromHtml(tempObject.getString(TAG_PRO_TITLE), Html.FROM_HTML_MODE_LEGACY).toString());
                                } else {
                                    map.put(TAG_PRO_TITLE, Html.fromHtml(tempObject.getString(TAG_PRO_TITLE)).toString());
                                }

                                map.put(TAG_PRO_PIC, tempObject.getString(TAG_PRO_PIC));
                                map.put(TAG_PRO_URL, tempObject.getString(TAG_PRO_URL));
                                search_list.add(map);
                            }

                            // The first batch with data creates the adapter and the divider once;
                            // later batches only notify the adapter of the change.
                            if (slAdapter != null)
                                slAdapter.notifyDataSetChanged();
                            else {
                                slAdapter = new SearchListAdapter(context, search_list);
                                recyclerView_item_list.setAdapter(slAdapter);
                                setOnClickAction(slAdapter);
                                DividerItemDecoration itemDecorator = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                                recyclerView_item_list.addItemDecoration(itemDecorator);
                            }

                        } else {
                            // Size 0 or 1 means nothing but the header row, so no results exist:
                            // the no-data view shows and the list is emptied. A larger list means
                            // paging went past the end, and the rows already shown stay.
                            if (search_list.size() <= 1) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                if (recyclerView_item_list.getVisibility() == View.VISIBLE)
                                    recyclerView_item_list.setVisibility(View.GONE);
                                search_list.clear();
                                if (slAdapter != null)
                                    slAdapter.notifyDataSetChanged();
                            }
                            isPageContinueLoaded = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hides the progress bar and appends the placeholder row whose four fields are all "-1".
     */
    private void onAddHeaderView() {
        progressBar_loading.setVisibility(View.GONE);
        HashMap<String, String> map = new HashMap<>();
        map.put(TAG_PRO_ID, "-1");
        map.put(TAG_PRO_TITLE, "-1");
        map.put(TAG_PRO_URL, "-1");
        map.put(TAG_PRO_PIC, "-1");
        search_list.add(map);
    }

    private void setOnClickAction(SearchListAdapter slAdapter) {
        slAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view) {
        TextView textView = view.findViewById(R.id.textView_title);
        Intent intent = new Intent(context, ContentLoadWebView.class);
        intent.putExtra("intent_url", textView.getContentDescription().toString());
        startActivity(intent);
    }

}
