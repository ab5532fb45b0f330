/*
 * Shows a grid of menu entries, each a map holding an icon glyph and a title, and sends taps to
 * one registered listener. The constructor loads two icon fonts once. onBindViewHolder picks one
 * font per row by comparing the icon text with two string resources, then sizes the glyph by row
 * position from one table for lists of up to four items and another for longer lists. The list is
 * kept by reference, so onUpdateMenuTitle edits the caller's map in place and then redraws only
 * that row.
 */
package my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.R;

public class CRMMenuAdapter extends RecyclerView.Adapter<CRMMenuAdapter.CRMMenuHolder> {

    /**
     * Each map needs a non-null icon entry, because binding calls equals on it.
     */
    private ArrayList<HashMap<String, String>> crm_menu_list;
    private Context context;
    public static final String TAG_CRM_MENU_ICON = "icon";
    public static final String TAG_CRM_MENU_TITLE = "title";
    private Typeface typefaceFA, typefaceIF;
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public CRMMenuAdapter(Context context, ArrayList<HashMap<String, String>> crm_menu_list) {
        this.context = context;
        this.crm_menu_list = crm_menu_list;
        this.typefaceFA = FontManager.getTypeface(this.context, "fontawesome-webfont.ttf");
        this.typefaceIF = FontManager.getTypeface(this.context, "icofont.ttf");
    }

    @NonNull
    @Override
    public CRMMenuAdapter.CRMMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CRMMenuHolder(LayoutInflater.from(context).inflate(R.layout.grid_menu_in_context, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CRMMenuAdapter.CRMMenuHolder holder, int position) {
        HashMap<String, String> crm_menu = crm_menu_list.get(position);
        holder.textView_icon.setText(crm_menu.get(TAG_CRM_MENU_ICON));
        holder.textView_icon_menu.setText(crm_menu.get(TAG_CRM_MENU_TITLE));

        // Only the glyphs equal to R.string.fa_categories or R.string.fa_download use the
        // FontAwesome face; every other icon text, including unknown text, gets the icofont face.
        if (crm_menu.get(TAG_CRM_MENU_ICON).equals(context.getResources().getString(R.string.fa_categories)) ||
                crm_menu.get(TAG_CRM_MENU_ICON).equals(context.getResources().getString(R.string.fa_download))) {
            holder.textView_icon.setTypeface(this.typefaceFA);
        } else {
            holder.textView_icon.setTypeface(this.typefaceIF);
        }

        // The first table is for lists of at most four items. With four items, position 0 gets 30
        // sp; with six items, position 0 gets 32 sp and position 4 gets 36 sp. Positions past a
        // table's cases get 34 sp.
        if (getItemCount() <= 4) {
            switch (position) {
                case 0:
                    holder.textView_icon.setTextSize(30);
                    break;
                case 1:
                    holder.textView_icon.setTextSize(35);
                    break;
                case 2:
                    holder.textView_icon.setTextSize(35);
                    break;
                case 3:
                    holder.textView_icon.setTextSize(32);
                    break;
                default:
                    holder.textView_icon.setTextSize(34);
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    holder.textView_icon.setTextSize(32);
                    break;
                case 1:
                    holder.textView_icon.setTextSize(35);
                    break;
                case 2:
                    holder.textView_icon.setTextSize(35);
                    break;
                case 3:
                    holder.textView_icon.setTextSize(32);
                    break;
                case 4:
                    holder.textView_icon.setTextSize(36);
                    break;
                case 5:
                    holder.textView_icon.setTextSize(33);
                    break;
                default:
                    holder.textView_icon.setTextSize(34);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.crm_menu_list.size();
    }

    /**
     * Registers itself as the row's click listener, so a tap forwards the row view and its
     * position.
     */
    class CRMMenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView_icon, textView_icon_menu;

        CRMMenuHolder(@NonNull View itemView) {
            super(itemView);
            this.textView_icon = itemView.findViewById(R.id.textView_icon);
            this.textView_icon_menu = itemView.findViewById(R.id.textView_icon_menu);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is
                // detached or its data change is still pending, so listeners can receive -1.
                onItemClickListener.onCRMMenuItemClick(itemView, getAdapterPosition());
            }
        }
    }

    /**
     * item must be a valid index, or get throws. notifyItemChanged makes the RecyclerView rebind
     * just this row so the new title appears.
     */
    public void onUpdateMenuTitle(int item, String newTitle) {
        this.crm_menu_list.get(item).put(TAG_CRM_MENU_TITLE, newTitle);
        notifyItemChanged(item);
    }

    public interface OnItemClickListener {
        void onCRMMenuItemClick(View view, int position);
    }

}
