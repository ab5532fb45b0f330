/*
 * Checks the app's Reach Us tab: its contacts list, the enquiry form with its verification code,
 * the recent enquiries page, and the locations page. The locations page leads on to one branch's
 * contact page and map. reachUs starts the app, selects the fourth bottom tab and waits for the
 * contact header, so each test begins on a loaded tab. Sent enquiries are looked up on
 * StandIn.server() by StandIn.DEVICE_ID.
 */
package my.com.elbelio.RedirectActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import my.com.elbelio.FragmentActivity.FragmentDistribution.MoreMenuIntent;
import my.com.elbelio.FragmentActivity.FragmentLocate;
import my.com.elbelio.MainActivity;
import my.com.elbelio.R;
import my.com.elbelio.StandIn;
import my.com.elbelio.StartTest;

@RunWith(RobolectricTestRunner.class)
public class ContactUsNativeTest {

    /** Starts the app and opens its Reach Us tab, loaded with the merchant's contacts. */
    private static MainActivity reachUs() {
        MainActivity main = StartTest.launch();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.menu_4);
        TextView company = main.findViewById(R.id.textView_com_full_title);
        // The header text arrives after the tab opens, so its expected value signals that the
        // contacts have loaded.
        StandIn.until(() -> company.getText().toString().equals("Elbelio Trading"));
        return main;
    }

    @Test
    public void showsTheContactsAndSendsAnEnquiryThatRecentEnquiriesList() {
        MainActivity main = reachUs();
        RecyclerView contacts = main.findViewById(R.id.list_contact);
        // More than four contacts must be listed before the form is opened.
        StandIn.until(() -> contacts.getAdapter() != null && contacts.getAdapter().getItemCount() > 4);

        main.findViewById(R.id.button_fill_enquiry_form).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.editText_bank_name)).setText("Ali");
        ((EditText) form.findViewById(R.id.editText_bank_acc)).setText("Kedai Ali");
        ((EditText) form.findViewById(R.id.editText_payment_ref_no)).setText("ali@mail.example");
        ((EditText) form.findViewById(R.id.editText_contact_number)).setText("0123456789");
        ((EditText) form.findViewById(R.id.editText_enquiry)).setText("Do you deliver to Ipoh?");
        ((EditText) form.findViewById(R.id.editText_verification_code)).setText("wrong");
        // A wrong code is refused on the device: the toast appears and the server holds no enquiry
        // for this device.
        form.findViewById(R.id.button_submit_enquiry).performClick();
        assertEquals("Verification Code is incorrect, please retry", ShadowToast.getTextOfLatestToast());
        assertTrue(StandIn.server().enquiriesOf(StandIn.DEVICE_ID).isEmpty());

        // The expected code is the text shown in number_hint, so typing it back passes the check.
        String code = ((TextView) form.findViewById(R.id.number_hint)).getText().toString();
        ((EditText) form.findViewById(R.id.editText_verification_code)).setText(code);
        form.findViewById(R.id.button_submit_enquiry).performClick();
        // The enquiry reaches the server after the tap, so the test waits until it is stored
        // there.
        StandIn.until(() -> !StandIn.server().enquiriesOf(StandIn.DEVICE_ID).isEmpty());

        // the recent enquiries page lists it
        new MoreMenuIntent(main, main).onClassIntent("ril_1", "My Enquiries");
        Intent intent = shadowOf(main).getNextStartedActivity();
        IntentFragActivity page = Robolectric.buildActivity(IntentFragActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView_item_list);
        StandIn.until(() -> list.getAdapter() != null && list.getChildCount() == 1);
        // The text typed into editText_bank_acc is what this list shows as the company name.
        assertEquals("Kedai Ali", ((TextView) list.getChildAt(0).findViewById(R.id.textView_company_name)).getText().toString());
        // The bar title comes from R.string.recent_enquiry_title, not from the My Enquiries passed
        // to onClassIntent.
        assertEquals(main.getString(R.string.recent_enquiry_title), ((TextView) page.findViewById(R.id.textView_bar_title)).getText().toString());
    }

    @Test
    public void ourLocationsLeadToABranchsOwnContactPage() {
        MainActivity main = reachUs();
        main.findViewById(R.id.button_locate_us).performClick();
        ActivityController<IntentFragActivity> page = Robolectric.buildActivity(IntentFragActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        IntentFragActivity locations = page.get();
        assertEquals("Our Location", ((TextView) locations.findViewById(R.id.textView_bar_title)).getText().toString());
        // The second of three locations is tapped, and its page must load that branch's name.
        StandIn.row(locations.findViewById(R.id.recyclerView_all_location), 3, 1).performClick();
        IntentFragActivity branch = Robolectric.buildActivity(IntentFragActivity.class, shadowOf(locations).getNextStartedActivity()).setup().get();
        TextView name = branch.findViewById(R.id.textView_com_full_title);
        StandIn.until(() -> name.getText().toString().equals("Elbelio Penang"));
        // its map marks the branch, not the merchant
        SupportMapFragment map = (SupportMapFragment) branch.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        // Markers appear only after the map is ready, so the wait holds until one exists before
        // the first is read.
        StandIn.until(() -> !map.getMap().getMarkers().isEmpty());
        assertEquals("Elbelio Penang", map.getMap().getMarkers().get(0).getTitle());

        // turned, the locations page keeps the one list the system restores
        page.recreate();
        assertEquals(1, page.get().getSupportFragmentManager().getFragments().size());
        // After recreation the only fragment must be a FragmentLocate, so the page adds nothing
        // over the restored list.
        assertTrue(page.get().getSupportFragmentManager().getFragments().get(0) instanceof FragmentLocate);
    }
}
