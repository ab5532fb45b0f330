/*
 * Maps each entry of the owner's results list to one of three row kinds by its content, inflates
 * the matching layout, and fills in only result rows. Binding the last row asks the owner for
 * more, once, guarded by loading_status. A tap passes the whole row view to the click listener,
 * which can read the url back from the title's content description.
 */
package my.com.elbelio.RedirectActivities.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.SearchProducts;

/**
 * Search results: a header row (id "-1"), then a row per result with its picture and title (its url
 * in the title's content description); a null entry is the loading row.
 */
public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The values getItemViewType returns; onCreateViewHolder gives any value other than result or
     * header the loading layout.
     */
    private static final int VIEW_LOADING = 0, VIEW_HEADER = 1, VIEW_RESULT = 2;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    private final Context context;
    private final ArrayList<HashMap<String, String>> results;
    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListener onItemClickListener;
    /**
     * Within the adapter it is only ever set to true, so further load requests wait until it is
     * cleared from outside.
     */
    public boolean loading_status = false;

    public SearchListAdapter(Context context, ArrayList<HashMap<String, String>> results) {
        this.context = context;
        // The reference is kept, so the owner's later changes to this list, with its notify calls,
        // are what the adapter shows.
        this.results = results;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        HashMap<String, String> row = results.get(position);
        if (row == null) {
            return VIEW_LOADING;
        }
        // Only an id of exactly "-1" marks the header; a row with no id gets null here and counts
        // as a result.
        return "-1".equals(row.get(SearchProducts.TAG_PRO_ID)) ? VIEW_HEADER : VIEW_RESULT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_RESULT ? R.layout.search_result_item
                : viewType == VIEW_HEADER ? R.layout.search_result_header : R.layout.progress_bar_load;
        // ViewHolder is abstract, hence the empty anonymous subclass; the views are looked up by
        // id on each bind instead.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Checked before the type test, so a loading or header row in last place also triggers it;
        // e.g. with 10 entries, binding position 9 asks once.
        if (position >= results.size() - 1 && !loading_status && onLoadMoreListener != null) {
            loading_status = true;
            onLoadMoreListener.onLoadMore();
        }
        if (getItemViewType(position) != VIEW_RESULT) {
            return;
        }
        HashMap<String, String> row = results.get(position);
        // Holders are recycled, so every view is set on each bind, including the placeholder when
        // there is no picture.
        TextView title = holder.itemView.findViewById(R.id.textView_title);
        title.setText(row.get(SearchProducts.TAG_PRO_TITLE));
        // The url travels in the content description so the click handler can find it from the
        // view alone.
        title.setContentDescription(row.get(SearchProducts.TAG_PRO_URL));
        ImageView picture = holder.itemView.findViewById(R.id.imageView_search_pic);
        String pic = row.get(SearchProducts.TAG_PRO_PIC);
        if (pic == null || pic.trim().isEmpty()) {
            picture.setImageResource(R.drawable.image_placeholder);
        } else {
            Picasso.get().load(pic).placeholder(R.drawable.image_placeholder).into(picture);
        }
        // The listener field is read at tap time, so a listener set after binding still gets the
        // tap.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(holder.itemView);
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
