/*
 * Robolectric tests of the branch-location tab, reached through the third bottom-navigation item.
 * The first test follows a branch from the list into MapAndLocation. It then feeds in a simulated
 * network fix, checks the distance text, and checks that destroying the screen unregisters its
 * location listener. The second test starts with GPS off and answers the location request
 * mid-load. It checks that the settings prompt, the return from settings and a rebuilt view leave
 * the branch rows in place with exactly one update listener.
 */
package my.com.elbelio.FragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import my.com.elbelio.MainActivity;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.MapAndLocation;
import my.com.elbelio.StandIn;
import my.com.elbelio.StartTest;

@RunWith(RobolectricTestRunner.class)
public class FragmentLocateTest {

    @Test
    public void aBranchOpensOnTheMapWithItsDistanceFromHere() {
        // Both location permissions are granted before launch, so no permission request has to be
        // answered in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = StartTest.launch();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.menu_3);
        RecyclerView branches = main.findViewById(R.id.recyclerView_all_location);
        // The row's title is checked first so that the marker and coordinate checks below are
        // known to concern this same branch.
        View penang = StandIn.row(branches, 3, 1);
        assertEquals("Elbelio Penang", ((TextView) penang.findViewById(R.id.textView_com_title)).getText().toString());
        penang.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapAndLocation.class.getName(), intent.getComponent().getClassName());
        ActivityController<MapAndLocation> screen = Robolectric.buildActivity(MapAndLocation.class, intent).setup();
        MapAndLocation map = screen.get();
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        // Markers are added only after the map is ready, so the test waits for the first one
        // before reading it.
        StandIn.until(() -> !fragment.getMap().getMarkers().isEmpty());
        Marker marker = fragment.getMap().getMarkers().get(0);
        assertEquals("Elbelio Penang", marker.getTitle());
        // The 1e-9 tolerance requires the marker and camera to use the branch's stored coordinates
        // unchanged.
        assertEquals(5.4164, marker.getPosition().latitude, 1e-9);
        assertEquals(100.3327, fragment.getMap().getCameraTarget().longitude, 1e-9);

        // a fix from the network in Kuala Lumpur: the directions service gives the distance to the branch
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(3.1390);
        here.setLongitude(101.6869);
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TextView distance = map.findViewById(R.id.textView_distance);
        // The wait ends on the " km" suffix, so the assertion reads the finished distance and not
        // any earlier text in the view.
        StandIn.until(() -> distance.getText().toString().endsWith(" km"));
        assertEquals("294.4 km", distance.getText().toString());

        // leaving the map stops its location updates
        screen.destroy();
        // The activity itself is looked for among the listeners, so it must be the object
        // registered for updates.
        assertFalse(shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().contains(map));
    }

    @Test
    public void locationGrantedWhileTheListLoadsAndGpsTurnedOnLaterShowEachBranchOnceWithOneListener() {
        MainActivity main = StartTest.launch();
        ShadowLocationManager locations = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // GPS is disabled before the tab opens so that the first load finds it off.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.menu_3);

        // the first load asks for location; approximate location alone is granted before it ends
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The results array pairs with requestedPermissions by index, so this order denies the
        // first requested permission and grants the second.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // GPS is off, so the page offers the location settings, not the app's permissions
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.location_disable_notice),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        StandIn.row(main.findViewById(R.id.recyclerView_all_location), 3, 0);

        // turned on in the settings, the page listens for a fix
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // GPS is enabled before the result is delivered, so handling the result finds the provider
        // on even though the code is RESULT_CANCELED.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Both the permission result and the settings result reach the page, yet only one listener
        // may be registered.
        assertEquals(1, locations.getLocationUpdateListeners().size());
        RecyclerView branches = main.findViewById(R.id.recyclerView_all_location);
        StandIn.row(branches, 3, 0);

        // its view made again, as a pager does, the page shows its branches and still listens once
        Fragment page = StandIn.remakeView(main, FragmentLocate.class);
        StandIn.row(page.getView().findViewById(R.id.recyclerView_all_location), 3, 0);
        assertEquals(1, locations.getLocationUpdateListeners().size());
    }
}
