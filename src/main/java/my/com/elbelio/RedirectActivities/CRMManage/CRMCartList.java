/*
 * Shows the customer's server-side cart as a list and lets them change quantities, remove one item
 * or all items, reload by pulling down, and go on to checkout. Four AsyncTask subclasses each post
 * a form-encoded body with an encrypted payload, the device id and the saved token, then handle
 * the reply in onPostExecute on the UI thread. The display list crm_cart_list, the running item
 * count, total_price and the id=quantity list are rebuilt on every full load and patched by the
 * adapter callbacks. A reply whose "status" is "1" is a success; otherwise a "token_expired" of
 * "1" inside "data" hands control to ActivityRequestCode. Results coming back from checkout are
 * routed in onActivityResult.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.CheckNetworkStatus;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.MCrypt;
import my.com.elbelio.PublicClassCall.ActivityRequestCode;
import my.com.elbelio.PublicClassCall.CustomItemDivider;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.PublicClassCall.SavedCRMData;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMCartListAdapter;
import my.com.elbelio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object acts as click, pull-to-refresh, row-action and dialog-cancel listener, so every
 * callback runs on the UI thread and shares the fields below without locking.
 */
public class CRMCartList extends AppCompatActivity implements View.OnClickListener, CRMCartListAdapter.onClickCRMItemAction, SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction{

    LinearLayout layout_cart_list;
    RelativeLayout layout_total_cart_list_view, layout_no_item_added_to_cart, layout_disconnected;
    TextView textView_back_action, textView_bar_title, textView_total_amount, textView_menu_in_words, textView_back_to_main,textView_cart_icon;
    ImageView imageView_more_menu, progress_bar_cart_list;
    SwipeRefreshLayout layout_swipe_cart;
    Button button_add_to_cart, button_retry;
    RecyclerView recyclerView_my_cart;
    RecyclerView.ItemDecoration itemDecoration;
    LinearLayoutManager llManager;
    SavedCRMData saved_crm_data;
    /**
     * Backing list given to the adapter by reference; rows are added, removed and cleared in
     * place, so each change must be followed by a notify call to keep the list and the adapter in
     * step. The same list is sent to checkout as an extra.
     */
    ArrayList<HashMap<String, String>> crm_cart_list;
    CRMCartListAdapter cclAdapter;
    String token_string;
    Typeface typefaceFA, typefaceIC, typefaceOldIco;
    NoticeDialog noticeDialog;
    /**
     * Sum of all row quantities, shown in the title as "My Cart (n)". Reset to zero at the start
     * of every full load and lowered on a single delete.
     */
    int total_item_added_in_cart = 0;
    /**
     * One string per row in the form id=quantity, for example "42=3"; it is split on "=" when the
     * update request is built.
     */
    ArrayList<String> quantityBasedOnID;
    /**
     * Sum of quantity times unit price, shown with two decimals and grouping, so 1234.5 is
     * displayed as "1,234.50".
     */
    double total_price = 0.00;
    ActivityRequestCode arc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crm_my_cart);
        layout_cart_list = findViewById(R.id.layout_cart_list);
        layout_total_cart_list_view = findViewById(R.id.layout_total_cart_list_view);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        textView_menu_in_words = findViewById(R.id.textView_menu_in_words);
        textView_back_to_main = findViewById(R.id.textView_back_to_main);
        textView_total_amount = findViewById(R.id.textView_total_amount);
        button_add_to_cart = findViewById(R.id.button_add_to_cart);
        layout_swipe_cart = findViewById(R.id.layout_swipe_cart);
        recyclerView_my_cart = findViewById(R.id.recyclerView_my_cart);
        layout_no_item_added_to_cart = findViewById(R.id.layout_no_item_added_to_cart);
        textView_cart_icon = findViewById(R.id.textView_cart_icon);
        progress_bar_cart_list = findViewById(R.id.progress_bar_cart_list);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        button_retry = findViewById(R.id.button_retry);
        layout_swipe_cart.setColorSchemeColors(Color.RED,
                Color.RED,
                Color.RED,
                Color.RED);
        // Vertical scrolling is turned off on the list's own layout manager, so the list does not
        // scroll by itself; pull-to-refresh is still handled by the swipe layout around it.
        llManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView_my_cart.setLayoutManager(llManager);
        itemDecoration = new CustomItemDivider(ContextCompat.getDrawable(this, R.drawable.fine_line_divider));
        recyclerView_my_cart.addItemDecoration(itemDecoration);
        Utils.darkStatusBar(this, R.color.olive_3D4958);
        crm_cart_list = new ArrayList<>();
        quantityBasedOnID = new ArrayList<>();
        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceOldIco = FontManager.getTypeface(this, "icofont.ttf");
        typefaceIC = FontManager.getTypeface(this, "latest-icofont.ttf");
        textView_back_to_main.setTypeface(typefaceFA);
        textView_cart_icon.setTypeface(typefaceOldIco);
        // Clear and checkout start half-transparent and disabled; they are enabled only when a
        // load returns at least one row.
        textView_menu_in_words.setText("Clear");
        textView_bar_title.setText("My Cart (0)");
        textView_menu_in_words.setAlpha(0.50F);
        textView_menu_in_words.setEnabled(false);
        button_add_to_cart.setAlpha(0.50F);
        button_add_to_cart.setEnabled(false);
        textView_back_action.setText(getResources().getString(R.string.fa_home_ico));
        textView_back_action.setTypeface(typefaceIC);
        imageView_more_menu.setVisibility(View.GONE);
        textView_menu_in_words.setVisibility(View.VISIBLE);
        saved_crm_data = new SavedCRMData(this);
        // The token is read once here and every task sends this copy, so a token saved elsewhere
        // later is not seen until the activity is created again.
        token_string = saved_crm_data.onFindCRMToken();
        arc = new ActivityRequestCode();
        noticeDialog = new NoticeDialog(this);
        // Registers this activity as the dialog's cancel handler; onCancelHandleListener below
        // does nothing.
        noticeDialog.onGetCancelActionInterface(this);
        // The first load starts before the click listeners are attached, which is harmless because
        // its result arrives later in onPostExecute.
        onRunCartList();
        textView_back_to_main.setOnClickListener(this);
        textView_menu_in_words.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        button_add_to_cart.setOnClickListener(this);
        layout_swipe_cart.setOnRefreshListener(this);
        button_retry.setOnClickListener(this);
    }

    void onRunCartList(){
        // Online: fetch the whole cart. Offline: the first time only the disconnected panel is
        // shown; if it is already visible, for example when Retry is tapped while still offline,
        // the notice dialog is shown instead. In both offline cases the cart area is hidden.
        if(CheckNetworkStatus.isNetworkAvailable(this)){
            new CartListTask().execute("https://www.storefront.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/cart",
                    UniversalVariable.android_device_id,
                    token_string);
        }else{
            if(layout_disconnected.getVisibility() == View.GONE){
                layout_disconnected.setVisibility(View.VISIBLE);
            }else{
                onRunNoInternetDialog();
            }
            layout_cart_list.setVisibility(View.GONE);
        }
    }

    void onRunNoInternetDialog(){
        noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
    }

    @Override
    public void onClick(View v) {
        // Leaves without setting a result, unlike the home icon below, which returns
        // CRM_RETURN_CANCELLED.
        if(v==textView_back_to_main){
            finish();
        }else if(v==textView_back_action){
            Intent back_to_main = new Intent();
            setResult(ActivityRequestCode.CRM_RETURN_CANCELLED, back_to_main);
            finish();
        }else if(v==textView_menu_in_words){
            if(CheckNetworkStatus.isNetworkAvailable(this)){
                // Clear asks the server to empty the whole cart; the list is emptied only after
                // the server reports success.
                new RemoveAllItemTask().execute("https://www.storefront.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/removeAllFromCart",
                        UniversalVariable.android_device_id,
                        token_string);
            }else{
                onRunNoInternetDialog();
            }
        }else if(v==button_add_to_cart){
            // Checkout gets the row maps and the total as the text shown on screen, currency
            // prefix and grouping commas included, not as a number.
            Intent next_page = new Intent(this, CRMCheckOut.class);
            next_page.putExtra("cart_list", crm_cart_list);
            next_page.putExtra("total", textView_total_amount.getText().toString());
            // The result code checkout returns is dispatched in onActivityResult.
            startActivityForResult(next_page, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);
        }else if(v==button_retry){
            onRunCartList();
        }
    }

    /**
     * Full reload of the cart from the server. It clears local state first and then rebuilds the
     * rows, the count and the total from the reply.
     */
    private class CartListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // INVISIBLE rather than GONE keeps the space of the totals bar while the spinner is
            // shown, so the layout does not jump.
            if(layout_total_cart_list_view.getVisibility()==View.VISIBLE){
                layout_total_cart_list_view.setVisibility(View.INVISIBLE);
            }
            if(layout_cart_list.getVisibility()==View.GONE){
                layout_cart_list.setVisibility(View.VISIBLE);
            }
            progress_bar_cart_list.setVisibility(View.VISIBLE);
            if(layout_no_item_added_to_cart.getVisibility()==View.VISIBLE){
                layout_no_item_added_to_cart.setVisibility(View.GONE);
            }
            if(recyclerView_my_cart.getVisibility()==View.GONE){
                recyclerView_my_cart.setVisibility(View.VISIBLE);
            }
            if(layout_disconnected.getVisibility()==View.VISIBLE){
                layout_disconnected.setVisibility(View.GONE);
            }
            // The list is cleared only after an adapter exists; before the first load it is still
            // empty. Clearing here stops a reload from adding rows on top of the old ones.
            if(cclAdapter!=null){
                if(crm_cart_list.size()>0){
                    crm_cart_list.clear();
                    cclAdapter.notifyDataSetChanged();
                }
            }
            // Counters are reset before the reply arrives because onPostExecute only adds to them.
            total_item_added_in_cart = 0;
            total_price = 0.00;
            if(quantityBasedOnID.size()>0){
                quantityBasedOnID.clear();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String data = "";
            try {
                MCrypt mcrypt = new MCrypt();
                /* Encrypt */
                String encrypted = MCrypt.bytesToHex( mcrypt.encrypt("YOUR_API_PAYLOAD_SECRET") );
                // Builds an application/x-www-form-urlencoded body,
                // payload=...&device_id=...&token=..., with every key and value URL-encoded.
                String post_data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypted, "UTF-8");
                post_data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                post_data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");

                URL url = new URL(params[0]);
                URLConnection URLconnection = url.openConnection();
                // A connect or read wait longer than 15 seconds throws, and the catch below turns
                // that into the "Exception: " string.
                URLconnection.setConnectTimeout(15000);
                URLconnection.setReadTimeout(15000);
                // Turning on output makes an HTTP connection send the body as a POST.
                URLconnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(URLconnection.getOutputStream());
                wr.write(post_data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(URLconnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                data = sb.toString();
                // A reply of the literal text null is treated the same as an empty reply.
                if (data.equals("null")) {
                    data = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The "Exception: " prefix is the signal onPostExecute checks with startsWith to
                // tell a network failure from a server reply.
                data = "Exception: " + e.getMessage();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String crm_cart_list_json) {
            super.onPostExecute(crm_cart_list_json);
            // Every reply is logged in full under the tag crm_cart_list.
            Log.i("crm_cart_list", crm_cart_list_json);
            progress_bar_cart_list.setVisibility(View.GONE);
            if(layout_total_cart_list_view.getVisibility()==View.INVISIBLE){
                layout_total_cart_list_view.setVisibility(View.VISIBLE);
            }
            // An empty reply shows only a toast; the spinner is already hidden and the cart area
            // stays as onPreExecute left it.
            if(crm_cart_list_json.trim().isEmpty()){
                Toast.makeText(CRMCartList.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            // A failed request shows the disconnected panel, whose Retry button calls
            // onRunCartList again.
            if(crm_cart_list_json.startsWith("Exception")){
                Toast.makeText(CRMCartList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
                return;
            }
            try{
                JSONObject jsonObject = new JSONObject(crm_cart_list_json);
                if(jsonObject.getString("status").equals("1")){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Only a non-empty data array enables Clear and checkout; the empty branch
                    // shows the empty-cart panel instead.
                    if(jsonArray.length()>0){
                        textView_menu_in_words.setEnabled(true);
                        textView_menu_in_words.setAlpha(1.0F);
                        button_add_to_cart.setEnabled(true);
                        button_add_to_cart.setAlpha(1.00F);
                        if(recyclerView_my_cart.getVisibility()==View.GONE){
                            recyclerView_my_cart.setVisibility(View.VISIBLE);
                        }
                        for(int x = 0; x < jsonArray.length(); x++){
                            JSONObject listed_item = jsonArray.getJSONObject(x);
                            HashMap<String, String> orderList = new HashMap<>();
                            orderList.put("currency", listed_item.getString("currency"));
                            orderList.put("quantity", listed_item.getString("quantity"));
                            orderList.put("id", listed_item.getString("id"));
                            orderList.put("title", listed_item.getString("title"));
                            orderList.put("image", listed_item.getString("image"));
                            orderList.put("thumbnail", listed_item.getString("thumbnail"));
                            orderList.put("price", listed_item.getString("price"));
                            crm_cart_list.add(orderList);
                            // Quantity is parsed as a whole number, so "3" adds 3 to the running
                            // count.
                            total_item_added_in_cart += Integer.valueOf(listed_item.getString("quantity"));
                            // The list was cleared in onPreExecute, so index x is always the end
                            // of the list and this keeps row order.
                            quantityBasedOnID.add(x, listed_item.getString("id")+"="+listed_item.getString("quantity"));
                            // Grouping commas are removed before the price is parsed, so a price
                            // of "1,250.00" with quantity 2 adds 2500.0 to the total.
                            total_price += (Integer.valueOf(listed_item.getString("quantity")) * Double.parseDouble(listed_item.getString("price").replaceAll(",", "")));
                        }
                        // The first successful load creates the adapter and registers this
                        // activity for its row callbacks; later loads reuse it, because it already
                        // holds the same list object.
                        if(cclAdapter!=null){
                            cclAdapter.notifyDataSetChanged();
                        }else{
                            cclAdapter = new CRMCartListAdapter(CRMCartList.this, crm_cart_list);
                            recyclerView_my_cart.setAdapter(cclAdapter);
                            onSetAdapterAction(cclAdapter);
                        }
                        onShowRealTimeQuantity(total_item_added_in_cart);
                        // The currency prefix comes from the adapter, and the total is formatted
                        // with grouping and two decimals.
                        textView_total_amount.setText(cclAdapter.onGetProductPriceCurrency()+" "+String.format("%,.2f", total_price));
                    }else{
                        // Cart is empty
                        textView_bar_title.setText("My Cart (0)");
                        layout_no_item_added_to_cart.setVisibility(View.VISIBLE);
                        recyclerView_my_cart.setVisibility(View.GONE);
                    }
                }else{
                    // A reply that is not a success must carry a "data" object; when the token has
                    // not expired, nothing is shown here.
                    JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                    if(jsonObject_data.getString("token_expired").equals("1")){
                        arc.onReturnJSONForTokenFailed(CRMCartList.this, jsonObject);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(CRMCartList.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            }
        }
    }

    void onShowRealTimeQuantity(int amount){
        // Writes the given count into the title, for example 5 gives "My Cart (5)".
        textView_bar_title.setText("My Cart ("+amount+")");
    }

    void onSetAdapterAction(CRMCartListAdapter cclAdapter){
        // Registers this activity with the adapter as the target of its delete and quantity-edit
        // callbacks.
        cclAdapter.onSetItemCartFunction(CRMCartList.this);
    }

    private void onUpdateTotalQuantityAndPrice(int toContactServerOrNot){
        // Rebuilds the id=quantity list and the total from the adapter's current values, not from
        // the last reply, so quantities edited in a row are counted.
        if(quantityBasedOnID.size()>0){
            quantityBasedOnID.clear();
        }
        total_price = 0.00;
        for(int x = 0; x < cclAdapter.getItemCount(); x++){
            System.out.println("show"+x+" "+cclAdapter.onGetProductID(x)+" "+cclAdapter.onGetProductQuantity(x));
            quantityBasedOnID.add(cclAdapter.onGetProductID(x)+"="+cclAdapter.onGetProductQuantity(x));
            // A row whose unit price is "-" adds nothing to the total.
            if(!cclAdapter.onGetProductPriceEach(x).equals("-")){
                // The adapter's unit price is parsed as given here, with no comma removal.
                total_price += (Integer.valueOf(cclAdapter.onGetProductQuantity(x)) * Double.parseDouble(cclAdapter.onGetProductPriceEach(x)));
            }
            textView_total_amount.setText(cclAdapter.onGetProductPriceCurrency()+" "+String.format("%,.2f", total_price));
            // Joins ids and quantities into two comma-separated strings in the same order, each
            // with a trailing comma; entries "7=2" and "9=1" give "7,9," and "2,1,". String.split
            // drops the trailing empty piece on the receiving side.
            StringBuilder id = new StringBuilder();
            StringBuilder quantity = new StringBuilder();
            for(String entry : quantityBasedOnID){
                String[] idAndQuantity = entry.split("=");
                id.append(idAndQuantity[0]).append(",");
                quantity.append(idAndQuantity[1]).append(",");
            }
            String final_id = id.toString();
            String final_quantity = quantity.toString();
            Log.i("sorting_in_cart", "id:"+final_id+"\n"+"sort_num:"+final_quantity);
            // Flag 1 also sends the quantities to the server; flag 0 only refreshes the displayed
            // total, which is used after a delete the server has already applied.
            if(toContactServerOrNot==1){
                // The request is posted to the main looper with a 1.5 second delay and uses the id
                // and quantity strings captured when it was scheduled.
                new Handler().postDelayed(() -> {
                    if(CheckNetworkStatus.isNetworkAvailable(CRMCartList.this)){
                        new UpdateCartTask().execute("https://www.storefront.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/updateCartQuantity",
                                UniversalVariable.android_device_id,
                                token_string,
                                final_id,
                                final_quantity);
                    }else{
                        onRunNoInternetDialog();
                    }
                }, 1500);
            }
        }
    }

    /**
     * Sends every row's product id and quantity to the server after a quantity edit. On success
     * the local list is left as it is, because the edit has already been applied locally.
     */
    private class UpdateCartTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String data = "";
            try {
                MCrypt mcrypt = new MCrypt();
                /* Encrypt */
                String encrypted = MCrypt.bytesToHex( mcrypt.encrypt("YOUR_API_PAYLOAD_SECRET") );
                StringBuilder post_data = new StringBuilder(URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypted, "UTF-8"));
                post_data.append("&").append(URLEncoder.encode("device_id", "UTF-8")).append("=").append(URLEncoder.encode(params[1], "UTF-8"));
                post_data.append("&").append(URLEncoder.encode("token", "UTF-8")).append("=").append(URLEncoder.encode(params[2], "UTF-8"));
                // Ids become indexed fields product_id[0], product_id[1] and so on; URLEncoder
                // turns the brackets into %5B and %5D.
                String[] productIDList = params[3].split(",");
                for(int i = 0; i < productIDList.length; i++){
                    post_data.append("&").append(URLEncoder.encode("product_id[" + i + "]", "UTF-8")).append("=").append(URLEncoder.encode(productIDList[i], "UTF-8"));
                }
                // Quantities are numbered the same way as the ids, so product_quantity[i] belongs
                // to product_id[i].
                String[] productQuantityList = params[4].split(",");
                for(int i = 0; i < productQuantityList.length; i++){
                    post_data.append("&").append(URLEncoder.encode("product_quantity[" + i + "]", "UTF-8")).append("=").append(URLEncoder.encode(productQuantityList[i], "UTF-8"));
                }
                URL url = new URL(params[0]);
                URLConnection URLconnection = url.openConnection();
                URLconnection.setConnectTimeout(15000);
                URLconnection.setReadTimeout(15000);
                URLconnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(URLconnection.getOutputStream());
                wr.write(post_data.toString());
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(URLconnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                data = sb.toString();
                if (data.equals("null")) {
                    data = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                data = "Exception: " + e.getMessage();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String update_cart_json) {
            super.onPostExecute(update_cart_json);
            // Empty and failed replies both give the same connection toast; no local state is
            // rolled back.
            if(update_cart_json.trim().isEmpty()){
                Toast.makeText(CRMCartList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                return;
            }
            if(update_cart_json.startsWith("Exception")){
                Toast.makeText(CRMCartList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(update_cart_json);
                // Success is only logged; the count and total on screen already reflect the edit.
                if(jsonObject.getString("status").equals("1")){
                    Log.i("status", "success");
                }else{
                    JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                    if(jsonObject_data.getString("token_expired").equals("1")){
                        arc.onReturnJSONForTokenFailed(CRMCartList.this, jsonObject);
                        return;
                    }
                    // A refusal that is not a token expiry shows the server's "message" text.
                    Toast.makeText(CRMCartList.this, jsonObject_data.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON is only logged, with no toast.
                e.printStackTrace();
                Log.i("status", "json_failed");
            }
        }
    }

    @Override
    public void onClickDeleteAction(View view, int positionInList) {
        TextView crm_pro_title = view.findViewById(R.id.crm_pro_title);
        if(CheckNetworkStatus.isNetworkAvailable(this)) {
            new RemoveSingleItemTask().execute("https://www.storefront.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/removeFromCart",
                    UniversalVariable.android_device_id,
                    token_string,
                    crm_pro_title.getContentDescription().toString(), String.valueOf(positionInList),
                    cclAdapter.onGetProductQuantity(positionInList));
        }else{
            onRunNoInternetDialog();
        }
    }

    @Override
    public void onAmendQuantityOnEdit(int actual_quantity) {
        total_item_added_in_cart = 0;
        for(int x = 0; x < cclAdapter.getItemCount(); x++){
            total_item_added_in_cart += Integer.valueOf(cclAdapter.onGetProductQuantity(x));
        }
        onShowRealTimeQuantity(total_item_added_in_cart);
        onUpdateTotalQuantityAndPrice(1);
    }

    /**
     * Removes one row on the server and then applies the same change locally.
     */
    private class RemoveSingleItemTask extends AsyncTask<String, Void, String>{
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes fields written in the
         * background visible to onPostExecute.
         */
        String selected_position = "", selected_quantity = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            String data = "";
            try {
                MCrypt mcrypt = new MCrypt();
                /* Encrypt */
                String encrypted = MCrypt.bytesToHex( mcrypt.encrypt("YOUR_API_PAYLOAD_SECRET") );
                String post_data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypted, "UTF-8");
                post_data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                post_data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");
                // Only the product id is sent; the position and quantity stay on the device.
                post_data += "&" + URLEncoder.encode("product_id", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8");
                selected_position = params[4];
                selected_quantity = params[5];
                URL url = new URL(params[0]);
                URLConnection URLconnection = url.openConnection();
                URLconnection.setConnectTimeout(15000);
                URLconnection.setReadTimeout(15000);
                URLconnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(URLconnection.getOutputStream());
                wr.write(post_data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(URLconnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                data = sb.toString();
                if (data.equals("null")) {
                    data = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                data = "Exception: " + e.getMessage();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String remove_single_item_json) {
            super.onPostExecute(remove_single_item_json);
            if(remove_single_item_json.trim().isEmpty()){
                Toast.makeText(CRMCartList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                return;
            }else if(remove_single_item_json.startsWith("Exception")){
                Toast.makeText(CRMCartList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                return;
            }else{
                try{
                    JSONObject jsonObject = new JSONObject(remove_single_item_json);
                    if(jsonObject.getString("status").equals("1")){
                        // The quantity subtracted is the row's saved quantity when delete was
                        // tapped, the one the running count holds, whatever the field shows.
                        total_item_added_in_cart -= Integer.valueOf(selected_quantity);
                        // When the count reaches zero or less, every row is cleared at once
                        // instead of removing only this one. For example, a count of 3 and a
                        // deleted row of quantity 3 gives 0, which empties the cart.
                        if(total_item_added_in_cart<=0){
                            onZeroItemInCart();
                        }else{
                            onShowRealTimeQuantity(total_item_added_in_cart);
                            // The row must be removed from the backing list before
                            // notifyItemRemoved, so the adapter's item count matches the change it
                            // is told about.
                            crm_cart_list.remove(Integer.parseInt(selected_position));
                            cclAdapter.notifyItemRemoved(Integer.parseInt(selected_position));
                            // Flag 0 recomputes the total from the remaining rows without another
                            // server call.
                            onUpdateTotalQuantityAndPrice(0);
                        }
                    }else{
                        JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                        if(jsonObject_data.getString("token_expired").equals("1")){
                            arc.onReturnJSONForTokenFailed(CRMCartList.this, jsonObject);
                            return;
                        }
                        // A refusal that is not a token expiry shows the server's "message" and
                        // leaves the row in place.
                        Toast.makeText(CRMCartList.this, jsonObject_data.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(CRMCartList.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Empties the whole cart on the server and, on success, resets the screen to the empty state.
     */
    private class RemoveAllItemTask extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared spinner is shown while the request runs and hidden first thing in
            // onPostExecute.
            progress_bar_cart_list.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            String data = "";
            try {
                MCrypt mcrypt = new MCrypt();
                /* Encrypt */
                String encrypted = MCrypt.bytesToHex( mcrypt.encrypt("YOUR_API_PAYLOAD_SECRET") );
                String post_data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypted, "UTF-8");
                post_data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                post_data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");
                URL url = new URL(params[0]);
                URLConnection URLconnection = url.openConnection();
                URLconnection.setConnectTimeout(15000);
                URLconnection.setReadTimeout(15000);
                URLconnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(URLconnection.getOutputStream());
                wr.write(post_data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(URLconnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                data = sb.toString();
                if (data.equals("null")) {
                    data = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                data = "Exception: " + e.getMessage();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String remove_all_item_json) {
            super.onPostExecute(remove_all_item_json);
            progress_bar_cart_list.setVisibility(View.GONE);
            Log.i("remove_all", remove_all_item_json);
            if(remove_all_item_json.trim().isEmpty()){
                Toast.makeText(CRMCartList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                return;
            }else if(remove_all_item_json.startsWith("Exception")){
                Toast.makeText(CRMCartList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                return;
            }else{
                try {
                    JSONObject jsonObject = new JSONObject(remove_all_item_json);
                    if(jsonObject.getString("status").equals("1")){
                        // Success reuses the same reset as deleting the last item.
                        onZeroItemInCart();
                    }else{
                        JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                        if(jsonObject_data.getString("token_expired").equals("1")){
                            arc.onReturnJSONForTokenFailed(CRMCartList.this, jsonObject);
                            return;
                        }
                        Toast.makeText(CRMCartList.this, jsonObject_data.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CRMCartList.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    void onZeroItemInCart(){
        // Clear is enabled, and the delete callback can run, only after a load has created
        // cclAdapter, so the notify call below has an adapter to act on.
        if(quantityBasedOnID.size()>0){
            quantityBasedOnID.clear();
        }
        // The total shows "-" instead of a formatted zero.
        textView_total_amount.setText("-");
        textView_bar_title.setText("My Cart (0)");
        total_price = 0.00;
        crm_cart_list.clear();
        cclAdapter.notifyDataSetChanged();
        layout_no_item_added_to_cart.setVisibility(View.VISIBLE);
        recyclerView_my_cart.setVisibility(View.GONE);
        // Clear and checkout go back to their disabled, half-transparent state until a later load
        // finds rows.
        textView_menu_in_words.setEnabled(false);
        textView_menu_in_words.setAlpha(0.50F);
        button_add_to_cart.setEnabled(false);
        button_add_to_cart.setAlpha(0.50F);
    }

    @Override
    public void onRefresh() {
        // The pull spinner is shown for one second, then hidden before the reload starts; the
        // reload shows its own progress image.
        layout_swipe_cart.setRefreshing(true);
        new Handler().postDelayed(() -> {
            layout_swipe_cart.setRefreshing(false);
            onRunCartList();
        },1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from checkout are handled; each known result code is passed to the matching
        // ActivityRequestCode method, and any other code is ignored.
        if(requestCode==ActivityRequestCode.REQUEST_CRM_NEXT_PAGE){
            if(resultCode==ActivityRequestCode.CRM_RETURN_TOKEN_FAILED){
                arc.onReturnActivityForTokenFailed(this);
            }else if(resultCode==ActivityRequestCode.CRM_RETURN_CANCELLED){
                arc.onReturnActivityForBackToDashBoard(this);
            }else if(resultCode==ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST){
                arc.onReturnActivityForViewOrderList(this);
            }else if(resultCode==ActivityRequestCode.RETURN_FROM_PAYPAL){
                arc.onReturnBackFromPayPal(this);
            }
        }
    }

    @Override
    public void onCancelHandleListener() {

    }
}
