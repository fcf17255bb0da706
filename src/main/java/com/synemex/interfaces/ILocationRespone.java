/*
 * Single callback that receives each new Location as it is reported.
 */
package com.synemex.interfaces;

import android.location.Location;

public interface ILocationRespone {
    void onLocationChange(Location location);
}
