/*
 * One Robolectric test of the More tab, the fifth bottom-navigation item. Its menu must reach 12
 * entries, and the Gallery entry must start IntentFragActivity with the gallery data type and
 * title. The newsletter dialog must refuse an empty form, then post a filled one, close, and leave
 * the sticky bottom layout visible.
 */
package my.com.elbelio.FragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.NewsSubscribeDialog;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.StandIn;
import my.com.elbelio.StartTest;

@RunWith(RobolectricTestRunner.class)
public class FragmentMoreTest {

    @Test
    public void theMoreTabRoutesItsMenuAndSubscribesToTheNewsletter() throws Exception {
        MainActivity main = StartTest.launch();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.menu_5);
        RecyclerView menu = main.findViewById(R.id.recyclerView_more_menu_list);
        // Waiting for more than two children as well as the count makes sure the third row is laid
        // out; otherwise findViewHolderForAdapterPosition(2) would return null.
        StandIn.until(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() == 12 && menu.getChildCount() > 2);

        // the third item, Gallery (pg_1), opens the gallery page with its title
        RecyclerView.ViewHolder gallery = menu.findViewHolderForAdapterPosition(2);
        assertEquals("Gallery", ((TextView) gallery.itemView.findViewById(R.id.textView_icon_menu)).getText().toString());
        gallery.itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IntentFragActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("gallery_page", intent.getStringExtra("data_type"));
        assertEquals("Gallery", intent.getStringExtra("gallery_title_intent"));

        // the newsletter: a blank field is refused, a full form is subscribed
        main.findViewById(R.id.btn_news_subscribe).performClick();
        // The cast requires the subscribe button to open a NewsSubscribeDialog.
        NewsSubscribeDialog dialog = (NewsSubscribeDialog) ShadowDialog.getLatestDialog();
        // Both fields are still empty on this first press, which must produce the empty-field
        // toast.
        dialog.findViewById(R.id.btn_news_subscribe).performClick();
        assertEquals(main.getString(R.string.edit_text_left_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.editText_bank_name)).setText(" Ali ");
        ((EditText) dialog.findViewById(R.id.editText_payment_ref_no)).setText("ali@mail.example");
        // In this dialog, editText_bank_name holds the name and editText_payment_ref_no the email.
        // The name was typed with surrounding spaces, so the "Ali" asserted below requires it to
        // be trimmed before posting.
        dialog.findViewById(R.id.btn_news_subscribe).performClick();
        StandIn.until(() -> main.getString(R.string.subscription_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The last subscription recorded is the one this press created.
        JSONObject subscription = StandIn.server().subscriptions().get(StandIn.server().subscriptions().size() - 1);
        assertEquals("Ali", subscription.getString("user_name"));
        assertFalse(dialog.isShowing());
        // Closing the dialog must leave the sticky bottom layout shown.
        assertTrue(main.findViewById(R.id.sticky_bottom_layout).isShown());
    }
}
