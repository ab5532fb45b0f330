/*
 * Walks the product catalogue from the member dashboard. The first of six menu rows opens the
 * category screen, and Furniture stacks a second category list as a fragment in that same screen.
 * Living opens the product list, and a price sort reorders it. The row helpers find the shared
 * item list on an activity or a fragment view and wait for the expected row count. Finally the
 * category screen is recreated to check that no fragment is added again.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CRMCatalogueTest {

    private static View row(Activity screen, int count, int position) {
        // An activity is reduced to its decor view, so one lookup serves both activities and
        // fragment views.
        return row(screen.getWindow().getDecorView(), count, position);
    }

    private static View row(View screen, int count, int position) {
        // count is how many rows the list must hold before the row at position is returned.
        return StandIn.row(screen.findViewById(R.id.recyclerView_item_list), count, position);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.textView_crm_order_title)).getText().toString();
    }

    @Test
    public void categoriesLeadThroughTheirSubCategoriesToProductsInTheChosenOrder() {
        IntentFragActivity dashboard = CRMDashboardTest.signIn("aminah@perabot.example", "teak-2026");
        // The catalogue entry is the first of six menu rows on the dashboard.
        StandIn.row(dashboard.findViewById(R.id.recyclerView_list_product_menu), 6, 0).performClick();
        Intent toCategories = shadowOf(dashboard).getNextStartedActivity();
        // The controller is kept, not only the activity, so the screen can be recreated at the
        // end.
        ActivityController<CRMProductAlbumLoader> screen = Robolectric.buildActivity(CRMProductAlbumLoader.class, toCategories).setup();
        CRMProductAlbumLoader categories = screen.get();

        // Furniture has sub-categories, shown over it in the same screen; Living has the two living pieces
        View furniture = row(categories, 3, 0);
        assertEquals("Furniture", ((TextView) furniture.findViewById(R.id.textView_gallery_title)).getText().toString());
        furniture.performClick();
        // The second list is a fragment tagged fragment_2nd_album inside the same activity, so the
        // test waits for the fragment and for its view before reading rows.
        StandIn.until(() -> categories.getSupportFragmentManager().findFragmentByTag("fragment_2nd_album") != null
                && categories.getSupportFragmentManager().findFragmentByTag("fragment_2nd_album").getView() != null);
        // Living is the second of the two rows in the stacked list.
        View living = row(categories.getSupportFragmentManager().findFragmentByTag("fragment_2nd_album").getView(), 2, 1);
        assertEquals("Living", ((TextView) living.findViewById(R.id.textView_gallery_title)).getText().toString());
        living.performClick();
        Intent toProducts = shadowOf(categories).getNextStartedActivity();
        CRMAllProductList products = Robolectric.buildActivity(CRMAllProductList.class, toProducts).setup().get();
        // In the default order Teak Bench comes first.
        assertEquals("Teak Bench", title(row(products, 2, 0)));

        // sorted by price, low to high
        products.findViewById(R.id.textView_login).performClick();
        // The sort sheet opens from the view with id textView_login; its low-to-high price entry
        // reorders the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_sort_price_lth).performClick();
        // After sorting, Rattan Armchair leads and Teak Bench is second, so the armchair is the
        // cheaper of the two.
        StandIn.until(() -> "Rattan Armchair".equals(title(row(products, 2, 0))));
        assertEquals("Teak Bench", title(row(products, 2, 1)));

        // turned, the categories screen keeps its two lists, not a third over them
        screen.recreate();
        // recreate rebuilds the activity as on rotation; exactly two fragments means the restored
        // ones are kept and none is added again on creation.
        assertEquals(2, screen.get().getSupportFragmentManager().getFragments().size());
    }
}
