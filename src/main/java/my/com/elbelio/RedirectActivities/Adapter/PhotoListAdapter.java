/*
 * Feeds a RecyclerView with gallery thumbnails from string maps, where a null entry stands for a
 * loading footer. Each photo cell loads its thumbnail through Picasso with a placeholder and
 * stores the full picture URL as the image's content description. Binding the last position sets
 * loading_status and calls onPhotoScrollMore, and taps report both the cell view and its adapter
 * position.
 */
package my.com.elbelio.RedirectActivities.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.R;

public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<HashMap<String, String>> galleryList;
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    public interface OnLoadMoreListener {
        void onPhotoScrollMore();
    }

    public interface OnItemClickListener {
        void onPhotoItemClick(View v, int position);
    }

    public static final String TAG_PHOTO_ID = "id";
    public static final String TAG_PHOTO_TITLE = "title";
    public static final String TAG_PHOTO_PICTURE = "picture";
    public static final String TAG_PHOTO_THUMBNAIL = "thumbnail";

    public PhotoListAdapter(Context context, ArrayList<HashMap<String, String>> galleryList) {
        this.galleryList = galleryList;
        this.context = context;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Raised just before onPhotoScrollMore and not lowered in this adapter; the owner clears it to
     * allow the next request.
     */
    public boolean loading_status = false;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_photos_grid, parent, false);
            return new PhotoGridHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);
            return new LoadingFooterHolder(view);
        }

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Null at the footer position; used only for photo cells.
        HashMap<String, String> result = galleryList.get(position);

        if (holder instanceof PhotoGridHolder) {

            PhotoGridHolder photoGridHolder = (PhotoGridHolder) holder;

            // The placeholder shows while the thumbnail loads. The target size is the image view's
            // layout width and height, which are expected to be fixed pixel values for resize.
            Picasso.get().load(result.get(TAG_PHOTO_THUMBNAIL)).resize(photoGridHolder.imageView_photo.getLayoutParams().width, photoGridHolder.imageView_photo.getLayoutParams().height).centerCrop().placeholder(R.drawable.image_placeholder).into(photoGridHolder.imageView_photo);
            // Full-size picture URL kept on the view for whoever handles the tap.
            photoGridHolder.imageView_photo.setContentDescription(result.get(TAG_PHOTO_PICTURE));

        }

        /*scroll to bottom*/
        if (position >= getItemCount() - 1 && !loading_status) {
            // Triggered by binding the last entry, for example position 11 of 12, and only while
            // no load is pending. The flag is set before the call, so a rebind during it cannot
            // start a second request.
            if (onLoadMoreListener != null) {
                loading_status = true;
                onLoadMoreListener.onPhotoScrollMore();
            }
        }


    }

    @Override
    public int getItemViewType(int position) {

        int view_type = 0;

        // Null means footer (type 0); a map means photo cell (type 1).
        if (galleryList.get(position) != null) {
            view_type = 1;
        }

        return view_type;

    }

    /**
     * Same null test as getItemViewType, but it reports 1 for a photo and -1 for the footer
     * instead of 0.
     */
    public int getItem(int position) {

        int int_item = -1;

        if (galleryList.get(position) != null) {
            int_item = 1;
        }

        return int_item;

    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only defers to the base class, with no extra setup.
        super.onAttachedToRecyclerView(recyclerView);


    }

    class PhotoGridHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView_photo;

        public PhotoGridHolder(@NonNull View itemView) {
            super(itemView);

            imageView_photo = itemView.findViewById(R.id.imageView_photo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getAdapterPosition gives the cell's current position in the adapter. It returns
                // NO_POSITION, which is -1, while a pending update has not yet placed the item.
                onItemClickListener.onPhotoItemClick(itemView, getAdapterPosition());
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
