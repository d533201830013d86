// Stand-in for the support library's MediaRouteChooserDialog (mediarouter-v7 is not served here):
// lists the routes that match the selector; choosing one selects it.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteChooserDialog extends Dialog {
    private final MediaRouter mRouter;
    private MediaRouteSelector mSelector;

    public MediaRouteChooserDialog(Context context) {
        super(context);
        mRouter = MediaRouter.getInstance(context);
    }

    /**
     * Null is kept here and then lists no route; the support library's setRouteSelector throws on
     * null.
     */
    public void setRouteSelector(MediaRouteSelector selector) {
        mSelector = selector;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cast to");
        final List<MediaRouter.RouteInfo> routes = new ArrayList<MediaRouter.RouteInfo>();
        List<String> names = new ArrayList<String>();
        // Routes are read once at creation; the library's dialog refreshes its list as routes
        // change.
        for (MediaRouter.RouteInfo route : mRouter.getRoutes()) {
            if (mSelector != null && route.matchesSelector(mSelector)) {
                routes.add(route);
                names.add(route.getName());
            }
        }
        ListView list = new ListView(getContext());
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                mRouter.selectRoute(routes.get(position));
            }
        });
        setContentView(list);
    }
}
