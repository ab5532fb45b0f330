/*
 * Feeds a ViewPager with one full-width image page for each map in adImageList, loading each image
 * URL through Picasso at screen width by the given height, with center crop and a placeholder. The
 * page count comes from adImageList, but a tap on any page opens ImageDialogViewHelper over the
 * separate all_slider_img list at the tapped position. Both lists are therefore expected to line
 * up index for index.
 */
package my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import my.com.elbelio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import my.com.elbelio.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.elbelio.R;

public class CRMSubImagesAdapter extends PagerAdapter {
    /**
     * Image list handed to the full-screen dialog on tap; pages are drawn from adImageList, not
     * from this list.
     */
    private List<Image> all_slider_img;
    private ArrayList<HashMap<String, String>> adImageList;
    private Context context;
    // ID of image object
    public static final String TAG_CRM_PRO_IMAGE = "image";
    // ID of title object
    public static final String TAG_CRM_PRO_TITLE = "title";
    /**
     * Target bitmap height in pixels; the width is always the display width.
     */
    private int height;

    public CRMSubImagesAdapter(Context context, final ArrayList<HashMap<String, String>> adImageList,
                               final List<Image> all_slider_img, final int height) {
        this.context = context;
        this.all_slider_img = all_slider_img;
        this.adImageList = adImageList;
        this.height = height;
    }

    @Override
    public int getCount() {
        return adImageList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page is the ImageView that instantiateItem returned as its key, so the key can be
        // cast and removed directly.
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        HashMap<String, String> image_details = adImageList.get(position);
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(imgParam);
        // Picasso's centerCrop needs a target size, so resize must be set. RGB_565 drops alpha and
        // uses half the memory per pixel of ARGB_8888.
        Picasso.get().load(image_details.get(TAG_CRM_PRO_IMAGE))
                .resize(context.getResources().getDisplayMetrics().widthPixels, height)
                .placeholder(R.drawable.image_placeholder).centerCrop()
                .config(Bitmap.Config.RGB_565).into(imageView);
        imageView.setContentDescription(image_details.get(TAG_CRM_PRO_TITLE));
        // The lambda captures this page's position, so the dialog opens on the tapped image's
        // index.
        imageView.setOnClickListener(v -> {
            ImageDialogViewHelper imageDialogViewHelper = new ImageDialogViewHelper(context, all_slider_img, position);
            imageDialogViewHelper.show();
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison is enough because instantiateItem returns the added view itself as
        // the key.
        return view == object;
    }
}
