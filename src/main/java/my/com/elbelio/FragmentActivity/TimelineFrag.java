/*
 * Shows a paged feed of posts in a RecyclerView, fetched as JSON from a remote endpoint once the
 * fragment's view exists and it has been shown to the user. Each fetch runs on a background
 * AsyncTask. The task's result decides between the offline layout, the empty-feed layout, or
 * appending typed Post objects to a shared list that the adapter renders. Scrolling near the end
 * requests the next page, while swipe-refresh, retry and first load all restart from page 1. Taps
 * on feed items arrive through the adapter's click callbacks and open a detail screen, a web view,
 * YouTube or an external app depending on the item's type code.
 */
package my.com.elbelio.FragmentActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import my.com.elbelio.FragmentActivity.Adapter.TimeLineAdapter;
import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.GetScreenSize;
import my.com.elbelio.MainActivity;
import my.com.elbelio.Posts.AppPost;
import my.com.elbelio.Posts.CareerPost;
import my.com.elbelio.Posts.DownloadPost;
import my.com.elbelio.Posts.HomeBannerPost;
import my.com.elbelio.Posts.ManualPost;
import my.com.elbelio.Posts.NewsPost;
import my.com.elbelio.Posts.PhotoPost;
import my.com.elbelio.Posts.Post;
import my.com.elbelio.Posts.ProductPost;
import my.com.elbelio.Posts.ServicePost;
import my.com.elbelio.Posts.TopBannerPost;
import my.com.elbelio.Posts.VideoPost;
import my.com.elbelio.ProductDetail.PostDetail;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.ContentLoadWebView;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineFrag extends Fragment implements TimeLineAdapter.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra keys that onIntentToDetail uses to pass a post and its display values to
     * PostDetail.
     */
    public static final String KEY_DATA_INTENT = "data";
    public static final String POST_ACTIVITY_DATA_INTENT = "activity_info";
    public static final String VIEW_DATA_INTENT = "view_info";
    public static final String TIME_INFO_DATA_INTENT = "time_info";
    public static final String LOGO_DATA_INTENT = "logo_info";

    private TimeLineAdapter tlAdapter;
    /**
     * Shared by the adapter and every fetch task. A null entry at the end stands for the "loading
     * more" row while a page request is in flight.
     */
    private ArrayList<Post> arrayOfPost;
    private RecyclerView recyclerView_timeline;
    private LinearLayoutManager llManager;
    private FloatingActionButton floating_btn_up;
    private TextView textView_back;
    private RelativeLayout layout_disconnected, layout_content, layout_no_news_feed;
    private Button button_retry;
    private ProgressBar progressBar_loading;
    private Context context;
    private SwipeRefreshLayout layout_swipe_refresh;
    /**
     * Read from the "timeline_mode" argument. Value 1 shows the back arrow and splits the header
     * 1:9, and any other value keeps the default header.
     */
    private int page_mode = 0;
    /**
     * Page number of the last requested page. It is reset to 1 before each full reload and
     * incremented before each load-more request.
     */
    private int loadedPage = 1;
    /**
     * Set to false when a fetch returns nothing or fails, which stops further load-more requests
     * until a page with posts arrives again.
     */
    private boolean isPageContinueLoaded = true;
    /**
     * Device width in pixels from the display metrics, handed to the adapter when it is created.
     */
    private int width;
    /**
     * Together with mViewCreated, this gates the first load so it waits for both a created view
     * and the first visible hint, in either order.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the first visible hint triggers a load, so switching back to an already-seen page
        // does not refetch.
        if (!mUserSeen && isVisibleToUser) {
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
        // Clearing both flags means a recreated view reloads the next time it becomes visible.
        mViewCreated = false;
        mUserSeen = false;
    }

    // Loads the content only once the view exists and the page has been shown to the user
    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    /**
     * Needs the views bound in onCreateView, which the mUserSeen/mViewCreated gate guarantees on
     * first load.
     */
    private void onLoadMainContent() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            layout_disconnected.setVisibility(View.GONE);

            loadedPage = 1; //reset page

            // The second argument is the page number, which doInBackground appends as "&page=1".
            new TimeLinePostGet().execute("https://json.timeline-feed.example/timeline2.php?mobile=1&newpages=yong&on_event=1&company_id=" + UniversalVariable.new_company_id + "&on_ad=1", "1");
        } else {
            onSetNoWifiLayout();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.timeline_fragment, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave page_mode at 0.
            page_mode = bundle.getInt("timeline_mode");
        }

        GetScreenSize getScreenSize = new GetScreenSize(context);
        Typeface typeface_icon = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        TextDrawable textDrawable;

        int font_size;
        // Large and extra-large screens get a smaller fraction of the width for the arrow icon.
        // For a width value of 1080, the size is round(43.2) = 43 px on a tablet and round(72.36)
        // = 72 px otherwise.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
                || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            font_size = Math.round(getScreenSize.ScreenWidthValue() * 0.04F);
        } else {
            font_size = Math.round(getScreenSize.ScreenWidthValue() * 0.067F);
        }

        // Draws the font-icon arrow glyph as a transparent-background drawable, so the button's
        // theme colour shows behind it.
        textDrawable = TextDrawable.builder()
                .beginConfig()
                .useFont(typeface_icon)
                .fontSize(font_size) /* size in px */
                .textColor(Color.WHITE)
                .endConfig()
                .rect()  /* round or rect */
                .build(context.getResources().getString(R.string.fa_arrow_up), Color.TRANSPARENT);


        layout_content = view.findViewById(R.id.layout_content);
        LinearLayout layout_header = view.findViewById(R.id.layout_header);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        button_retry = view.findViewById(R.id.button_retry);
        textView_back = view.findViewById(R.id.textView_back);
        TextView textView_title = view.findViewById(R.id.textView_title);
        layout_swipe_refresh = view.findViewById(R.id.layout_swipe_refresh);
        recyclerView_timeline = view.findViewById(R.id.recyclerView_timeline);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        layout_no_news_feed = view.findViewById(R.id.layout_no_news_feed);
        TextView textView_no_news_feed_icon = view.findViewById(R.id.textView_no_news_feed_icon);
        floating_btn_up = view.findViewById(R.id.floating_btn_up);

        floating_btn_up.setImageDrawable(textDrawable);
        floating_btn_up.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        // Hidden until the user has scrolled away from the top, as handled in the scroll listener.
        floating_btn_up.hide();

        layout_header.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        textView_title.setText(MainActivity.com_name);

        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView_timeline.setLayoutManager(llManager);

        textView_no_news_feed_icon.setTypeface(FontManager.getTypeface(context, "icofont.ttf"));

        //get device width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;

        textView_back.setTypeface(typeface_icon);

        // With zero widths and weights 1 and 9, the back arrow takes a tenth of the header row and
        // the title takes the rest.
        if (page_mode == 1) {
            LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params_1.weight = 1;

            LinearLayout.LayoutParams params_9 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params_9.weight = 9;

            int padding = 5;

            textView_back.setPadding(padding, padding, padding, padding);
            textView_back.setVisibility(View.VISIBLE);
            textView_back.setLayoutParams(params_1);

            textView_title.setPadding(padding, padding, padding, padding);
            textView_title.setLayoutParams(params_9);
        }

        arrayOfPost = new ArrayList<>();
        // A new view gets a new adapter for its new list on the next load
        tlAdapter = null;

        recyclerView_timeline.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The load-more listener is re-registered on every scroll event. Its check fires
                // when the visible window reaches the last item. For example, with first visible
                // 7, 3 children and 11 items, 7 + 3 equals 11 - 1, so the next page is requested.
                tlAdapter.setOnLoadMoreListener(() -> {
                    if ((llManager.findFirstVisibleItemPosition() + llManager.getChildCount()) == tlAdapter.getItemCount() - 1) {
                        //load more
                        if (CheckNetworkStatus.isNetworkAvailable(context) && isPageContinueLoaded) {
                            loadedPage++;
                            new TimeLinePostGet().execute("https://json.timeline-feed.example/timeline2.php?mobile=1&newpages=yong&on_event=1&company_id=" + UniversalVariable.new_company_id + "&on_ad=1", String.valueOf(loadedPage));
                        }
                    } else {
                        // Not at the end, so the adapter's loading flag is cleared and it can
                        // signal again later.
                        tlAdapter.loading_status = false;
                    }
                });

                // first + last equals last only when the first visible position is 0, so the up
                // button hides exactly when the list is at its top.
                if ((llManager.findFirstVisibleItemPosition() + llManager.findLastVisibleItemPosition()) == llManager.findLastVisibleItemPosition()) {
                    floating_btn_up.hide();
                } else {
                    floating_btn_up.show();
                }
            }
        });

        layout_swipe_refresh.setOnRefreshListener(this);
        button_retry.setOnClickListener(this);
        floating_btn_up.setOnClickListener(this);
        textView_back.setOnClickListener(this);

        return view;
    }

    /**
     * Switches to the offline layout and empties the list so stale posts are not shown behind it.
     * The list is only cleared when an adapter exists and holds items.
     */
    private void onSetNoWifiLayout() {
        layout_content.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);

        if (layout_no_news_feed.getVisibility() == View.VISIBLE) {
            layout_no_news_feed.setVisibility(View.GONE);
        }

        if (tlAdapter != null && tlAdapter.getItemCount() > 0) {
            if (arrayOfPost.size() > 0) {
                arrayOfPost.clear();
                tlAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == button_retry) {
            //refresh
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                layout_disconnected.setVisibility(View.GONE);

                // Retry requests page 1, so paging starts again from there.
                loadedPage = 1;
                new TimeLinePostGet().execute("https://json.timeline-feed.example/timeline2.php?mobile=1&newpages=yong&on_event=1&company_id=" + UniversalVariable.new_company_id + "&on_ad=1", "1");
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else if (view == floating_btn_up) {
            // Queued before the smooth scroll but run 200 ms later, this jump to position 0 lands
            // the list exactly at the top even if the animated scroll stops short.
            new Handler().postDelayed(() -> recyclerView_timeline.scrollToPosition(0), 200);

            recyclerView_timeline.smoothScrollToPosition(0);
        } else if (view == textView_back) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Keeps the spinner up for a fixed 5 seconds, then clears the list and reloads from page 1
        // through onLoadMainContent.
        layout_swipe_refresh.setRefreshing(true);

        new Handler().postDelayed(() -> {
            layout_swipe_refresh.setRefreshing(false);

            // Clearing before reloading ensures the reload shows page 1 alone rather than
            // appending to old posts.
            if (arrayOfPost.size() > 0) {
                arrayOfPost.clear();
                tlAdapter.notifyDataSetChanged();
            }

            onLoadMainContent();
        }, 5000);
    }

    /**
     * Registers this fragment as the receiver of the adapter's item and button callbacks, which
     * are handled below.
     */
    private void onSetAdapterData(TimeLineAdapter tlAdapter) {
        tlAdapter.setOnClickItemListener(this);
    }

    /**
     * Hands the link to whatever app handles ACTION_VIEW for that URI.
     */
    private void onAppRedirect(String app_link) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW);
        appIntent.setData(Uri.parse(app_link));
        startActivity(appIntent);
    }

    /**
     * Fetches one page on a worker thread and merges it into arrayOfPost on the main thread. Its
     * parameters are the base URL and the page number as a string.
     */
    private class TimeLinePostGet extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A null entry acts as the loading row at the end of the list
            if (arrayOfPost.size() > 0) {
                arrayOfPost.add(null);
                Handler handler = new Handler();
                // Posted to the handler so the insert notification runs on a later main-thread
                // pass rather than inside the task's start.
                handler.post(() -> tlAdapter.notifyItemInserted(arrayOfPost.size() - 1));
            } else {
                progressBar_loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // For example, the base URL with page "2" becomes "...&on_ad=1&page=2".
                URL url = new URL(params[0] + "&page=" + params[1]);
                URLConnection urlConnection = url.openConnection();

                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);

                urlConnection.setDoOutput(true);

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder json = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    json.append(line);
                }

                // A literal "null" body becomes an empty string, so onPostExecute treats it as
                // having no more posts.
                return json.toString().equals("null") ? "" : json.toString();
            } catch (Exception e) {
                e.printStackTrace();

                // The "Exception" prefix is the signal onPostExecute checks to show the offline
                // layout. Any body that itself starts with that word would be treated the same
                // way.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Drops the trailing null loading row that onPreExecute appended when the list already
            // had posts, then tells the adapter which slot disappeared.
            if (arrayOfPost.size() > 0) {
                arrayOfPost.remove(arrayOfPost.size() - 1);
                tlAdapter.notifyItemRemoved(arrayOfPost.size());
                tlAdapter.loading_status = false;
            } else {
                progressBar_loading.setVisibility(View.GONE);
            }

            // An empty reply ends paging and only shows a toast, and the posts already in the list
            // stay visible.
            if (result == null || result.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.timeline_no_more_plus_text), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            } else if (result.startsWith("Exception")) {
                onSetNoWifiLayout();
                isPageContinueLoaded = false;
            } else {
                // Content may have been hidden by the offline layout on an earlier failed request.
                if (layout_content.getVisibility() == View.GONE) {
                    layout_content.setVisibility(View.VISIBLE);
                }

                try {
                    JSONArray jsonArray = new JSONArray(result);

                    if (jsonArray.length() > 0) {
                        if (layout_no_news_feed.getVisibility() == View.VISIBLE) {
                            layout_no_news_feed.setVisibility(View.GONE);
                        }

                        if (layout_swipe_refresh.getVisibility() == View.GONE) {
                            layout_swipe_refresh.setVisibility(View.VISIBLE);
                        }

                        JSONObject jsonObject;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);

                            // The type code picks the Post subclass. Codes with no case, such as
                            // 8, 9 and 11, are skipped without being added.
                            switch (jsonObject.getInt("type")) {
                                case 1:
                                    ProductPost productPost = new ProductPost(jsonObject);
                                    // The position is the index within this page's array, not
                                    // within the whole list, so the first product on page 2 also
                                    // gets 0.
                                    productPost.setPosition(i);

                                    arrayOfPost.add(productPost);
                                    break;
                                case 2:
                                    arrayOfPost.add(new PhotoPost(jsonObject));
                                    break;
                                case 3:
                                    arrayOfPost.add(new NewsPost(jsonObject));
                                    break;
                                case 4:
                                    arrayOfPost.add(new ServicePost(jsonObject));
                                    break;
                                case 5:
                                    arrayOfPost.add(new VideoPost(jsonObject));
                                    break;
                                case 6:
                                    arrayOfPost.add(new DownloadPost(jsonObject));
                                    break;
                                case 7:
                                    arrayOfPost.add(new CareerPost(jsonObject));
                                    break;
                                case 10:
                                    arrayOfPost.add(new HomeBannerPost(jsonObject));
                                    break;
                                case 12:
                                    arrayOfPost.add(new AppPost(jsonObject));
                                    break;
                                case 13:
                                    arrayOfPost.add(new TopBannerPost(jsonObject));
                                    break;
                                case 14:
                                    arrayOfPost.add(new ManualPost(jsonObject));
                                    break;
                            }

                            // The adapter is created lazily on the first non-empty list and reused
                            // after that. Later pages only notify it, because it shares the same
                            // list.
                            if (arrayOfPost.size() > 0) {
                                if (tlAdapter != null) {
                                    tlAdapter.notifyDataSetChanged();
                                } else {
                                    tlAdapter = new TimeLineAdapter(context, arrayOfPost, width);
                                    recyclerView_timeline.setAdapter(tlAdapter);

                                    onSetAdapterData(tlAdapter);
                                }

                                isPageContinueLoaded = true;
                            } else {
                                layout_no_news_feed.setVisibility(View.VISIBLE);
                                layout_swipe_refresh.setVisibility(View.GONE);
                            }
                        }
                    } else if (arrayOfPost.size() <= 0) {
                        layout_no_news_feed.setVisibility(View.VISIBLE);
                        layout_swipe_refresh.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * YouTube links open through ACTION_VIEW, and every other URL loads in the app's own web view
     * screen under the "intent_url" extra.
     */
    private void onRedirectWebDetails(String intent_url) {
        if (intent_url.startsWith("https://www.youtube.com/")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(intent_url));
            startActivity(intent);
        } else {
            Intent webviewIntent = new Intent(context, ContentLoadWebView.class);
            webviewIntent.putExtra("intent_url", intent_url);
            startActivity(webviewIntent);
        }
    }

    /**
     * post_activity_info is the activity text shown on the tapped row. The visit count is sent as
     * a string, not as a number.
     */
    private void onIntentToDetail(Post post, String post_activity_info) {
        Intent intent = new Intent(context, PostDetail.class);
        intent.putExtra(KEY_DATA_INTENT, post);
        intent.putExtra(TIME_INFO_DATA_INTENT, post.getTime());
        intent.putExtra(LOGO_DATA_INTENT, post.getLOGO_LINK());
        intent.putExtra(VIEW_DATA_INTENT, String.valueOf(post.getVisit()));
        intent.putExtra(POST_ACTIVITY_DATA_INTENT, post_activity_info);
        startActivity(intent);
    }

    /**
     * Type codes 14, 15, 18, 19 and 20 have no detail screen, so taps on them do nothing. For
     * example, a ManualPost row (type 14) is not opened from the activity or first-image taps.
     */
    private boolean onVerifyPostType(int post_type) {
        return post_type != 14 && post_type != 15 && post_type != 18 && post_type != 19 && post_type != 20;
    }

    @Override
    public void onItemActivityClick(View view, int position) {
        if (tlAdapter != null) {
            TextView textView_activity = view.findViewById(R.id.textView_activity);
            TextView textView_url_string = view.findViewById(R.id.textView_url_string);

            // The item view stores its numeric post type in the activity label's content
            // description.
            int post_type = Integer.valueOf(textView_activity.getContentDescription().toString());
            // Types 16 and 17 link out to the URL held in the row's hidden URL text. This check
            // runs before onVerifyPostType, so those types never reach the detail screen.
            if (post_type >= 16 && post_type <= 17) {
                onRedirectWebDetails(textView_url_string.getText().toString());
            } else if (onVerifyPostType(post_type)) {
                if (post_type == 21) { //app post
                    // For app posts (type 21), the link comes from the activity label's tag.
                    onAppRedirect(textView_activity.getTag().toString());
                } else {
                    onIntentToDetail(tlAdapter.getPostListData(position), textView_activity.getText().toString());
                }
            }
        }
    }

    @Override
    public void onItem1stImgClick(View view, int position) {
        if (tlAdapter != null) {
            TextView textView_activity = view.findViewById(R.id.textView_activity);
            TextView textView_url_string = view.findViewById(R.id.textView_url_string);
            ImageView imageView_1st_photo = view.findViewById(R.id.imageView_1st_photo);
            // Logs the first image's content description under the "image_view" tag before routing
            // the tap.
            Log.i("image_view", imageView_1st_photo.getContentDescription().toString());

            int post_type = Integer.valueOf(textView_activity.getContentDescription().toString());
            if (post_type >= 16 && post_type <= 17) {
                onRedirectWebDetails(textView_url_string.getText().toString());
            } else if (onVerifyPostType(post_type)) {
                // Routing here matches onItemActivityClick, except that type 21 also opens the
                // detail screen instead of the app link.
                onIntentToDetail(tlAdapter.getPostListData(position), textView_activity.getText().toString());
            }
        }
    }

    @Override
    public void onItem2ndImgClick(View view, int position) {
        if (tlAdapter != null) {
            TextView textView_activity = view.findViewById(R.id.textView_activity);
            onIntentToDetail(tlAdapter.getPostListData(position), textView_activity.getText().toString());
        }
    }

    @Override
    public void onItem3rdImgClick(View view, int position) {
        if (tlAdapter != null) {
            TextView textView_activity = view.findViewById(R.id.textView_activity);
            onIntentToDetail(tlAdapter.getPostListData(position), textView_activity.getText().toString());
        }
    }

    @Override
    public void onItem4thImgClick(View view, int position) {
        if (tlAdapter != null) {
            TextView textView_activity = view.findViewById(R.id.textView_activity);
            onIntentToDetail(tlAdapter.getPostListData(position), textView_activity.getText().toString());
        }
    }

    @Override
    public void onItem5thImgClick(View view, int position) {
        if (tlAdapter != null) {
            TextView textView_activity = view.findViewById(R.id.textView_activity);
            onIntentToDetail(tlAdapter.getPostListData(position), textView_activity.getText().toString());
        }
    }

    @Override
    public void onItem6thImgClick(View view, int position) {
        if (tlAdapter != null) {
            TextView textView_activity = view.findViewById(R.id.textView_activity);
            onIntentToDetail(tlAdapter.getPostListData(position), textView_activity.getText().toString());
        }
    }

    @Override
    public void onItemSubImgClick(View view, int position) {
        if (tlAdapter != null) {
            TextView textView_activity = view.findViewById(R.id.textView_activity);
            onIntentToDetail(tlAdapter.getPostListData(position), textView_activity.getText().toString());
        }
    }

    @Override
    public void onAppButtonClick(View view, int position) {
        if (tlAdapter != null) {
            Button button_redirect_app_store = view.findViewById(R.id.button_redirect_app_store);
            // The store or app link is stored in the button's content description.
            onAppRedirect(button_redirect_app_store.getContentDescription().toString());
        }
    }
}
