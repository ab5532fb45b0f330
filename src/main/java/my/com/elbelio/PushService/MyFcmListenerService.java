/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open the splash
 * screen when tapped. onMessageReceived logs both payloads and copies the data fields into
 * instance fields. From them it derives a notification ID, a picture URL or the "0" no-picture
 * marker, and a type that defaults to "2", then hands all of them to sendNotification.
 * sendNotification builds the tap intent, sets up a channel on Android O and later, optionally
 * attaches a downloaded big picture, and posts the notification.
 */
package my.com.elbelio.PushService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.Map;

import my.com.elbelio.R;
import my.com.elbelio.Splashscreen;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Extra keys under which the tap intent carries the push ID, type and URL to Splashscreen.
     */
    public static String INTENT_PUSH_ID = "intent_push_id";
    public static String INTENT_PUSH_URL = "intent_url";
    public static String INTENT_DATA_TYPE = "intent_data_type";

    Intent intent_msgNotification;
    PendingIntent pendingIntent;
    NotificationManager mNotificationManager;
    CharSequence name;

    /**
     * This value is kept across messages handled by the same service instance, so a message whose
     * push_id is missing or blank reuses the previous message's ID (0 at first) and its
     * notification replaces that one.
     */
    int NOTIFICATION_ID = 0; // notification ID

    String msg_Title = "";
    String url_link = "";
    String msg_ID = "";
    String picture = "";
    String data_type = "";
    String pic;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Check if message contains a notification payload
        if (remoteMessage.getNotification() != null) {
            Log.i("title", remoteMessage.getNotification().getTitle() + "");
            Log.i("body", remoteMessage.getNotification().getBody() + "");
        } else {
           Log.i("notification", "empty");
        }

        // Check if message contains a data payload
        if (remoteMessage.getData().size() > 0) {
            Log.i("payload", remoteMessage.getData() + "");
        } else
            Log.i("data", "empty");

        // Only a non-empty data map is forwarded; otherwise, including a notification-only
        // message, a fallback notification is posted with the app name as text, ID -1, type "0",
        // push ID "-1" and a fixed URL.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {

            Map<String, String> data = remoteMessage.getData();

            // Any of these keys may be absent from the map, which leaves the matching field null.
            msg_Title = data.get("msg_data");
            url_link  = data.get("url_link");
            msg_ID    = data.get("push_id");
            picture   = data.get("picture");
            data_type = data.get("type");

            // push id
            if (msg_ID != null) {
                // A push_id that is not an int, such as "12a" or one beyond int range, takes its
                // hash as the notification ID.
                if (!msg_ID.trim().isEmpty()) {
                    try {
                        NOTIFICATION_ID  = Integer.parseInt(msg_ID);
                    } catch (NumberFormatException e) {
                        NOTIFICATION_ID = msg_ID.hashCode();
                    }
                }
            }

            // picture url
            if (picture != null) {
                // pic uses "0" to mean no picture, and sendNotification checks for it before
                // downloading; a missing picture and an empty one both map to it.
                if (!picture.equals(""))
                    pic = picture;
                else
                    pic = "0";
            }
            else
                pic = "0";

            if (data_type == null)
                data_type = "2";

            sendNotification(data_type, msg_ID, msg_Title, url_link, NOTIFICATION_ID, pic);
        }
        else
            sendNotification("0", "-1", getResources().getString(R.string.app_name),
                "https://m.company.example", -1, "0");
    }

    // Display notification
    private void sendNotification(String data_type, String msg_ID, String msg_Title, String url_link, int NOTIFICATION_ID, String pic)
    {
        NotificationCompat.Builder nBuilder = null;

        int importance = NotificationManager.IMPORTANCE_HIGH;
        name = getResources().getString(R.string.app_name);
        // Vibration timings in milliseconds: start at once, vibrate 100, pause 200, vibrate 300.
        long[] pattern =  {0,100,200,300};

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        intent_msgNotification = new Intent(this, Splashscreen.class);

        intent_msgNotification.putExtra(INTENT_PUSH_ID, msg_ID);
        intent_msgNotification.putExtra(INTENT_DATA_TYPE, data_type);
        intent_msgNotification.putExtra(INTENT_PUSH_URL, url_link);

        // With CLEAR_TOP, a Splashscreen already in the task is brought forward and the activities
        // above it are closed, instead of another copy being stacked. Using NOTIFICATION_ID as the
        // PendingIntent request code keeps a separate intent per ID, and FLAG_UPDATE_CURRENT makes
        // a repeated ID overwrite the earlier intent's extras.
        intent_msgNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Set PendingIntent into Notification
        pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID,
            intent_msgNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel;
            // Importance takes effect only when the channel is first created; creating an existing
            // channel again later leaves its importance unchanged.
            mChannel = new NotificationChannel("elbelio_app", name, importance);

            // setChannelId overrides the "default" passed here, so the notification posts to
            // "elbelio_app", the channel created below.
            nBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.mipmap.ic_launcher) // notification icon
                .setContentTitle(getString(R.string.app_name)) // title for notification
                .setContentText(msg_Title) // message for notification
                .setAutoCancel(true) // clear notification after click
                .setVibrate(pattern)
                .setChannelId("elbelio_app")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            mNotificationManager.createNotificationChannel(mChannel);
        }
        else {
            nBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.mipmap.ic_launcher) // notification icon
                .setContentTitle(getString(R.string.app_name)) // title for notification
                .setContentText(msg_Title) // message for notification
                .setAutoCancel(true) // clear notification after click
                .setVibrate(pattern)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // Picasso's get() blocks until the image has loaded, and onMessageReceived runs on a
        // background thread rather than the main thread.
        if (!pic.equals("0"))
        {
            try {
                NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
                RequestCreator requestCreatorPic = Picasso.get().load(pic);

                int w = getResources().getDisplayMetrics().widthPixels;
                int h = getResources().getDisplayMetrics().heightPixels;
                // The image is fitted inside the full screen width and 30% of the screen height,
                // keeping its aspect ratio; on a 1080x2340 screen the box is 1080x702.
                int resize_h = (int) (h * 0.3);

                nBuilder.setStyle(s.bigPicture(requestCreatorPic.resize(w, resize_h).centerInside().get())
                    .setSummaryText(msg_Title));

            }catch (IOException e){
                // When the download fails, the notification is still posted, only without the big
                // picture.
                e.printStackTrace();
            }
        }

        nBuilder.setContentIntent(pendingIntent);
        // Posting with an ID that is already shown replaces that notification rather than adding a
        // second one.
        mNotificationManager.notify(NOTIFICATION_ID, nBuilder.build());
    }
}
