// The start: does Unity's part under Robolectric, the Android host here, and prints every message the game receives.
package com.rentefen.chromecastunitylib;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.widget.ListView;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class UnityGameExample
{
	static final String APP_ID = "4F8B3483";

	@Test
	public void run()
	{
		// Prints the Unity stand-in's lines as they are logged, and no others.
		ShadowLog.stream = new PrintStream(System.out, true)
		{
			@Override
			public void println(String line)
			{
				if (line.startsWith("D/Unity:"))
					super.println(line);
			}
		};

		// The host: Unity's activity, Play services on the device and two Cast devices on the network.
		Activity activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		installPlayServices(activity);
		addDevice(activity, "Living Room", "Chromecast");
		addDevice(activity, "Kitchen", "");

		// The game's script.
		GameSDKChromeCastBridge bridge = new GameSDKChromeCastBridge();
		bridge.setGameObject("ChromeCast");
		bridge.init(APP_ID);
		bridge.showChromeCastDialog();
		shadowOf(getMainLooper()).idle();
		ListView devices = activity.getFragmentManager().findFragmentByTag(
				"com.rentefen.chromecastunitylib.chromecast.ScanDialog").getView().findViewById(R.id.list_devices);
		shadowOf(devices).performItemClick(0);
		shadowOf(getMainLooper()).idle();
		bridge.sendPlayerReadyRequest("{\"ready\": true}");
		shadowOf(getMainLooper()).idle();
		bridge.disconnect();
		shadowOf(getMainLooper()).idle();
	}

	static void installPlayServices(Activity activity)
	{
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
		playServices.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
		playServices.applicationInfo = new ApplicationInfo();
		playServices.applicationInfo.packageName = playServices.packageName;
		shadowOf(activity.getPackageManager()).installPackage(playServices);
	}

	/** The device's side: a Cast device that runs the app appears on the network. */
	static MediaRouter.RouteInfo addDevice(Activity activity, String name, String description)
	{
		Bundle extras = new Bundle();
		new CastDevice(name, name).putInBundle(extras);
		return MediaRouter.getInstance(activity).addRoute(name, name, description, extras, CastMediaControlIntent.categoryForCast(APP_ID));
	}
}
