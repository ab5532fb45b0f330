/*
 * Turns MenuIconClass items into RecyclerView cells whose width is fixed at a third of the screen
 * width passed in. Binding goes through the static bindMenuCell, which MoreMenuVerticalAdapter
 * also calls, so both layouts show an item the same way. A tap hands the cell view to the
 * MoreMenuClick set later, and the item's link is read back from the icon's content description.
 */
package my.com.elbelio.FragmentActivity.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import my.com.elbelio.DataObj.MenuIconClass;
import my.com.elbelio.R;

/**
 * The More tab's menu as a grid of three: each cell an icon (its link kept in the icon's content
 * description) and its label in the theme colour.
 */
public class MoreMenuGridAdapter extends RecyclerView.Adapter<MoreMenuGridAdapter.CellHolder> {

    public interface MoreMenuClick {
        void onMoreMenuItemClick(View cell);
    }

    private final Context context;
    private final ArrayList<MenuIconClass> items;
    private final int cellWidth;
    private final String themeColor;
    private MoreMenuClick moreMenuClick;

    public MoreMenuGridAdapter(Context context, ArrayList<MenuIconClass> items, int screenWidth, String themeColor) {
        this.context = context;
        this.items = items;
        // Integer division rounds down: a 1080-pixel screen gives 360-pixel cells, and so does
        // 1081.
        this.cellWidth = screenWidth / 3;
        this.themeColor = themeColor;
    }

    public void setOnMoreMenuItemClick(MoreMenuClick moreMenuClick) {
        this.moreMenuClick = moreMenuClick;
    }

    @NonNull
    @Override
    public CellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(context).inflate(R.layout.more_menu_grid_item, parent, false);
        // The width is overridden once per created holder; inflating with the parent gives
        // non-null layout params, and recycled cells keep this width.
        cell.getLayoutParams().width = cellWidth;
        return new CellHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull CellHolder holder, int position) {
        bindMenuCell(items.get(position), holder.imageView_icon, holder.textView_icon_menu, themeColor);
        holder.itemView.setOnClickListener(v -> {
            if (moreMenuClick != null) {
                moreMenuClick.onMoreMenuItemClick(holder.itemView);
            }
        });
    }

    /** Shows a menu item in a cell or row; MoreMenuVerticalAdapter's rows use it too. */
    static void bindMenuCell(MenuIconClass item, ImageView icon, TextView label, String themeColor) {
        icon.setContentDescription(item.getIntent_link());
        label.setText(item.getText_value());
        // An empty or null colour keeps the layout's text colour; any other string goes to
        // Color.parseColor, which throws IllegalArgumentException for a format it cannot parse.
        if (!TextUtils.isEmpty(themeColor)) {
            label.setTextColor(Color.parseColor(themeColor));
        }
        // Setting the placeholder directly when there is no image file replaces a picture a
        // recycled cell would otherwise keep.
        if (TextUtils.isEmpty(item.getImage_file())) {
            icon.setImageResource(R.drawable.image_placeholder);
        } else {
            Picasso.get().load(item.getImage_file()).placeholder(R.drawable.image_placeholder).into(icon);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class CellHolder extends RecyclerView.ViewHolder {
        final ImageView imageView_icon;
        final TextView textView_icon_menu;

        CellHolder(View itemView) {
            super(itemView);
            imageView_icon = itemView.findViewById(R.id.imageView_icon);
            textView_icon_menu = itemView.findViewById(R.id.textView_icon_menu);
        }
    }
}
