/*
 * Shows a list of images as a full-screen black dialog: a ViewPager fills the screen and a white
 * caption sits over its bottom edge. The pager's adapter creates one ImageView per page only when
 * the pager asks for it, loads the image URL into it with Picasso, and removes it when the pager
 * lets the page go. A page-change listener rewrites the caption as position, count and title. The
 * constructor also writes the caption once for the starting image.
 */
package my.com.elbelio.Helper.ImageDialogViewHelper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.List;

import my.com.elbelio.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.elbelio.R;

/** A full-screen viewer of the images, opened at one of them; swipe for the others, Back closes. */
public class ImageDialogViewHelper extends Dialog {

    /**
     * start must be a valid index into images. With an empty list or an out-of-range start,
     * images.get(start) throws when the first caption is written.
     */
    public ImageDialogViewHelper(Context context, List<Image> images, int start) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(context);
        TextView caption = new TextView(context);
        caption.setTextColor(Color.WHITE);
        caption.setPadding(24, 24, 24, 24);
        root.addView(pager);
        // The caption is added after the pager, so it draws on top of the images, pinned to the
        // bottom at full width.
        root.addView(caption, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a view matches
                // only its own key.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Picasso.get().load(images.get(position).getImageUrl()).placeholder(R.drawable.image_placeholder).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Each page's view is added in instantiateItem, so it is removed here once the
                // pager drops that page.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: position 2 of 5 images gives "3 / 5   " followed by that image's title.
                caption.setText((position + 1) + " / " + images.size() + "   " + images.get(position).getImageTitle());
            }
        });
        // With false the pager jumps straight to the image instead of scrolling to it.
        pager.setCurrentItem(start, false);
        // For start 0 the current item does not change, so onPageSelected is not called; writing
        // the caption here covers that case.
        caption.setText((start + 1) + " / " + images.size() + "   " + images.get(start).getImageTitle());
        setContentView(root);
    }
}
