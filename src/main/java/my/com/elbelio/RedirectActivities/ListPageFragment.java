/*
 * Subclasses supply the title, page mode, url per page and adapter, and this class drives the
 * loading. The first load starts once the view exists, the page has been seen and no adapter
 * exists yet. Later pages come from the scroll listener when the list can't scroll further down.
 * Each page is fetched by a ListTask off the main thread and appended to the shared rows list; the
 * adapter gets that list once and is then only notified. loadPage, isLoading and
 * isPageContinueLoaded carry the state between these steps.
 */
package my.com.elbelio.RedirectActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.MerchantRequest;
import my.com.elbelio.MainActivity;
import my.com.elbelio.R;

/**
 * What the list screens share: the plain_list layout with its header (a back arrow when the screen
 * is a page of IntentFragActivity rather than a tab), loading on first sight, pages of rows from
 * the merchant server ({"status":"1","data":[...]}, each row a map of its keys) with a null loading
 * row while the next page comes, and the disconnected, retry and no-data views.
 */
public abstract class ListPageFragment extends Fragment implements View.OnClickListener {

    protected Context context;
    /**
     * final, so it is cleared and refilled in place and the adapter always holds this same list.
     */
    protected final ArrayList<HashMap<String, String>> rows = new ArrayList<>();
    protected RecyclerView recyclerView_item_list;
    /**
     * Null until the first answer arrives; the first-sight check and the scroll listener both read
     * null as "nothing loaded yet".
     */
    private RecyclerView.Adapter<?> adapter;
    private View layout_refresh, layout_no_data, layout_disconnected;
    private ProgressBar progressBar_loading;
    private Button button_retry;
    /**
     * mViewCreated and mUserSeen gate the first load. isPageContinueLoaded turns false on an empty
     * page or a failure and stops scroll loading until onReload. isLoading blocks a second request
     * while one runs.
     */
    private boolean mViewCreated, mUserSeen, isPageContinueLoaded = true, isLoading;
    /**
     * The last page that returned rows; the next scroll asks for the one after it.
     */
    private int loadPage = 1;

    /** The header's title, or null for none. */
    protected abstract String onGetTitle();

    /** Whether the screen is a page of its own (with a back arrow) rather than a tab. */
    protected abstract boolean isPageMode();

    /** The address of a page of rows. */
    protected abstract String onGetListUrl(int page);

    /**
     * Called when the first answer of a list arrives, with the shared rows; the result is kept
     * until onResetList.
     */
    protected abstract RecyclerView.Adapter<?> onCreateAdapter(ArrayList<HashMap<String, String>> rows);

    /** The adapters ask for more rows here; the list's scroll listener loads the next page. */
    public void ScrollMore() {
    }

    /**
     * A subclass may return another manager, e.g. a grid; it is asked again in onResetList.
     */
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the views, toasts and the network check used after attaching.
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible hint for each view counts; onDestroyView clears mUserSeen.
        if (isVisibleToUser && !mUserSeen) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Whichever of this and setUserVisibleHint comes second starts the first load.
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both gates start over for the next view.
        mViewCreated = false;
        mUserSeen = false;
    }

    private void tryViewCreatedFirstSight() {
        // adapter == null limits this to the first load; later loads come from refresh, retry or
        // onResetList.
        if (mUserSeen && mViewCreated && adapter == null) {
            onReload();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plain_list, container, false);
        View header = view.findViewById(R.id.layout_header_menu);
        TextView textView_back_action = view.findViewById(R.id.textView_back_action);
        TextView textView_bar_title = view.findViewById(R.id.textView_bar_title);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        button_retry = view.findViewById(R.id.button_retry);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        ((TextView) view.findViewById(R.id.textView_font_sign)).setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        view.findViewById(R.id.imageView_more_menu).setVisibility(View.INVISIBLE);

        String title = onGetTitle();
        // A null title hides the whole header.
        header.setVisibility(title == null ? View.GONE : View.VISIBLE);
        textView_bar_title.setText(title);
        if (MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) {
            header.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        }
        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        // INVISIBLE keeps the arrow's space, so the title sits in the same place in tab mode.
        textView_back_action.setVisibility(isPageMode() ? View.VISIBLE : View.INVISIBLE);
        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        ((SwipeRefreshLayout) layout_refresh).setOnRefreshListener(() -> {
            ((SwipeRefreshLayout) layout_refresh).setRefreshing(false);
            // The swipe spinner is stopped just before; the reload shows its own progress views.
            onReload();
        });

        recyclerView_item_list.setLayoutManager(onCreateLayoutManager());
        recyclerView_item_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the bottom is reached; adapter != null
                // keeps this from firing before the first page.
                if (!recyclerView.canScrollVertically(1) && isPageContinueLoaded && !isLoading && adapter != null) {
                    // Posted, so that the loading row is not inserted during the list's own layout or scroll.
                    isLoading = true;
                    // Asks for the page after the last one that returned rows; e.g. after pages 1
                    // and 2 arrived, this asks for 3.
                    recyclerView.post(() -> onLoadPage(loadPage + 1));
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        // Retry starts from page 1, so rows fetched before a failure are cleared.
        if (view == button_retry) {
            onReload();
        } else if (view.getId() == R.id.textView_back_action && getActivity() != null) {
            // Reached only in page mode, as an invisible arrow takes no taps.
            getActivity().finish();
        }
    }

    /** Shows another list (after onGetListUrl and onCreateAdapter changed) from its first page. */
    protected void onResetList() {
        // With no adapter, the next answer creates a new one through onCreateAdapter.
        adapter = null;
        recyclerView_item_list.setAdapter(null);
        recyclerView_item_list.setLayoutManager(onCreateLayoutManager());
        onReload();
    }

    /** Loads the list again from its first page. */
    protected void onReload() {
        // Emptied before the first page is fetched, so ListTask shows the central spinner rather
        // than a loading row.
        rows.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Allows scroll loading again even after an earlier end or failure.
        isPageContinueLoaded = true;
        onLoadPage(1);
    }

    private void onLoadPage(int page) {
        // Offline, nothing is fetched and isLoading is cleared, so a later scroll can try again;
        // the disconnected view replaces the list.
        if (!CheckNetworkStatus.isNetworkAvailable(context)) {
            isLoading = false;
            layout_disconnected.setVisibility(View.VISIBLE);
            layout_refresh.setVisibility(View.GONE);
            Toast.makeText(context, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        new ListTask(page).execute(onGetListUrl(page));
    }

    /**
     * An inner class, so it reads and updates the fragment's fields and views directly; after the
     * fetch it checks isAdded before touching them.
     */
    @SuppressLint("StaticFieldLeak")
    private class ListTask extends AsyncTask<String, Void, String> {

        /**
         * The page this task fetches; it becomes loadPage only if rows come back.
         */
        private final int page;

        ListTask(int page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            isLoading = true;
            layout_disconnected.setVisibility(View.GONE);
            // The first page shows the central spinner; a later page appends a null entry as the
            // loading row.
            if (rows.isEmpty()) {
                progressBar_loading.setVisibility(View.VISIBLE);
            } else {
                rows.add(null);
                // rows become non-empty only when an answer arrives, and that same answer created
                // the adapter.
                adapter.notifyItemInserted(rows.size() - 1);
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            // The request runs off the main thread; a failure comes back as text beginning with
            // "Exception".
            return MerchantRequest.post(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before the isAdded check, so a detached fragment leaves no request marked as
            // running.
            isLoading = false;
            if (!isAdded()) {
                return;
            }
            progressBar_loading.setVisibility(View.GONE);
            // Removes the loading row this task appended if it is still last; e.g. 20 rows plus
            // the null at index 20 leave size 20, which is the index notifyItemRemoved needs.
            if (!rows.isEmpty() && rows.get(rows.size() - 1) == null) {
                rows.remove(rows.size() - 1);
                adapter.notifyItemRemoved(rows.size());
            }
            // A failed request stops scroll loading and shows the disconnected view until
            // onReload.
            if (result.startsWith("Exception")) {
                isPageContinueLoaded = false;
                layout_refresh.setVisibility(View.GONE);
                layout_disconnected.setVisibility(View.VISIBLE);
                return;
            }
            layout_refresh.setVisibility(View.VISIBLE);
            try {
                JSONObject json = new JSONObject(result);
                // A status other than "1", or a missing or empty data array, counts as the end of
                // the list.
                JSONArray data = "1".equals(json.getString("status")) ? json.optJSONArray("data") : null;
                if (data == null || data.length() == 0) {
                    isPageContinueLoaded = false;
                } else {
                    // Advances only when rows arrive, so an empty page leaves loadPage where it
                    // was.
                    loadPage = page;
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        HashMap<String, String> row = new HashMap<>();
                        for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            // Every value is read as a string, so e.g. the number 5 becomes "5".
                            row.put(key, item.getString(key));
                        }
                        rows.add(row);
                    }
                }
            } catch (Exception e) {
                // Rows parsed before the error stay, and the list below is still updated.
                Toast.makeText(context, context.getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            }
            // Even an empty first answer creates the adapter, which stops the first-sight check
            // from loading again.
            if (adapter == null) {
                adapter = onCreateAdapter(rows);
                recyclerView_item_list.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Shown only when no row has been loaded at all.
            layout_no_data.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
