package my.com.elbelio.RedirectActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.com.elbelio.FragmentActivity.FragmentDistribution.MoreMenuIntent;
import my.com.elbelio.MainActivity;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.CRMManage.CRMDownloadPage;
import my.com.elbelio.StandIn;
import my.com.elbelio.StartTest;

/** Titles that travel from the menu to the page they name. */
@RunWith(RobolectricTestRunner.class)
public class PageTitlesTest {

    @Test
    public void theSecondNewsPageShowsTheMenusTitleAndDownloadsFallBackToTheirs() {
        MainActivity main = StartTest.launch();
        // ln_2 opens the second news page, and the title passed here is the one its bar shows.
        new MoreMenuIntent(main, main).onClassIntent("ln_2", "Promotions");
        IntentFragActivity news = Robolectric.buildActivity(IntentFragActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Promotions", ((TextView) news.findViewById(R.id.textView_bar_title)).getText().toString());
        // each page's request comes back before the test ends, so that it lands in no later test
        StandIn.until(() -> ((RecyclerView) news.findViewById(R.id.recyclerView_item_list)).getAdapter() != null);

        // Started without a title, the downloads page shows the sixth entry of crm_menu_array, at
        // index 5.
        CRMDownloadPage downloads = Robolectric.buildActivity(CRMDownloadPage.class, new Intent(main, CRMDownloadPage.class)).setup().get();
        assertEquals(main.getResources().getStringArray(R.array.crm_menu_array)[5],
                ((TextView) downloads.findViewById(R.id.textView_bar_title)).getText().toString());
        // with no member signed in, the list's request is refused and the page closes
        StandIn.until(downloads::isFinishing);
    }
}
