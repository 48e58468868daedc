// Replacement for the support library's MediaRouter: the routes to media devices, the selected one,
// and callbacks for the routes that match their selector. addRoute and removeRoute are the devices' side.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaRouter
{
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static MediaRouter _instance;

    private final Context _context;
    private final List<RouteInfo> _routes = new ArrayList<>();
    private final Map<Callback, MediaRouteSelector> _callbacks = new LinkedHashMap<>();
    private RouteInfo _selectedRoute;

    private MediaRouter(Context context)
    {
        _context = context;
        // The default route carries no category in this stub, so it matches no selector, unlike
        // the support library's default route, which offers live audio.
        _selectedRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", "", null, null);
        _routes.add(_selectedRoute);
    }

    /** One router for the application. */
    public static MediaRouter getInstance(Context context)
    {
        if (_instance == null || _instance._context != context.getApplicationContext())
        {
            _instance = new MediaRouter(context.getApplicationContext());
        }
        return _instance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags)
    {
        // flags are ignored in this stub; the support library starts an active scan for
        // CALLBACK_FLAG_PERFORM_ACTIVE_SCAN, while here routes appear only through addRoute.
        _callbacks.put(callback, selector);
    }

    public void removeCallback(Callback callback)
    {
        _callbacks.remove(callback);
    }

    public List<RouteInfo> getRoutes()
    {
        return new ArrayList<>(_routes);
    }

    public RouteInfo getDefaultRoute()
    {
        return _routes.get(0);
    }

    public RouteInfo getSelectedRoute()
    {
        return _selectedRoute;
    }

    public void selectRoute(RouteInfo route)
    {
        RouteInfo oldRoute = _selectedRoute;
        if (oldRoute == route)
        {
            return;
        }
        _selectedRoute = route;
        // Callbacks run synchronously inside this call in this stub; the support library posts
        // them to its handler.
        for (Callback callback : callbacksFor(oldRoute))
        {
            callback.onRouteUnselected(this, oldRoute);
        }
        for (Callback callback : callbacksFor(route))
        {
            callback.onRouteSelected(this, route);
        }
    }

    /** A device appears on the network. */
    public RouteInfo addRoute(String id, String name, String description, Bundle extras, String controlCategory)
    {
        RouteInfo route = new RouteInfo(id, name, description, extras, controlCategory);
        _routes.add(route);
        for (Callback callback : callbacksFor(route))
        {
            callback.onRouteAdded(this, route);
        }
        return route;
    }

    /** A device goes away; when it was selected, the default route is selected first. */
    public void removeRoute(RouteInfo route)
    {
        if (route == _selectedRoute)
        {
            selectRoute(getDefaultRoute());
        }
        _routes.remove(route);
        for (Callback callback : callbacksFor(route))
        {
            callback.onRouteRemoved(this, route);
        }
    }

    private List<Callback> callbacksFor(RouteInfo route)
    {
        List<Callback> callbacks = new ArrayList<>();
        for (Map.Entry<Callback, MediaRouteSelector> entry : _callbacks.entrySet())
        {
            if (route.matchesSelector(entry.getValue()))
                callbacks.add(entry.getKey());
        }
        return callbacks;
    }

    public static class RouteInfo
    {
        private final String _id;
        private final String _name;
        private final String _description;
        private final Bundle _extras;
        private final String _controlCategory;

        RouteInfo(String id, String name, String description, Bundle extras, String controlCategory)
        {
            _id = id;
            _name = name;
            _description = description;
            _extras = extras;
            _controlCategory = controlCategory;
        }

        public String getId()
        {
            return _id;
        }

        public String getName()
        {
            return _name;
        }

        public String getDescription()
        {
            return _description;
        }

        public Bundle getExtras()
        {
            return _extras;
        }

        public boolean isDefault()
        {
            return _controlCategory == null;
        }

        public boolean matchesSelector(MediaRouteSelector selector)
        {
            return selector.getControlCategories().contains(_controlCategory);
        }
    }

    public abstract static class Callback
    {
        public void onRouteSelected(MediaRouter router, RouteInfo route)
        {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route)
        {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route)
        {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route)
        {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route)
        {
        }

        public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route)
        {
        }
    }
}
