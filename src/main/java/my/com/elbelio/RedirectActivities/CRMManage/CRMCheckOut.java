/*
 * Runs the checkout screen for a CRM shopping cart: it shows the cart items, the buyer's saved
 * company details and a delivery address, lets the user pick a payment method from tabs, and posts
 * the order to the server. onCreate reads the cart and total from the launching Intent and the
 * buyer data from SavedCRMData. It builds comma-joined id and quantity strings that the order
 * button hands to CRMOrderConfirmTask. The task's reply decides the next step: a PayPal order
 * opens PayPalWebView for a result, and any other success shows the thank-you dialog, whose
 * buttons route through onClick. The selected payment method is kept in a shared field that the
 * tab callbacks update and the order request reads.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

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
import my.com.elbelio.PublicClassCall.NoticeWithChoicesDialog;
import my.com.elbelio.PublicClassCall.SavedCRMData;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMOrderListAdapter;
import my.com.elbelio.UniversalVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click, tab, choice-dialog and notice-cancel listener, so one instance receives
 * events from its own views and from both helper dialogs.
 */
public class CRMCheckOut extends AppCompatActivity implements View.OnClickListener, TabLayout.BaseOnTabSelectedListener, NoticeWithChoicesDialog.onSetButtonClickAction, NoticeDialog.onSetCancelAction {


    RecyclerView recyclerView_all_items_in_cart;
    RecyclerView.ItemDecoration diDecoration;
    RelativeLayout header_layout;
    TextView textView_back_action, textView_bar_title, textView_company_title, textView_email_address, textView_contact_number,
            textView_total_amount, textView_directional_board, textView_back_to_main;
    EditText editText_crm_pro_delivery_address, editText_crm_ordered_pro_desc;
    Button button_add_to_cart, button_dismiss_notice_dialog, button_menu_2_dialog;
    Dialog dialogAfterCheckOut;
    ProgressBar progressBar_loading_post;
    ImageView imageView_more_menu;
    Bundle bundle;
    /**
     * Intent extra keys the launching screen must use: the cart as a serializable list of string
     * maps, and the total as a ready-to-display string.
     */
    public static final String INTENT_CART_LIST = "cart_list";
    public static final String INTENT_CART_TOTAL = "total";

    // Saved Data
    SavedCRMData scData;
    /**
     * Read once in onCreate; the order request instead reads the token again from SavedCRMData
     * when the button is pressed.
     */
    String token_string;

    // Recycler View Items
    CRMOrderListAdapter olAdapter;
    /**
     * Holds the same map objects as cart_list, in the same order, and backs the adapter.
     */
    ArrayList<HashMap<String, String>> order_list;
    ArrayList<HashMap<String, String>> cart_list;
    LinearLayoutManager llManager;

    /**
     * Each id or quantity is followed by a comma, so three items give strings like "4,9,12," and
     * "1,2,1,"; the request splits them back apart.
     */
    StringBuilder pro_id_string, pro_qty;

    // Typeface
    Typeface typefaceFA;

    // Tab Layout
    TabLayout tab_selecting_payment_method;

    // Button Dialog
    NoticeDialog dialogNotice;
    NoticeWithChoicesDialog nwcDialog;

    // User Info
    String full_com_title, email, phone_num, order_total = "", address = "", payment_method = "";

    // Activity Request Code
    ActivityRequestCode arc;

    /**
     * Matched against requestCode in onActivityResult to recognise the return from the PayPal
     * screen.
     */
    final int REQUEST_TO_PAYPAL = 299;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crm_checkout);

        // With no extras, cart_list stays null and order_total stays the empty string.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            cart_list = (ArrayList<HashMap<String, String>>) bundle.getSerializable(INTENT_CART_LIST);
            order_total = bundle.getString(INTENT_CART_TOTAL);
        }

        header_layout = findViewById(R.id.header_layout);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);

        textView_company_title = findViewById(R.id.textView_company_title);
        textView_email_address = findViewById(R.id.textView_email_address);
        textView_contact_number = findViewById(R.id.textView_bank_slip_screenshot_title);
        tab_selecting_payment_method = findViewById(R.id.tab_selecting_payment_method);
        textView_directional_board = findViewById(R.id.textView_directional_board);
        editText_crm_pro_delivery_address = findViewById(R.id.editText_crm_pro_delivery_address);
        editText_crm_ordered_pro_desc = findViewById(R.id.editText_crm_ordered_pro_desc);

        recyclerView_all_items_in_cart = findViewById(R.id.recyclerView_all_items_in_cart);
        textView_back_to_main = findViewById(R.id.textView_back_to_main);
        textView_total_amount = findViewById(R.id.textView_total_amount);
        button_add_to_cart = findViewById(R.id.button_add_to_cart);

        progressBar_loading_post = findViewById(R.id.progressBar_loading_post);

        pro_id_string = new StringBuilder();
        pro_qty = new StringBuilder();

        order_list = new ArrayList<>();

        // The two-button dialog shown for the second payment tab; its left button copies the
        // banking text and its right button closes it.
        nwcDialog = new NoticeWithChoicesDialog(this);
        nwcDialog.onSetNoticeDialogTitle("Online Banking", UniversalVariable.online_banking_desc, "Copy", "Done");
        nwcDialog.onSetButtonColor(ContextCompat.getColor(this, R.color.olive_3D4958), ContextCompat.getColor(this, R.color.olive_3D4958));

        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf"); // font awesome
        textView_back_to_main.setTypeface(typefaceFA);

        // The list is built with vertical scrolling turned off, so the RecyclerView does not
        // scroll by itself.
        llManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView_all_items_in_cart.setLayoutManager(llManager);
        // The total is shown exactly as passed in, and this displayed text is what the order
        // request later sends as total_amount.
        textView_total_amount.setText(order_total);

        diDecoration = new CustomItemDivider(ContextCompat.getDrawable(this, R.drawable.fine_line_divider));
        recyclerView_all_items_in_cart.addItemDecoration(diDecoration);

        // get user info from saved CRM data
        scData = new SavedCRMData(this);
        token_string = scData.onFindCRMToken();
        full_com_title = scData.onFindFullCompanyName();
        email = scData.onFindEmailAddress();
        phone_num = scData.onFindContactNumber();
        address = scData.onFindAddress();

        textView_company_title.setText(full_com_title);
        textView_email_address.setText(email);
        textView_contact_number.setText(phone_num);

        arc = new ActivityRequestCode();

        dialogNotice = new NoticeDialog(this);
        dialogNotice.onGetCancelActionInterface(this);

        // check address
        if (!address.trim().isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                editText_crm_pro_delivery_address.setText(Html.fromHtml(address, Html.FROM_HTML_MODE_LEGACY).toString());
            } else {
                editText_crm_pro_delivery_address.setText(Html.fromHtml(address).toString());
            }
        }
        // Enable Editor only if address is empty
        if (address.trim().isEmpty() && address.trim().length() <= 10) {
            editText_crm_pro_delivery_address.setEnabled(true);
        } else {
            editText_crm_pro_delivery_address.setEnabled(false);
        }

        // Generate Tab Layout based on Payment Method
        if (UniversalVariable.payment_method != null) {
            for (int i = 0; i < UniversalVariable.payment_method.size(); i++) {
                tab_selecting_payment_method.addTab(tab_selecting_payment_method.newTab()
                        .setText(UniversalVariable.payment_method.get(i)));
            }

            payment_method = UniversalVariable.payment_method.get(0);
        }

        Utils.darkStatusBar(this, R.color.olive_3D4958);

        header_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.olive_3D4958));

        // The post-checkout dialog is built once here and only shown later, so its buttons already
        // exist when onClick compares against them.
        onGenerateDialogAfterCheckOut();

        textView_directional_board.setTypeface(typefaceFA);

        textView_bar_title.setText("Order Confirmation");
        textView_back_action.setVisibility(View.GONE);
        imageView_more_menu.setVisibility(View.GONE);

        // hmItem is the map from cart_list itself, so the puts write each value back under its own
        // key; the same maps are then added to order_list.
        for (int i = 0; i < cart_list.size(); i++) {
            HashMap<String, String> hmItem = cart_list.get(i);
            hmItem.put("currency", cart_list.get(i).get("currency"));
            hmItem.put("quantity", cart_list.get(i).get("quantity"));
            hmItem.put("id", cart_list.get(i).get("id"));
            hmItem.put("title", cart_list.get(i).get("title"));
            hmItem.put("image", cart_list.get(i).get("image"));
            hmItem.put("thumbnail", cart_list.get(i).get("thumbnail"));
            hmItem.put("price", cart_list.get(i).get("price"));

            order_list.add(hmItem);

            // Two items with ids 4 and 9 and quantities 1 and 3 leave pro_id_string as "4,9," and
            // pro_qty as "1,3,".
            pro_id_string.append(cart_list.get(i).get("id")).append(",");
            pro_qty.append(cart_list.get(i).get("quantity")).append(",");
        }

        olAdapter = new CRMOrderListAdapter(this, order_list, 0);
        recyclerView_all_items_in_cart.setAdapter(olAdapter);

        button_add_to_cart.setOnClickListener(this);
        textView_back_to_main.setOnClickListener(this);
        tab_selecting_payment_method.addOnTabSelectedListener(this);
        nwcDialog.onSetButtonAction(this);
    }

    /**
     * Sets up the reusable dialog_notice layout as a borderless thank-you dialog with two visible
     * buttons. The button views are stored in fields so onClick can tell them apart from the other
     * clickable views.
     */
    void onGenerateDialogAfterCheckOut() {
        dialogAfterCheckOut = new Dialog(this);
        // request a window without title
        dialogAfterCheckOut.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // make dialog itself is transparent
        dialogAfterCheckOut.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // apply the designed layout
        dialogAfterCheckOut.setContentView(R.layout.dialog_notice);

        TextView title = dialogAfterCheckOut.findViewById(R.id.textView_dialog_title);
        TextView message = dialogAfterCheckOut.findViewById(R.id.textView_dialog_message);
        View secondMenu = dialogAfterCheckOut.findViewById(R.id.view_2nd_menu);
        button_dismiss_notice_dialog = dialogAfterCheckOut.findViewById(R.id.button_dismiss_notice_dialog);
        button_menu_2_dialog = dialogAfterCheckOut.findViewById(R.id.button_menu_2_dialog);

        title.setTextColor(ContextCompat.getColor(this, R.color.indigo_4A5CE3));
        title.setText("Thank You!");
        message.setText("Your order has successfully submitted");

        secondMenu.setVisibility(View.VISIBLE);
        button_menu_2_dialog.setVisibility(View.VISIBLE);

        button_dismiss_notice_dialog.setTextColor(ContextCompat.getColor(this, R.color.olive_3D4958));
        button_menu_2_dialog.setTextColor(ContextCompat.getColor(this, R.color.olive_3D4958));
        button_dismiss_notice_dialog.setText("Continue Shopping");
        button_menu_2_dialog.setText("View My Order");

        button_dismiss_notice_dialog.setTextSize(15);
        button_menu_2_dialog.setTextSize(15);

        button_dismiss_notice_dialog.setOnClickListener(this);
        button_menu_2_dialog.setOnClickListener(this);
    }


    /**
     * Dispatches by comparing the view against the stored references. The order button first
     * checks the network and that the address is non-blank; only then does it start the request.
     */
    @Override
    public void onClick(View v) {
        if (v == button_add_to_cart) {
            if (CheckNetworkStatus.isNetworkAvailable(this)) {
                if (editText_crm_pro_delivery_address.getText().toString().trim().isEmpty()) {
                    editText_crm_pro_delivery_address.setError("Please fill-in the address");
                } else {
                    // Arguments go in the fixed order that doInBackground reads by index: endpoint
                    // built from the company id, device id, token, id string, quantity string,
                    // address, description, payment method and total text.
                    new CRMOrderConfirmTask().execute("https://api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/makeOrder",
                            UniversalVariable.android_device_id,
                            scData.onFindCRMToken(),
                            pro_id_string.toString(),
                            pro_qty.toString(),
                            editText_crm_pro_delivery_address.getText().toString(),
                            editText_crm_ordered_pro_desc.getText().toString(),
                            payment_method,
                            textView_total_amount.getText().toString());
                }
            } else {
                // With no connection, the notice dialog is filled with the connection message
                // instead of sending.
                dialogNotice.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
            }
        } else if (v == textView_back_to_main) {
            finish();
        } else if (v == button_dismiss_notice_dialog) {
            // Both thank-you buttons close the dialog before ActivityRequestCode routes to the
            // dashboard or to the order list.
            dialogAfterCheckOut.dismiss();
            arc.onReturnActivityForBackToDashBoard(this);
        } else if (v == button_menu_2_dialog) {
            dialogAfterCheckOut.dismiss();
            arc.onReturnActivityForViewOrderList(this);
        }
    }

    /**
     * Position 1 is treated as the bank-in method and opens the banking dialog; choosing any other
     * tab closes that dialog if it is open. The chosen method is then copied into payment_method
     * for the next order.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        if (tab.getPosition() == 1) {
            // Bank-In
            nwcDialog.show();
        } else {
            if (nwcDialog.isShowing()) {
                nwcDialog.dismiss();
            }
        }

        payment_method = UniversalVariable.payment_method.get(tab.getPosition());
    }

    /**
     * Nothing is needed when a tab loses selection, because the newly selected tab's callback
     * handles the dialog and the method.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Repeats the selection logic so tapping the already selected bank-in tab opens the banking
     * dialog again after it was closed.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (tab.getPosition() == 1) {
            // Bank-In
            nwcDialog.show();
        } else {
            if (nwcDialog.isShowing()) {
                nwcDialog.dismiss();
            }
        }

        payment_method = UniversalVariable.payment_method.get(tab.getPosition());
    }

    /**
     * Handles the dialog's left "Copy" button. A non-blank banking description is placed on the
     * clipboard, and the confirmation toast appears only when the clipboard service is available;
     * a blank description only shows the failure toast.
     */
    @Override
    public void actionButtonLeft() {
        if (!UniversalVariable.online_banking_desc.trim().isEmpty()) {
            // Copy the Bank Description
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("online_pay_desc", UniversalVariable.online_banking_desc);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clipData);
                Toast.makeText(CRMCheckOut.this, "You've copied the online banking description", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(CRMCheckOut.this, "Cannot copy the description", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the right "Done" button by closing the banking dialog.
     */
    @Override
    public void actionButtonRight() {
        nwcDialog.dismiss();
    }

    /**
     * Required by NoticeDialog.onSetCancelAction; cancelling the notice needs no extra action
     * here.
     */
    @Override
    public void onCancelHandleListener() {

    }

    /**
     * Posts the order as a URL-encoded form and turns the reply into UI feedback. Being an inner
     * class, it reads and updates the activity's views and payment_method directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class CRMOrderConfirmTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The order button stays disabled while a request runs and is enabled again in
            // onPostExecute, so one press sends one order.
            progressBar_loading_post.setVisibility(View.VISIBLE);
            button_add_to_cart.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MCrypt mCrypt = new MCrypt();
                StringBuilder postData = new StringBuilder();
                postData.append(URLEncoder.encode("payload", "UTF-8"));
                postData.append("=");
                // The payload field is the encrypted result from MCrypt, hex-encoded and then
                // URL-encoded like every other value.
                postData.append(URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8"));
                postData.append("&");
                postData.append(URLEncoder.encode("device_id", "UTF-8"));
                postData.append("=");
                postData.append(URLEncoder.encode(params[1], "UTF-8"));
                postData.append("&");
                postData.append(URLEncoder.encode("token", "UTF-8"));
                postData.append("=");
                postData.append(URLEncoder.encode(params[2], "UTF-8"));

                // String.split drops trailing empty strings, so "4,9," becomes ["4","9"]; each id
                // is sent as product_id[0], product_id[1] and so on.
                String[] multiProID = params[3].split(",");
                for (int i = 0; i < multiProID.length; i++) {
                    postData.append("&");
                    postData.append(URLEncoder.encode("product_id[" + i + "]", "UTF-8"));
                    postData.append("=");
                    postData.append(URLEncoder.encode(multiProID[i], "UTF-8"));
                }

                // Quantities are split the same way and indexed in the same order, so
                // product_qty[i] pairs with product_id[i].
                String[] multiProQty = params[4].split(",");
                for (int i = 0; i < multiProQty.length; i++){
                    postData.append("&");
                    postData.append(URLEncoder.encode("product_qty[" + i + "]", "UTF-8"));
                    postData.append("=");
                    postData.append(URLEncoder.encode(multiProQty[i], "UTF-8"));
                }

                postData.append("&");
                postData.append(URLEncoder.encode("address", "UTF-8"));
                postData.append("=");
                postData.append(URLEncoder.encode(params[5], "UTF-8"));

                postData.append("&");
                postData.append(URLEncoder.encode("order_desc", "UTF-8"));
                postData.append("=");
                postData.append(URLEncoder.encode(params[6], "UTF-8"));

                postData.append("&");
                postData.append(URLEncoder.encode("payment_method", "UTF-8"));
                postData.append("=");
                postData.append(URLEncoder.encode(params[7], "UTF-8"));

                postData.append("&");
                postData.append(URLEncoder.encode("total_amount", "UTF-8"));
                postData.append("=");
                postData.append(URLEncoder.encode(params[8], "UTF-8"));

                // A URLConnection with output enabled sends the form as a POST body; connect and
                // read each time out after 15000 ms.
                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(postData.toString());
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Lines of the reply are joined without separators, which suits a single JSON
                // object.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                String feedback = sb.toString();
                // A literal "null" body becomes the empty string, which onPostExecute reports as
                // empty data.
                return feedback.equals("null") ? "" : feedback;
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are returned as text starting with "Exception" instead of being thrown,
                // so onPostExecute can tell them apart from a server reply.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("crm_order_confirm", result);
            progressBar_loading_post.setVisibility(View.GONE);
            button_add_to_cart.setEnabled(true);
            if (result.trim().isEmpty()) {
                Toast.makeText(CRMCheckOut.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")) {
                Toast.makeText(CRMCheckOut.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    // Status "1" counts as success; any other status reads data.token_expired and
                    // data.message instead.
                    if (jsonResponse.getString("status").equals("1")) {
                        JSONObject json_data = jsonResponse.getJSONObject("data");

                        // PayPal orders continue in the PayPal web view
                        if (payment_method.toLowerCase().equals("PayPal".toLowerCase())) {
                            String ID = json_data.getString("id");

                            Intent complete_paypal = new Intent(CRMCheckOut.this, PayPalWebView.class);
                            // The PayPal page address combines the configured PayPal path with the
                            // CRM user id and the order id returned in data.id.
                            String intent_url = "https://shop.example" + UniversalVariable.crm_paypayl_url + "userID=" + UniversalVariable.crm_user_id + "&orderID=" + ID;
                            complete_paypal.putExtra("intent_paypal_url", intent_url);
                            // Started for a result so the PayPal screen's outcome comes back
                            // through onActivityResult with request code 299.
                            startActivityForResult(complete_paypal, REQUEST_TO_PAYPAL);
                        } else {
                            // Every successful non-PayPal order ends here, and the user leaves
                            // through one of the dialog's two buttons.
                            dialogAfterCheckOut.show();
                        }
                    } else {
                        JSONObject json_object = jsonResponse.getJSONObject("data");
                        String token_expired = json_object.getString("token_expired");

                        // An expired token is handed, with the full response, to
                        // ActivityRequestCode; other failures just show the server's message.
                        if (token_expired.equals("1")) {
                            arc.onReturnJSONForTokenFailed(CRMCheckOut.this, jsonResponse);
                        } else {
                            Toast.makeText(CRMCheckOut.this, json_object.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException jex) {
                    jex.printStackTrace();
                    Toast.makeText(CRMCheckOut.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Only a cancelled return from the PayPal screen triggers routing here; other result codes
     * leave this screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TO_PAYPAL) {
            if (resultCode == ActivityRequestCode.CRM_RETURN_CANCELLED) {
                arc.onReturnBackFromPayPal(this);
            }
        }
    }
}
