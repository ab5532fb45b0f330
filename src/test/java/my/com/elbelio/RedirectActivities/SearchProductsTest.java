/*
 * Tests product search and its recent-searches list, both opened as IntentFragActivity pages
 * through MoreMenuIntent codes. One search for "teak dining" must return one product row, which
 * opens ContentLoadWebView at its URL. Pulling the list down must search again. The query must
 * then appear as the single entry on the recent searches page, whose tap starts a new search with
 * the same text.
 */
package my.com.elbelio.RedirectActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.com.elbelio.FragmentActivity.FragmentDistribution.MoreMenuIntent;
import my.com.elbelio.MainActivity;
import my.com.elbelio.R;
import my.com.elbelio.StandIn;
import my.com.elbelio.StartTest;

@RunWith(RobolectricTestRunner.class)
public class SearchProductsTest {

    /**
     * The empty title passed to the menu is enough here, as these tests do not read the page
     * title.
     */
    private static IntentFragActivity open(MainActivity main, String code) {
        new MoreMenuIntent(main, main).onClassIntent(code, "");
        return Robolectric.buildActivity(IntentFragActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void findsProductsByKeywordAndKeepsTheSearchInRecentSearches() {
        MainActivity main = StartTest.launch();
        IntentFragActivity search = open(main, "sl_1");
        ((SearchView) search.findViewById(R.id.searchView_keyword)).setQuery("teak dining", true);
        RecyclerView results = search.findViewById(R.id.recyclerView_item_list);
        // two words: a header row, then the teak dining table
        View first = StandIn.row(results, 2, 1);
        // The product row sits at position 1, under the header row at position 0.
        assertEquals("Teak Dining Table", ((TextView) first.findViewById(R.id.textView_title)).getText().toString());
        first.performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(ContentLoadWebView.class.getName(), page.getComponent().getClassName());
        // The product's page URL travels to the web view in the intent_url extra.
        assertEquals("https://www.directory.example/product/101", page.getStringExtra("intent_url"));

        // pulling the list down stops its spinner and searches again
        SwipeRefreshLayout swipe = search.findViewById(R.id.layout_swipe_refresh);
        swipe.setRefreshing(true);
        ((SearchProducts) search.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // The spinner is cleared at once, before the repeated search comes back.
        assertFalse(swipe.isRefreshing());
        // Waits for the repeated search to lay out both rows again, so its response lands within
        // this test.
        StandIn.until(() -> results.getAdapter().getItemCount() == 2 && !results.hasPendingAdapterUpdates() && results.getChildCount() == 2);

        // the recent searches page lists it, and a tap searches again
        IntentFragActivity recent = open(main, "rsl_1");
        RecyclerView list = recent.findViewById(R.id.recyclerView_item_list);
        // Exactly one child: the one query saved by this test's search.
        StandIn.until(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("teak dining", ((TextView) list.getChildAt(0).findViewById(R.id.textView_download_title)).getText().toString());
        list.getChildAt(0).performClick();
        Intent again = shadowOf(recent).getNextStartedActivity();
        // The tap starts a search page again, marked by data_type, with the saved text as its
        // query.
        assertEquals("search_pro_intent", again.getStringExtra("data_type"));
        assertEquals("teak dining", again.getStringExtra("intent_query"));
    }
}
