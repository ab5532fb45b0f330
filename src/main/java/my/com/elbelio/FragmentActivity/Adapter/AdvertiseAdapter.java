/*
 * The pager calls instantiateItem to add a page and destroyItem to remove it, and the ImageView it
 * builds is also the key object it returns, so isViewFromObject only compares identity. Each slide
 * is a string map read by the keys "title", "image" and "url"; the title serves as both the
 * accessibility text and the title passed on a tap.
 */
package my.com.elbelio.FragmentActivity.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.FragmentActivity.FragmentDistribution.MoreMenuIntent;
import my.com.elbelio.R;

/** The More tab's sliders: each slide's image at the given height; a tap opens its url through MoreMenuIntent. */
public class AdvertiseAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<HashMap<String, String>> slides;
    private final int height;
    private final MoreMenuIntent moreMenuIntent;

    public AdvertiseAdapter(Activity activity, Context context, ArrayList<HashMap<String, String>> slides, int height) {
        this.context = context;
        this.slides = slides;
        this.height = height;
        // One MoreMenuIntent is made per adapter and shared by every page's click handler.
        this.moreMenuIntent = new MoreMenuIntent(activity, context);
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        HashMap<String, String> slide = slides.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setContentDescription(slide.get("title"));
        // Picasso decodes at screen width by pager height; Math.max(1, height) keeps the resize
        // height positive, so a height of 0 or -5 decodes at 1 pixel.
        Picasso.get().load(slide.get("image")).resize(context.getResources().getDisplayMetrics().widthPixels, Math.max(1, height))
                .centerCrop().placeholder(R.drawable.image_placeholder).into(imageView);
        imageView.setOnClickListener(v -> {
            String url = slide.get("url");
            // A null, empty or whitespace-only url leaves the tap doing nothing.
            if (url != null && !url.trim().isEmpty()) {
                moreMenuIntent.onClassIntent(url, slide.get("title"));
            }
        });
        // The layout height is the raw height; only the decoded bitmap size is clamped to at least
        // one pixel.
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
