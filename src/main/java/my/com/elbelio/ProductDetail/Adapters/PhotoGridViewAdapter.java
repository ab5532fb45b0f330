/*
 * Backs a grid with one square ImageView per image. Tapping any cell opens ImageDialogViewHelper
 * on the full list, starting at that cell's index.
 */
package my.com.elbelio.ProductDetail.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import my.com.elbelio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import my.com.elbelio.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.elbelio.R;

/** Square thumbnails of the images, a third of the screen wide; a tap opens the viewer there. */
public class PhotoGridViewAdapter extends BaseAdapter {

    private final Context context;
    private final List<Image> images;

    public PhotoGridViewAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Image getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cell side is the screen width in pixels divided by 3, rounded down; for example,
        // 1080 gives 360.
        int size = context.getResources().getDisplayMetrics().widthPixels / 3;
        // A recycled ImageView is reused. It is reset below, and Picasso's into() replaces any
        // load still pending for it.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is resized to the cell's size before cropping, so it is decoded at thumbnail
        // size rather than full size.
        Picasso.get().load(images.get(position).getImageUrl()).resize(size, size).centerCrop()
                .placeholder(R.drawable.image_placeholder).into(imageView);
        // The listener is set again on every bind, so a reused view opens at its current position,
        // not an old one.
        imageView.setOnClickListener(v -> new ImageDialogViewHelper(context, images, position).show());
        return imageView;
    }
}
