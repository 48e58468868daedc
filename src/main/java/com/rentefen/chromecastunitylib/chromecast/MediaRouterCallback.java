/*
 * Relays MediaRouter events to one optional listener. Selecting and unselecting a route pass that
 * route on. Added, removed and changed routes all become a single onDevicesChanged call that does
 * not carry the route. Presentation display changes are only logged. Logging is on unless
 * setDebug(false) is called, and with no listener set the events are only logged.
 */
package com.rentefen.chromecastunitylib.chromecast;

import android.support.v7.media.MediaRouter;
import android.util.Log;

public class MediaRouterCallback extends MediaRouter.Callback
{
    private static final String TAG = MediaRouterCallback.class.getSimpleName();

    private MediaRouterCallbackListener _mediaRouterCallbackListener;
    /**
     * This is true by default, so every callback logs until it is switched off.
     */
    private boolean _debug = true;

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info)
    {
        if (_debug)
            Log.d(TAG, "onRouteSelected: id = " + info.getId());
        if (_mediaRouterCallbackListener != null) {
            _mediaRouterCallbackListener.onRouteSelected(info);
        }
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info)
    {
        if (_debug)
            Log.d(TAG, "onRouteUnselected: ");
        if (_mediaRouterCallbackListener != null) {
            _mediaRouterCallbackListener.onRouteUnselected(info);
        }
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info)
    {
        super.onRouteAdded(router, info);
        if (_debug)
            Log.d(TAG, "onRouteAdded: ");
        onDevicesChanged();
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info)
    {
        super.onRouteRemoved(router, info);
        if (_debug)
            Log.d(TAG, "onRouteRemoved: ");
        onDevicesChanged();
    }

    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info)
    {
        super.onRouteChanged(router, info);
        if (_debug)
            Log.d(TAG, "onRouteChanged: ");
        onDevicesChanged();
    }

    /**
     * All three route-list events end up here, so the listener only learns that the list changed
     * and must re-read the routes itself.
     */
    private void onDevicesChanged() {
        if (_mediaRouterCallbackListener != null) {
            _mediaRouterCallbackListener.onDevicesChanged();
        }
    }

    @Override
    public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info)
    {
        super.onRoutePresentationDisplayChanged(router, info);
        if (_debug)
            Log.d(TAG, "onRoutePresentationDisplayChanged: ");
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setMediaRouterCallbackListener(MediaRouterCallbackListener mediaRouterCallbackListener) {
        this._mediaRouterCallbackListener = mediaRouterCallbackListener;
    }

    public void setDebug(boolean debug) {
        this._debug = debug;
    }

    /**
     * Each method is called from the MediaRouter callback of the same name.
     */
    public interface MediaRouterCallbackListener {
        void onRouteSelected(MediaRouter.RouteInfo routeInfo);
        void onRouteUnselected(MediaRouter.RouteInfo routeInfo);
        void onDevicesChanged();
    }
}
