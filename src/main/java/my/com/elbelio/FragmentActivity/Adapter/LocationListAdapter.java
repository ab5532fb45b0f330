/*
 * Binds one string map per branch into a location_list_item row and stores extra fields on the
 * row's child views, so a click handler given only the row view can read them back. Each map is
 * read by the keys name_en, branch_id, address, map, lat, long, tel and hq.
 */
package my.com.elbelio.FragmentActivity.Adapter;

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

/**
 * The branches: name (branch id in its content description), address, distance (latitude in its
 * content description, longitude in its tag), telephone, and the head-office flag.
 */
public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.RowHolder> {

    /**
     * Receives the row view rather than a position; the branch data must be taken from the
     * children's text, content descriptions and tag.
     */
    public interface OnClickListener {
        void onItemClickListener(View rowView);
    }

    private final Context context;
    private final ArrayList<HashMap<String, String>> locations;
    /**
     * Null until setOnItemClickAction; it is read at tap time, so a listener set after binding
     * still applies.
     */
    private OnClickListener onClickListener;

    public LocationListAdapter(Context context, ArrayList<HashMap<String, String>> locations) {
        this.context = context;
        this.locations = locations;
    }

    public void setOnItemClickAction(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.location_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        HashMap<String, String> location = locations.get(position);
        holder.textView_com_title.setText(location.get("name_en"));
        holder.textView_com_title.setContentDescription(location.get("branch_id"));
        holder.textView_address.setText(location.get("address"));
        holder.textView_distance.setText(location.get("map"));
        holder.textView_distance.setContentDescription(location.get("lat"));
        holder.textView_distance.setTag(location.get("long"));
        holder.textView_telephone.setText(location.get("tel"));
        holder.textView_hq_state.setContentDescription(location.get("hq"));
        // The head-office badge shows only for the exact string "1"; null, "0" or " 1" hide it.
        holder.textView_hq_state.setVisibility("1".equals(location.get("hq")) ? View.VISIBLE : View.GONE);
        // A fresh listener is set on every bind, so a recycled row reports its own itemView and
        // never an earlier row's.
        holder.itemView.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onItemClickListener(holder.itemView);
            }
        });
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView textView_com_title, textView_address, textView_distance, textView_telephone, textView_hq_state;

        RowHolder(View itemView) {
            super(itemView);
            textView_com_title = itemView.findViewById(R.id.textView_com_title);
            textView_address = itemView.findViewById(R.id.textView_address);
            textView_distance = itemView.findViewById(R.id.textView_distance);
            textView_telephone = itemView.findViewById(R.id.textView_bank_slip_screenshot_title);
            textView_hq_state = itemView.findViewById(R.id.textView_hq_state);
        }
    }
}
