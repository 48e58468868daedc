// Stand-in for Play services' GoogleApiAvailability: checks the Play services package on the device.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailability
{
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 8115000;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static final String[] PROBLEMS = {"", "missing", "out of date", "disabled"};

    public static GoogleApiAvailability getInstance()
    {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            if (!info.applicationInfo.enabled)
                return ConnectionResult.SERVICE_DISABLED;
            if (info.versionCode < GOOGLE_PLAY_SERVICES_VERSION_CODE)
                return ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
            return ConnectionResult.SUCCESS;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /**
     * Ignores requestCode and always builds a plain message dialog, while Play services' dialog
     * launches a resolving activity with that code and gives null for SUCCESS.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener)
    {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is " + PROBLEMS[errorCode] + ".")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
