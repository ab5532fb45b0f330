/*
 * Drives the member area of a signed-in dashboard under Robolectric: its messages, downloads, news
 * and order screens, checking what each shows and which intent it starts. Each test signs in
 * through CRMDashboardTest. It then builds every next screen from the intent the previous screen
 * started, so a screen opens only if the tap before it started that intent. The last test turns
 * the network off and on to walk the disconnected and retry path.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.StandIn;

/** The member area's messages, downloads and news, from the dashboard's buttons and menu. */
@RunWith(RobolectricTestRunner.class)
public class CRMMemberPagesTest {

    /**
     * Messages, downloads and news all use the recyclerView_item_list id, so one helper serves all
     * of them; count is the number of items the test expects and position the row returned.
     */
    private static View row(View screen, int count, int position) {
        return StandIn.row(screen.findViewById(R.id.recyclerView_item_list), count, position);
    }

    /** Taps the dashboard menu's item at position, below the screen's fold: bound as the list would when scrolled to. */
    private static Intent openMenuItem(IntentFragActivity dashboard, int position, String title) {
        RecyclerView menu = dashboard.findViewById(R.id.recyclerView_list_product_menu);
        // The adapter may not be set when the dashboard appears, so the wait holds until all six
        // items exist before positions 4 and 5 are bound.
        StandIn.until(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() == 6);
        RecyclerView.Adapter adapter = menu.getAdapter();
        // Creating and binding a holder by hand gives a real row for a position the list has not
        // laid out, carrying the adapter's own click listener.
        RecyclerView.ViewHolder item = adapter.createViewHolder(menu, adapter.getItemViewType(position));
        adapter.bindViewHolder(item, position);
        // The title is checked before clicking, so a reordered menu fails here rather than opening
        // the wrong screen.
        assertEquals(title, ((TextView) item.itemView.findViewById(R.id.textView_icon_menu)).getText().toString());
        item.itemView.performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void aMessageOpensInFullAndADownloadOpensItsFile() {
        IntentFragActivity dashboard = CRMDashboardTest.signIn("aminah@perabot.example", "teak-2026");
        CRMDashboardTest.welcomed(dashboard, "Aminah");

        dashboard.findViewById(R.id.btn_crm_message_list).performClick();
        CRMMessagePageLoader messages = Robolectric.buildActivity(CRMMessagePageLoader.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // The second of two messages opens its details as a fragment tagged
        // fragment_crm_msg_details on the same activity.
        row(messages.getWindow().getDecorView(), 2, 1).performClick();
        // Both the fragment and its view are awaited, since reading the text needs the view and it
        // is not there at once.
        StandIn.until(() -> messages.getSupportFragmentManager().findFragmentByTag("fragment_crm_msg_details") != null
                && messages.getSupportFragmentManager().findFragmentByTag("fragment_crm_msg_details").getView() != null);
        View details = messages.getSupportFragmentManager().findFragmentByTag("fragment_crm_msg_details").getView();
        assertEquals("Members get 5% off in December.",
                ((TextView) details.findViewById(R.id.textView_message_full_details)).getText().toString().trim());

        // the sixth item, Downloads
        CRMDownloadPage downloads = Robolectric.buildActivity(CRMDownloadPage.class, openMenuItem(dashboard, 5, "Downloads")).setup().get();
        assertEquals("Downloads", ((TextView) downloads.findViewById(R.id.textView_bar_title)).getText().toString());
        row(downloads.getWindow().getDecorView(), 1, 0).performClick();
        // A download starts a chooser; the file's own intent, with the URL as data and the PDF
        // type, is nested inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(downloads).getNextStartedActivity();
        Intent file = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.directory.example/files/prices.pdf", file.getDataString());
        assertEquals("application/pdf", file.getType());
    }

    @Test
    public void theMembersNewsDatesItsItemsInTheMemberAreasColour() {
        IntentFragActivity dashboard = CRMDashboardTest.signIn("aminah@perabot.example", "teak-2026");
        IntentFragActivity news = Robolectric.buildActivity(IntentFragActivity.class, openMenuItem(dashboard, 4, "News")).setup().get();
        assertEquals("News", ((TextView) news.findViewById(R.id.textView_bar_title)).getText().toString());
        TextView date = row(news.getWindow().getDecorView(), 3, 0).findViewById(R.id.textView_date_card);
        // The date's background must be a plain ColorDrawable whose colour matches olive_3D4958 as
        // resolved by the news activity.
        assertEquals(ContextCompat.getColor(news, R.color.olive_3D4958), ((ColorDrawable) date.getBackground()).getColor());

        // its view made again, as a pager does, it shows its news
        row(StandIn.remakeView(news, NativeNews2.class).getView(), 3, 0);
    }

    @Test
    public void theMessagesAndOrdersRetryOnceBackOnline() {
        IntentFragActivity dashboard = CRMDashboardTest.signIn("aminah@perabot.example", "teak-2026");
        CRMDashboardTest.welcomed(dashboard, "Aminah");
        dashboard.findViewById(R.id.btn_crm_message_list).performClick();
        Intent toMessages = shadowOf(dashboard).getNextStartedActivity();
        ConnectivityManager connectivity = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back; setting null leaves the app with no
        // active network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        // The controller is kept, not just the activity, so the same screen can be recreated
        // below.
        ActivityController<CRMMessagePageLoader> messages = Robolectric.buildActivity(CRMMessagePageLoader.class, toMessages).setup();
        View screen = messages.get().getWindow().getDecorView();
        assertTrue(screen.findViewById(R.id.layout_disconnected).isShown());

        network.setActiveNetworkInfo(online);
        // Restoring the network alone does not reload; the retry tap does, after which the list
        // must show its two messages.
        screen.findViewById(R.id.button_retry).performClick();
        row(screen, 2, 1);
        assertFalse(screen.findViewById(R.id.layout_disconnected).isShown());

        // turned, the screen keeps the one list the system restores
        messages.recreate();
        // Exactly one fragment after recreation means the screen must not add a second list over
        // the one the system restores.
        assertEquals(1, messages.get().getSupportFragmentManager().getFragments().size());

        network.setActiveNetworkInfo(null);
        CRMOrderList orders = Robolectric.buildActivity(CRMOrderList.class, new Intent(dashboard, CRMOrderList.class)).setup().get();
        assertTrue(orders.findViewById(R.id.layout_disconnected).isShown());
        network.setActiveNetworkInfo(online);
        orders.findViewById(R.id.button_retry).performClick();
        RecyclerView list = orders.findViewById(R.id.recyclerView_item_list);
        // The orders may be empty, so either a set adapter or the no-data layout ends the wait; in
        // both cases the disconnected layout must be gone.
        StandIn.until(() -> list.getAdapter() != null || orders.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        assertFalse(orders.findViewById(R.id.layout_disconnected).isShown());
    }
}

