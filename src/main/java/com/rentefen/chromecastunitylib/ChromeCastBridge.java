/*
 * Bridges a Unity game to Chromecast through a CastConnectionManager created in init, which must
 * run before showChromeCastDialog or disconnect can use it. Work that touches the manager, the
 * router or the dialog is posted to the Unity activity's UI thread. Connection state changes reach
 * update as an Observer and are forwarded, like route-count changes, as UnitySendMessage calls to
 * the game object set by setGameObject, so that id should be set before init.
 */
package com.rentefen.chromecastunitylib;

import android.content.DialogInterface;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.chromecast.CastConnectionManager;
import com.rentefen.chromecastunitylib.chromecast.ScanDialog;
import com.unity3d.player.UnityPlayer;

import java.util.Observable;
import java.util.Observer;

/**
 * Bridge class for Chromecast functionality
 */
public class ChromeCastBridge implements Observer
{
	private final static String UNITY_ON_CHROMECAST_DISCONNECTED     = "OnChromeCastDisconnected";
	private final static String UNITY_ON_CHROMECAST_ROUTES_DETECTED  = "OnChromeCastRoutesDetected";
	private static final String UNITY_ON_CHROMECAST_NO_ROUTES_DETECTED = "OnChromeCastNoRoutesDetected";
	private final static String UNITY_ON_CHROMECAST_CONNECTING       = "OnChromeCastConnecting";
	private final static String UNITY_ON_CHROMECAST_CONNECTED        = "OnChromeCastConnected";
	private final static String UNITY_ON_INIT_ERROR                  = "OnInitError";

	private static final String                    TAG = ChromeCastBridge.class.getSimpleName();
	protected            CastConnectionManager     _castConnectionManager;
	protected            String                    _gameObjectId;
	private MediaRouteSelector _mediaRouteSelector;
	/**
	 * Last route count reported to Unity; starting at 0 means a first check that also finds 0
	 * routes sends nothing.
	 */
	private int _currentRouteCount = 0;

	/**
	 * Returns a fixed build stamp string and logs it.
	 */
	public String getBuildDate()
	{
		Log.d(TAG, "getBuildDate:  2015-06-23T09:12:31Z");
		return "2015-06-23T09:12:31Z";
	}

	public void setGameObject(String gameObjectId)
	{
		Log.d(TAG, "setGameObject: gameObjectId = " + gameObjectId);
		_gameObjectId = gameObjectId;
	}

	public void init(final String appId)
	{
		Log.d(TAG, "init: " + appId);

		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				int playServicesState = GoogleApiAvailability.getInstance()
						.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);

				Log.d(TAG, "run: playServicesState = " + playServicesState);

				// Only these three states show the Play Services error dialog and report
				// OnInitError; any other result, including other failure codes, still goes on to
				// create the manager.
				if (playServicesState == ConnectionResult.SERVICE_MISSING ||
						playServicesState == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
						playServicesState == ConnectionResult.SERVICE_DISABLED)
				{
					GoogleApiAvailability.getInstance().getErrorDialog(UnityPlayer.currentActivity,
							playServicesState, 0, new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							Log.d(TAG, "onCancel: ");
							// Cancelling the error dialog closes the whole Unity activity.
							UnityPlayer.currentActivity.finish();
						}
					}).show();

					sendUnityMessage(UNITY_ON_INIT_ERROR);
				}
				else
				{
					_castConnectionManager = new CastConnectionManager(UnityPlayer.currentActivity, new CastConnectionManager.CastAppIdProvider()
					{
						@Override
						public String getCastAppId()
						{
							return appId;
						}
					});
					// The observer is registered after scanning starts, so any state change fired
					// inside startScan is not seen here; the explicit route check below covers the
					// initial count.
					_castConnectionManager.startScan();
					_castConnectionManager.addObserver(ChromeCastBridge.this);

					checkChromecastRouteCount();
					// Stored for showChromeCastDialog, which compares the selected route against
					// it.
					_mediaRouteSelector = _castConnectionManager.getMediaRouteSelector();
				}
			}
		});
	}

	public void showChromeCastDialog()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				MediaRouter.RouteInfo selectedRoute = _castConnectionManager.getRouter().getSelectedRoute();

				// A route counts as connected only when it is not the default route and matches
				// the cast selector.
				boolean isConnected = !selectedRoute.isDefault() && selectedRoute.matchesSelector(_mediaRouteSelector);

				// The fragment tag lets a second call find the open dialog and skip showing a
				// duplicate.
				ScanDialog dialog = (ScanDialog) UnityPlayer.currentActivity.getFragmentManager()
						.findFragmentByTag(ScanDialog.class.getCanonicalName());

				if(dialog != null)
				{
					Log.d(TAG, "run: dialog already shown, not showing again");
				}
				else
				{
					dialog = ScanDialog.newInstance(_castConnectionManager, isConnected, selectedRoute.getName());
					dialog.show(UnityPlayer.currentActivity.getFragmentManager(), ScanDialog.class.getCanonicalName());
				}
			}
		});
	}

	public void disconnect()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				_castConnectionManager.disconnect();
			}
		});
	}

	protected void onChromeCastConnected()
	{
		Log.d(TAG, "onChromeCastConnected: ");
		sendUnityMessage(UNITY_ON_CHROMECAST_CONNECTED);
	}

	@Override
	public void update(Observable observable, Object data)
	{
		Log.d(TAG, "update: " + data);

		// data must be a non-null ConnectionState: a null makes the switch throw, and any other
		// type fails the cast.
		switch((CastConnectionManager.ConnectionState) data)
		{
			case SCANNING:
				// Scanning updates re-check routes; the check below only messages Unity when the
				// count changes.
				checkChromecastRouteCount();
				break;
			case CONNECTING:
				sendUnityMessage(UNITY_ON_CHROMECAST_CONNECTING);
				break;
			case CONNECTED:
				onChromeCastConnected();
				break;
			case DISCONNECTED:
				sendUnityMessage(UNITY_ON_CHROMECAST_DISCONNECTED);
				break;
			case VOLUME_CHANGE:
				break;
			default:
				Log.d(TAG, "Unknown update");
				break;
		}
	}

	private void checkChromecastRouteCount()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				int routeCount = _castConnectionManager.getRouter().getRoutes().size();
				// Example: the count going 0 to 1 sends NoRoutesDetected, because one route is not
				// above 1; going 1 to 2 sends RoutesDetected; a repeated 2 sends nothing.
				if( routeCount != _currentRouteCount )
				{
					if( routeCount > 1 )
						sendUnityMessage(UNITY_ON_CHROMECAST_ROUTES_DETECTED);
					else
						sendUnityMessage(UNITY_ON_CHROMECAST_NO_ROUTES_DETECTED);

					_currentRouteCount = routeCount;
				}
			}
		});
	}


	protected void sendUnityMessage(String methodName, String parameter)
	{
		// Always targets _gameObjectId, whatever value setGameObject last stored.
		UnityPlayer.UnitySendMessage(_gameObjectId, methodName, parameter);
	}

	protected void sendUnityMessage(String methodName)
	{
		// Unity methods without a payload receive an empty string as their parameter.
		sendUnityMessage(methodName, "");
	}
}
