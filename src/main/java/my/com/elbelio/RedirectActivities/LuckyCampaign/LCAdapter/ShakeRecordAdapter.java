/*
 * Binds shake record rows to a RecyclerView and asks the listener for more rows when the last row
 * is bound. A null row is drawn as the progress row (view type 0); any other row is view type 1,
 * showing its shake_results and date. loading_status is the only guard against repeat requests,
 * and nothing here clears it, so the owner must set it back to false after each load, or
 * ScrollMore will not fire again.
 */
package my.com.elbelio.RedirectActivities.LuckyCampaign.LCAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.R;

/** A member's shake records (result and date); a null entry is the loading row. */
public class ShakeRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {
        /**
         * Called at most once per load cycle, when binding reaches the last row while
         * loading_status is false.
         */
        void ScrollMore();
    }

    private final Context context;
    private final ArrayList<HashMap<String, String>> records;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set true here just before ScrollMore is called; this class never resets it.
     */
    public boolean loading_status = false;

    public ShakeRecordAdapter(Context context, ArrayList<HashMap<String, String>> records) {
        this.context = context;
        this.records = records;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the progress row and 1 is a record; onCreateViewHolder picks the layout
        // from the same two values.
        return records.get(position) == null ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.shake_record_item : R.layout.progress_bar_load;
        // An anonymous holder is enough, because onBindViewHolder looks up the views on itemView
        // each time.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The condition holds only for the last position. With 20 records, binding position 19
        // triggers it. The flag is set before the call so that further binds of that row during
        // the same load do not ask again.
        if (position >= records.size() - 1 && !loading_status && onLoadMoreListener != null) {
            loading_status = true;
            onLoadMoreListener.ScrollMore();
        }
        HashMap<String, String> record = records.get(position);
        // The progress row has nothing to fill.
        if (record != null) {
            ((TextView) holder.itemView.findViewById(R.id.textView_shake_result)).setText(record.get("shake_results"));
            ((TextView) holder.itemView.findViewById(R.id.textView_shake_date)).setText(record.get("date"));
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
