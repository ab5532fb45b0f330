/*
 * Runs two member-area flows against the server started by StandIn, reusing the sign-in, welcome
 * and login-sheet helpers from CRMDashboardTest. One flow opens the cart from the dashboard,
 * deletes a line and checks that the list and total shrink. The other changes the password and
 * hands the result back to the dashboard. It then signs in again with the new password.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CRMAccountTest {

    @Test
    public void removingOneCartLineLeavesTheOthers() {
        IntentFragActivity dashboard = CRMDashboardTest.signIn("ben@interiors.example", "rattan-77");
        CRMDashboardTest.welcomed(dashboard, "Ben");
        // Waiting for the cart badge makes sure the dashboard has loaded the cart before its
        // button is tapped.
        StandIn.until(() -> "3".equals(((TextView) dashboard.findViewById(R.id.textView_cart_quantity_now)).getText().toString()));
        dashboard.findViewById(R.id.btn_crm_cart_list).performClick();
        Intent toCart = shadowOf(dashboard).getNextStartedActivity();
        // Robolectric only records the started intent, so the cart screen is built by hand from
        // it.
        CRMCartList cart = Robolectric.buildActivity(CRMCartList.class, toCart).setup().get();
        RecyclerView lines = cart.findViewById(R.id.recyclerView_my_cart);
        TextView total = cart.findViewById(R.id.textView_total_amount);
        // Child count is checked as well as item count, because the adapter can report items
        // before the rows are laid out.
        StandIn.until(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 2 && lines.getChildCount() == 2);
        assertEquals("RM 1,971.00", total.getText().toString());

        // Deletes the first row, leaving the second line to move up.
        lines.getChildAt(0).findViewById(R.id.textView_delete_single_item).performClick();
        // No pending adapter updates plus a single child means the removal has reached the views,
        // not only the data.
        StandIn.until(() -> lines.getAdapter().getItemCount() == 1 && !lines.hasPendingAdapterUpdates() && lines.getChildCount() == 1);
        assertEquals("Ceramic Vase", ((TextView) lines.getChildAt(0).findViewById(R.id.crm_pro_title)).getText().toString());
        // The total falls from RM 1,971.00 to RM 171.00, so the removed line was worth RM 1,800.00
        // and the total is worked out again from what remains.
        assertEquals("RM 171.00", total.getText().toString());
    }

    @Test
    public void aChangedPasswordEndsTheSessionUntilTheMemberSignsInWithIt() {
        IntentFragActivity dashboard = CRMDashboardTest.signIn("chong@hardware.example", "bench-55");
        CRMDashboardTest.welcomed(dashboard, "Chong");
        dashboard.findViewById(R.id.button_change_pass).performClick();
        Intent toChange = shadowOf(dashboard).getNextStartedActivity();
        CRMAccChangePass change = Robolectric.buildActivity(CRMAccChangePass.class, toChange).setup().get();
        ((EditText) change.findViewById(R.id.editText_com_old_password)).setText("bench-55");
        ((EditText) change.findViewById(R.id.editText_com_new_password)).setText("bench-66");
        ((EditText) change.findViewById(R.id.editText_com_confirm_password)).setText("bench-66");
        change.findViewById(R.id.button_submit_change_pass).performClick();
        // The change screen finishing after submit is the sign that the change went through before
        // the dashboard is resumed.
        StandIn.until(() -> change.isFinishing());

        // back on the dashboard the old session is refused: the login sheet asks for the new password
        shadowOf(dashboard).receiveResult(toChange, shadowOf(change).getResultCode(), null);
        Dialog login = CRMDashboardTest.loginSheet();
        ((EditText) login.findViewById(R.id.editText_crm_name)).setText("chong@hardware.example");
        ((EditText) login.findViewById(R.id.editText_crm_password)).setText("bench-66");
        login.findViewById(R.id.button_crm_sign_in).performClick();
        // The sheet closing marks a successful sign-in with the new password.
        StandIn.until(() -> !login.isShowing());
        CRMDashboardTest.welcomed(dashboard, "Chong");
    }
}
