/*
 * Lists downloadable files with a loading footer for endless scrolling: each non-null map in the
 * shared list becomes a file row, and a null entry becomes a footer with a progress bar. Binding
 * the last position fires onCRMFullProductScroll once and sets loading_status. Because this class
 * never clears the flag, the next load waits until loading_status is set back to false. Tapping a
 * file row passes the row view and its position to the registered listener.
 */
package my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.R;

public class CRMDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnDownloadItemSetAction onDownloadItemSetAction;
    private ArrayList<HashMap<String, String>> crm_download_list;
    private Typeface typefaceFA;
    /**
     * Public gate for the load-more callback; set to true just before the callback fires.
     */
    public boolean loading_status = false;

    public static final String TAG_CRM_DOWNLOAD_ID = "id";
    public static final String TAG_CRM_DOWNLOAD_TITLE = "title";
    public static final String TAG_CRM_DOWNLOAD_CATEGORY = "category";
    public static final String TAG_CRM_DOWNLOAD_SIZE = "size";
    public static final String TAG_CRM_DOWNLOAD_URL = "url";

    /**
     * Callbacks to the host: a file row was tapped, or the end of the list was reached.
     */
    public interface OnDownloadItemSetAction {
        void onCRMProItemClick(View view, int position);

        void onCRMFullProductScroll();
    }

    public void setOnDownloadItemSetAction(OnDownloadItemSetAction onDownloadItemSetAction) {
        this.onDownloadItemSetAction = onDownloadItemSetAction;
    }

    public CRMDownloadAdapter(Context context, ArrayList<HashMap<String, String>> crm_download_list) {
        this.context = context;
        this.crm_download_list = crm_download_list;
        this.typefaceFA = FontManager.getTypeface(this.context, "fontawesome-webfont.ttf");
    }

    /**
     * File row; the whole item view is the click target.
     */
    class CRMDownloadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView_download_font, textView_file_name, textView_file_size, textView_file_category;

        CRMDownloadHolder(@NonNull View itemView) {
            super(itemView);
            textView_download_font = itemView.findViewById(R.id.textView_download_font);
            textView_file_name = itemView.findViewById(R.id.textView_file_name);
            textView_file_size = itemView.findViewById(R.id.textView_file_size);
            textView_file_category = itemView.findViewById(R.id.textView_file_category);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onDownloadItemSetAction != null) {
                onDownloadItemSetAction.onCRMProItemClick(itemView, getAdapterPosition());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 1 comes from a non-null entry; any other type, 0 for a null entry, gets the
        // footer.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_download_items, parent, false);
            return new CRMDownloadHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);
        return new LoadingFooterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // For a footer position this map is null, but it is read only inside the file-row branch.
        HashMap<String, String> crm_download_list_list = crm_download_list.get(position);
        if (holder instanceof CRMDownloadHolder) {
            CRMDownloadHolder crmDownloadHolder = (CRMDownloadHolder) holder;

            crmDownloadHolder.textView_download_font.setTypeface(typefaceFA);

            crmDownloadHolder.textView_file_name.setText(crm_download_list_list.get(TAG_CRM_DOWNLOAD_TITLE));
            // The file's URL is kept in the name's content description.
            crmDownloadHolder.textView_file_name.setContentDescription(crm_download_list_list.get(TAG_CRM_DOWNLOAD_URL));

            // Only the first character, the start of the fa_server string, is drawn in the
            // FontAwesome typeface and tinted; two spaces then separate it from the size. The
            // category line below follows the same pattern with fa_folder.
            SpannableString file_size = new SpannableString(context.getResources().getString(R.string.fa_server) + "  " + crm_download_list_list.get(TAG_CRM_DOWNLOAD_SIZE));
            file_size.setSpan(new CustomTypefaceSpan("", typefaceFA), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            file_size.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.milk_green_C9C6B3)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            crmDownloadHolder.textView_file_size.setText(file_size);

            SpannableString file_category = new SpannableString(context.getResources().getString(R.string.fa_folder) + "  " + crm_download_list_list.get(TAG_CRM_DOWNLOAD_CATEGORY));
            file_category.setSpan(new CustomTypefaceSpan("", typefaceFA), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            file_category.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.milk_green_C9C6B3)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            crmDownloadHolder.textView_file_category.setText(file_category);
        }

        // Load-more trigger: runs when the last position is bound, footer included, and only if no
        // load is pending and a listener is set; without a listener the flag stays false.
        if (position >= getItemCount() - 1 && !loading_status) {
            if (onDownloadItemSetAction != null) {
                loading_status = true;
                onDownloadItemSetAction.onCRMFullProductScroll();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list marks the loading footer.
        if (crm_download_list.get(position) != null) {
            return 1;
        }
        return 0;
    }

    public int getItem(int position) {
        // Same test as getItemViewType, but returns -1 instead of 0 for the footer.
        if (crm_download_list.get(position) != null) {
            return 1;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return crm_download_list.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Footer row shown for null entries; it holds only the progress bar.
     */
    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingFooterHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar_loading);
        }
    }
}
