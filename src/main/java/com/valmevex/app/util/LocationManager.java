/*
 * One eagerly created instance keeps the freshest last-known fix among the enabled providers.
 * startLocation fills it and getLocation returns it, which is null until a fix is found.
 */
package com.valmevex.app.util;

import android.content.Context;
import android.location.Location;

import com.valmevex.app.application.MosApplication;

import java.util.List;

/**
 * Takes the device's last known location when the app starts.
 */
public class LocationManager {

    private static final LocationManager instance = new LocationManager();

    private Location location;

    public static LocationManager getInstance() {
        return instance;
    }

    public void startLocation() {
        android.location.LocationManager lm = (android.location.LocationManager) MosApplication
                .getInstance().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        try {
            List<String> providers = lm.getProviders(true);
            for (String provider : providers) {
                Location last = lm.getLastKnownLocation(provider);
                // Keeps the newest fix by time; a fix from an earlier call stays unless some
                // provider now has a newer one.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the fix is cleared, even one found by an earlier call.
            location = null;
        }
    }

    public Location getLocation() {
        return location;
    }
}
