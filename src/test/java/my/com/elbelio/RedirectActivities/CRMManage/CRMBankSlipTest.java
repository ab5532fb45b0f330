/*
 * Follows one bank-transfer order through the member area against StandIn's server. The member
 * checks out the cart on the second payment tab and opens the new order. A slip is picked through
 * the photo browser and submitted with bank details. The test checks that the status moves from
 * Pending to Payment Awaiting Processing and that the server hands the stored slip back.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import my.com.elbelio.PhotoProcess.BrowsePicForOne;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CRMBankSlipTest {

    @Test
    public void anOrderPaidByBankTransferAwaitsProcessingOnceItsSlipIsUploaded() throws Exception {
        // Storage permissions are granted before anything starts, so the photo-library path in the
        // slip sheet is open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntentFragActivity dashboard = CRMDashboardTest.signIn("dewi@batik.example", "batik-12");
        CRMDashboardTest.welcomed(dashboard, "Dewi");

        // the cart checked out for online banking
        dashboard.findViewById(R.id.btn_crm_cart_list).performClick();
        CRMCartList cart = Robolectric.buildActivity(CRMCartList.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        RecyclerView lines = cart.findViewById(R.id.recyclerView_my_cart);
        // The cart must have loaded its one line before checkout is tapped.
        StandIn.until(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 1);
        cart.findViewById(R.id.button_add_to_cart).performClick();
        // The cart's checkout button and the checkout screen's confirm button share the id
        // button_add_to_cart, so each is looked up on its own activity.
        CRMCheckOut checkOut = Robolectric.buildActivity(CRMCheckOut.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        ((EditText) checkOut.findViewById(R.id.editText_crm_pro_delivery_address)).setText("2, Jalan Bukit Bintang");
        ((TabLayout) checkOut.findViewById(R.id.tab_selecting_payment_method)).getTabAt(1).select();
        // The delivery address and payment tab are set just above, before the order is placed.
        checkOut.findViewById(R.id.button_add_to_cart).performClick();
        // The order counts as placed once a showing dialog holds button_menu_2_dialog; the test
        // goes on without tapping it.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_menu_2_dialog) != null);

        // its order, and the slip chosen from the photos
        CRMOrderList orders = Robolectric.buildActivity(CRMOrderList.class, new Intent(dashboard, CRMOrderList.class)).setup().get();
        // StandIn.row is given a count of 1 and position 0; tapping the returned first row leaves
        // the details intent on the order list.
        StandIn.row(orders.findViewById(R.id.recyclerView_item_list), 1, 0).performClick();
        CRMOrderDetails details = Robolectric.buildActivity(CRMOrderDetails.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        TextView status = details.findViewById(R.id.textView_online_order_status);
        // A new order starts as Pending, the state the slip upload is meant to change.
        StandIn.until(() -> status.getText().toString().equals("Pending"));
        details.findViewById(R.id.button_action_1).performClick();
        // The latest dialog is the slip sheet; a reference is kept because later dialogs open over
        // it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.imageView_bank_slip_screenshot).performClick();
        // Tapping the placeholder opens a chooser; its library entry must start BrowsePicForOne,
        // as asserted next.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_select_photo_from_library).performClick();
        Intent browse = shadowOf(details).getNextStartedActivity();
        assertEquals(BrowsePicForOne.class.getName(), browse.getComponent().getClassName());
        File slip = new File(details.getCacheDir(), "slip.jpg");
        // A 120 by 80 JPEG, wider than tall, so the drawn image can be told apart from the square
        // placeholder by its shape.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", slip);
        // The chosen path comes back under the getCategory_Pic extra, in the form the picker's
        // result takes.
        shadowOf(details).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("getCategory_Pic", slip.getPath()));
        // the sheet draws the landscape photo, not the square placeholder
        ImageView shot = sheet.findViewById(R.id.imageView_bank_slip_screenshot);
        // An intrinsic width greater than the height shows that the landscape slip, not the square
        // placeholder, is drawn.
        StandIn.until(() -> shot.getDrawable().getIntrinsicWidth() > shot.getDrawable().getIntrinsicHeight());

        ((EditText) sheet.findViewById(R.id.editText_bank_name)).setText("Maybank");
        ((EditText) sheet.findViewById(R.id.editText_bank_acc)).setText("514012345678");
        // Bank name and account number are filled just above, alongside the slip, before the
        // submit.
        sheet.findViewById(R.id.button_submit_bank_slip).performClick();
        // the server's word on the slip; closing it reloads the order
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog && ShadowDialog.getLatestDialog().isShowing());
        // Waiting on the NoticeDialog type keeps the slip sheet, also a showing dialog, from being
        // taken for the reply.
        assertEquals("Your bank slip has been received.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_dialog_message)).getText().toString());
        // Dismissing the notice triggers the reload that refreshes the status checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dismiss_notice_dialog).performClick();
        StandIn.until(() -> status.getText().toString().equals("Payment Awaiting Processing"));

        // the order shows the slip the server keeps
        details.findViewById(R.id.button_view_attachment).performClick();
        // The attachment button starts a viewer whose intent_url extra holds the server's address
        // for the slip.
        String slipUrl = shadowOf(details).getNextStartedActivity().getStringExtra("intent_url");
        // Reading from that URL itself, not from the screen, shows the server keeps and serves the
        // uploaded slip.
        try (InputStream in = new URL(slipUrl).openStream()) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
