/*
 * Opens the outlet map from the Lotto wins page and checks the camera, the location permission
 * request and the markers, which are read as TextView children of the MapView, a cluster's text
 * being its count. The first test zooms out so outlets group, taps a cluster and then a single
 * outlet, and presses Back to check that the bars, game and mode come back as they were. The other
 * two grant the permission with a last known GPS fix and check whether the camera takes that fix
 * or keeps the default centre.
 */
package pl.welveza.mlotto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import pl.welveza.mlotto.activities.MainActivity;
import pl.welveza.mlotto.screens.map.KolekturyMapScreen;

/** The outlet map, opened from the bottom bar as a user opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    /**
     * Starting on Lotto's wins page gives the Back check a known top-bar button (0) and mode (1)
     * to return to.
     */
    private static MainActivity launchOnLottoWins() {
        AppRunner.useProxyPort(9);
        MainActivity main = AppRunner.launch();
        main.findViewById(R.id.top_bar_button_1).performClick();
        AppRunner.idle(main);
        main.findViewById(R.id.bottom_bar_button_2).performClick();
        AppRunner.idle(main);
        return main;
    }

    private static MapView openMap(MainActivity main) {
        main.findViewById(R.id.bottom_bar_button_4).performClick();
        AppRunner.idle(main);
        MapView mapView = main.findViewById(R.id.mapView);
        // Markers are added as children only after the map opens, so this waits for the first one.
        AppRunner.waitUntil(() -> mapView.getChildCount() > 0);
        return mapView;
    }

    private static GoogleMap map(MapView mapView) {
        // A one-element array lets the lambda store the map; waitUntil loops until getMapAsync has
        // delivered it.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        AppRunner.waitUntil(() -> map[0] != null);
        return map[0];
    }

    private static List<TextView> markers(MapView mapView) {
        List<TextView> markers = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            markers.add((TextView) mapView.getChildAt(i));
        }
        return markers;
    }

    @Test
    public void outletsAreClusteredByZoomAClusterTapZoomsToItAndBackRestoresTheGameAndMode() {
        MainActivity main = launchOnLottoWins();
        MapView mapView = openMap(main);
        GoogleMap map = map(mapView);

        assertEquals(View.GONE, main.getBottomBar().getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main") instanceof KolekturyMapScreen);
        CameraPosition camera = map.getCameraPosition();
        // With no device fix the camera starts on this default centre at zoom 15.
        assertEquals(new LatLng(52.22983, 21.01175), camera.target);
        assertEquals(15f, camera.zoom, 0f);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // Close in, each of the eight outlets stands alone.
        assertEquals(8, markers(mapView).size());

        // At zoom 6 the outlets group: the marker count drops from 8 to 5, while the clusters'
        // counts and the single outlets still add up to 8.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52, 19), 6));
        AppRunner.idle(main);
        TextView warsaw = null;
        int outlets = 0;
        for (TextView marker : markers(mapView)) {
            // A marker whose text is all digits is a cluster of that many outlets; any other text
            // counts as one outlet.
            boolean cluster = marker.getText().toString().matches("[0-9]+");
            outlets += cluster ? Integer.parseInt(marker.getText().toString()) : 1;
            // The cluster labelled 3 is the one taken as Warsaw; if no marker has that text,
            // warsaw stays null and the click below throws.
            warsaw = marker.getText().toString().equals("3") ? marker : warsaw;
        }
        assertEquals(8, outlets);
        assertEquals(5, markers(mapView).size());

        warsaw.performClick();
        AppRunner.idle(main);
        camera = map.getCameraPosition();
        // After the cluster tap the camera must sit in a small box around the grouped outlets,
        // with zoom between 12 and 16.
        assertTrue(camera.target.latitude > 52.227 && camera.target.latitude < 52.233);
        assertTrue(camera.target.longitude > 21.004 && camera.target.longitude < 21.015);
        assertTrue(camera.zoom > 12 && camera.zoom < 16);
        TextView nowySwiat = null;
        for (TextView marker : markers(mapView)) {
            float left = marker.getTranslationX();
            float top = marker.getTranslationY();
            float right = left + marker.getMeasuredWidth();
            float bottom = top + marker.getMeasuredHeight();
            // A marker wholly inside or wholly outside the map passes; only one partly inside it
            // fails as cut.
            boolean onTheMap = right > 0 && left < mapView.getWidth() && bottom > 0 && top < mapView.getHeight();
            assertTrue(marker.getContentDescription() + " is cut", !onTheMap
                    || left >= 0 && top >= 0 && right <= mapView.getWidth() && bottom <= mapView.getHeight());
            nowySwiat = "ul. Nowy Świat 25".equals(marker.getContentDescription()) ? marker : nowySwiat;
        }

        // A lone outlet's tap is left to the map: it centres the outlet and shows its info window.
        nowySwiat.performClick();
        AppRunner.idle(main);
        // The camera target becomes the tapped outlet's own position.
        assertEquals(new LatLng(52.233, 21.018), map.getCameraPosition().target);
        assertEquals("ul. Nowy Świat 25\n00-029, Warszawa", nowySwiat.getText().toString());
        mapView.performClick();
        // A tap on the map itself closes the info window, leaving the marker's text empty.
        assertEquals("", nowySwiat.getText().toString());

        main.onBackPressed();
        AppRunner.idle(main);
        assertEquals(View.VISIBLE, main.getBottomBar().getVisibility());
        assertEquals(0, main.getTopBar().getButtonSelected());
        assertEquals(1, main.getCurrentMode());
        assertTrue(main.findViewById(R.id.bottom_bar_button_2).isSelected());

        openMap(main);
        // assertSame shows that opening the map a second time asks for no new permission.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The current time matters because the location client picks the newest fix by getTime.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Grants the location permission and gives the device a last fix. */
    private static LocationManager grantWithLastFix(MainActivity main, Location last) {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider gets a last fix; the network provider has none.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        return locationManager;
    }

    @Test
    public void withThePermissionTheMapCentresOnTheDeviceAndFollowsAFreshFix() {
        MainActivity main = launchOnLottoWins();
        LocationManager locationManager = grantWithLastFix(main, fix(50.06, 19.94));

        GoogleMap map = map(openMap(main));
        assertTrue(map.isMyLocationEnabled());
        assertEquals(new LatLng(50.06, 19.94), map.getCameraPosition().target);
        assertEquals(PackageManager.PERMISSION_GRANTED, main.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));

        // A new fix after the map is open must move the camera to it, keeping zoom 15.
        shadowOf(locationManager).simulateLocation(fix(54.35, 18.65));
        AppRunner.idle(main);
        assertEquals(new LatLng(54.35, 18.65), map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void aLastFixAtZeroCountsAsNoneAndTheMapStaysOnTheDefaultCentre() {
        MainActivity main = launchOnLottoWins();
        grantWithLastFix(main, fix(0.0, 19.94));

        GoogleMap map = map(openMap(main));
        // A last fix with latitude 0.0 is not used: the camera keeps the default centre even
        // though the longitude is real.
        assertEquals(new LatLng(52.22983, 21.01175), map.getCameraPosition().target);
    }
}
