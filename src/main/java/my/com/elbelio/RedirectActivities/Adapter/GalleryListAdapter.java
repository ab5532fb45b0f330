/*
 * Shows gallery folders in a paged RecyclerView, one cover image with a title and photo count per
 * string map, plus a progress-bar footer for each null entry. getItemViewType sends non-null maps
 * to GalleryViewHolder and nulls to LoadingFooterHolder. onBindViewHolder loads the cover through
 * Picasso and stores the id and URL on the row's views. Binding the last position while
 * loading_status is false sets the flag and calls ScrollMore once. The caller must clear the flag
 * after appending a page before another request can fire, and taps go to OnItemClickListener with
 * the row view.
 */
package my.com.elbelio.RedirectActivities.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.R;

public class GalleryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListener onItemClickListener;
    /**
     * The adapter only ever sets this to true, so the caller resets it to allow the next page
     * request.
     */
    public boolean loading_status = false;

    public static final String TAG_GALLERY_ID = "id";
    public static final String TAG_GALLERY_TOTAL_IMG = "total_photos";
    public static final String TAG_GALLERY_TITLE = "title";
    public static final String TAG_GALLERY_URL = "url";
    public static final String TAG_GALLERY_PICTURE = "picture";

    /**
     * Entries are maps keyed by the TAG_GALLERY_ constants, and a null entry marks a loading
     * footer row.
     */
    private ArrayList<HashMap<String, String>> galleryList;

    public interface OnLoadMoreListener {
        void ScrollMore();
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public GalleryListAdapter(Context context,ArrayList<HashMap<String, String>> galleryList){
        this.galleryList=galleryList;
        this.context=context;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType==1){
            View gallery_list = LayoutInflater.from(this.context).inflate(R.layout.layout_gallery_grid,parent,false);
            return new GalleryViewHolder(gallery_list);
        }

        View loadMore = LayoutInflater.from(this.context).inflate(R.layout.progress_bar_load,parent,false);
        return new LoadingFooterHolder(loadMore);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This is null for a footer row and is only used inside the GalleryViewHolder branch.
        HashMap<String, String> map = galleryList.get(position);

        if(holder instanceof GalleryViewHolder){
            GalleryViewHolder gallery_holder = (GalleryViewHolder)holder;

            // resize takes the image view's width and height from its layout params as written in
            // the layout. Picasso rejects negative sizes, so the view needs fixed dimensions
            // rather than match_parent or wrap_content.
            Picasso.get()
                    .load(map.get(TAG_GALLERY_PICTURE))
                    .resize(gallery_holder.imageView_gallery_folder.getLayoutParams().width, gallery_holder.imageView_gallery_folder.getLayoutParams().height)
                    .centerCrop()
                    .into(gallery_holder.imageView_gallery_folder);

            // The picture URL, id and folder URL are kept as content descriptions, so they travel
            // with the row view passed to onItemClick.
            gallery_holder.imageView_gallery_folder.setContentDescription(map.get(TAG_GALLERY_PICTURE));
            gallery_holder.textView_gallery_title.setText(map.get(TAG_GALLERY_TITLE));
            gallery_holder.textView_gallery_title.setContentDescription(map.get(TAG_GALLERY_ID));
            // A count of "12" is shown as "12 Photos", and a missing key shows "null Photos".
            gallery_holder.textView_quantity.setText(map.get(TAG_GALLERY_TOTAL_IMG)+" Photos");
            gallery_holder.textView_quantity.setContentDescription(map.get(TAG_GALLERY_URL));
        }

        // reaching the last item asks the listener for the next page once
        if (position >= getItemCount()-1 && !loading_status) {
            // With 20 entries, binding position 19 makes the single request. Without a listener
            // the flag stays false, so the request can still happen later.
            if(onLoadMoreListener!=null){
                loading_status = true;
                onLoadMoreListener.ScrollMore();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (galleryList.get(position) != null) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns 1 for a real entry and -1 for a footer placeholder, which differs from
     * getItemViewType's 0, and it never returns the map. An out-of-range position throws from
     * ArrayList.get.
     */
    public int getItem(int position) {
        if (galleryList.get(position) != null) {
            return 1;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageView_gallery_folder;
        TextView textView_gallery_title;
        TextView textView_quantity;

        GalleryViewHolder(View itemView) {
            super(itemView);

            imageView_gallery_folder = itemView.findViewById(R.id.imageView_gallery_folder);
            textView_gallery_title = itemView.findViewById(R.id.textView_gallery_title);
            textView_quantity = itemView.findViewById(R.id.textView_quantity);

            itemView.setOnClickListener(this);
        }

        /**
         * Tapping anywhere on the row passes its root view. The null check drops taps made before
         * setOnItemClickListener is called.
         */
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(itemView);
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
