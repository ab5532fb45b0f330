/*
 * Displays product preview cards, each built from one HashMap holding the title, category path,
 * price and thumbnail. There is a single view type and no paging, so every list entry must be a
 * non-null map. Extra fields are kept on the views rather than shown: the category path and parsed
 * HTML details as content descriptions, and the id and thumbnail URL as view tags. Taps are
 * forwarded to OnItemClickListener with the adapter position.
 */
package my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.PublicClassCall.RoundedTransformation;
import my.com.elbelio.R;

public class CRMProductPreviewAdapter extends RecyclerView.Adapter<CRMProductPreviewAdapter.CRMPreviewProHolder>{
    public static final String TAG_CRM_PRO_THUMBNAIL="thumbnail";
    public static final String TAG_CRM_PRO_PICTURE="image";
    public static final String TAG_CRM_PRO_ID="id";
    public static final String TAG_CRM_PRO_TITLE="title";
    public static final String TAG_CRM_PRO_CATEGORY="category";
    public static final String TAG_CRM_PRO_SUBCATEGORY="subcategory";
    public static final String TAG_CRM_PRO_DETAILS="details";
    public static final String TAG_CRM_PRO_PRICE="price";
    public static final String TAG_CRM_CURRENCY_VALUE="currency";

    private Context context;
    private ArrayList<HashMap<String,String>> crm_product_list;

    public CRMProductPreviewAdapter(Context context, ArrayList<HashMap<String, String>> crm_product_list) {
        this.context=context;
        this.crm_product_list = crm_product_list;
    }
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onCRMPreProItemClick(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }
    @NonNull
    @Override
    public CRMPreviewProHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(this.context).inflate(R.layout.layout_latest_products,parent,false);
        return new CRMPreviewProHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CRMPreviewProHolder holder, int position) {
        HashMap<String,String> item=crm_product_list.get(position);

        holder.textView_crm_product_title.setText(item.get(TAG_CRM_PRO_TITLE));
        // Example: "Shoes" and "Running" give "Category: Shoes > Running", and a blank or
        // whitespace-only subcategory leaves just "Category: Shoes". subcategory must be present,
        // since trim() is called on it.
        String custom_title_des = item.get(TAG_CRM_PRO_CATEGORY);
        if (!item.get(TAG_CRM_PRO_SUBCATEGORY).trim().isEmpty()){
            custom_title_des+=" > "+item.get(TAG_CRM_PRO_SUBCATEGORY);
        }
        holder.textView_crm_product_title.setContentDescription("Category: "+custom_title_des);
        // The product id is kept as the title view's tag.
        holder.textView_crm_product_title.setTag(item.get(TAG_CRM_PRO_ID));

        // On API 24 and higher, fromHtml takes FROM_HTML_MODE_LEGACY; older devices use the
        // single-argument call, which the platform deprecated. In both cases the details HTML
        // becomes a Spanned used as the price view's content description, not its text.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            holder.textView_crm_product_price.setContentDescription(Html.fromHtml(item.get(TAG_CRM_PRO_DETAILS), Html.FROM_HTML_MODE_LEGACY));
        }else {
            //noinspection deprecation
            holder.textView_crm_product_price.setContentDescription(Html.fromHtml(item.get(TAG_CRM_PRO_DETAILS)));
        }
        // Price is plain "<currency> <price>" text with no span styling.
        holder.textView_crm_product_price.setText(item.get(TAG_CRM_CURRENCY_VALUE)+" "+item.get(TAG_CRM_PRO_PRICE));

        // Resizes to the ImageView's layout-param size, so the preview view needs fixed pixel
        // dimensions; into() on a recycled view replaces its earlier request.
        Picasso.get().load(item.get(TAG_CRM_PRO_THUMBNAIL))
                .resize(holder.imageView_crm_product_preview.getLayoutParams().width,holder.imageView_crm_product_preview.getLayoutParams().height)
                .centerCrop()
                .placeholder(R.drawable.image_placeholder)
                .transform(new RoundedTransformation(12,0))
                .into(holder.imageView_crm_product_preview);
        holder.imageView_crm_product_preview.setContentDescription(item.get(TAG_CRM_PRO_PICTURE));
        // The thumbnail URL is kept as the image view's tag, and the full image value as its
        // content description.
        holder.imageView_crm_product_preview.setTag(item.get(TAG_CRM_PRO_THUMBNAIL));
    }

    @Override
    public int getItemCount() {
        return this.crm_product_list.size();
    }

    class CRMPreviewProHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageView_crm_product_preview;
        TextView textView_crm_product_title,textView_crm_product_price;
        CRMPreviewProHolder(View itemView) {
            super(itemView);
            imageView_crm_product_preview=itemView.findViewById(R.id.imageView_crm_product_preview);
            textView_crm_product_title=itemView.findViewById(R.id.textView_crm_product_title);
            textView_crm_product_price=itemView.findViewById(R.id.textView_crm_product_price);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener!=null){
                // Passes the position at click time, which is RecyclerView.NO_POSITION (-1) while
                // the holder's position is unknown.
                onItemClickListener.onCRMPreProItemClick(itemView,getAdapterPosition());
            }
        }
    }
}
