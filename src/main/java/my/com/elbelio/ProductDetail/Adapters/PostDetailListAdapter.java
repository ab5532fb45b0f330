/*
 * Binds one row per entry of rows. Row p shows the p-th image, description and price of the post
 * at row p, and hides each part that list lacks. Taps open ImageDialogViewHelper on the separate
 * images list, so the viewer's list can differ from what the rows show.
 */
package my.com.elbelio.ProductDetail.Adapters;

import android.content.Context;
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
import java.util.List;

import my.com.elbelio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import my.com.elbelio.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.elbelio.Interfaces.IPostDetail;
import my.com.elbelio.R;

/**
 * A post's detail, one row per picture: the picture at the screen's width, then the description
 * and price that go with it, when the post has them. A tap on a picture opens the viewer there.
 */
public class PostDetailListAdapter extends RecyclerView.Adapter<PostDetailListAdapter.RowHolder> {

    private final Context context;
    private final ArrayList<IPostDetail> rows;
    private final ArrayList<Image> images;
    private final int screenWidth;

    public PostDetailListAdapter(Context context, ArrayList<IPostDetail> rows, ArrayList<Image> images, int screenWidth, int screenHeight) {
        this.context = context;
        this.rows = rows;
        this.images = images;
        this.screenWidth = screenWidth;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.post_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        IPostDetail post = rows.get(position);
        // The row index also indexes that post's image list. For example, row 2 shows the third
        // image of rows.get(2), and a placeholder when that post has fewer than three.
        String url = position < post.getTotalImages().size() ? post.getTotalImages().get(position) : null;
        if (TextUtils.isEmpty(url)) {
            holder.imageView_post_photo.setImageResource(R.drawable.image_placeholder);
        } else {
            // A height of 0 lets Picasso keep the aspect ratio at the screen's width.
            Picasso.get().load(url).resize(screenWidth, 0).placeholder(R.drawable.image_placeholder).into(holder.imageView_post_photo);
        }
        // Set on every bind so a recycled holder opens the viewer at its current row.
        holder.imageView_post_photo.setOnClickListener(v -> {
            if (!images.isEmpty()) {
                // The start index is clamped to the last image. For example, with 3 images, a tap
                // on row 4 opens at index 2. With no images, the tap does nothing.
                new ImageDialogViewHelper(context, images, Math.min(position, images.size() - 1)).show();
            }
        });
        // The description at the row's index is hidden when it is missing, null or empty.
        setOptional(holder.textView_post_description, post.getTotalProductDescription(), position);
        List<Double> prices = post.getTotalProductPrices();
        // A null price list, or one shorter than the row index, hides the price.
        Double price = prices != null && position < prices.size() ? prices.get(position) : null;
        holder.textView_post_price.setVisibility(price == null ? View.GONE : View.VISIBLE);
        // Two decimals in the device's default locale; for example, 12.5 gives "12.50".
        holder.textView_post_price.setText(price == null ? "" : String.format("%.2f", price));
    }

    private void setOptional(TextView view, List<String> values, int position) {
        String value = values != null && position < values.size() ? values.get(position) : null;
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        view.setText(value);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Looks up the three views once per inflated row so that binding can reuse them.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView imageView_post_photo;
        final TextView textView_post_description, textView_post_price;

        RowHolder(View itemView) {
            super(itemView);
            imageView_post_photo = itemView.findViewById(R.id.imageView_post_photo);
            textView_post_description = itemView.findViewById(R.id.textView_post_description);
            textView_post_price = itemView.findViewById(R.id.textView_post_price);
        }
    }
}
