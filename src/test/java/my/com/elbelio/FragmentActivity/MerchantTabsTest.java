/*
 * Robolectric tests that rewrite the url of each of the five tabs in StandIn.server().tabs()
 * before launching, then check which fragment each bottom-navigation item shows. The codes ml_1 to
 * ml_4 map to FragmentMore through FragmentMore4, and a full web address maps to FragmentWebView.
 * The tab list, and in the second test the settings, are shared objects changed in place. Each
 * test therefore restores them in a finally block, so later tests see the original data even when
 * an assertion fails.
 */
package my.com.elbelio.FragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import my.com.elbelio.MainActivity;
import my.com.elbelio.R;
import my.com.elbelio.StandIn;
import my.com.elbelio.StartTest;

/** The kinds of tab a merchant may put in its five: the More layouts and a web page. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTabsTest {

    /**
     * Matches the exact class, not a subclass, and returns the first such fragment's view. If that
     * tab's fragment has not been created, the test fails with the class name.
     */
    private static View tab(MainActivity main, Class<? extends Fragment> type) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.getClass() == type) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * The fragment is looked up only after the item is selected, so the tab exists by then. The
     * helper then waits for that tab's menu to reach 12 entries.
     */
    private static void showsTheMenu(MainActivity main, int menuItem, Class<? extends Fragment> type) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(menuItem);
        RecyclerView menu = tab(main, type).findViewById(R.id.recyclerView_more_menu_list);
        StandIn.until(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() == 12);
    }

    @Test
    public void theMoreLayoutsShowTheMenuAndAWebTabItsPage() throws Exception {
        JSONArray tabs = StandIn.server().tabs();
        // The array is saved as text because it is about to be changed in place.
        String saved = tabs.toString();
        String[] urls = {"ml_2", "ml_3", "ml_4", "https://www.directory.example/elbelio/about", "tl_1"};
        for (int i = 0; i < urls.length; i++) {
            // Tab i takes urls[i], so menu_1 gets ml_2 and menu_4 gets the web address.
            tabs.getJSONObject(i).put("url", urls[i]);
        }
        try {
            MainActivity main = StartTest.launch();
            showsTheMenu(main, R.id.menu_1, FragmentMore2.class);
            // The visitor count appears with a grouping separator, as 1,024.
            assertEquals("1,024", ((TextView) tab(main, FragmentMore2.class).findViewById(R.id.text_visitor)).getText().toString());
            showsTheMenu(main, R.id.menu_2, FragmentMore3.class);
            showsTheMenu(main, R.id.menu_3, FragmentMore4.class);

            ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.menu_4);
            WebView page = tab(main, FragmentWebView.class).findViewById(R.id.webView_content);
            // The web tab must load the configured address unchanged.
            assertEquals("https://www.directory.example/elbelio/about", shadowOf(page).getLastLoadedUrl());
        } finally {
            JSONArray original = new JSONArray(saved);
            for (int i = 0; i < original.length(); i++) {
                // Originals are put back into the same array instance rather than replacing it, so
                // anything holding that instance sees the original tabs again.
                tabs.put(i, original.getJSONObject(i));
            }
        }
    }

    @Test
    public void theMoreLayoutsTakeAHighlightWithoutItsLinkAndABlankThemeColour() throws Exception {
        JSONArray tabs = StandIn.server().tabs();
        JSONObject settings = StandIn.server().settings();
        String saved = tabs.toString();
        // Both values are saved as plain objects so the previous values, whatever their JSON type,
        // can be put back exactly.
        Object highlight = settings.get("highlight"), theme = settings.get("mobile_theme");
        String[] urls = {"ml_1", "ml_2", "ml_3", "ml_4", "tl_1"};
        for (int i = 0; i < urls.length; i++) {
            tabs.getJSONObject(i).put("url", urls[i]);
        }
        // The highlight list holds marked-up text and an empty entry, and the theme colour is
        // blank; all four More layouts must still build their menus with these.
        settings.put("highlight", new JSONArray().put("<b>New arrivals</b>").put("")).put("mobile_theme", "");
        try {
            MainActivity main = StartTest.launch();
            showsTheMenu(main, R.id.menu_1, FragmentMore.class);
            showsTheMenu(main, R.id.menu_2, FragmentMore2.class);
            showsTheMenu(main, R.id.menu_3, FragmentMore3.class);
            showsTheMenu(main, R.id.menu_4, FragmentMore4.class);
            // The title shows the first highlight's text without its HTML tags.
            assertEquals("New arrivals", ((TextView) tab(main, FragmentMore4.class).findViewById(R.id.textView_highlight_title)).getText().toString());
        } finally {
            settings.put("highlight", highlight).put("mobile_theme", theme);
            JSONArray original = new JSONArray(saved);
            for (int i = 0; i < original.length(); i++) {
                tabs.put(i, original.getJSONObject(i));
            }
        }
    }
}
