// Stand-in for the support library's MediaRouter (mediarouter-v7 is not served here): one router
// per application, holding its default route and the routes that the host adds, such as a
// stand-in Cast device's. Callbacks hear only the routes that match their selector.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static final Map<Context, MediaRouter> sRouters = new WeakHashMap<Context, MediaRouter>();

    private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
    private final List<MediaRouteSelector> mSelectors = new ArrayList<MediaRouteSelector>();
    private final List<Callback> mCallbacks = new ArrayList<Callback>();
    private final RouteInfo mDefaultRoute = new RouteInfo("Phone", null, new Bundle());
    private RouteInfo mSelectedRoute = mDefaultRoute;

    private MediaRouter() {
        mRoutes.add(mDefaultRoute);
    }

    public static synchronized MediaRouter getInstance(Context context) {
        Context app = context.getApplicationContext();
        MediaRouter router = sRouters.get(app);
        if (router == null) {
            router = new MediaRouter();
            sRouters.put(app, router);
        }
        return router;
    }

    /**
     * The flags are ignored, so the active-scan flag starts no discovery as it does in the support
     * library.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        removeCallback(callback);
        mSelectors.add(selector);
        mCallbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        int i = mCallbacks.indexOf(callback);
        if (i >= 0) {
            mCallbacks.remove(i);
            mSelectors.remove(i);
        }
    }

    public void addRoute(RouteInfo route) {
        mRoutes.add(route);
    }

    public List<RouteInfo> getRoutes() {
        return new ArrayList<RouteInfo>(mRoutes);
    }

    public RouteInfo getDefaultRoute() {
        return mDefaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return mSelectedRoute;
    }

    public void selectRoute(RouteInfo route) {
        RouteInfo old = mSelectedRoute;
        if (route == old) {
            return;
        }
        // The new route is selected before anyone hears of it, so a callback that selects the
        // default route again ends here.
        mSelectedRoute = route;
        for (int i = 0; i < mCallbacks.size(); i++) {
            if (old.matchesSelector(mSelectors.get(i))) {
                mCallbacks.get(i).onRouteUnselected(this, old);
            }
        }
        for (int i = 0; i < mCallbacks.size(); i++) {
            if (route.matchesSelector(mSelectors.get(i))) {
                mCallbacks.get(i).onRouteSelected(this, route);
            }
        }
    }

    public static class RouteInfo {
        private final String mName;
        private final String mCategory;
        private final Bundle mExtras;

        /**
         * Public here so a host can build routes; in the library routes come only from route
         * providers.
         */
        public RouteInfo(String name, String category, Bundle extras) {
            mName = name;
            mCategory = category;
            mExtras = extras;
        }

        public String getName() {
            return mName;
        }

        public Bundle getExtras() {
            return mExtras;
        }

        /**
         * One category per route; the library matches the selector against each control filter the
         * route publishes.
         */
        public boolean matchesSelector(MediaRouteSelector selector) {
            return selector.mCategories.contains(mCategory);
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}
