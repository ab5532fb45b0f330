/*
 * Feeds data messages straight into the push listener service and checks the notification it
 * posts. A numeric push_id becomes the notification id and travels in the tap intent. That intent
 * opens the splash screen, which starts the notification detail screen with the same id. A push_id
 * that is not a number still yields a notification.
 */
package my.com.elbelio.PushService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import my.com.elbelio.RedirectActivities.NotificationDetail;
import my.com.elbelio.Splashscreen;
import my.com.elbelio.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {

    @Test
    public void aPushShowsANotificationThatOpensItsDetailThroughTheSplash() throws Exception {
        StandIn.server();
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("msg_data", "Your order is ready for delivery")
                .addData("push_id", "502").addData("type", "1").addData("url_link", "").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by 502, the numeric push_id, so that id doubles as the
        // notification id.
        Notification notification = shadowOf(manager).getNotification(502);
        assertEquals("Your order is ready for delivery", shadowOf(notification).getContentText().toString());

        // a tap opens the splash with the push, which goes on to the notification's detail
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splashscreen.class.getName(), tap.getComponent().getClassName());
        ActivityController<Splashscreen> splash = Robolectric.buildActivity(Splashscreen.class, tap).setup();
        // The splash hands off later rather than during setup, so the test waits for a started
        // activity; peeking leaves it queued for the read below.
        StandIn.until(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent detail = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(NotificationDetail.class.getName(), detail.getComponent().getClassName());
        // The id reaches the detail screen as the original string, not as a number.
        assertEquals("502", detail.getStringExtra("push_id"));
    }

    @Test
    public void aPushWhoseIdIsNotANumberIsStillShown() {
        StandIn.server();
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("msg_data", "Flash sale tonight")
                .addData("push_id", "sale-12").addData("type", "1").addData("url_link", "").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With a non-numeric id there is no known notification id to look up, so the first posted
        // notification is taken.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Flash sale tonight", shadowOf(notification).getContentText().toString());
    }
}
