/*
 * Starts the app the way the launcher does, through Splashscreen to MainActivity, against the test
 * MerchantServer; launch() is also the entry point other tests use. The tests here check what the
 * main screen builds from the merchant's settings: tab titles, theme colour, timeline and the
 * static values in UniversalVariable and MainActivity. They also cover starting with no network
 * and with settings that lack a theme or hosts. Finally they check that a push token already
 * stored by Firebase is sent to the server. The statics these tests read survive between tests in
 * the same process, so launch() and the settings test rely on the app setting them again on each
 * start.
 */
package my.com.elbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the app as the launcher does, and follows it from the splash to the main screen. */
    public static MainActivity launch() {
        // Started first, so that ANDROID_ID and the content providers are in place before the
        // splash runs.
        StandIn.server();
        ActivityController<Splashscreen> splash = Robolectric.buildActivity(Splashscreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // A one-element array lets the lambda pass the started intent out, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        StandIn.until(() -> {
            // Each poll advances the looper by an extra 500 ms on top of until's own 100 ms, so
            // the splash's delayed start is reached in fewer rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // This consumes the started intent, and stays null until the splash starts its next
            // page.
            next[0] = shadowOf(splash.get()).getNextStartedActivity();
            return next[0] != null;
        });
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // the main screen shows its tabs once its loading overlay goes
        StandIn.until(() -> !main.findViewById(R.id.layout_loading).isShown() && main.findViewById(R.id.recyclerView_timeline) != null);
        return main;
    }

    @Test
    public void opensTheMainScreenWithTheMerchantsTabsAndTimeline() {
        MainActivity main = launch();
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation_view);
        Menu menu = tabs.getMenu();
        // each tab takes its title when its icon has come
        String[] titles = {"Home", "News", "Locations", "Contact", "More"};
        // Passes only when all five titles match in order; an item still waiting for its icon
        // keeps the loop polling.
        StandIn.until(() -> {
            for (int i = 0; i < titles.length; i++) {
                if (!titles[i].equals(menu.getItem(i).getTitle().toString())) {
                    return false;
                }
            }
            return true;
        });
        // The theme colour comes from the server's settings and is kept in a static field.
        assertEquals("#1565C0", MainActivity.theme_color);
        RecyclerView timeline = main.findViewById(R.id.recyclerView_timeline);
        // At least five timeline entries must be loaded before the content layout counts as
        // showing.
        StandIn.until(() -> timeline.getAdapter() != null && timeline.getAdapter().getItemCount() >= 5);
        assertTrue(main.findViewById(R.id.layout_content).isShown());

        // started again in the same process, it reads the settings afresh
        launch();
        // The prefixes arrive joined by commas, with a trailing one.
        assertEquals("60,65,", UniversalVariable.phone_prefix);
        // The highlight's title, text and target code are stored as one string split by "/;/".
        assertEquals("<b>New arrivals</b>/;/Fresh teak furniture every week./;/tl_1", UniversalVariable.highlight_component);
    }

    @Test
    public void startedOfflineTheAppSaysTheMerchantsDataCouldNotBeLoaded() {
        StandIn.server();
        // With no active network the app must take its offline path from the start.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<Splashscreen> splash = Robolectric.buildActivity(Splashscreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // peek leaves the intent in place so that the next line can take it.
        StandIn.until(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup().get();
        assertTrue(main.findViewById(R.id.layout_disconnected).isShown());
        // Besides the disconnected layout, a toast carries the no-data message.
        assertEquals(main.getString(R.string.no_data_at_beginning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsWithoutThemeOrHostsStartWithTheAppsOwnColour() throws Exception {
        // The server's settings object is changed in place, so every launch in this test sees the
        // missing keys.
        JSONObject settings = StandIn.server().settings();
        // remove returns the old values, which the finally block puts back for the tests that
        // follow.
        Object theme = settings.remove("mobile_theme"), hosts = settings.remove("company_host");
        try {
            MainActivity main = launch();
            // With no theme in the settings, the colour falls back to the same value the
            // merchant's settings give.
            assertEquals("#1565C0", MainActivity.theme_color);
            assertTrue(UniversalVariable.host_list.isEmpty());
            RecyclerView timeline = main.findViewById(R.id.recyclerView_timeline);
            // Waits for the timeline request to finish, so that its response does not arrive
            // during a later test.
            StandIn.until(() -> timeline.getAdapter() != null);
        } finally {
            settings.put("mobile_theme", theme).put("company_host", hosts);
        }
    }

    @Test
    public void registersThePushTokenWithTheMerchant() throws Exception {
        // the host's part: a new process, in which Firebase starts afresh (Robolectric keeps one
        // process for all tests, and Instance ID keeps its store in a static)...
        FirebaseApp.clearInstancesForTest();
        // Clears every static field whose type comes from Instance ID's own package, so the next
        // launch builds its store again.
        for (Field field : FirebaseInstanceId.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType().getPackage() == FirebaseInstanceId.class.getPackage()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // ...on a device registered with FCM before: it keeps its token in Firebase Instance ID's
        // store, which answers getInstanceId() without Google Play services
        Context app = RuntimeEnvironment.getApplication();
        // The stored token's appVersion is set to the installed versionCode, so the entry matches
        // the running app.
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        // The entry is written synchronously with commit() so that it is present before launch()
        // reads it.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", new JSONObject().put("token", "push-token-7")
                        .put("appVersion", version).put("timestamp", System.currentTimeMillis()).toString())
                .commit();
        new File(app.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();

        launch();
        List<JSONObject> registrations = StandIn.server().pushRegistrations();
        // The last registration is taken, as earlier launches in the same process may have added
        // others.
        JSONObject registration = registrations.get(registrations.size() - 1);
        // The token reaches the server with an "fcm:" prefix.
        assertEquals("fcm:push-token-7", registration.getString("myGCMID"));
        assertEquals(StandIn.DEVICE_ID, registration.getString("myDeviceID"));
    }
}
