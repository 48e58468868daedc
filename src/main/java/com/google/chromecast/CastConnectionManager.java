/*
 * Finds Cast devices that offer the receiver app's category, connects to the one the user selects,
 * launches that app and then makes its Game Manager client available. Router events reach this
 * class through the MediaRouterCallback it registers itself on. Selecting a route builds a
 * GoogleApiClient; its onConnected starts launchApplication, and a successful launch fetches the
 * GameManagerClient before CONNECTED is reported. Every step goes to observers through
 * notifyState. _apiClient and _gameManagerClient exist only between selection and unselection, so
 * the volume calls and getGameManagerClient rely on a selected route.
 */
package com.google.chromecast;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.games.GameManagerClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.rentefen.chromecastunitylib.chromecast.MediaRouterCallback;

import java.io.IOException;
import java.util.Observable;

/**
 * Scans for Cast devices of one receiver app, connects to the selected one, launches the app and
 * hands on its Game Manager client. Observers get a ConnectionState on the main thread.
 */
public class CastConnectionManager extends Observable implements MediaRouterCallback.MediaRouterCallbackListener
{
    private static final String TAG = CastConnectionManager.class.getSimpleName();

    private final Context _context;
    private final CastAppIdProvider _castAppIdProvider;
    private final MediaRouter _router;
    private final MediaRouteSelector _mediaRouteSelector;
    private final MediaRouterCallback _mediaRouterCallback = new MediaRouterCallback();
    /**
     * Built on route selection and nulled on unselection; the launch and both volume calls go
     * through it.
     */
    private GoogleApiClient _apiClient;
    /**
     * Null until the launched app's Game Manager instance arrives, and again after unselection.
     */
    private GameManagerClient _gameManagerClient;

    public CastConnectionManager(Context context, CastAppIdProvider castAppIdProvider)
    {
        _context = context;
        _castAppIdProvider = castAppIdProvider;
        _router = MediaRouter.getInstance(context);
        // The selector holds one category, built from the app id, so scans only match devices able
        // to run that app; the id is read once here for the selector.
        _mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(castAppIdProvider.getCastAppId()))
                .build();
        _mediaRouterCallback.setMediaRouterCallbackListener(this);
    }

    public void startScan()
    {
        // Registering the callback is what starts discovery; the active-scan flag asks the router
        // to probe for devices instead of waiting for them to announce themselves.
        _router.addCallback(_mediaRouteSelector, _mediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    public MediaRouteSelector getMediaRouteSelector()
    {
        return _mediaRouteSelector;
    }

    public MediaRouter getRouter()
    {
        return _router;
    }

    public GameManagerClient getGameManagerClient()
    {
        return _gameManagerClient;
    }

    public double getVolume()
    {
        return Cast.CastApi.getVolume(_apiClient);
    }

    public void setVolume(double volume)
    {
        try
        {
            // An IOException is logged and swallowed, so callers get no sign that the level was
            // not applied.
            Cast.CastApi.setVolume(_apiClient, volume);
        }
        catch (IOException e)
        {
            Log.d(TAG, "setVolume: " + e);
        }
    }

    /**
     * Selects the default route; onRouteUnselected then drops the connection.
     */
    public void disconnect()
    {
        _router.selectRoute(_router.getDefaultRoute());
    }

    @Override
    public void onDevicesChanged()
    {
        // Every change to the device list is reported as SCANNING; observers read the routes again
        // themselves.
        notifyState(ConnectionState.SCANNING);
    }

    @Override
    public void onRouteSelected(MediaRouter.RouteInfo routeInfo)
    {
        // CONNECTING goes out before the client exists, so observers hear it even when connecting
        // or launching later fails.
        notifyState(ConnectionState.CONNECTING);
        // The device is read back from the route's extras, so only routes whose extras carry a
        // CastDevice can be connected.
        CastDevice device = CastDevice.getFromBundle(routeInfo.getExtras());
        Cast.CastOptions options = Cast.CastOptions.builder(device, new Cast.Listener()
        {
            @Override
            public void onVolumeChanged()
            {
                notifyState(ConnectionState.VOLUME_CHANGE);
            }
        }).build();
        _apiClient = new GoogleApiClient.Builder(_context)
                .addApi(Cast.API, options)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
                {
                    @Override
                    public void onConnected(Bundle connectionHint)
                    {
                        // The app can only be launched on a connected client, so the launch waits
                        // for this callback.
                        launchApplication();
                    }

                    @Override
                    public void onConnectionSuspended(int cause)
                    {
                        // A suspension is only logged: no state is sent and the fields keep their
                        // values.
                        Log.d(TAG, "onConnectionSuspended: " + cause);
                    }
                })
                .build();
        _apiClient.connect();
    }

    @Override
    public void onRouteUnselected(MediaRouter.RouteInfo routeInfo)
    {
        // Guards against an unselection that arrives when no client was ever built.
        if (_apiClient != null)
        {
            _apiClient.disconnect();
        }
        // Both fields are cleared so later getters and volume calls cannot reach the old session.
        _apiClient = null;
        _gameManagerClient = null;
        notifyState(ConnectionState.DISCONNECTED);
    }

    private void launchApplication()
    {
        Cast.CastApi.launchApplication(_apiClient, _castAppIdProvider.getCastAppId()).setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>()
        {
            @Override
            public void onResult(Cast.ApplicationConnectionResult result)
            {
                // A failed launch goes through disconnect, which comes back via onRouteUnselected
                // and reports DISCONNECTED.
                if (!result.getStatus().isSuccess())
                {
                    Log.d(TAG, "launchApplication: " + result.getStatus().getStatusMessage());
                    disconnect();
                    return;
                }
                // The launch's session id ties the Game Manager client to that running app
                // instance.
                GameManagerClient.getInstanceFor(_apiClient, result.getSessionId()).setResultCallback(new ResultCallback<GameManagerClient.GameManagerInstanceResult>()
                {
                    @Override
                    public void onResult(GameManagerClient.GameManagerInstanceResult result)
                    {
                        _gameManagerClient = result.getGameManagerClient();
                        // CONNECTED is sent only after the field is set, so an observer reading
                        // getGameManagerClient on CONNECTED finds the client.
                        notifyState(ConnectionState.CONNECTED);
                    }
                });
            }
        });
    }

    private void notifyState(ConnectionState state)
    {
        Log.d(TAG, "notifyState: " + state);
        // Observable notifies nobody unless the changed flag is set, so setChanged must come first
        // on every call.
        setChanged();
        notifyObservers(state);
    }

    public enum ConnectionState
    {
        /**
         * VOLUME_CHANGE is not a connection step; it shares this channel to reach the same
         * observers.
         */
        SCANNING, CONNECTING, CONNECTED, DISCONNECTED, VOLUME_CHANGE
    }

    /**
     * Read in the constructor for the selector and again at each launch.
     */
    public interface CastAppIdProvider
    {
        String getCastAppId();
    }
}
