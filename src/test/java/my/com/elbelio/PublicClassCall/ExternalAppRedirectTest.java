/*
 * Checks how ExternalAppRedirect routes a contact to another app through Robolectric's package
 * manager. When the target package is missing, the store link is started only once some activity
 * can view https links. When the package is installed, a bare number goes out as an SMS-to intent
 * bound to that package and a web link goes out as a plain view intent. Each test builds its own
 * activity and package manager shadow through the instance fields.
 */
package my.com.elbelio.PublicClassCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ExternalAppRedirectTest {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.whatsapp";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowPackageManager packages = shadowOf(activity.getPackageManager());

    @Test
    public void missingAppOpensTheStoreLinkWhenSomethingCanOpenIt() {
        ExternalAppRedirect redirect = new ExternalAppRedirect(activity, activity);
        redirect.onExternalAppRedirect("+60123456789", "com.whatsapp", STORE_URL);
        // With no installed activity able to view https, nothing is started at all instead of
        // failing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // The filter needs the default category, because implicit activity starts only match
        // filters that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
        // The same call as before now starts the store link, because an activity can resolve it.
        redirect.onExternalAppRedirect("+60123456789", "com.whatsapp", STORE_URL);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(STORE_URL, started.getDataString());
    }

    @Test
    public void installedWhatsAppGetsANumberBySmsAndALinkByView() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // installPackage makes the target package visible to the package manager, which moves the
        // redirect onto its installed branch.
        packages.installPackage(whatsApp);
        ExternalAppRedirect redirect = new ExternalAppRedirect(activity, activity);

        redirect.onExternalAppRedirect("+60123456789", "com.whatsapp", STORE_URL);
        Intent number = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, number.getAction());
        // The number is put behind the smsto scheme unchanged, leading plus included.
        assertEquals("smsto:+60123456789", number.getDataString());
        assertEquals("com.whatsapp", number.getPackage());

        // A value that is already an https link goes out as a view intent instead of SMS, even
        // with the package installed.
        redirect.onExternalAppRedirect("https://wa.me/60123456789", "com.whatsapp", STORE_URL);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://wa.me/60123456789", link.getDataString());
    }
}
