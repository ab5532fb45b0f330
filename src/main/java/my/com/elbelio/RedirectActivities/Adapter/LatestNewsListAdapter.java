/*
 * Feeds a RecyclerView with news rows from string maps, where a null entry stands for a loading
 * footer. Each news row loads its thumbnail with Picasso. It falls back to an icon-font
 * placeholder when there is no thumbnail or the load fails, and it stacks the date into three
 * lines. Binding the last position sets loading_status and calls ScrollMore on the listener, which
 * also receives taps as the whole row view.
 */
package my.com.elbelio.RedirectActivities.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.R;

public class LatestNewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<HashMap<String, String>> noticeList;
    /**
     * Single listener for taps and load-more requests; while it is null, both are dropped.
     */
    private onNewsListAction onNewsListAction;
    private Typeface typefaceIco;

    public interface onNewsListAction {
        void onItemClick(View v);
        void ScrollMore();
    }

    public static final String TAG_NEWS_ID = "id";
    public static final String TAG_NEWS_TITLE = "title";
    public static final String TAG_NEWS_DESC = "desc";
    public static final String TAG_NEWS_DATE = "date";
    public static final String TAG_NEWS_PICTURE = "picture";
    public static final String TAG_NEWS_THUMBNAIL = "thumbnail";
    public static final String TAG_NEWS_URL = "url";

    public LatestNewsListAdapter(Context context, ArrayList<HashMap<String, String>> noticeList) {
        this.noticeList = noticeList;
        this.context = context;
        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");
    }


    public void setOnNewsListAction(onNewsListAction onNewsListAction) {
        this.onNewsListAction = onNewsListAction;
    }

    /**
     * Raised before ScrollMore and never lowered in this adapter; the owner resets it to allow the
     * next page request.
     */
    public boolean loading_status = false;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.native_news_custom, parent, false);
            return new NewsViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);
            return new LoadingFooterHolder(view);
        }

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Null for the footer position; used only inside the NewsViewHolder branch.
        HashMap<String, String> result = noticeList.get(position);

        if (holder instanceof NewsViewHolder) {

            final NewsViewHolder newsViewHolder = (NewsViewHolder) holder;

            /*set image*/
            if (!result.get(TAG_NEWS_THUMBNAIL).trim().isEmpty()) {

                // The placeholder glyph is hidden up front and shown again only from onError. A
                // row recycled from a no-image row therefore does not keep its icon over the new
                // picture.
                newsViewHolder.font_no_image.setVisibility(View.GONE);
                // The target size comes from the image view's layout params, so the layout is
                // expected to give it fixed pixel width and height. centerCrop fills that box and
                // trims the overflow.
                Picasso.get().load(result.get(TAG_NEWS_THUMBNAIL)).resize(newsViewHolder.imageView_news_preview.getLayoutParams().width, newsViewHolder.imageView_news_preview.getLayoutParams().height).centerCrop().into(newsViewHolder.imageView_news_preview, new Callback() {
                    // Nothing to do here, because the placeholder was hidden before the load
                    // started.
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        newsViewHolder.font_no_image.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                // A recycled row drops the picture and any load still pending for it
                Picasso.get().cancelRequest(newsViewHolder.imageView_news_preview);
                newsViewHolder.imageView_news_preview.setImageDrawable(null);
                newsViewHolder.font_no_image.setVisibility(View.VISIBLE);
            }
            /*end set image*/

            /*set date*/
            String date_string = result.get(TAG_NEWS_DATE);
            // Drops the last eight characters, splits what remains on single spaces and puts the
            // first three pieces on separate lines. For a remainder "A B C" the text becomes A, B
            // and C on three lines.
            String news_date = date_string.substring(0, (date_string.length() - 8));
            String[] date_news = news_date.split(" ");
            SpannableString news_date_string = new SpannableString(date_news[0] + "\n" + date_news[1] + "\n" + date_news[2]);
            // Enlarges characters 0 to 2 of the stacked text by 1.7 times, which is the whole
            // first piece when that piece is three characters long.
            news_date_string.setSpan(new RelativeSizeSpan(1.7f), 0 , 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            newsViewHolder.textView_news_date.setText(news_date_string);
            /*end date*/

            newsViewHolder.textView_news_title.setText(result.get(TAG_NEWS_TITLE));
            newsViewHolder.textView_description.setText(result.get(TAG_NEWS_DESC));
            // Hidden values for the click listener: the full date, picture URL, id and article URL
            // ride on the text views' content descriptions and tag.
            newsViewHolder.textView_news_date.setContentDescription(result.get(TAG_NEWS_DATE));
            newsViewHolder.textView_news_title.setContentDescription(result.get(TAG_NEWS_PICTURE));
            newsViewHolder.textView_description.setContentDescription(result.get(TAG_NEWS_ID));
            newsViewHolder.textView_description.setTag(result.get(TAG_NEWS_URL));

        }

        // Fires once per load cycle when the last position binds, for example position 4 of 5
        // entries. The flag is set first, so a rebind during the callback does not ask again.
        if (position >= getItemCount() - 1 && !loading_status) {
            if (onNewsListAction != null) {
                loading_status = true;
                onNewsListAction.ScrollMore();
            }

        }


    }

    @Override
    public int getItemViewType(int position) {

        int view_type = 0;

        // A null entry means footer (type 0); anything else is a news row (type 1).
        if (noticeList.get(position) != null) {
            view_type = 1;
        }

        return view_type;

    }

    @Override
    public int getItemCount() {
        return noticeList.size();
    }

    /**
     * One news row; the icon typeface and click listener are attached once at creation.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView_news_preview;
        TextView textView_news_date, textView_news_title, textView_description, font_no_image;

        NewsViewHolder(View itemView) {
            super(itemView);

            imageView_news_preview = itemView.findViewById(R.id.imageView_news_preview);
            textView_news_date = itemView.findViewById(R.id.textView_news_date);
            textView_news_title = itemView.findViewById(R.id.textView_news_title);
            textView_description= itemView.findViewById(R.id.textView_description);
            font_no_image = itemView.findViewById(R.id.font_no_image);
            // font_no_image shows an icon-font glyph as the no-image placeholder.
            font_no_image.setTypeface(typefaceIco);

            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            if (onNewsListAction != null) {
                // Sends the row root rather than the tapped child, so the listener can reach every
                // hidden value.
                onNewsListAction.onItemClick(itemView);
            }
        }
    }

    /**
     * Footer row inflated for null entries.
     */
    class LoadingFooterHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        LoadingFooterHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressBar_loading);

        }

    }

}
