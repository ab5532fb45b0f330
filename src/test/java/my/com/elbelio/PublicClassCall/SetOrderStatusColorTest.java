/*
 * Table test for the order-status label. Each status code string is applied to a fresh TextView
 * through onSetStatusText. The text and colour that end up on the view are compared with the
 * expected pair.
 */
package my.com.elbelio.PublicClassCall;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import my.com.elbelio.R;

@RunWith(RobolectricTestRunner.class)
public class SetOrderStatusColorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private TextView label(String status) {
        TextView view = new TextView(context);
        new SetOrderStatusColor(context).onSetStatusText(status, view);
        return view;
    }

    @Test
    public void labelsAndColoursEachStatus() {
        // Codes 4 to 10 each have their own label; any other code, here 42, falls back to a dash.
        String[][] cases = {{"4", "Pending"}, {"5", "Reject"}, {"6", "Cancel"}, {"7", "Completed"},
                {"8", "Payment Done"}, {"9", "Payment Awaiting Processing"}, {"10", "Payment Error"}, {"42", "-"}};
        // Colours match cases by index; reject and payment error share one colour.
        int[] colours = {R.color.orange_FF8307, R.color.orange_E74C3C, R.color.grey_A8AC96, R.color.green_12A82B,
                R.color.green_16A085, R.color.yellow_CEB73D, R.color.orange_E74C3C, R.color.grey_707F8B};
        for (int i = 0; i < cases.length; i++) {
            TextView view = label(cases[i][0]);
            assertEquals(cases[i][1], view.getText().toString());
            // getColor resolves the resource to the colour value the view reports, so resource ids
            // are never compared directly.
            assertEquals(ContextCompat.getColor(context, colours[i]), view.getCurrentTextColor());
        }
    }
}
