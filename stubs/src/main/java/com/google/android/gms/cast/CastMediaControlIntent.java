// Stand-in for Play services' CastMediaControlIntent: the route category of Cast devices that run an app.
package com.google.android.gms.cast;

public final class CastMediaControlIntent
{
    public static String categoryForCast(String applicationId)
    {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
