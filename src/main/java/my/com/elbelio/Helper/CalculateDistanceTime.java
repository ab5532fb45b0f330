/*
 * Builds a driving directions query from two LatLng points, downloads it on a new thread for each
 * call, and takes the first route's first leg. The two texts reach the listener through a
 * main-thread Handler. Failures in downloading or parsing, such as a response with no routes, are
 * only logged, and then the listener is not called.
 */
package my.com.elbelio.Helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the directions web service for the driving route between two points and hands its distance
 * and duration texts ([0] and [1]) to the listener on the main thread.
 */
public class CalculateDistanceTime {

    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

    public interface taskCompleteListener {
        void taskCompleted(String[] result);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private taskCompleteListener listener;

    public CalculateDistanceTime(Context context) {
        this.context = context;
    }

    public void setLoadListener(taskCompleteListener listener) {
        this.listener = listener;
    }

    public void getDirectionsUrl(LatLng origin, LatLng dest) {
        // Each point is appended as latitude,longitude in Java's decimal form of a double, e.g.
        // origin=3.1,101.6.
        String url = DIRECTIONS_URL + "?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + dest.latitude + "," + dest.longitude + "&sensor=false&mode=driving";
        new Thread(() -> {
            try {
                // An empty routes or legs array makes getJSONObject(0) throw JSONException, which
                // the catch turns into a log line.
                JSONObject leg = new JSONObject(download(url)).getJSONArray("routes").getJSONObject(0)
                        .getJSONArray("legs").getJSONObject(0);
                String[] result = {leg.getJSONObject("distance").getString("text"),
                        leg.getJSONObject("duration").getString("text")};
                // The caller sets its listener after this call, so the answer is read when it is posted.
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.taskCompleted(result);
                    }
                });
            } catch (Exception e) {
                Log.i("CalculateDistanceTime", "no route: " + e);
            }
        }).start();
    }

    private String download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Lines are joined without breaks, which does not change the JSON; the finally block
        // disconnects even when reading throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            return body.toString();
        } finally {
            connection.disconnect();
        }
    }
}
