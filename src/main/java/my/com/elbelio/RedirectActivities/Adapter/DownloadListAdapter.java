/*
 * Shows a paged list of downloadable files, one row per string map, with a progress-bar footer for
 * each null entry. getItemViewType tells real rows (1) from null placeholders (0), and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills in the title, size, URL
 * and id. When the last position is bound while loading_status is false, the adapter sets the flag
 * and calls ScrollMore. Nothing here clears the flag, so the caller must reset it after adding a
 * page or no further page is requested.
 */
package my.com.elbelio.RedirectActivities.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.R;

public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<HashMap<String, String>> downloadList;
    private onPerDownloadListAction onPerDownloadListAction;
    private Typeface typefaceICO;
    /**
     * This is public so the caller can clear it once a page has loaded, because the adapter itself
     * only ever sets it to true.
     */
    public boolean loading_status = false;

    public static final String TAG_DOWNLOAD_ID = "id";
    public static final String TAG_DOWNLOAD_SIZE = "size";
    public static final String TAG_DOWNLOAD_TITLE = "title";
    public static final String TAG_DOWNLOAD_URL = "url";

    public interface onPerDownloadListAction {
        void onDownloadItemClick(View view);
        void ScrollMore();
    }

    public void setOnPerDownloadListAction(onPerDownloadListAction onPerDownloadListAction) {
        this.onPerDownloadListAction = onPerDownloadListAction;
    }

    public DownloadListAdapter(Context context, ArrayList<HashMap<String, String>> downloadList){
        this.downloadList=downloadList;
        this.context=context;
        typefaceICO = FontManager.getTypeface(context, "icofont.ttf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 means a non-null map, and any other value becomes the loading footer.
        if(viewType==1){
            View downloadList = LayoutInflater.from(context).inflate(R.layout.layout_download_custom,parent,false);
            return new DownloadListHolder(downloadList);
        }

        View loadMore = LayoutInflater.from(context).inflate(R.layout.progress_bar_load,parent,false);
        return new LoadingFooterHolder(loadMore);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For a footer row this is null, and it is only dereferenced inside the DownloadListHolder
        // branch.
        HashMap<String, String> map = downloadList.get(position);

        if(holder instanceof DownloadListHolder){
            DownloadListHolder downloadListHolder = (DownloadListHolder)holder;

            downloadListHolder.textView_download_title.setText(map.get(TAG_DOWNLOAD_TITLE));
            // The URL and id ride on the title view as its content description and tag, so they
            // travel with the row view handed to onDownloadItemClick.
            downloadListHolder.textView_download_title.setContentDescription(map.get(TAG_DOWNLOAD_URL));
            downloadListHolder.textView_download_title.setTag(map.get(TAG_DOWNLOAD_ID));
            // The size is shown in brackets, so "2.4 MB" becomes "(2.4 MB)", and a missing key
            // shows "(null)".
            downloadListHolder.textView_download_size.setText("("+ map.get(TAG_DOWNLOAD_SIZE) +")");
        }

        // reaching the last item asks the listener for the next page once
        if (position >= getItemCount()-1 && !loading_status) {
            // With 10 entries, binding position 9 makes one request. If no listener is set, the
            // flag stays false, so a later bind can still trigger once a listener exists.
            if(onPerDownloadListAction!=null){
                loading_status = true;
                onPerDownloadListAction.ScrollMore();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (downloadList.get(position) != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return downloadList.size();
    }

    class DownloadListHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView textView_download_title;
        TextView textView_download_size;
        TextView textView_right_arrow;

        DownloadListHolder(View itemView) {
            super(itemView);

            textView_download_title = itemView.findViewById(R.id.textView_download_title);
            textView_download_size = itemView.findViewById(R.id.textView_download_size);
            textView_right_arrow = itemView.findViewById(R.id.textView_right_arrow);
            // The arrow glyph's font is set once per inflated row, not on every bind.
            textView_right_arrow.setTypeface(typefaceICO);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onPerDownloadListAction != null) {
                onPerDownloadListAction.onDownloadItemClick(itemView);
            }
        }
    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        LoadingFooterHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressBar_loading);
        }
    }

}
