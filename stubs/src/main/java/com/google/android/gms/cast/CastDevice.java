// Stand-in for Play services' CastDevice: a Cast device, carried in its route's extras; it keeps its volume.
package com.google.android.gms.cast;

import android.os.Bundle;

import java.io.Serializable;

public class CastDevice implements Serializable
{
    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String _deviceId;
    private final String _friendlyName;
    double _volume = 0.5;

    public CastDevice(String deviceId, String friendlyName)
    {
        _deviceId = deviceId;
        _friendlyName = friendlyName;
    }

    public static CastDevice getFromBundle(Bundle extras)
    {
        return (CastDevice) extras.getSerializable(EXTRA_CAST_DEVICE);
    }

    public void putInBundle(Bundle bundle)
    {
        bundle.putSerializable(EXTRA_CAST_DEVICE, this);
    }
}
