/*
 * Walks a member's purchase from the dashboard's latest products through the product page,
 * quantity sheet, cart and checkout to PayPal, then the order's later payment. It also checks how
 * emptied quantity fields are read. Screens are chained through next, which checks the started
 * intent's class before building that activity, so a tap that opens the wrong screen fails at
 * once. Payment is settled by marking the order paid on StandIn.server() and leaving the PayPal
 * page; the order details must then show the new status.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import my.com.elbelio.PublicClassCall.ActivityRequestCode;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMCartListAdapter;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CRMShopTest {

    /**
     * getNextStartedActivity consumes the intent, so a second call for one tap gets none.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aMemberBuysAProductAndPaysTheOrderByPayPal() throws Exception {
        IntentFragActivity dashboard = CRMDashboardTest.signIn("aminah@perabot.example", "teak-2026");
        // the latest product first: the teak bench
        RecyclerView latest = dashboard.findViewById(R.id.recyclerView_list_crm_hot_products);
        // Row 0 of the five latest products is the one the next assertion names.
        StandIn.row(latest, 5, 0).performClick();
        CRMProductDetails product = next(dashboard, CRMProductDetails.class);
        TextView name = product.findViewById(R.id.textView_crm_pro_full_name);
        assertEquals("Teak Bench", name.getText().toString());

        // two to the cart
        product.findViewById(R.id.button_add_to_cart).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.editText_quantity_input)).setText("1");
        // With 1 typed, one plus tap makes the quantity 2, which the cart line must show below.
        sheet.findViewById(R.id.textView_add_quantity).performClick();
        sheet.findViewById(R.id.textView_add_to_cart_in_dialog).performClick();
        // The sheet closes once the add is done, so its closing gates opening the cart.
        StandIn.until(() -> !sheet.isShowing());

        // the cart has them; check out to PayPal
        product.findViewById(R.id.textView_crm_add_to_cart).performClick();
        CRMCartList cart = next(product, CRMCartList.class);
        RecyclerView lines = cart.findViewById(R.id.recyclerView_my_cart);
        assertEquals("2", ((EditText) StandIn.row(lines, 1, 0).findViewById(R.id.editText_quantity_input_in_cart)).getText().toString());
        cart.findViewById(R.id.button_add_to_cart).performClick();
        CRMCheckOut checkOut = next(cart, CRMCheckOut.class);
        ((EditText) checkOut.findViewById(R.id.editText_crm_pro_delivery_address)).setText("3, Jalan Ampang, Kuala Lumpur");
        TabLayout methods = checkOut.findViewById(R.id.tab_selecting_payment_method);
        // The third payment tab, index 2, is chosen, after which the checkout must start
        // PayPalWebView.
        methods.getTabAt(2).select();
        checkOut.findViewById(R.id.button_add_to_cart).performClick();
        // The PayPal page starts some time after the tap, so the intent is only peeked at until it
        // exists, then taken.
        StandIn.until(() -> shadowOf(checkOut).peekNextStartedActivity() != null);
        Intent payPal = shadowOf(checkOut).getNextStartedActivity();
        assertEquals(PayPalWebView.class.getName(), payPal.getComponent().getClassName());
        // The greedy pattern drops everything up to the last orderID=, so a URL ending in
        // orderID=123 leaves 123.
        String orderId = payPal.getStringExtra("intent_paypal_url").replaceAll(".*orderID=", "");

        // in the member's orders it waits for payment; paid at PayPal, its page shows it paid on return
        CRMOrderList orders = Robolectric.buildActivity(CRMOrderList.class, new Intent(dashboard, CRMOrderList.class)).setup().get();
        View order = StandIn.row(orders.findViewById(R.id.recyclerView_item_list), 1, 0);
        // Non-digits are stripped from the shown id, so a label such as #123 compares equal to
        // 123.
        assertEquals(orderId, ((TextView) order.findViewById(R.id.textView_order_id)).getText().toString().replaceAll("\\D", ""));
        order.performClick();
        CRMOrderDetails details = next(orders, CRMOrderDetails.class);
        TextView status = details.findViewById(R.id.textView_online_order_status);
        StandIn.until(() -> status.getText().toString().equals("Pending"));
        details.findViewById(R.id.button_action_2).performClick();
        Intent toPayPal = shadowOf(details).getNextStartedActivity();
        PayPalWebView page = Robolectric.buildActivity(PayPalWebView.class, toPayPal).setup().get();
        // The server marks the order paid while the PayPal page is open, before that page returns.
        StandIn.server().markPaid(orderId);
        page.onBackPressed();
        // Going back reports CRM_RETURN_CANCELLED, yet the details must still reach Payment Done,
        // so the status they show after return comes from the server, not from this code.
        assertEquals(ActivityRequestCode.CRM_RETURN_CANCELLED, shadowOf(page).getResultCode());
        // Robolectric does not pass results between separately built activities, so the result is
        // handed to the details page by hand, with the intent that started PayPal.
        shadowOf(details).receiveResult(toPayPal, shadowOf(page).getResultCode(), null);
        StandIn.until(() -> status.getText().toString().equals("Payment Done"));
    }

    @Test
    public void anEmptiedQuantityCountsAsOne() throws Exception {
        IntentFragActivity dashboard = CRMDashboardTest.signIn("aminah@perabot.example", "teak-2026");
        StandIn.row(dashboard.findViewById(R.id.recyclerView_list_crm_hot_products), 5, 0).performClick();
        CRMProductDetails product = next(dashboard, CRMProductDetails.class);

        // bought at once: plus on an emptied field starts at one, and an emptied field buys one
        product.findViewById(R.id.textView_finalize_cart).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText quantity = sheet.findViewById(R.id.editText_quantity_input);
        quantity.setText("");
        sheet.findViewById(R.id.textView_add_quantity).performClick();
        assertEquals("1", quantity.getText().toString());
        quantity.setText("");
        sheet.findViewById(R.id.textView_finalize_cart_in_dialog).performClick();
        // With the field emptied, buying at once must start the next screen with the total for a
        // quantity of one.
        assertEquals("RM 620.00", shadowOf(product).getNextStartedActivity().getStringExtra("total"));

        // in the cart, an emptied field saved with Done or plus holds one, and its line can still go
        product.findViewById(R.id.button_add_to_cart).performClick();
        // The dialog fetched earlier is clicked again rather than taking the latest one.
        sheet.findViewById(R.id.textView_add_to_cart_in_dialog).performClick();
        StandIn.until(() -> !sheet.isShowing());
        product.findViewById(R.id.textView_crm_add_to_cart).performClick();
        CRMCartList cart = next(product, CRMCartList.class);
        RecyclerView lines = cart.findViewById(R.id.recyclerView_my_cart);
        // Besides an adapter, the wait needs laid-out rows and no pending updates, so row 0 below
        // is a bound view.
        StandIn.until(() -> lines.getAdapter() != null && lines.getChildCount() > 0 && !lines.hasPendingAdapterUpdates());
        // The count is kept before any change, so the delete can be checked as exactly one line
        // fewer.
        int count = lines.getAdapter().getItemCount();
        CRMCartListAdapter rows = (CRMCartListAdapter) lines.getAdapter();
        EditText field = StandIn.row(lines, count, 0).findViewById(R.id.editText_quantity_input_in_cart);
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("1", rows.onGetProductQuantity(0));
        // The row is looked up again after each change, since the list may have rebound it.
        View line = StandIn.row(lines, count, 0);
        ((EditText) line.findViewById(R.id.editText_quantity_input_in_cart)).setText("");
        line.findViewById(R.id.textView_add_quantity_in_cart).performClick();
        // An emptied field and one plus tap leave 1, whereas 1 typed on the sheet and one tap gave
        // 2.
        assertEquals("1", rows.onGetProductQuantity(0));
        line = StandIn.row(lines, count, 0);
        ((EditText) line.findViewById(R.id.editText_quantity_input_in_cart)).setText("");
        line.findViewById(R.id.textView_delete_single_item).performClick();
        // Deleting still works with an emptied field; the adapter must then hold count minus one
        // lines.
        StandIn.until(() -> lines.getAdapter().getItemCount() == count - 1);
    }
}
