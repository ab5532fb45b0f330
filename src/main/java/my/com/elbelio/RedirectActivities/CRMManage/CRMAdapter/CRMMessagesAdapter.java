/*
 * Pages messages into a RecyclerView: each non-null map becomes a message row, and each null entry
 * becomes a progress-bar footer. Binding the last position asks the registered listener for more
 * data once, guarded by loading_status. Nothing in this class sets that flag back to false, so the
 * caller must clear it after appending. Row taps go to the same listener with the row position.
 */
package my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.R;

public class CRMMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null entries are placeholders for the loading footer. Non-null maps need a non-null
     * thumbnail entry, because binding trims that value.
     */
    private ArrayList<HashMap<String, String>> crm_msg_list;
    private Context context;
    public static final String TAG_CRM_MSG_ID = "id";
    public static final String TAG_CRM_MSG_MESSAGE = "message";
    public static final String TAG_CRM_MSG_DATE = "date";
    public static final String TAG_CRM_MSG_THUMBNAIL = "thumbnail";
    public static final String TAG_CRM_MSG_PIC = "picture";
    /**
     * Public flag shared with the caller; it is true while a load-more request is outstanding and
     * blocks further onCRMMSGLoadMore calls.
     */
    public boolean loading_status = false;
    private onCRMMessageList onCRMMessageList;
    private Typeface typefaceIF;

    public CRMMessagesAdapter(Context context ,ArrayList<HashMap<String, String>> crm_msg_list) {
        this.context = context;
        this.crm_msg_list = crm_msg_list;
        // Loaded once here and applied to every message row's icon view when its holder is
        // created.
        this.typefaceIF = FontManager.getTypeface(this.context, "latest-icofont.ttf");
    }

    public void onSetMessageClickAction(onCRMMessageList onCRMMessageList) {
        this.onCRMMessageList = onCRMMessageList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns 1 for non-null entries; any other type, in practice 0, gets the
        // footer layout.
        if (viewType == 1) {
            return new CRMMSGHolder(LayoutInflater.from(context).inflate(R.layout.layout_crm_messages_custom, parent, false));
        } else {
            return new LoadingFooterHolder(LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Null for a footer row, and only read inside the holder check below.
        HashMap<String, String> hashmap_rvct = crm_msg_list.get(position);
        if (holder instanceof CRMMSGHolder) {
            CRMMSGHolder mHolder = (CRMMSGHolder) holder;

            // With a blank thumbnail, the preview is hidden and the icon shows grey on a bordered
            // circle. Otherwise Picasso loads the thumbnail scaled and center-cropped to the
            // preview's layout size, and the icon turns white with no background.
            if (hashmap_rvct.get(TAG_CRM_MSG_THUMBNAIL).trim().isEmpty()) {
                mHolder.circle_image_message_preview.setVisibility(View.GONE);
                mHolder.textView_message_ico.setTextColor(ContextCompat.getColor(this.context, R.color.grey_D0D7E0));
                mHolder.textView_message_ico.setBackgroundResource(R.drawable.circle_w_border_light);
            } else {
                mHolder.circle_image_message_preview.setVisibility(View.VISIBLE);
                Picasso.get().load(hashmap_rvct.get(TAG_CRM_MSG_THUMBNAIL))
                        .resize(mHolder.circle_image_message_preview.getLayoutParams().width, mHolder.circle_image_message_preview.getLayoutParams().height)
                        .centerCrop()
                        .placeholder(R.drawable.image_placeholder)
                        .into(mHolder.circle_image_message_preview);
                mHolder.textView_message_ico.setTextColor(ContextCompat.getColor(this.context, android.R.color.white));
                mHolder.textView_message_ico.setBackground(null);
            }
            // The picture URL, message id and raw date are kept as content descriptions on these
            // views, so they travel with the row view handed to the click listener.
            mHolder.circle_image_message_preview.setContentDescription(hashmap_rvct.get(TAG_CRM_MSG_PIC));

            mHolder.textView_message_title.setText(hashmap_rvct.get(TAG_CRM_MSG_MESSAGE));
            mHolder.textView_message_title.setContentDescription(hashmap_rvct.get(TAG_CRM_MSG_ID));
            mHolder.textView_message_date.setText("Sent On: " + hashmap_rvct.get(TAG_CRM_MSG_DATE));
            mHolder.textView_message_date.setContentDescription(hashmap_rvct.get(TAG_CRM_MSG_DATE));

        }

        // Fires when the last position, normally the footer, is bound. For example, with ten
        // entries, binding position 9 sets the flag and requests more; later binds of position 9
        // do nothing until the flag is cleared.
        if (position >= getItemCount() - 1 && !loading_status && onCRMMessageList != null) {
            loading_status = true;
            onCRMMessageList.onCRMMSGLoadMore();
        }
    }

    /**
     * Returns 1 for a message entry and -1 for a null entry, while getItemViewType uses 0 for the
     * null case.
     */
    public int getItem(int position) {
        if (crm_msg_list.get(position) != null) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return this.crm_msg_list.size();
    }

    /**
     * This null check is what routes rows to the footer holder in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (crm_msg_list.get(position) != null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    class CRMMSGHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView_message_title, textView_message_date, textView_message_ico;
        CircleImageView circle_image_message_preview;

        CRMMSGHolder(@NonNull View itemView) {
            super(itemView);

            this.circle_image_message_preview = itemView.findViewById(R.id.circle_image_message_preview);
            this.textView_message_ico = itemView.findViewById(R.id.textView_message_ico);
            this.textView_message_title = itemView.findViewById(R.id.textView_message_title);
            this.textView_message_date = itemView.findViewById(R.id.textView_message_date);

            this.textView_message_ico.setTypeface(typefaceIF);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onCRMMessageList != null) {
                // Passes itemView rather than the clicked view v. The position is
                // RecyclerView.NO_POSITION (-1) while the row is detached or its update is
                // pending.
                onCRMMessageList.onCRMMSGClick(itemView, getAdapterPosition());
            }
        }
    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        LoadingFooterHolder(@NonNull View itemView) {
            super(itemView);
            this.progressBar = itemView.findViewById(R.id.progressBar_loading);
        }
    }

    public interface onCRMMessageList {
        void onCRMMSGLoadMore();
        void onCRMMSGClick(View view, int position);
    }

}
