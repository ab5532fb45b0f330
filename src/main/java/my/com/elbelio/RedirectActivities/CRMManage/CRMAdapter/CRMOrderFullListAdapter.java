/*
 * Shows a paged list of orders in a RecyclerView, where each non-null HashMap in the list becomes
 * an order card and a null entry becomes a loading-footer row with a progress bar. Binding fills
 * each card from the string keys defined here. It styles the amount and item count with spans and
 * hands the status to SetOrderStatusColor. Binding the last position fires onScrollAction once and
 * raises loading_status, and taps on a card go to onClickAction. The list is stored by reference,
 * not copied, so changes made to it appear after the usual RecyclerView notify calls.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.PublicClassCall.SetOrderStatusColor;
import my.com.elbelio.R;

public class CRMOrderFullListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Keys looked up in each row's HashMap. The currency value must be present, because its
     * length() is taken to place the amount spans.
     */
    public static final String TAG_CRM_FULL_ORDER_LIST_ID="id";
    public static final String TAG_CRM_FULL_ORDER_LIST_ORDER_ID="order_id";
    public static final String TAG_CRM_FULL_ORDER_LIST_STATUS="status";
    public static final String TAG_CRM_FULL_ORDER_LIST_TOTAL_AMOUNT="total_amount";
    public static final String TAG_CRM_FULL_ORDER_LIST_TOTAL_ITEM="total_item";
    public static final String TAG_CRM_FULL_ORDER_LIST_BANK_SLIP="bank_slip";
    public static final String TAG_CRM_FULL_ORDER_LIST_PAYPAL="paypal";
    public static final String TAG_CRM_FULL_ORDER_LIST_CURRENCY="currency";
    public static final String TAG_CRM_FULL_ORDER_LIST_DATE_ADDED="date_added";
    public static final String TAG_CRM_FULL_ORDER_LIST_SHOW_PAYPAL="show_paypal";
    public static final String TAG_CRM_FULL_ORDER_LIST_SHOW_ONLINEBANKING="show_onlinebanking";
    
    public static final String TAG_CRM_FULL_ORDER_LIST_ORDER_SUBJECT="order_subject";
    public static final String TAG_CRM_FULL_ORDER_LIST_DESC="order_desc";

    /**
     * Guards against repeated load-more calls: it is set to true here when the last row binds, and
     * nothing in this adapter sets it back, so the next onScrollAction fires only after outside
     * code resets it to false.
     */
    public boolean loading_status=false;
    private SetOrderStatusColor sosc;
    private Context context;
    private ArrayList<HashMap<String,String>> crm_order_list;

    public CRMOrderFullListAdapter(Context context, ArrayList<HashMap<String, String>> crm_order_list) {
        this.context=context;
        this.crm_order_list = crm_order_list;
        sosc=new SetOrderStatusColor(this.context);
    }
    public interface onFullOrderAction{
        void onClickAction(View view,int position);
        void onScrollAction();
    }
    private onFullOrderAction onFullOrderAction;
    public void onSetFullOrderListFunction(onFullOrderAction onFullOrderAction){
        this.onFullOrderAction=onFullOrderAction;
    }
    /**
     * A null entry marks the loading footer (type 0), and any non-null map is an order row (type
     * 1); onCreateViewHolder picks the layout by these same two values.
     */
    @Override
    public int getItemViewType(int position) {
        if (crm_order_list.get(position) != null){
            return 1;
        }else{
            return 0;
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1){
            View view= LayoutInflater.from(this.context).inflate(R.layout.layout_my_order_custom,parent,false);
            return new CRMOrderListHolder(view);
        }else{
            View view= LayoutInflater.from(this.context).inflate(R.layout.progress_bar_load,parent,false);
            return new LoadingFooterHolder(view);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // item is null for the footer row, and it is dereferenced only inside the
        // CRMOrderListHolder branch, which is created only for non-null entries.
        final HashMap<String,String> item=crm_order_list.get(position);
        if (holder instanceof CRMOrderListHolder){
            CRMOrderListHolder crmOrderListHolder=(CRMOrderListHolder) holder;
            crmOrderListHolder.textView_order_in_number.setText("#"+item.get(TAG_CRM_FULL_ORDER_LIST_ID));
            crmOrderListHolder.textView_order_in_number.setContentDescription(item.get(TAG_CRM_FULL_ORDER_LIST_ORDER_SUBJECT));
            crmOrderListHolder.textView_order_id.setText(item.get(TAG_CRM_FULL_ORDER_LIST_ORDER_ID));
            // Example: currency "USD" and amount "25.00" give "USD 25.00". The spans run from
            // index 3 (the currency length) to 9, so the space and the amount are coloured and
            // scaled 1.3x, while the currency keeps the default style.
            SpannableString currency_symbol=new SpannableString(item.get(TAG_CRM_FULL_ORDER_LIST_CURRENCY)+" "+item.get(TAG_CRM_FULL_ORDER_LIST_TOTAL_AMOUNT));
            currency_symbol.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.indigo_4A5CE3)),item.get(TAG_CRM_FULL_ORDER_LIST_CURRENCY).length(),currency_symbol.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            currency_symbol.setSpan(new RelativeSizeSpan(1.3f),item.get(TAG_CRM_FULL_ORDER_LIST_CURRENCY).length(),currency_symbol.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            crmOrderListHolder.total_amount_value_text.setText(currency_symbol);

            SpannableString currency_item=new SpannableString("Total item: "+item.get(TAG_CRM_FULL_ORDER_LIST_TOTAL_ITEM));
            // Start index 12 is the length of the "Total item: " prefix, so only the count after
            // it is coloured; the prefix text and this offset have to change together.
            currency_item.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.orange_CBAD2D)),12,currency_item.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            crmOrderListHolder.total_item_value_text.setText(currency_item);
            sosc.onSetStatusText(item.get(TAG_CRM_FULL_ORDER_LIST_STATUS),crmOrderListHolder.status_value_text);
            crmOrderListHolder.date_value_text.setText(item.get(TAG_CRM_FULL_ORDER_LIST_DATE_ADDED));
            crmOrderListHolder.date_value_text.setContentDescription(item.get(TAG_CRM_FULL_ORDER_LIST_DESC));
        }

        // Runs for every holder type, including the footer. Example: with 20 entries, binding
        // position 19 meets position >= 19, so loading_status becomes true and onScrollAction
        // fires once; binding that position again does nothing until the flag is reset.
        if (position >= getItemCount() - 1 && !loading_status  && onFullOrderAction!=null) {
            loading_status = true;
            onFullOrderAction.onScrollAction();
        }
    }

    /**
     * Returns 1 for a data row and -1 for a null footer entry, whereas getItemViewType uses 0 for
     * the footer.
     */
    public int getItem(int position) {
        return (crm_order_list.get(position)!=null)? 1:-1;
    }

    @Override
    public int getItemCount() {
        return this.crm_order_list.size();
    }
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder{
        ProgressBar progressBar;
        LoadingFooterHolder(View itemView) {
            super(itemView);
            progressBar= itemView.findViewById(R.id.progressBar_loading);
        }
    }

    class CRMOrderListHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView textView_order_in_number,textView_order_id,total_amount_value_text,total_item_value_text,status_value_text,date_value_text;
        CRMOrderListHolder(View itemView) {
            super(itemView);
            textView_order_in_number=itemView.findViewById(R.id.textView_order_in_number);
            textView_order_id=itemView.findViewById(R.id.textView_order_id);
            total_amount_value_text=itemView.findViewById(R.id.total_amount_value_text);
            total_item_value_text=itemView.findViewById(R.id.total_item_value_text);

            status_value_text=itemView.findViewById(R.id.status_value_text);
            date_value_text=itemView.findViewById(R.id.date_value_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onFullOrderAction!=null){
                // Passes the position at click time; getAdapterPosition returns
                // RecyclerView.NO_POSITION (-1) while the holder's position is unknown, so a
                // listener that indexes the list with it has to handle -1.
                onFullOrderAction.onClickAction(itemView,getAdapterPosition());
            }

        }
    }
}
