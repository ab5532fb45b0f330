package my.com.elbelio;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import merchantserver.MerchantServer;

/** Test helper: the stand-in merchant server, and waiting on the main looper for the app's network work. */
public final class StandIn {

    /**
     * A fixed id, which the push registration test expects the server to receive as myDeviceID.
     */
    public static final String DEVICE_ID = "5e1f2a3b4c5d6e7f";

    /**
     * The stand-in server; and, once per app, this device's ANDROID_ID (Robolectric's device has
     * none) as the app reads it, and the manifest's content providers.
     */
    public static MerchantServer server() {
        // This runs only while the id is null. Once the id is set, here or by a test, the
        // providers are not started again.
        if (UniversalVariable.android_device_id == null) {
            // Written into Settings so that the app, reading ANDROID_ID, gets the same id as
            // android_device_id.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
            UniversalVariable.android_device_id = DEVICE_ID;
            startProviders();
        }
        try {
            return MerchantServer.start();
        } catch (Exception e) {
            // The checked exception is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the manifest's content providers, as Android does when the app's process starts
     * (Robolectric creates one only when it is first queried): Picasso and ProcessLifecycleOwner
     * start from theirs.
     */
    @SuppressWarnings("unchecked")
    static void startProviders() {
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Without GET_PROVIDERS, info.providers is null.
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                // A client comes back only for a provider that already exists; null means it must
                // be created from its manifest entry.
                ContentProviderClient running = app.getContentResolver().acquireContentProviderClient(provider.authority);
                if (running == null) {
                    Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
                } else {
                    // The client is closed at once because it was acquired only to test whether
                    // the provider exists.
                    running.close();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, 100 ms of the app's time at a step, until the condition holds (the app's
     * requests run on background threads).
     */
    public static void until(BooleanSupplier condition) {
        // The limit is 20 seconds of real time, after which the wait fails with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // This advances Robolectric's clock and runs the main-looper tasks that fall due,
            // including delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A real sleep lets the background threads progress, since idleFor does not wait
                // for them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits until the list holds count items, laid out with the row at position bound, and returns that row. */
    public static View row(RecyclerView list, int count, int position) {
        // The count must match exactly, so a list with more items fails by timeout. A non-null
        // view holder means the row is laid out.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Destroys the view of the activity's page of this type and makes it again, keeping the
     * fragment, as a pager does with a page it leaves and comes back to; returns the page.
     */
    public static Fragment remakeView(FragmentActivity activity, Class<? extends Fragment> type) {
        FragmentManager fragments = activity.getSupportFragmentManager();
        for (Fragment page : fragments.getFragments()) {
            if (page.getClass() == type) {
                // commitNow runs each step at once: detach destroys the view and attach makes it
                // again before returning.
                fragments.beginTransaction().detach(page).commitNow();
                fragments.beginTransaction().attach(page).commitNow();
                // This gives the fragment the visibility call that a pager makes for its current
                // page.
                page.setUserVisibleHint(true);
                return page;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
