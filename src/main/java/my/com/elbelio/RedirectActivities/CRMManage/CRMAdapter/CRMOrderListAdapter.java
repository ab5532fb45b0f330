/*
 * Renders the line items of one order as cards, each HashMap in the list giving a thumbnail,
 * title, unit price and quantity. Every row uses the same layout, and this adapter has no footer
 * row or click handling. list_mode is fixed at construction and decides whether the subtotal block
 * is shown and filled (1) or hidden and blanked (any other value). The list is held by reference,
 * so the adapter reads whatever it contains at bind time.
 */
package my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.PublicClassCall.RoundedTransformation;
import my.com.elbelio.R;

public class CRMOrderListAdapter extends RecyclerView.Adapter<CRMOrderListAdapter.CRMCartItemHolder> {
    /**
     * Keys read from each row's HashMap. The currency value must be present, since its length sets
     * the offsets of the price spans.
     */
    public static final String TAG_CRM_ORDER_LIST_PRO_THUMBNAIL="thumbnail";
    public static final String TAG_CRM_ORDER_LIST_PRO_IMAGE="image";
    public static final String TAG_CRM_ORDER_LIST_PRO_TITLE="title";
    public static final String TAG_CRM_ORDER_LIST_PRO_ID="id";
    public static final String TAG_CRM_ORDER_LIST_PRO_PRICE="price";
    public static final String TAG_CRM_ORDER_LIST_QUANTITY="quantity";

    public static final String TAG_CRM_ORDER_LIST_PRO_SUB_TOTAL="sub_total";
    public static final String TAG_CRM_ORDER_LIST_PRO_CATEGORY="category";
    public static final String TAG_CRM_ORDER_LIST_PRO_DETAILS ="details";
    public static final String TAG_CRM_ORDER_LIST_PRO_SUB_CATEGORY="subcategory";
    public static final String TAG_CRM_ORDER_LIST_CURRENCY="currency";
    /**
     * 1 shows the per-item subtotal section; every other value hides it. It never changes after
     * construction, so every row of one adapter takes the same branch.
     */
    private int list_mode;
    private Context context;
    private ArrayList<HashMap<String,String>> crm_cart_list;

    public CRMOrderListAdapter(Context context, ArrayList<HashMap<String, String>> crm_cart_list,int list_mode) {
        this.context=context;
        this.crm_cart_list = crm_cart_list;
        this.list_mode=list_mode;
    }
    @NonNull
    @Override
    public CRMCartItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(this.context).inflate(R.layout.layout_order_finalized_custom,parent,false);
        return new CRMCartItemHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CRMCartItemHolder holder, int position) {
        // Rows are read by position with no null check, so every entry in this list must be a map.
        HashMap<String,String> item=crm_cart_list.get(position);
        // Picasso resizes to the ImageView's layout-param width and height, so the thumbnail view
        // needs fixed pixel sizes in the layout. Loading is asynchronous, and into() on a recycled
        // view replaces that view's earlier request.
        Picasso.get().load(item.get(TAG_CRM_ORDER_LIST_PRO_THUMBNAIL))
                .resize(holder.imageView_crm_order_thumbnail.getLayoutParams().width,holder.imageView_crm_order_thumbnail.getLayoutParams().height)
                .centerCrop()
                .placeholder(R.drawable.image_placeholder)
                .transform(new RoundedTransformation(12,0))
                .into(holder.imageView_crm_order_thumbnail);
        // The image URL and product id are stored as content descriptions, not as visible text.
        holder.imageView_crm_order_thumbnail.setContentDescription(item.get(TAG_CRM_ORDER_LIST_PRO_IMAGE));
        holder.textView_crm_order_title.setText(item.get(TAG_CRM_ORDER_LIST_PRO_TITLE));
        holder.textView_crm_order_title.setContentDescription(item.get(TAG_CRM_ORDER_LIST_PRO_ID));

        // Example: currency "USD" and price "9.90" give "USD 9.90". The +1 skips the space, so the
        // spans cover index 4 to 8 and colour and enlarge only "9.90".
        SpannableString unit_currency=new SpannableString(item.get(TAG_CRM_ORDER_LIST_CURRENCY)+" "+item.get(TAG_CRM_ORDER_LIST_PRO_PRICE));
        unit_currency.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.orange_FF7227)),item.get(TAG_CRM_ORDER_LIST_CURRENCY).length()+1,unit_currency.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        unit_currency.setSpan(new RelativeSizeSpan(1.1f),item.get(TAG_CRM_ORDER_LIST_CURRENCY).length()+1,unit_currency.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.textView_crm_order_price_each.setText(unit_currency);

        // The quantity is formatted into a string resource. The colour span starts at the fixed
        // index 10, so only characters from the eleventh on are coloured, whatever the resource's
        // prefix length is.
        SpannableString pro_quantity=new SpannableString(String.format(this.context.getResources().getString(R.string.quantity_title_text),item.get(TAG_CRM_ORDER_LIST_QUANTITY)));
        pro_quantity.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.indigo_4A5CE3)), 10, pro_quantity.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.textView_crm_pro_ordered_quantity.setText(pro_quantity);
        // Both branches set every subtotal field. In mode 1 the subtotal is shown as "<currency>
        // <sub_total>" without spans, details and category become content descriptions, and
        // subcategory becomes the view tag.
        if (list_mode==1){
            holder.layout_sub_total.setVisibility(View.VISIBLE);
            holder.textView_crm_total_sub_title.setContentDescription(item.get(TAG_CRM_ORDER_LIST_PRO_DETAILS));
            holder.textView_crm_total_sub_amount.setText(item.get(TAG_CRM_ORDER_LIST_CURRENCY)+" "+item.get(TAG_CRM_ORDER_LIST_PRO_SUB_TOTAL));
            holder.textView_crm_total_sub_amount.setContentDescription(item.get(TAG_CRM_ORDER_LIST_PRO_CATEGORY));
            holder.textView_crm_total_sub_amount.setTag(item.get(TAG_CRM_ORDER_LIST_PRO_SUB_CATEGORY));
        }else{
            holder.layout_sub_total.setVisibility(View.GONE);
            holder.textView_crm_total_sub_title.setContentDescription("");
            holder.textView_crm_total_sub_amount.setText("");
            holder.textView_crm_total_sub_amount.setContentDescription("");
            holder.textView_crm_total_sub_amount.setTag("");
        }
    }
    @Override
    public int getItemCount() {
        return this.crm_cart_list.size();
    }
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    class CRMCartItemHolder extends RecyclerView.ViewHolder{
        ImageView imageView_crm_order_thumbnail;
        TextView textView_crm_order_title,textView_crm_order_price_each,textView_crm_pro_ordered_quantity,textView_crm_total_sub_title,textView_crm_total_sub_amount;
        LinearLayout layout_sub_total;
        CRMCartItemHolder(View itemView) {
            super(itemView);
            imageView_crm_order_thumbnail=itemView.findViewById(R.id.imageView_crm_order_thumbnail);
            textView_crm_order_title=itemView.findViewById(R.id.textView_crm_order_title);
            textView_crm_order_price_each=itemView.findViewById(R.id.textView_crm_order_price_each);
            textView_crm_pro_ordered_quantity=itemView.findViewById(R.id.textView_crm_pro_ordered_quantity);
            layout_sub_total=itemView.findViewById(R.id.layout_sub_total);
            textView_crm_total_sub_title=itemView.findViewById(R.id.textView_crm_total_sub_title);
            textView_crm_total_sub_amount=itemView.findViewById(R.id.textView_crm_total_sub_amount);
        }
    }
}
