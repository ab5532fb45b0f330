/*
 * Shows a cart as a list of rows, each a HashMap keyed by the TAG_ constants, and lets the user
 * change each row's quantity with minus and plus buttons or by typing, or ask to delete the row.
 * Every quantity change goes through onUpdateQuantityEach, which writes the new text back into the
 * shared list given to the constructor, rebinds all rows, and then tells the registered
 * onClickCRMItemAction which position changed. Delete only forwards the row view and position to
 * that listener; the adapter itself never removes a row. The getters read id, quantity, price and
 * currency straight from the same list, so they return values already saved by
 * onUpdateQuantityEach.
 */
package my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.PublicClassCall.CustomEditText;
import my.com.elbelio.PublicClassCall.RoundedTransformation;
import my.com.elbelio.R;

public class CRMCartListAdapter extends RecyclerView.Adapter<CRMCartListAdapter.CRMCartItemHolder> {
    private Context context;
    private onClickCRMItemAction onClickCRMItemAction;
    /**
     * Held by reference, not copied: quantity edits are written into these maps in place, and the
     * row count follows the list's size.
     */
    private ArrayList<HashMap<String, String>> crm_cart_list;
    /**
     * Icon font loaded once from icofont.ttf and applied to the delete button of every row.
     */
    private Typeface typefaceIF;

    //tag
    public static final String TAG_CRM_CART_LIST_PRO_ID = "id";
    public static final String TAG_CRM_CART_LIST_PRO_IMAGE = "image";
    public static final String TAG_CRM_CART_LIST_PRO_THUMBNAIL = "thumbnail";
    public static final String TAG_CRM_CART_LIST_PRO_TITLE = "title";
    public static final String TAG_CRM_CART_LIST_PRO_PRICE = "price";
    public static final String TAG_CRM_CART_LIST_CURRENCY = "currency";
    public static final String TAG_CRM_CART_LIST_QUANTITY = "quantity";

    /**
     * Callbacks to the hosting screen; both receive the adapter position at the time of the event.
     */
    public interface onClickCRMItemAction {
        void onClickDeleteAction(View view, int position);

        void onAmendQuantityOnEdit(int position);
    }

    /**
     * Optional; while it is unset, delete taps do nothing and quantity edits are stored without
     * notice.
     */
    public void onSetItemCartFunction(onClickCRMItemAction onClickCRMItemAction) {
        this.onClickCRMItemAction = onClickCRMItemAction;
    }

    public CRMCartListAdapter(Context context, ArrayList<HashMap<String, String>> crm_cart_list) {
        this.context = context;
        this.crm_cart_list = crm_cart_list;
        this.typefaceIF = FontManager.getTypeface(this.context, "icofont.ttf");
    }

    /**
     * Binds one cart row and handles all of its controls itself: clicks on minus, plus and delete,
     * long presses, the keyboard action, text changes and the quantity field's back callback all
     * land in this holder.
     */
    class CRMCartItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, TextWatcher, CustomEditText.onSetBackAction {
        RelativeLayout layout_global_cart_page;
        ImageView imageView_cart_item_preview;
        TextView crm_pro_title, crm_pro_price_each, textView_delete_single_item, textView_minus_quantity_in_cart, textView_add_quantity_in_cart;
        CustomEditText editText_quantity_input_in_cart;

        CRMCartItemHolder(@NonNull View itemView) {
            super(itemView);
            layout_global_cart_page = itemView.findViewById(R.id.layout_global_cart_page);
            imageView_cart_item_preview = itemView.findViewById(R.id.imageView_cart_item_preview);
            crm_pro_title = itemView.findViewById(R.id.crm_pro_title);
            crm_pro_price_each = itemView.findViewById(R.id.crm_pro_price_each);

            textView_delete_single_item = itemView.findViewById(R.id.textView_delete_single_item);

            textView_minus_quantity_in_cart = itemView.findViewById(R.id.textView_minus_quantity_in_cart);
            editText_quantity_input_in_cart = itemView.findViewById(R.id.editText_quantity_input_in_cart);
            textView_add_quantity_in_cart = itemView.findViewById(R.id.textView_add_quantity_in_cart);

            textView_delete_single_item.setTypeface(typefaceIF);

            // Listeners are attached once here, not in onBindViewHolder, so a recycled holder
            // keeps them and only its text is replaced.
            editText_quantity_input_in_cart.setOnLongClickListener(this);
            editText_quantity_input_in_cart.setOnEditorActionListener(this);
            editText_quantity_input_in_cart.addTextChangedListener(this);
            editText_quantity_input_in_cart.onSetBackButtonAction(this);

            textView_minus_quantity_in_cart.setOnClickListener(this);
            textView_add_quantity_in_cart.setOnClickListener(this);
            textView_delete_single_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Minus and plus parse the current text, step it within 1 to 9999, and write it back;
            // an empty field becomes 1 instead of being stepped. Either way the result is then
            // saved through onUpdateQuantityEach.
            if (v == textView_minus_quantity_in_cart) {
                if (editText_quantity_input_in_cart.getText() != null && !editText_quantity_input_in_cart.getText().toString().trim().isEmpty()) {
                    String quantity = String.valueOf(onQuantityMinusInputVerification(Integer.parseInt(editText_quantity_input_in_cart.getText().toString())));
                    editText_quantity_input_in_cart.setText(quantity);
                } else {
                    editText_quantity_input_in_cart.setText("1");
                }
                onUpdateQuantityEach(editText_quantity_input_in_cart, getAdapterPosition());
            } else if (v == textView_add_quantity_in_cart) {
                if (editText_quantity_input_in_cart.getText() != null && !editText_quantity_input_in_cart.getText().toString().trim().isEmpty()) {
                    String quantity = String.valueOf(onQuantityAddInputVerification(Integer.parseInt(editText_quantity_input_in_cart.getText().toString())));
                    editText_quantity_input_in_cart.setText(quantity);
                } else {
                    editText_quantity_input_in_cart.setText("1");
                }
                onUpdateQuantityEach(editText_quantity_input_in_cart, getAdapterPosition());
            } else if (v == textView_delete_single_item) {
                if (onClickCRMItemAction != null) {
                    onClickCRMItemAction.onClickDeleteAction(itemView, getAdapterPosition());
                }

            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press on the quantity field, so the field's own
            // long-press handling does not run.
            return true;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done key saves, an empty value as 1, like back does; returning false lets
            // the keyboard still handle the action itself.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (editText_quantity_input_in_cart.getText().toString().trim().isEmpty())
                    editText_quantity_input_in_cart.setText("1");
                onUpdateQuantityEach(editText_quantity_input_in_cart, getAdapterPosition());
            }
            return false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the field free of a zero quantity and of leading zeros. Each setText here
            // calls this method again, which stops once the text no longer starts with 0: "0"
            // becomes "1", "007" becomes "7", and "00" becomes "0" and then "1". It also runs when
            // onBindViewHolder sets the text.
            if (editText_quantity_input_in_cart.getText().toString().equals("0")) {
                editText_quantity_input_in_cart.setText("1");
            } else if (editText_quantity_input_in_cart.getText().toString().startsWith("0")) {
                editText_quantity_input_in_cart.setText(String.valueOf(Integer.valueOf(editText_quantity_input_in_cart.getText().toString())));
            }
        }

        @Override
        public void onSetBackClick() {
            // Called through the back callback registered on CustomEditText in the constructor; a
            // blank field is saved as 1.
            if (editText_quantity_input_in_cart.getText().toString().trim().isEmpty()) {
                editText_quantity_input_in_cart.setText("1");
            }
            onUpdateQuantityEach(editText_quantity_input_in_cart, getAdapterPosition());
        }
    }

    @Override
    public CRMCartItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_my_cart_items, parent, false);
        return new CRMCartItemHolder(view);
    }

    @Override
    public void onBindViewHolder(CRMCartItemHolder holder, int position) {
        // Fills a row from its map; the quantity text set at the end passes through
        // afterTextChanged like typed input.
        HashMap<String, String> crm_cart_list_list = crm_cart_list.get(position);

        // Picasso resizes to the image view's layout-param width and height, so the item layout
        // has to give the image a fixed size.
        Picasso.get()
                .load(crm_cart_list_list.get(TAG_CRM_CART_LIST_PRO_THUMBNAIL))
                .resize(holder.imageView_cart_item_preview.getLayoutParams().width, holder.imageView_cart_item_preview.getLayoutParams().height)
                .centerCrop()
                .placeholder(R.drawable.image_placeholder)
                .transform(new RoundedTransformation(12, 0))
                .into(holder.imageView_cart_item_preview);

        holder.imageView_cart_item_preview.setContentDescription(crm_cart_list_list.get(TAG_CRM_CART_LIST_PRO_IMAGE));

        holder.crm_pro_title.setText(crm_cart_list_list.get(TAG_CRM_CART_LIST_PRO_TITLE));
        // The product id is kept in the title's content description.
        holder.crm_pro_title.setContentDescription(crm_cart_list_list.get(TAG_CRM_CART_LIST_PRO_ID));

        // Builds "currency price" and colours and enlarges only the price: for currency "USD" and
        // price "12.50", both spans start at 3 + 1 = 4 and run to the end, leaving "USD " plain.
        SpannableString preferential = new SpannableString(crm_cart_list_list.get(TAG_CRM_CART_LIST_CURRENCY) + " " + crm_cart_list_list.get(TAG_CRM_CART_LIST_PRO_PRICE));
        preferential.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange_FF7227)), crm_cart_list_list.get(TAG_CRM_CART_LIST_CURRENCY).length() + 1, preferential.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        preferential.setSpan(new RelativeSizeSpan(1.3f), crm_cart_list_list.get(TAG_CRM_CART_LIST_CURRENCY).length() + 1, preferential.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.crm_pro_price_each.setText(preferential);

        holder.editText_quantity_input_in_cart.setText(crm_cart_list_list.get(TAG_CRM_CART_LIST_QUANTITY));
    }

    @Override
    public int getItemCount() {
        return crm_cart_list.size();
    }

    public String onGetProductID(int id) {
        // Looked up by adapter position; the quantity getter returns the last value saved by
        // onUpdateQuantityEach, as a string.
        return crm_cart_list.get(id).get(TAG_CRM_CART_LIST_PRO_ID);
    }

    public String onGetProductQuantity(int id) {
        return crm_cart_list.get(id).get(TAG_CRM_CART_LIST_QUANTITY);
    }

    public String onGetProductPriceEach(int id) {
        // Strips thousands separators, so "1,200.00" comes back as "1200.00".
        return crm_cart_list.get(id).get(TAG_CRM_CART_LIST_PRO_PRICE).replaceAll(",", "");
    }

    public String onGetProductPriceCurrency() {
        // Takes the currency from the first row only, so it assumes every row shares one currency
        // and throws on an empty list.
        return crm_cart_list.get(0).get(TAG_CRM_CART_LIST_CURRENCY);
    }

    private String onQuantityMinusInputVerification(int quantity) {
        // Never goes below 1: 5 gives "4", and 1 or less gives "1".
        return quantity > 1 ? String.valueOf(quantity - 1) : "1";
    }

    private String onQuantityAddInputVerification(int quantity) {
        // Caps at 9999: 41 gives "42", and 9999 or more gives "9999".
        return quantity < 9999 ? String.valueOf(quantity + 1) : "9999";
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    private void onUpdateQuantityEach(EditText editText, int position) {
        // The map is updated first, so the rebind started by notifyDataSetChanged fills every
        // quantity field from the stored value. The listener is also called only after this point,
        // so onGetProductQuantity already returns the new quantity.
        crm_cart_list.get(position).remove(TAG_CRM_CART_LIST_QUANTITY);
        crm_cart_list.get(position).put(TAG_CRM_CART_LIST_QUANTITY, editText.getText().toString());

        notifyDataSetChanged();
        if (onClickCRMItemAction != null) {
            onClickCRMItemAction.onAmendQuantityOnEdit(position);
        }
        // Clearing focus ends editing on the quantity field after each save.
        if (editText.hasFocus()) {
            editText.clearFocus();
        }
    }

}
