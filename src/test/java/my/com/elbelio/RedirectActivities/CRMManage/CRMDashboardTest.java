/*
 * Tests member sign-in, sign-up and the enquiry form, and provides the helpers the other
 * member-area tests share. signIn launches the app, opens the member area through its menu entry
 * and fills the login sheet. It returns right after the tap, before the server answers. welcomed
 * or loginSheet then wait for the outcome, so callers must wait on one of them or on some other
 * result.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import my.com.elbelio.FragmentActivity.FragmentDistribution.MoreMenuIntent;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.SavedCRMData;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.StandIn;
import my.com.elbelio.StartTest;

@RunWith(RobolectricTestRunner.class)
public class CRMDashboardTest {

    /** Opens the member area from the running app's menu and signs in through its login sheet. */
    static IntentFragActivity signIn(String email, String password) {
        // StartTest.launch gives the running main activity, whose menu redirect opens the member
        // area.
        MainActivity main = StartTest.launch();
        // The code and title are those of the member area's menu entry; under Robolectric the
        // redirect only records the started intent, read on the next line.
        new MoreMenuIntent(main, main).onClassIntent("dlogin_1", "Member Area");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The member area is built by hand from that intent, since started activities are not
        // launched automatically.
        IntentFragActivity activity = Robolectric.buildActivity(IntentFragActivity.class, intent).setup().get();
        Dialog login = loginSheet();
        ((EditText) login.findViewById(R.id.editText_crm_name)).setText(email);
        ((EditText) login.findViewById(R.id.editText_crm_password)).setText(password);
        // Returns straight after the tap, while the server's answer is still outstanding.
        login.findViewById(R.id.button_crm_sign_in).performClick();
        return activity;
    }

    /**
     * Waits until the dashboard welcomes the signed-in member by name and its status request has
     * come back (its loader is gone), so that the request lands in no later test.
     */
    static void welcomed(IntentFragActivity dashboard, String name) {
        TextView welcome = dashboard.findViewById(R.id.textView_welcome_user);
        StandIn.until(() -> welcome.getText().toString().equals("Welcome, " + name)
                && dashboard.findViewById(R.id.imageView_loader).getVisibility() == View.GONE);
    }

    /** Waits for the member area's login sheet to show. */
    static Dialog loginSheet() {
        // A one-slot array lets the lambda store the dialog it finds, since a lambda may only
        // capture effectively final locals.
        Dialog[] login = new Dialog[1];
        StandIn.until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // A dialog matches if it has the sign-in button and is still showing, so a sheet
                // closed earlier is skipped; if several match, the last in the list wins.
                if (dialog.isShowing() && dialog.findViewById(R.id.button_crm_sign_in) != null) {
                    login[0] = dialog;
                }
            }
            return login[0] != null;
        });
        return login[0];
    }

    @Test
    public void signsInAndShowsTheMembersDashboard() throws Exception {
        IntentFragActivity activity = signIn("aminah@perabot.example", "teak-2026");
        welcomed(activity, "Aminah");
        assertEquals("Kedai Perabot Aminah", ((TextView) activity.findViewById(R.id.textView_com_full_title)).getText().toString());
        // A non-empty saved token shows the sign-in was stored on the device, not only shown on
        // screen.
        assertTrue(new SavedCRMData(activity).onFindCRMToken().length() > 0);

        // a message to the merchant: a mistyped e-mail is refused in words, then it is sent
        activity.findViewById(R.id.btn_crm_send_msg).performClick();
        // The latest dialog is the message form, whose e-mail is typed into the field with id
        // editText_payment_ref_no.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.editText_bank_name)).setText("Aminah");
        ((EditText) form.findViewById(R.id.editText_bank_acc)).setText("Kedai Perabot Aminah");
        ((EditText) form.findViewById(R.id.editText_payment_ref_no)).setText("aminah.perabot.example");
        ((EditText) form.findViewById(R.id.editText_contact_number)).setText("0123456789");
        ((EditText) form.findViewById(R.id.editText_subject)).setText("Delivery");
        ((EditText) form.findViewById(R.id.editText_enquiry)).setText("Do you deliver to Ipoh?");
        sendMessage(form);
        // The first send is refused with a toast and the form stays open, so the same form is
        // resubmitted after the e-mail is fixed.
        StandIn.until(() -> "Please enter a valid e-mail address.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ((EditText) form.findViewById(R.id.editText_payment_ref_no)).setText("aminah@perabot.example");
        sendMessage(form);
        StandIn.until(() -> "Sent Successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The server's last recorded enquiry carries the typed message, so the form really reached
        // it.
        assertEquals("Do you deliver to Ipoh?", StandIn.server().crmEnquiries().get(StandIn.server().crmEnquiries().size() - 1).getString("message"));
    }

    private static void sendMessage(Dialog form) {
        // The verification code is read from the number_hint view and typed back, so the code
        // check always passes.
        String code = ((TextView) form.findViewById(R.id.number_hint)).getText().toString();
        ((EditText) form.findViewById(R.id.editText_verification_code)).setText(code);
        form.findViewById(R.id.button_submit_enquiry).performClick();
    }

    @Test
    public void aWrongPasswordSignsNobodyIn() {
        IntentFragActivity activity = signIn("aminah@perabot.example", "wrong");
        StandIn.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("incorrect"));
        // A refused login leaves the saved token empty.
        assertEquals("", new SavedCRMData(activity).onFindCRMToken());
    }

    @Test
    public void aCompanySignsUpOnlyOnce() {
        // the login sheet, left empty, leads to the sign-up sheet
        signIn("", "");
        // The list is copied so that a dialog opened by the click cannot change the list being
        // walked.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.findViewById(R.id.textView_sign_up_action) != null) {
                dialog.findViewById(R.id.textView_sign_up_action).performClick();
            }
        }
        Dialog signUp = ShadowDialog.getLatestDialog();
        ((EditText) signUp.findViewById(R.id.editText_com_name)).setText("Kedai Baru");
        ((EditText) signUp.findViewById(R.id.editText_com_email)).setText("baru@kedai.example");
        signUp.findViewById(R.id.button_signing_up).performClick();
        // message returns blank until the reply dialog is up, so the wait simply keeps going until
        // then.
        StandIn.until(() -> message().startsWith("Thank you! Your password will be sent to baru@kedai.example"));
        // Closing the thank-you dialog leaves the sign-up sheet open for a second try with the
        // same details.
        ShadowDialog.getLatestDialog().dismiss();

        // the second time, the server refuses the e-mail it already has
        ((EditText) signUp.findViewById(R.id.editText_com_name)).setText("Kedai Baru");
        ((EditText) signUp.findViewById(R.id.editText_com_email)).setText("baru@kedai.example");
        signUp.findViewById(R.id.button_signing_up).performClick();
        // The same e-mail sent again is refused by the server with a toast.
        StandIn.until(() -> "This e-mail is already registered.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static String message() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // A missing or closed latest dialog gives an empty string, so a wait on it keeps going
        // instead of failing on null.
        TextView text = latest == null || !latest.isShowing() ? null : latest.findViewById(R.id.textView_dialog_message);
        return text == null ? "" : text.getText().toString().trim();
    }
}
