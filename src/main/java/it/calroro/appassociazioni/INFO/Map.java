/*
 * A map fragment that, once the map is ready, places one marker at the string arguments Latitudine
 * and Longitudine, titled by Name with SubTitle as snippet, and centres the camera on it at zoom
 * 15. getMapAsync in onCreate registers this fragment as the callback, so onMapReady runs later on
 * the main thread.
 */
package it.calroro.appassociazioni.INFO;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Mappa dell'Associazione: un marker alle coordinate degli argomenti Latitudine e Longitudine,
 * con titolo Name e sottotitolo SubTitle.
 */
public class Map extends MapFragment implements OnMapReadyCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Bundle args = getArguments();
        // Both coordinates arrive as text and are parsed here; a missing or non-numeric value
        // throws before addMarker, so no marker is added.
        LatLng position = new LatLng(Double.parseDouble(args.getString("Latitudine")),
                Double.parseDouble(args.getString("Longitudine")));
        googleMap.addMarker(new MarkerOptions()
                .position(position)
                .title(args.getString("Name"))
                .snippet(args.getString("SubTitle")));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }
}
