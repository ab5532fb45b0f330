/*
 * Feeds a RecyclerView with notification rows read from string maps by literal keys, where a null
 * entry stands for a loading footer. A row with a picture loads it through Picasso; otherwise an
 * icon-font tile takes its place. The tile shows the fa_link glyph on dark_blue when the row has a
 * link, and the fa_notification glyph on mango_yellow when it has none. Load-more requests and
 * item taps go to two separate listeners, and loading_status limits load-more to one request per
 * cycle.
 */
package my.com.elbelio.RedirectActivities.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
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

import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.R;

public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<HashMap<String, String>> noticeList;
    /**
     * typefaceFa draws the tile glyph, and typefaceIco draws the clock glyph in the time line.
     */
    private Typeface typefaceFa, typefaceIco;
    /**
     * Either listener may stay null, in which case its event is dropped.
     */
    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListener onItemClickListener;

    public interface OnLoadMoreListener {
        void ScrollMore();
    }

    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    public NotificationListAdapter(Context context, ArrayList<HashMap<String, String>> noticeList) {

        this.noticeList = noticeList;
        this.context = context;

        typefaceFa = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");

    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Set true just before ScrollMore and not cleared in this adapter, so the owner resets it once
     * it can take another request.
     */
    public boolean loading_status = false;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false);
            return new NoteViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);
            return new LoadingFooterHolder(view);
        }

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Null when this is the footer position; read only for note rows.
        HashMap<String, String> result = noticeList.get(position);

        if (holder instanceof NoteViewHolder) {

            NoteViewHolder noteViewHolder = (NoteViewHolder) holder;

            // Maps are read by the literal keys pic, link, title, date and push_id. Picture and
            // tile visibility are both set on every bind, so a recycled row never shows both.
            if (!result.get("pic").trim().isEmpty()) {
                // Resized to the image view's layout params, which are expected to hold fixed
                // pixel sizes.
                Picasso.get().load(result.get("pic")).resize(noteViewHolder.imageView_preview.getLayoutParams().width, noteViewHolder.imageView_preview.getLayoutParams().height).centerCrop().into(noteViewHolder.imageView_preview);
                noteViewHolder.imageView_preview.setVisibility(View.VISIBLE);
                noteViewHolder.textView_no_images.setVisibility(View.GONE);
            } else {

                noteViewHolder.imageView_preview.setVisibility(View.GONE);
                noteViewHolder.textView_no_images.setVisibility(View.VISIBLE);

                // Text and background are both set in each branch, so a recycled tile never keeps
                // the other branch's glyph or colour.
                if (result.get("link").trim().isEmpty()) {
                    noteViewHolder.textView_no_images.setText(context.getResources().getString(R.string.fa_notification));
                    noteViewHolder.textView_no_images.setBackgroundColor(ContextCompat.getColor(context, R.color.mango_yellow));
                } else {
                    noteViewHolder.textView_no_images.setText(context.getResources().getString(R.string.fa_link));
                    noteViewHolder.textView_no_images.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_blue));
                }

            }

            // Hidden values for the click listener: the picture URL, link and push id sit in
            // content descriptions.
            noteViewHolder.imageView_preview.setContentDescription(result.get("pic"));

            noteViewHolder.textView_title.setText(result.get("title"));
            noteViewHolder.textView_title.setContentDescription(result.get("link"));

            // Clock glyph, one space, then the date. Only character 0 gets the icon font, so the
            // glyph must be a single character.
            SpannableString time_string = new SpannableString(context.getResources().getString(R.string.fa_clock_ico) + " " + (result.get("date")));
            time_string.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            noteViewHolder.textView_time_string.setText(time_string);
            noteViewHolder.textView_time_string.setContentDescription(result.get("push_id"));

        }


        // Fires when the last position binds and no load is pending; with a footer at the end,
        // that is the footer's bind. The flag goes up before the call, so a rebind during it does
        // not repeat the request.
        if (position >= getItemCount() - 1 && !loading_status) {
            if (onLoadMoreListener != null) {
                loading_status = true;
                onLoadMoreListener.ScrollMore();
            }
        }


    }

    @Override
    public int getItemViewType(int position) {

        int view_type = 0;

        // Null entries become footers (type 0), and the rest become note rows (type 1).
        if (noticeList.get(position) != null) {
            view_type = 1;
        }

        return view_type;

    }

    @Override
    public int getItemCount() {
        return noticeList.size();
    }

    class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView_preview;
        TextView textView_title, textView_time_string, textView_no_images;

        NoteViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView_preview = itemView.findViewById(R.id.imageView_preview);
            textView_title = itemView.findViewById(R.id.textView_title);
            textView_time_string = itemView.findViewById(R.id.textView_time_string);
            textView_no_images = itemView.findViewById(R.id.textView_no_images);
            // The tile's glyphs come from the fontawesome typeface, set here once per holder.
            textView_no_images.setTypeface(typefaceFa);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // Hands over the row root so the listener can read the hidden values from its
                // children.
                onItemClickListener.onItemClick(itemView);
            }

        }

    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        LoadingFooterHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressBar_loading);

        }

    }

}
