/*
 * Checks the option-picker dialog end to end under Robolectric. Two Option entries go in and the
 * shown dialog's grid is filled. The test reads back the second cell's label and icon text.
 * Tapping that cell must hand its Option to the callback and close the dialog.
 */
package my.com.elbelio.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import my.com.elbelio.Helper.ListViewDialog.ListViewDialog;
import my.com.elbelio.Helper.ListViewDialog.Objects.Option;
import my.com.elbelio.R;

@RunWith(RobolectricTestRunner.class)
public class ListViewDialogTest {

    @Test
    public void showsEachOptionWithItsIconAndHandsTheTappedOneBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Option> options = new ArrayList<>();
        options.add(new Option(1, "Save photo", "fa_save_photo"));
        options.add(new Option(2, "Home", "fa_home"));
        List<Option> chosen = new ArrayList<>();
        // chosen::add is the callback, so every tapped Option lands in this list in tap order, and
        // the first tap is at index 0.
        ListViewDialog dialog = new ListViewDialog(activity, options, chosen::add);
        dialog.show();

        GridView grid = dialog.findViewById(R.id.horizontal_list_view);
        // Robolectric does not lay out adapter views by itself; populateItems builds the child
        // cells so that getChildAt can return them.
        shadowOf(grid).populateItems();
        View second = grid.getChildAt(1);
        assertEquals("Home", ((TextView) second.findViewById(R.id.label)).getText().toString());
        // The icon cell is expected to show the text of the string resource named by the Option's
        // third argument, so fa_home must exist as R.string.fa_home.
        assertEquals(activity.getString(R.string.fa_home), ((TextView) second.findViewById(R.id.textViewIcon)).getText().toString());

        shadowOf(grid).performItemClick(1);
        assertEquals(2, (int) chosen.get(0).getId());
        // Handing back a choice also closes the dialog, so no separate dismiss call is needed.
        assertFalse(dialog.isShowing());
    }
}
