/*
 * Feeds a RecyclerView from a list of string maps, one per video, where a null entry stands for a
 * loading row. getItemViewType picks the row kind, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills video rows with a title, an icon-prefixed date and a YouTube
 * thumbnail. Binding the last position asks the listener for more data, at most once while
 * loading_status stays true. Row taps go to the same listener.
 */
package my.com.elbelio.RedirectActivities.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.R;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //Fixed value
    //Video Item
    public static final String TAG_VIDEO_ID = "id";
    public static final String TAG_VIDEO_URL = "youtube_url";
    public static final String TAG_VIDEO_TITLE = "title";
    public static final String TAG_VIDEO_POSTING_DATE = "date";
    public static final String TAG_VIDEO_CAT = "category";
    public static final String TAG_VIDEO_DESC = "desc";

    /**
     * Held by reference from the constructor, so changes the caller makes to that list show up
     * here once the adapter is notified.
     */
    private ArrayList<HashMap<String, String>> videoList;
    private Context context;

    /**
     * Loaded once in the constructor and reused for every date span.
     */
    private Typeface typefaceICO;

    private onVideoListClick onVideoListClick;
    /**
     * True while a ScrollMore request is pending. It is set before the callback so repeated binds
     * of the last row do not fire it again. Nothing in this class sets it back to false, so the
     * owner must reset it before the next load can be requested.
     */
    public boolean loading_status = false;

    public VideoListAdapter(Context mContext, ArrayList<HashMap<String, String>> videoList) {
        this.videoList = videoList;
        this.context = mContext;

        typefaceICO = FontManager.getTypeface(context, "icofont.ttf");
    }

    public void setOnVideoListClick(my.com.elbelio.RedirectActivities.Adapter.VideoListAdapter.onVideoListClick onVideoListClick) {
        this.onVideoListClick = onVideoListClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 is a video row; any other value, in practice 0 from getItemViewType, gets
        // the progress footer.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.video_list_custom, parent, false);
            return new VideoListHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);
            return new LoadingFooterHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // For a footer position this is null, but it is only read inside the VideoListHolder
        // branch, so null entries are never dereferenced.
        final HashMap<String, String> map = videoList.get(position);

        if (holder instanceof VideoListHolder) {
            ((VideoListHolder) holder).textView_video_title.setText(map.get(TAG_VIDEO_TITLE));
            ((VideoListHolder) holder).textView_video_title.setContentDescription(map.get(TAG_VIDEO_CAT));
            ((VideoListHolder) holder).textView_video_title.setTag(map.get(TAG_VIDEO_ID));

            // Prefixes the date with the clock icon string and a space. The span covers index 0 to
            // 1 only, so just the first character uses the icon font and the date keeps the view's
            // own typeface.
            SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.fa_clock_ico) + " " + map.get(TAG_VIDEO_POSTING_DATE));
            spannableString.setSpan(new CustomTypefaceSpan("", typefaceICO), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((VideoListHolder) holder).textView_video_date.setText(spannableString);
            ((VideoListHolder) holder).textView_video_date.setContentDescription(map.get(TAG_VIDEO_DESC));

            String youtube_split = map.get(TAG_VIDEO_URL);
            // Takes everything after the first "v=", so a URL ending in watch?v=abc123 gives
            // abc123. Any later query parameters stay attached. When "v=" is absent, indexOf
            // returns -1, so the substring starts at index 1.
            String youtube_video_code = youtube_split.substring(youtube_split.indexOf("v=") + 2);

            String youtube_image_path = "https://img.youtube.com/vi/"+ youtube_video_code + "/0.jpg";
            // Picasso loads the thumbnail asynchronously into the recycled view and shows
            // image_placeholder if loading fails.
            Picasso.get().load(youtube_image_path).error(R.drawable.image_placeholder).into(((VideoListHolder) holder).imageView_video_preview);
            ((VideoListHolder) holder).imageView_video_preview.setContentDescription(map.get(TAG_VIDEO_URL));
        }

        // Runs for both row types. With 10 entries, binding position 9 requests the next page,
        // whether it is a video or the footer. No load is requested before setOnVideoListClick is
        // called.
        if (position >= getItemCount() - 1 && !loading_status && onVideoListClick != null) {
            loading_status = true;
            onVideoListClick.ScrollMore();
        }
    }

    // 1 = video item, 0 = loading footer (null entry)
    @Override
    public int getItemViewType(int position) {
        if(videoList.get(position) != null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    class VideoListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView_video_preview;
        TextView textView_video_title;
        TextView textView_video_date;

        VideoListHolder(@NonNull View itemView) {
            super(itemView);

            imageView_video_preview = itemView.findViewById(R.id.imageView_video_preview);
            textView_video_title = itemView.findViewById(R.id.textView_video_title);
            textView_video_date = itemView.findViewById(R.id.textView_video_date);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the whole row view. The title's tag holds the video id, and the content
            // descriptions hold the category, description and URL, so the listener can read them
            // from the row's children.
            if (onVideoListClick != null) {
                onVideoListClick.onVideoItemClick(itemView);
            }
        }
    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        LoadingFooterHolder(View view) {
            super(view);

            progressBar = view.findViewById(R.id.progressBar_loading);
        }
    }

    /**
     * Callback contract for row taps and for loading the next page when the end of the list is
     * bound.
     */
    public interface onVideoListClick {
        void onVideoItemClick(View view);
        void ScrollMore();
    }

}
