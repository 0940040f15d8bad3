/*
 * Takes one snapshot of the device location in the constructor. With the location service and
 * fine-location permission, it checks the GPS provider and then the network provider, keeping the
 * first non-null last known fix. The getters only read that snapshot, so a newer reading needs a
 * new instance. getCountryISO does not use the snapshot; it reverse-geocodes whatever coordinates
 * it is given.
 */
package com.elviro.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Reads the last known GPS or network location once, when made.
 */
public class GPSTracker {

    private boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without the service or the permission, canGetLocation stays false and location stays
        // null, so both coordinates read 0.
        if (locationManager == null
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // GPS is tried first, so its fix wins whenever it has one; the network fix is read
            // only while location is still null. An enabled provider sets canGetLocation even with
            // no last fix, so true together with coordinates of 0 can happen.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    canGetLocation = true;
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(provider);
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way through keeps whatever was read before it.
            LogUtil.e("Error", e);
        }
    }

    /**
     * True when location is allowed and a GPS or network provider is on.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * 0 when no location is known yet.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * The two-letter country code of the place, or "" when Geocoder cannot tell.
     */
    public String getCountryISO(Context context, double latitude, double longitude) {
        try {
            // Asks for a single result; an empty list, a null country code or a geocoder failure
            // all fall through to the empty string.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                return addresses.get(0).getCountryCode();
            }
        } catch (Exception e) {
            LogUtil.e("Error", e);
        }
        return "";
    }
}
