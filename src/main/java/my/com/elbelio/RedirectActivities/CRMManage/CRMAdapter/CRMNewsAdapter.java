/*
 * Pages news posts into a RecyclerView, with non-null maps as post cards and null entries as a
 * loading footer, and sends taps and end-of-list events to one listener. Each card shows a date
 * badge made by trimming the date text and splitting it onto three lines. It also shows the
 * description, the title, the author (falling back to a company name) and an optional rounded
 * picture. onSetColorForDate must run before cards bind, because the line color is resolved as a
 * color resource. Binding the last position requests more data once for each time the caller
 * resets loading_status.
 */
package my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.RoundedTransformation;
import my.com.elbelio.R;

public class CRMNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null entries stand for the loading footer. Every non-null map needs non-null date, url,
     * postby and picture entries, because binding calls methods on each of them.
     */
    private ArrayList<HashMap<String, String>> crm_news_list;
    private Context context;
    public static final String TAG_CRM_NEWS_ID = "id";
    public static final String TAG_CRM_NEWS_TITLE = "title";
    public static final String TAG_CRM_NEWS_DESC = "desc";
    public static final String TAG_CRM_NEWS_POST_BY = "postby";
    public static final String TAG_CRM_NEWS_DATE = "date";
    public static final String TAG_CRM_NEWS_THUMBNAIL = "thumbnail";
    public static final String TAG_CRM_NEWS_PICTURE = "picture";
    public static final String TAG_CRM_NEWS_URL = "url";
    /**
     * Set to true here when more posts are requested. Nothing in this class clears it, so the
     * caller resets it after appending to allow the next request.
     */
    public boolean loading_status = false;
    private Typeface typefaceICO;
    /**
     * date_card_color is applied directly as a color value, but date_line_color goes through
     * ContextCompat.getColor and so must be a color resource id. Both stay 0 until
     * onSetColorForDate is called.
     */
    private int date_card_color = 0, date_line_color = 0;
    private OnNewsListItemAction onNewsListItemAction;

    public CRMNewsAdapter(Context context ,ArrayList<HashMap<String, String>> crm_news_list) {
        this.context = context;
        this.crm_news_list = crm_news_list;
        this.typefaceICO = FontManager.getTypeface(this.context, "icofont.ttf");
    }

    public void setOnNewsListItemAction(OnNewsListItemAction onNewsListItemAction) {
        this.onNewsListItemAction = onNewsListItemAction;
    }

    public void onSetColorForDate(int date_card_color, int date_line_color) {
        this.date_card_color = date_card_color;
        this.date_line_color = date_line_color;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new CRMNewsHolder(LayoutInflater.from(context).inflate(R.layout.layout_crm_news_custom, parent, false));
        } else {
            return new LoadingFooterHolder(LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> hashmap_crm_news = crm_news_list.get(position);
        if (holder instanceof CRMNewsHolder) {
            CRMNewsHolder mHolder = (CRMNewsHolder) holder;

            //Date
            String single_date_text = hashmap_crm_news.get(TAG_CRM_NEWS_DATE);
            // Drops the last eight characters, so a 20-character date keeps its first 12. What
            // remains must split on single spaces into at least three parts, or the array access
            // below throws.
            String single_date = single_date_text.substring(0, single_date_text.length() - 8);
            String[] splitWith = single_date.split(" ");
            // Puts each of the first three parts on its own line and enlarges characters 0 to 2 by
            // 1.9. That span covers only the first part when the first part has at least three
            // characters.
            SpannableString single_date_new = new SpannableString(splitWith[0] + "\n" + splitWith[1] + "\n" + splitWith[2]);
            single_date_new.setSpan(new RelativeSizeSpan(1.9f), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
            mHolder.textView_date_card.setText(single_date_new);
            // The untrimmed date text is kept as the badge's content description.
            mHolder.textView_date_card.setContentDescription(hashmap_crm_news.get(TAG_CRM_NEWS_DATE));

            mHolder.textView_date_card.setBackgroundColor(this.date_card_color);
            // The line color is drawn at 30% opacity, unlike the badge color.
            mHolder.view_news_line.setBackgroundColor(ContextCompat.getColor(this.context, this.date_line_color));
            mHolder.view_news_line.setAlpha(0.3f);

            //Desc

            mHolder.textView_crm_product_desc.setText(hashmap_crm_news.get(TAG_CRM_NEWS_DESC));
            // The description view carries the post id, and the title carries the URL or an empty
            // string, as content descriptions readable from the itemView passed to the click
            // listener.
            mHolder.textView_crm_product_desc.setContentDescription(hashmap_crm_news.get(TAG_CRM_NEWS_ID));

            //Post Title
            mHolder.textView_crm_news_post_title.setText(hashmap_crm_news.get(TAG_CRM_NEWS_TITLE));
            if (!hashmap_crm_news.get(TAG_CRM_NEWS_URL).trim().isEmpty()) {
                mHolder.textView_crm_news_post_title.setContentDescription(hashmap_crm_news.get(TAG_CRM_NEWS_URL));
            } else {
                mHolder.textView_crm_news_post_title.setContentDescription("");
            }

            //Post by
            if (!hashmap_crm_news.get(TAG_CRM_NEWS_POST_BY).trim().isEmpty()) {
                mHolder.textView_crm_news_post_author.setText("Posted by " + hashmap_crm_news.get(TAG_CRM_NEWS_POST_BY));
            } else {
                mHolder.textView_crm_news_post_author.setText("Posted by " + MainActivity.com_name);
            }

            //Picture
            if (!hashmap_crm_news.get(TAG_CRM_NEWS_PICTURE).trim().isEmpty()) {
                mHolder.textView_no_images.setVisibility(View.GONE);
                Picasso.get().load(hashmap_crm_news.get(TAG_CRM_NEWS_PICTURE))
                        .resize(mHolder.imageView_crm_news_image.getLayoutParams().width, mHolder.imageView_crm_news_image.getLayoutParams().height)
                        .centerCrop()
                        .placeholder(R.drawable.image_placeholder)
                        .transform(new RoundedTransformation(12, 0))
                        .into(mHolder.imageView_crm_news_image);
            } else {
                // A recycled row drops the picture and any load still pending for it
                Picasso.get().cancelRequest(mHolder.imageView_crm_news_image);
                mHolder.imageView_crm_news_image.setImageDrawable(null);
                mHolder.textView_no_images.setVisibility(View.VISIBLE);
            }
            // Set in both branches, so a card without a picture gets the empty picture text as its
            // description.
            mHolder.imageView_crm_news_image.setContentDescription(hashmap_crm_news.get(TAG_CRM_NEWS_PICTURE));
        }

        // Binding the last position, normally the footer, triggers onCRMFullNewsScroll once. For
        // example, with eight entries, binding position 7 sets loading_status, and later binds of
        // position 7 are ignored until it is cleared.
        if (position >= getItemCount()-1 && !loading_status && onNewsListItemAction != null) {
            loading_status = true;
            onNewsListItemAction.onCRMFullNewsScroll();
        }
    }

    @Override
    public int getItemCount() {
        return this.crm_news_list.size();
    }

    /**
     * Returns 1, which onCreateViewHolder maps to a news card, for non-null entries, and 0 for the
     * footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.crm_news_list.get(position) != null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    class CRMNewsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView_date_card, textView_crm_product_desc, textView_crm_news_post_title, textView_crm_news_post_author, textView_no_images;
        ImageView imageView_crm_news_image;
        View view_news_line;

        CRMNewsHolder(@NonNull View itemView) {
            super(itemView);

            this.textView_date_card = itemView.findViewById(R.id.textView_date_card);
            this.textView_crm_product_desc = itemView.findViewById(R.id.textView_crm_product_desc);
            this.textView_crm_news_post_title = itemView.findViewById(R.id.textView_crm_news_post_title);
            this.imageView_crm_news_image = itemView.findViewById(R.id.imageView_crm_news_image);
            this.textView_crm_news_post_author = itemView.findViewById(R.id.textView_crm_news_post_author);
            this.textView_no_images = itemView.findViewById(R.id.textView_no_images);
            this.view_news_line = itemView.findViewById(R.id.view_news_line);

            // The no-image label uses the icofont face loaded once in the constructor.
            this.textView_no_images.setTypeface(typefaceICO);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onNewsListItemAction != null) {
                // Forwards itemView with getAdapterPosition, which is RecyclerView.NO_POSITION
                // (-1) if the row is detached or an update is pending.
                onNewsListItemAction.onCRMNewsItemClick(itemView, getAdapterPosition());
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

    public interface OnNewsListItemAction {
        void onCRMNewsItemClick(View view, int position);
        void onCRMFullNewsScroll();
    }

}
