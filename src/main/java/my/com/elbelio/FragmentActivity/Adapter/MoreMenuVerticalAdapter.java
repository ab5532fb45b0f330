/*
 * Shows the same MenuIconClass items as the grid, one row each from more_menu_vertical_item, with
 * no fixed width. Binding is delegated to MoreMenuGridAdapter.bindMenuCell, so the label colour,
 * link and image rules match the grid. A tap passes the row view to the MoreMenuClick set through
 * setOnMoreMenuItemClick.
 */
package my.com.elbelio.FragmentActivity.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import my.com.elbelio.DataObj.MenuIconClass;
import my.com.elbelio.R;

/** The More tab's menu as a list: a row per item, its icon (link in the content description) and label. */
public class MoreMenuVerticalAdapter extends RecyclerView.Adapter<MoreMenuVerticalAdapter.RowHolder> {

    /**
     * Separate from the grid adapter's interface of the same name, so a host using both layouts
     * implements each.
     */
    public interface MoreMenuClick {
        void onMoreMenuItemClick(View row);
    }

    private final Context context;
    private final ArrayList<MenuIconClass> items;
    private final String themeColor;
    /**
     * Null until set; checked at tap time, so taps before that are ignored.
     */
    private MoreMenuClick moreMenuClick;

    public MoreMenuVerticalAdapter(Context context, ArrayList<MenuIconClass> items, String themeColor) {
        this.context = context;
        this.items = items;
        this.themeColor = themeColor;
    }

    public void setOnMoreMenuItemClick(MoreMenuClick moreMenuClick) {
        this.moreMenuClick = moreMenuClick;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.more_menu_vertical_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        MoreMenuGridAdapter.bindMenuCell(items.get(position), holder.imageView_icon, holder.textView_icon_menu, themeColor);
        // Replaced on every bind so a recycled row reports its own itemView.
        holder.itemView.setOnClickListener(v -> {
            if (moreMenuClick != null) {
                moreMenuClick.onMoreMenuItemClick(holder.itemView);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView imageView_icon;
        final TextView textView_icon_menu;

        RowHolder(View itemView) {
            super(itemView);
            imageView_icon = itemView.findViewById(R.id.imageView_icon);
            textView_icon_menu = itemView.findViewById(R.id.textView_icon_menu);
        }
    }
}
