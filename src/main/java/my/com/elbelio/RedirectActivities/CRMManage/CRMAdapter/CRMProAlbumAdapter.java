/*
 * Shows a paged grid of top-level albums, where each non-null HashMap becomes an album tile and a
 * null entry becomes a loading footer with a progress bar. Tiles show a cover image, title and
 * item count, and keep the id and has_sub value in content descriptions. Binding the last position
 * calls OnLoadMoreListener once and raises loading_status. Taps on a tile go to
 * OnItemClickListener with the adapter position. The two listeners are set separately, and each is
 * optional because every call is null-checked.
 */
package my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

import my.com.elbelio.PublicClassCall.RoundedTransformation;
import my.com.elbelio.R;

public class CRMProAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG_LVL1_ALBUM_TITLE="title";
    public static final String TAG_LVL1_ALBUM_ID="id";
    public static final String TAG_LVL1_ALBUM_TOTAL_ITEM="total_item";
    public static final String TAG_LVL1_ALBUM_TOTAL_IMAGE="image";
    public static final String TAG_LVL1_ALBUM_HAS_SUB="has_sub";

    /**
     * Set to true when the last entry binds and never cleared in this adapter, so another
     * onCRM1stLVLAlbumScroll fires only after outside code sets it back to false.
     */
    public boolean loading_status=false;
    private Context context;
    private ArrayList<HashMap<String,String>> crm_album_list;

    public CRMProAlbumAdapter(Context context, ArrayList<HashMap<String, String>> crm_album_list) {
        this.context=context;
        this.crm_album_list = crm_album_list;
    }
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Called once the last entry is bound, to ask the host for the next page.
     */
    public interface OnLoadMoreListener{
        void onCRM1stLVLAlbumScroll();
    }
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener=onLoadMoreListener;
    }
    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener {
        void onCRM1stLVLAlbumClick(View view, int position);
    }
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    /**
     * A null entry is the loading footer (type 0) and a map is an album tile (type 1), matching
     * the two branches in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (crm_album_list.get(position) != null){
            return 1;
        }else{
            return 0;
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1){
            View view= LayoutInflater.from(this.context).inflate(R.layout.layout_crm_album_grid,parent,false);
            return new CRMLVL1AlbumHolder(view);
        }else{
            View view= LayoutInflater.from(this.context).inflate(R.layout.progress_bar_load,parent,false);
            return new LoadingFooterHolder(view);
        }
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // item is null for the footer and is read only inside the tile branch.
        HashMap<String,String> item=crm_album_list.get(position);
        if (holder instanceof CRMLVL1AlbumHolder){
            CRMLVL1AlbumHolder crmlvl1AlbumHolder=(CRMLVL1AlbumHolder) holder;
            // The resize uses the ImageView's layout-param width and height, so the cover view
            // needs fixed pixel sizes in the layout.
            Picasso.get().load(item.get(TAG_LVL1_ALBUM_TOTAL_IMAGE))
                    .resize(crmlvl1AlbumHolder.imageView_gallery_folder.getLayoutParams().width,crmlvl1AlbumHolder.imageView_gallery_folder.getLayoutParams().height)
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .transform(new RoundedTransformation(15,0))
                    .into(crmlvl1AlbumHolder.imageView_gallery_folder);
            crmlvl1AlbumHolder.imageView_gallery_folder.setContentDescription(item.get(TAG_LVL1_ALBUM_TOTAL_IMAGE));
            crmlvl1AlbumHolder.textView_gallery_title.setText(item.get(TAG_LVL1_ALBUM_TITLE));
            crmlvl1AlbumHolder.textView_gallery_title.setContentDescription(item.get(TAG_LVL1_ALBUM_ID));
            // total_item must parse as an integer, because parseInt throws NumberFormatException
            // on a missing or non-numeric value. Examples: "0" and "1" give "0 Item" and "1 Item",
            // and "3" gives "3 Items".
            if (Integer.parseInt(item.get(TAG_LVL1_ALBUM_TOTAL_ITEM))<=1){
                crmlvl1AlbumHolder.textView_quantity.setText(item.get(TAG_LVL1_ALBUM_TOTAL_ITEM)+" Item");
            }else{
                crmlvl1AlbumHolder.textView_quantity.setText(item.get(TAG_LVL1_ALBUM_TOTAL_ITEM)+" Items");
            }
            // has_sub is optional. When it is absent, the content description is cleared, so a
            // recycled holder keeps no value from an earlier row.
            if (item.containsKey(TAG_LVL1_ALBUM_HAS_SUB)){
                crmlvl1AlbumHolder.textView_quantity.setContentDescription(item.get(TAG_LVL1_ALBUM_HAS_SUB));
            } else {
                crmlvl1AlbumHolder.textView_quantity.setContentDescription(null);
            }
        }

        // Checked for footer and tile alike. Example: with 12 entries, binding position 11 sets
        // loading_status and calls onCRM1stLVLAlbumScroll once; rebinding it does nothing until
        // the flag is reset.
        if (position >= getItemCount() - 1 && !loading_status  && onLoadMoreListener!=null) {
            loading_status = true;
            onLoadMoreListener.onCRM1stLVLAlbumScroll();
        }
    }
    /**
     * Returns 1 for an album entry and -1 for a null footer entry, unlike the 0 that
     * getItemViewType uses for the footer.
     */
    public int getItem(int position) {
        return (crm_album_list.get(position)!=null)? 1:-1;
    }

    @Override
    public int getItemCount() {
        return this.crm_album_list.size();
    }
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder{
        ProgressBar progressBar;
        LoadingFooterHolder(View itemView) {
            super(itemView);
            progressBar= itemView.findViewById(R.id.progressBar_loading);
        }
    }

    class CRMLVL1AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageView_gallery_folder;
        TextView textView_quantity,textView_gallery_title;
        CRMLVL1AlbumHolder(View itemView) {
            super(itemView);
            imageView_gallery_folder=itemView.findViewById(R.id.imageView_gallery_folder);
            textView_quantity=itemView.findViewById(R.id.textView_quantity);
            textView_gallery_title=itemView.findViewById(R.id.textView_gallery_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener!=null){
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder's
                // position is unknown, so a listener that indexes the list needs to allow for it.
                onItemClickListener.onCRM1stLVLAlbumClick(itemView,getAdapterPosition());
            }
        }
    }
}
