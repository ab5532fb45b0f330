/*
 * Shows products in a grid with a loading footer at the end: non-null maps in the shared list
 * become product cells, and null entries become a progress bar footer. Binding the last position
 * fires onCRMFullProductScroll once and sets loading_status. This class never resets the flag, so
 * the next page loads only after loading_status is set back to false. Each cell carries extra data
 * on its views: the category path and id on the title, parsed HTML details on the price, and the
 * image value and thumbnail URL on the image view. A tapped cell passes its view and position to
 * the registered listener.
 */
package my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.PublicClassCall.RoundedTransformation;
import my.com.elbelio.R;

public class CRMFullProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private CRMProductItemsListener CRMProductItemsListener;
    private ArrayList<HashMap<String, String>> crm_full_pro_list;
    /**
     * Set to true just before the load-more callback fires; while it is true, reaching the end
     * does not call the callback again.
     */
    public boolean loading_status = false;

    public static final String TAG_CRM_ALL_PRO_ID = "id";
    public static final String TAG_CRM_ALL_PRO_IMAGE = "image";
    public static final String TAG_CRM_ALL_PRO_THUMBNAIL = "thumbnail";
    public static final String TAG_CRM_ALL_PRO_TITLE = "title";
    public static final String TAG_CRM_ALL_PRO_DETAILS = "details";
    public static final String TAG_CRM_ALL_PRO_PRICE = "price";
    public static final String TAG_CRM_ALL_PRO_CURRENCY = "currency";
    public static final String TAG_CRM_ALL_PRO_CAT = "category";
    public static final String TAG_CRM_ALL_PRO_SUB_CAT = "subcategory";

    /**
     * Callbacks to the host: a cell was tapped, or the end of the grid was reached.
     */
    public interface CRMProductItemsListener {
        void onCRMProItemClick(View view, int position);

        void onCRMFullProductScroll();
    }

    public void setCRMProductItemsListener(CRMProductItemsListener CRMProductItemsListener) {
        this.CRMProductItemsListener = CRMProductItemsListener;
    }

    public CRMFullProductAdapter(Context context, ArrayList<HashMap<String, String>> crm_full_pro_list) {
        this.context = context;
        this.crm_full_pro_list = crm_full_pro_list;
    }

    /**
     * Product cell; the title view is found by R.id.textView_crm_order_title, and the whole item
     * view is clickable.
     */
    class CRMFullProductHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView_crm_pro_view;
        TextView textView_crm_pro_title, textView_crm_pro_price;

        CRMFullProductHolder(@NonNull View itemView) {
            super(itemView);
            imageView_crm_pro_view = itemView.findViewById(R.id.imageView_crm_pro_view);
            textView_crm_pro_title = itemView.findViewById(R.id.textView_crm_order_title);
            textView_crm_pro_price = itemView.findViewById(R.id.textView_crm_pro_price);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (CRMProductItemsListener != null) {
                CRMProductItemsListener.onCRMProItemClick(itemView, getAdapterPosition());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 1 marks a product entry; any other type gets the footer.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_crm_pro_grid, parent, false);
            return new CRMFullProductHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);
        return new LoadingFooterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Null for the footer, and read only inside the product branch below.
        HashMap<String, String> crm_full_pro_list_list = crm_full_pro_list.get(position);

        if (holder instanceof CRMFullProductHolder) {
            CRMFullProductHolder crmFullProductHolder = (CRMFullProductHolder) holder;

            crmFullProductHolder.textView_crm_pro_title.setText(crm_full_pro_list_list.get(TAG_CRM_ALL_PRO_TITLE));

            // Builds the category path: "Shoes" with subcategory "Boots" gives "Category: Shoes >
            // Boots", and a blank subcategory gives "Category: Shoes".
            String category = crm_full_pro_list_list.get(TAG_CRM_ALL_PRO_CAT);
            if (!crm_full_pro_list_list.get(TAG_CRM_ALL_PRO_SUB_CAT).trim().isEmpty()) {
                category += " > " + crm_full_pro_list_list.get(TAG_CRM_ALL_PRO_SUB_CAT);
            }

            crmFullProductHolder.textView_crm_pro_title.setContentDescription("Category: " + category);
            // The product id is stored as the title's tag.
            crmFullProductHolder.textView_crm_pro_title.setTag(crm_full_pro_list_list.get(TAG_CRM_ALL_PRO_ID));
            crmFullProductHolder.textView_crm_pro_price.setText(crm_full_pro_list_list.get(TAG_CRM_ALL_PRO_CURRENCY) + " " + crm_full_pro_list_list.get(TAG_CRM_ALL_PRO_PRICE));
            // The details are parsed as HTML into the price's content description; from API 24 the
            // legacy mode flag is passed, and older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                crmFullProductHolder.textView_crm_pro_price.setContentDescription(Html.fromHtml(crm_full_pro_list_list.get(TAG_CRM_ALL_PRO_DETAILS), Html.FROM_HTML_MODE_LEGACY));
            } else {
                crmFullProductHolder.textView_crm_pro_price.setContentDescription(Html.fromHtml(crm_full_pro_list_list.get(TAG_CRM_ALL_PRO_DETAILS)));
            }

            // Resized to the image view's layout-param size, so the grid layout needs a fixed
            // width and height for the image.
            Picasso.get()
                    .load(crm_full_pro_list_list.get(TAG_CRM_ALL_PRO_THUMBNAIL))
                    .resize(crmFullProductHolder.imageView_crm_pro_view.getLayoutParams().width, crmFullProductHolder.imageView_crm_pro_view.getLayoutParams().height)
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .transform(new RoundedTransformation(12, 0))
                    .into(crmFullProductHolder.imageView_crm_pro_view);

            crmFullProductHolder.imageView_crm_pro_view.setContentDescription(crm_full_pro_list_list.get(TAG_CRM_ALL_PRO_IMAGE));
            // The thumbnail URL is also kept as the image view's tag.
            crmFullProductHolder.imageView_crm_pro_view.setTag(crm_full_pro_list_list.get(TAG_CRM_ALL_PRO_THUMBNAIL));
        }

        // Fires the load-more callback when the last position is bound, once per pending load, and
        // only if a listener is set.
        if (position >= getItemCount() - 1 && !loading_status) {
            if (CRMProductItemsListener != null) {
                loading_status = true;
                CRMProductItemsListener.onCRMFullProductScroll();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the footer.
        if (crm_full_pro_list.get(position) != null) {
            return 1;
        }
        return 0;
    }

    public int getItem(int position) {
        // Same test as getItemViewType, but returns -1 for the footer.
        if (crm_full_pro_list.get(position) != null) {
            return 1;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return crm_full_pro_list.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Footer for null entries, holding the progress bar.
     */
    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingFooterHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar_loading);
        }
    }
}
