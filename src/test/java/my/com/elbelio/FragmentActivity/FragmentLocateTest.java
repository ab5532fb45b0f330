package my.com.elbelio.FragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import my.com.elbelio.MainActivity;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.MapAndLocation;
import my.com.elbelio.StandIn;
import my.com.elbelio.StartTest;

@RunWith(RobolectricTestRunner.class)
public class FragmentLocateTest {

    @Test
    public void aBranchOpensOnTheMapWithItsDistanceFromHere() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = StartTest.launch();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.menu_3);
        RecyclerView branches = main.findViewById(R.id.recyclerView_all_location);
        View penang = StandIn.row(branches, 3, 1);
        assertEquals("Elbelio Penang", ((TextView) penang.findViewById(R.id.textView_com_title)).getText().toString());
        penang.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapAndLocation.class.getName(), intent.getComponent().getClassName());
        MapAndLocation map = Robolectric.buildActivity(MapAndLocation.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        StandIn.until(() -> !fragment.getMap().getMarkers().isEmpty());
        Marker marker = fragment.getMap().getMarkers().get(0);
        assertEquals("Elbelio Penang", marker.getTitle());
        assertEquals(5.4164, marker.getPosition().latitude, 1e-9);
        assertEquals(100.3327, fragment.getMap().getCameraTarget().longitude, 1e-9);

        // a fix from the network in Kuala Lumpur: the directions service gives the distance to the branch
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(3.1390);
        here.setLongitude(101.6869);
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TextView distance = map.findViewById(R.id.textView_distance);
        StandIn.until(() -> distance.getText().toString().endsWith(" km"));
        assertEquals("294.4 km", distance.getText().toString());
    }
}
