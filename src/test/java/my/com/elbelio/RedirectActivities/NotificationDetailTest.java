/*
 * Checks that NotificationDetail, started with push_id "502", fetches that notification from the
 * test server and shows its title and description. The title fills in after a background request,
 * so the test waits for it before reading the description.
 */
package my.com.elbelio.RedirectActivities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import my.com.elbelio.R;
import my.com.elbelio.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NotificationDetailTest {

    @Test
    public void showsTheNotificationOfItsPushId() {
        // Called before the activity is built so that the server is running and the device id is
        // set before the page sends its request.
        StandIn.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationDetail.class).putExtra("push_id", "502");
        NotificationDetail activity = Robolectric.buildActivity(NotificationDetail.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.textView_detail_title);
        // Waiting on the title alone is enough, as both fields come from the same response.
        StandIn.until(() -> title.getText().toString().equals("Your order is ready for delivery"));
        assertEquals("We will call you to arrange the delivery.",
                ((TextView) activity.findViewById(R.id.textView_detail_description)).getText().toString());
    }
}
