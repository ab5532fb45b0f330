/*
 * Feeds a RecyclerView with Post objects, where a null element is the progress row:
 * getItemViewType maps null to VIEW_LOADING and onCreateViewHolder gives it a bare holder. Binding
 * the last position calls the OnLoadMoreListener, guarded by the public loading_status flag that
 * the host resets after adding posts. PostHolder binds each post and sends every tap through one
 * onClick, which turns the tapped view into an OnItemClickListener call with the row view and the
 * adapter position.
 */
package my.com.elbelio.FragmentActivity.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import my.com.elbelio.Posts.Post;
import my.com.elbelio.R;

/**
 * The timeline: a row per post (a null entry is the loading row). The row carries what TimelineFrag
 * reads back: textView_activity holds the post's title with its display type as content description
 * (and the app link as tag), textView_url_string its link, button_redirect_app_store the store link.
 */
public class TimeLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_POST = 1, VIEW_LOADING = 0;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Each callback gets the whole row view and its position, so the values stored on the row's
     * children can be read back.
     */
    public interface OnItemClickListener {
        void onItemActivityClick(View view, int position);
        void onItem1stImgClick(View view, int position);
        void onItem2ndImgClick(View view, int position);
        void onItem3rdImgClick(View view, int position);
        void onItem4thImgClick(View view, int position);
        void onItem5thImgClick(View view, int position);
        void onItem6thImgClick(View view, int position);
        void onItemSubImgClick(View view, int position);
        void onAppButtonClick(View view, int position);
    }

    private final Context context;
    private final ArrayList<Post> posts;
    private final int screenWidth;
    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListener onItemClickListener;
    /**
     * While true, binding the last row asks for nothing; the host must set it back to false once
     * new posts are in the list.
     */
    public boolean loading_status = false;

    public TimeLineAdapter(Context context, ArrayList<Post> posts, int screenWidth) {
        this.context = context;
        this.posts = posts;
        this.screenWidth = screenWidth;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnClickItemListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the element as stored, which is null for the loading row; an index outside the list
     * throws IndexOutOfBoundsException.
     */
    public Post getPostListData(int position) {
        return posts.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return posts.get(position) == null ? VIEW_LOADING : VIEW_POST;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_POST) {
            return new PostHolder(LayoutInflater.from(context).inflate(R.layout.timeline_post_item, parent, false));
        }
        // The loading row needs no fields; ViewHolder is abstract, hence the empty anonymous
        // subclass.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding the last row asks once for more, until the listener clears loading_status.
        if (position >= posts.size() - 1 && !loading_status && onLoadMoreListener != null) {
            // The flag is set before the call, so a later bind of the last row cannot ask again.
            // With 10 elements, binding position 9 asks and position 8 does not; an empty list
            // never binds and never asks.
            loading_status = true;
            onLoadMoreListener.onLoadMore();
        }
        if (holder instanceof PostHolder) {
            ((PostHolder) holder).bind(posts.get(position));
        }
    }

    private class PostHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView imageView_logo, imageView_sub_photo;
        final TextView textView_company, textView_time, textView_activity, textView_url_string;
        /**
         * Slots 0 to 5 hold imageView_1st_photo to imageView_6th_photo in order, and onClick maps
         * photos[i] to the matching callback.
         */
        final ImageView[] photos = new ImageView[6];
        final Button button_redirect_app_store;

        PostHolder(View itemView) {
            super(itemView);
            imageView_logo = itemView.findViewById(R.id.imageView_logo);
            textView_company = itemView.findViewById(R.id.textView_company);
            textView_time = itemView.findViewById(R.id.textView_time);
            textView_activity = itemView.findViewById(R.id.textView_activity);
            textView_url_string = itemView.findViewById(R.id.textView_url_string);
            int[] ids = {R.id.imageView_1st_photo, R.id.imageView_2nd_photo, R.id.imageView_3rd_photo,
                    R.id.imageView_4th_photo, R.id.imageView_5th_photo, R.id.imageView_6th_photo};
            for (int i = 0; i < ids.length; i++) {
                photos[i] = itemView.findViewById(ids[i]);
                // Listeners are set once per holder, not per bind; onClick reads the position at
                // tap time, so recycled holders report the right row.
                photos[i].setOnClickListener(this);
            }
            imageView_sub_photo = itemView.findViewById(R.id.imageView_sub_photo);
            button_redirect_app_store = itemView.findViewById(R.id.button_redirect_app_store);
            textView_activity.setOnClickListener(this);
            imageView_sub_photo.setOnClickListener(this);
            button_redirect_app_store.setOnClickListener(this);
        }

        void bind(Post post) {
            textView_company.setText(post.getCompany().getCompanyName());
            textView_time.setText(post.getTime());
            load(post.getLOGO_LINK(), imageView_logo, 96);

            Integer type = post.getPostType();
            textView_activity.setText(post.getTitle());
            // A null post type is stored as "0", so the content description is never the text
            // "null".
            textView_activity.setContentDescription(String.valueOf(type == null ? 0 : type));
            textView_activity.setTag(post.getLink());
            textView_url_string.setText(post.getLink());

            List<String> images = post.getTotalImages();
            // All six slots are visited, and images past the sixth are not shown. With 3 images,
            // slots 0 to 2 show and load, and 3 to 5 become GONE with empty descriptions; the
            // first loads at screen width, the rest at a fifth, e.g. 1080 and 216 pixels.
            for (int i = 0; i < photos.length; i++) {
                boolean shown = i < images.size();
                photos[i].setVisibility(shown ? View.VISIBLE : View.GONE);
                photos[i].setContentDescription(shown ? images.get(i) : "");
                if (shown) {
                    load(images.get(i), photos[i], i == 0 ? screenWidth : screenWidth / 5);
                }
            }
            List<String> subImages = post.getTotalSubImagesUrl();
            // Only the first sub image is shown; a null or empty list hides the view.
            boolean sub = subImages != null && !subImages.isEmpty();
            imageView_sub_photo.setVisibility(sub ? View.VISIBLE : View.GONE);
            if (sub) {
                load(subImages.get(0), imageView_sub_photo, screenWidth / 5);
            }

            // The null check comes first because comparing a null Integer with 21 would throw;
            // only type 21 shows the button, and its content description is the post link or
            // otherwise empty.
            boolean app = type != null && type == 21;
            button_redirect_app_store.setVisibility(app ? View.VISIBLE : View.GONE);
            button_redirect_app_store.setContentDescription(app ? post.getLink() : "");
        }

        private void load(String url, ImageView view, int width) {
            if (TextUtils.isEmpty(url)) {
                view.setImageResource(R.drawable.image_placeholder);
            } else {
                // A target height of 0 keeps the aspect ratio, onlyScaleDown leaves narrower
                // images at their size, and Math.max(1, width) keeps the width positive when
                // screenWidth / 5 is 0.
                Picasso.get().load(url).resize(Math.max(1, width), 0).onlyScaleDown()
                        .placeholder(R.drawable.image_placeholder).into(view);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION comes while a row is removed or data changed since layout; such taps,
            // and taps with no listener, are dropped.
            if (onItemClickListener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            if (view == textView_activity) {
                onItemClickListener.onItemActivityClick(itemView, position);
            } else if (view == photos[0]) {
                onItemClickListener.onItem1stImgClick(itemView, position);
            } else if (view == photos[1]) {
                onItemClickListener.onItem2ndImgClick(itemView, position);
            } else if (view == photos[2]) {
                onItemClickListener.onItem3rdImgClick(itemView, position);
            } else if (view == photos[3]) {
                onItemClickListener.onItem4thImgClick(itemView, position);
            } else if (view == photos[4]) {
                onItemClickListener.onItem5thImgClick(itemView, position);
            } else if (view == photos[5]) {
                onItemClickListener.onItem6thImgClick(itemView, position);
            } else if (view == imageView_sub_photo) {
                onItemClickListener.onItemSubImgClick(itemView, position);
            } else if (view == button_redirect_app_store) {
                onItemClickListener.onAppButtonClick(itemView, position);
            }
        }
    }
}
